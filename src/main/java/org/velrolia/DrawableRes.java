package org.velrolia;

/**
 * Icons of the lib.PermissionsActivity steps.
 */
public final class DrawableRes {
    public static final int drawableIdIconConsent = R.drawable.consent_icon_consent;
    public static final int drawableIdIconLocation = R.drawable.consent_icon_location;
}
