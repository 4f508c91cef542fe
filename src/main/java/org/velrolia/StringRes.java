package org.velrolia;

/**
 * Texts of the lib.PermissionsActivity steps.
 */
public final class StringRes {
    public static final int stringIdTitleConsent = R.string.consent_title;
    public static final int stringIdMessageConsent = R.string.consent_message;
    public static final int stringIdButtonConsentOk = R.string.consent_button_ok;
    public static final int stringIdButtonConsentCancel = R.string.consent_button_cancel;
    public static final int stringIdTitleLocation = R.string.consent_location_title;
    public static final int stringIdMessageLocation = R.string.consent_location_message;
    public static final int stringIdButtonLocationForward = R.string.consent_location_forward;
    public static final int stringIdButtonLocationCancel = R.string.consent_location_cancel;
    public static final int stringIdTitleAlwaysLocation = R.string.consent_always_location_title;
    public static final int stringIdMessageAlwaysLocation = R.string.consent_always_location_message;
    public static final int stringIdButtonAlwaysLocationForward = R.string.consent_always_location_forward;
    public static final int stringIdButtonAlwaysLocationCancel = R.string.consent_always_location_cancel;
    public static final int stringIdTitleLocationGoToSettings = R.string.consent_settings_title;
    public static final int stringIdMessageLocationGoToSettings = R.string.consent_settings_message;
    public static final int stringIdButtonGotoSettingsForward = R.string.consent_settings_forward;
    public static final int stringIdButtonGotoSettingsCancel = R.string.consent_settings_cancel;
    public static final int stringIdErrorSorry = R.string.consent_error_sorry;
}
