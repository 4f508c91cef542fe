package org.velrolia.events;

import androidx.annotation.Keep;

import org.velrolia.lib.analytics.EventType;

@Keep
public enum EventApiAnalyticsEvents implements EventType {
    eventapi_init,
    eventapi_init_ok,
    eventapi_init_error,
    eventapi_queued,
    eventapi_sending,
    eventapi_sending_ok,
    eventapi_sending_error
}
