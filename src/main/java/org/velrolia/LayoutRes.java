package org.velrolia;

/**
 * Layout of lib.PermissionsActivity.
 */
public final class LayoutRes {
    public static final int layoutId = R.layout.consent_dialog;
}
