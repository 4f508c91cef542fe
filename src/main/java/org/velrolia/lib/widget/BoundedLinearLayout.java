/*
 * LinearLayout that caps its measured width and height at maxWidth and maxHeight, read from XML
 * attributes in pixels; a value of 0 means no cap.
 */
package org.velrolia.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.velrolia.Styleables;

public class BoundedLinearLayout extends LinearLayout {
    private int maxWidth;
    private int maxHeight;

    public BoundedLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray a = context.obtainStyledAttributes(attributeSet, Styleables.BoundedLinearLayout);
        this.maxWidth = a.getDimensionPixelSize(Styleables.BoundedLinearLayout_maxWidth, 0);
        this.maxHeight = a.getDimensionPixelSize(Styleables.BoundedLinearLayout_maxHeight, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only lowers the size and keeps the mode: with maxWidth 300 and an AT_MOST 500 spec, the
        // layout is measured under AT_MOST 300. A spec of size 0 is left unchanged.
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        if (this.maxWidth > 0 && this.maxWidth < size) {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.maxWidth, View.MeasureSpec.getMode(widthMeasureSpec));
        }
        int size2 = View.MeasureSpec.getSize(heightMeasureSpec);
        if (this.maxHeight > 0 && this.maxHeight < size2) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.maxHeight, View.MeasureSpec.getMode(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * requestLayout makes the next measure pass use the new cap.
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        requestLayout();
    }
}
