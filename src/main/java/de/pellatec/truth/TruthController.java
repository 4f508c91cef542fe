/*
 * Declares the controller contract: read throttle settings, pass in locations, and initialize,
 * start and stop through continuations. It also launches a Job per LocationKey.
 */
package de.pellatec.truth;

import android.location.Location;

public interface TruthController {
    ThrottleSettings getState();

    Object handleLocation(Location location, kotlin.coroutines.Continuation continuation);

    Object initialize(kotlin.coroutines.Continuation continuation);

    Object start(kotlin.coroutines.Continuation continuation);

    Object stop(kotlin.coroutines.Continuation continuation);

    kotlinx.coroutines.Job startJob(LocationKey locationKey);
}
