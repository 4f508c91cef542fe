/*
 * Describes the sending device; os is fixed to "Android" by its initializer. The constructor takes
 * manufacturer before brand, unlike the field order.
 */
package org.velrolia.events.model.out;

import androidx.annotation.Keep;

@Keep
public class EventDeviceInfo {
    String os = "Android";
    String osVersion;
    String brand;
    String model;
    String manufacturer;
    EventDeviceType deviceType;

    public EventDeviceInfo(String osVersion, String manufacturer, String brand, String model, EventDeviceType deviceType) {
        this.osVersion = osVersion;
        this.brand = brand;
        this.model = model;
        this.manufacturer = manufacturer;
        this.deviceType = deviceType;
    }


}
