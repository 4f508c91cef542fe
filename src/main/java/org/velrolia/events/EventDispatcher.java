package org.velrolia.events;

import android.location.Location;

import java.util.Map;

import org.velrolia.events.model.EventType;

/**
 * Passes location events to the current EventService, which drops them until it is started.
 */
public class EventDispatcher {
    private static final EventDispatcher instance = new EventDispatcher();

    public static EventDispatcher getInstance() {
        return instance;
    }

    public void dispatch(EventType type, Location location, Map<String, Object> params) {
        EventService.getInstance().sendLocationEvent(type, location, params);
    }
}
