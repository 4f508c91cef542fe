/*
 * Destination for events; params is null when the event has no parameters.
 */
package org.velrolia.lib.analytics;

import android.os.Bundle;

public interface EventSink {
    void send(String eventName, Bundle params);
}
