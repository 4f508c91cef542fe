package org.velrolia;

/**
 * Styleable ids of the lib views, taken from the generated R.
 */
public final class Styleables {
    public static final int[] BoundedLinearLayout = R.styleable.BoundedLinearLayout;
    public static final int BoundedLinearLayout_maxWidth = R.styleable.BoundedLinearLayout_maxWidth;
    public static final int BoundedLinearLayout_maxHeight = R.styleable.BoundedLinearLayout_maxHeight;
}
