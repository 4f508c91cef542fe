/*
 * Reports through one shared instance whether a class can be loaded by name, and treats any thrown
 * error as absent.
 */
package com.ixdatra.utils;

public final class DependencyProbe {
    public static final DependencyProbe INSTANCE = new DependencyProbe();

    private DependencyProbe() {
    }

    public final boolean isCoreAppAvailable() {
        try {
            Class.forName("androidx.core.app.e");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
