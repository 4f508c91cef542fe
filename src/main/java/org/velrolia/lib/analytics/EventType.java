/*
 * Event kind; its name() is the event name handed to the sink.
 */
package org.velrolia.lib.analytics;

public interface EventType {
     String name();
}
