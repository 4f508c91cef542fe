/*
 * Envelope for a list of Event records with the sender's user id and id kind, device id, app id,
 * country code and device details. The constructor overwrites the ADID initializer with whatever
 * userIdType is passed.
 */
package org.velrolia.events.model.out;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class Events {
    String userId;
    EventUserIdType userIdType = EventUserIdType.ADID;
    String deviceId;
    String appId;
    EventDeviceInfo deviceInfo;
    List<Event> events;
    String countryCode;

    public Events(String userId, EventUserIdType userIdType, String deviceId, String appId, String countryCode, EventDeviceInfo deviceInfo, List<Event> events) {
        this.userId = userId;
        this.userIdType = userIdType;
        this.deviceId = deviceId;
        this.appId = appId;
        this.deviceInfo = deviceInfo;
        this.events = events;
        this.countryCode = countryCode;
    }


}
