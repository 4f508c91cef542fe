package de.pellatec.truth;

import android.location.Location;

/**
 * initialize, start, stop and handleLocation all take a continuation. DefaultLocationController
 * returns from each at once.
 */
public interface TruthController {
    ThrottleSettings getState();

    Object handleLocation(Location location, kotlin.coroutines.d continuation);

    Object initialize(kotlin.coroutines.d continuation);

    Object start(kotlin.coroutines.d continuation);

    Object stop(kotlin.coroutines.d continuation);

    kotlinx.coroutines.y0 startJob(LocationKey locationKey);
}
