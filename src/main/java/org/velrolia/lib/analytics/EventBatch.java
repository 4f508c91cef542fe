/*
 * Callback that fills a list with events; Analytics calls populate once per dispatch.
 */
package org.velrolia.lib.analytics;

import java.util.List;

public interface EventBatch {
    void populate(List<Event> list);
}
