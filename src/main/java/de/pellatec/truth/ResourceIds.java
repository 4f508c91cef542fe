package de.pellatec.truth;

/**
 * A compile-time constant, so callers inline its value and only see a change after they are
 * recompiled.
 */
public abstract class ResourceIds {
    /** Android resource id. */
    public static final int resourceId = 2131886456;
}
