/*
 * Declares two ways to hand on a Location: offer returns a boolean, push returns nothing.
 */
package de.pellatec.truth;

import android.location.Location;

public interface LocationSink {
    boolean offer(Location location);

    void push(Location location);
}
