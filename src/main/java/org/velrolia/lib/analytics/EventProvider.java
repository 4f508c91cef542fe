/*
 * Contract through which an implementer adds its events to a supplied list.
 */
package org.velrolia.lib.analytics;

import java.util.List;

public interface EventProvider {
    void createEvents(List<Event> eventList);
}
