/*
 * Abstraction for sending a named analytics event with a Bundle of parameters.
 */
package org.velrolia.lib.analytics;

import android.os.Bundle;

public interface AnalyticsLogger {
    void logEvent(String name, Bundle bundle);
}
