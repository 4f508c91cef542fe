package com.ixdatra.utils;

import kotlin.n;
import kotlin.o;
import kotlin.u;

public final class DependencyProbe {
    public static final DependencyProbe INSTANCE = new DependencyProbe();

    private DependencyProbe() {
    }

    /**
     * Reports whether the class named below loads on this runtime. Every Throwable from the lookup
     * is caught, linkage errors included, so the method does not throw.
     */
    public final boolean isCoreAppAvailable() {
        Object value;
        try {
            n.a companion = n.Companion;
            // Class.forName also initialises the class, so its static initialiser runs on the
            // first successful probe.
            Class.forName("androidx.core.app.e");
            value = n.b(u.a);
        } catch (Throwable t) {
            n.a companion = n.Companion;
            value = n.b(o.a(t));
        }
        return n.g(value);
    }
}
