/*
 * Event names for the app and its partner integrations. Analytics sends each constant's name() as
 * the event name and builds the one-time preference key from it, so renaming a constant changes
 * both; @Keep stops shrinking from renaming them.
 */
package org.velrolia.lib.analytics;

import androidx.annotation.Keep;

@Keep
public enum CommonEventTypes implements EventType {
    open,
    first_open,
    instant_open,
    instant_upgrade,

    permission_location_granted,
    permission_location_revoked,
    permission_location_canceled,
    click_settings,
    click_my_location,
    click_my_location_long,
    open_about,
    click_feedback,
    click_animate,
    click_animate_long,
    click_slider,
    click_logo,
    click_time,
    zoom_clicked,
    open_widget_settings,
    setting_changed,
    widget_add,
    app_start,
    app_install,
    app_cancel,
    widget_remove,

    koala_init,
    koala_disabled,
    koala_no_consent,
    koala_no_location_permission,
    koala_ok,
    koala_error,

    consent_dialog_displayed,
    consent_given,
    consent_rejected,

    obrazo_init,
    obrazo_ok,
    obrazo_error,

    tutela_init,
    tutela_ok,
    tutela_error,

    bravovia_init,
    bravovia_ok,
    bravovia_error,

    echo_init,
    echo_ok,
    echo_error,

    partner_process

}
