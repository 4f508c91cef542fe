/*
 * Data holder for one recorded event: its type, timestamp, location and connection details, and a
 * free-form parameter map, all stored by the constructor exactly as given, with no checks.
 */
package org.velrolia.events.model.out;

import androidx.annotation.Keep;

import java.util.Map;

import org.velrolia.events.model.EventType;

@Keep
public class Event {
    EventType type;
    Long timestamp;
    EventLocation location;
    EventConnectionInfo connectionInfo;
    Map<String, Object> params;

    public Event(EventType type, Long timestamp, EventLocation location, EventConnectionInfo connectionInfo, Map<String, Object> params) {
        this.type = type;
        this.timestamp = timestamp;
        this.location = location;
        this.connectionInfo = connectionInfo;
        this.params = params;
    }

}
