/*
 * Network state attached to an Event: the connection kind plus five strings for addresses, Wi-Fi
 * network fields and carrier name, all stored by the constructor as passed.
 */
package org.velrolia.events.model.out;

import androidx.annotation.Keep;

@Keep
public class EventConnectionInfo {
    EventConnectionType type;
    String ipv4;
    String ipv6;
    String wifiSSID;
    String wifiBSSID;
    String carrierName;

    public EventConnectionInfo(EventConnectionType type, String ipv4, String ipv6, String wifiSSID, String wifiBSSID, String carrierName) {
        this.type = type;
        this.ipv4 = ipv4;
        this.ipv6 = ipv6;
        this.wifiSSID = wifiSSID;
        this.wifiBSSID = wifiBSSID;
        this.carrierName = carrierName;
    }


}
