package org.velrolia;

/**
 * View ids in the lib.PermissionsActivity layout.
 */
public final class IdRes {
    public static final int idIcon = R.id.consent_icon;
    public static final int idTitle = R.id.consent_title;
    public static final int idMessage = R.id.consent_message;
    public static final int idPrimaryButton = R.id.consent_primary_button;
    public static final int idSecondaryButton = R.id.consent_secondary_button;
}
