/*
 * One event: a type plus a raw parameter map, which Analytics turns into a Bundle.
 */
package org.velrolia.lib.analytics;

import java.util.HashMap;
import java.util.Map;

public class Event {
    EventType type;
    Map params;

    /**
     * Always creates a fresh map, and adds one entry only when both param and value are non-null.
     */
    public Event(EventType type, EventParam param, Object value) {
        this(type, new HashMap());
        this.type = type;
        if (param != null && value != null) {
            params.put(param.name(), value);
        }
    }

    public Map getParams() {
        return params;
    }

    public EventType getType() {
        return type;
    }

    public Event(EventType type, Map params) {
        this.type = type;
        this.params = params;
    }
}
