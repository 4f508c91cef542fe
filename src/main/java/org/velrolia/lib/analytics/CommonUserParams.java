/*
 * User-level keys kept from shrinking; unlike CommonParams, this enum does not implement
 * EventParam.
 */
package org.velrolia.lib.analytics;

import androidx.annotation.Keep;

@Keep
public enum  CommonUserParams {
    uses_widget,
    granted_location
}
