package org.velrolia.events;

import androidx.annotation.Keep;

import org.velrolia.events.model.EventType;

/**
 * Constant names are sent as the event type.
 */
@Keep
public enum CommonEvents implements EventType {
    APP_OPEN,
    LOCATION_FOREGROUND
}
