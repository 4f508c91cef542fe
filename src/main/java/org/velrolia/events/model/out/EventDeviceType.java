/*
 * Device form factor reported in EventDeviceInfo: phone or tablet.
 */
package org.velrolia.events.model.out;

import androidx.annotation.Keep;

@Keep
public enum EventDeviceType {
    PHONE,
    TABLET
}
