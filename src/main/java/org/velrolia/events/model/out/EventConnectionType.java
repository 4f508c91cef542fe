/*
 * Kind of network link recorded in EventConnectionInfo; OTHER covers the rest.
 */
package org.velrolia.events.model.out;

import androidx.annotation.Keep;

@Keep
public enum EventConnectionType {
    WIFI,
    MOBILE,
    ETHERNET,
    BLUETOOTH,
    VPN,
    OTHER
}
