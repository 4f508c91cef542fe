/*
 * Parameter keys; each constant's name() becomes the Bundle key that Analytics sends.
 */
package org.velrolia.lib.analytics;

import androidx.annotation.Keep;

@Keep
public enum CommonParams implements EventParam {
    zoom_level,
    setting_name,
    setting_value,
    from,
    app,
    widget_type,
    message,
    type

}
