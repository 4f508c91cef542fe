/*
 * Runs one background coroutine that asks TrackingController for location boosts until a time
 * limit runs out. Each pass waits the configured delay, calls SampleSetup.prepare, then triggers a
 * LOCATION_BOOST task; withTimeoutOrNull ends the loop once getLocationBoostMaxTime has passed,
 * and running marks the span in between.
 */
package de.zenrevan

import de.sellemex.data.impl.DeviceConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

object SamplingCtrl {

    private const val TAG = "NCsysLocationSampling"

    private var samplingJob: Job? = null
    var running = false


    private fun boostLocation() {
        // Without an initialized controller no task is triggered and the miss is only logged.
        if (TrackingController.isInitialized())
            TrackingController.get().trigger(System.currentTimeMillis(), DeviceConstants.TaskTrigger.LOCATION_BOOST)
        else
            Logger.debugFormat(TAG, "Sample not created because MCsrvCtrl is not valid!")
    }

    fun startSampling() {

        Logger.debugFormat(TAG, "start sampling called")

        // A call made while the loop is still active returns here, so at most one loop runs from
        // these calls.
        if (samplingJob?.isActive == true) {
            return
        }

        samplingJob = CoroutineScope(Dispatchers.Default).launch {
            Logger.debugFormat(TAG, "coroutine started....")
            running = true

            // sample repeatedly until the boost duration has passed
            withTimeoutOrNull(TrackingController.get().getLocationBoostMaxTime()) {
                while (isActive) {
                    // The wait comes before the boost, so the first boost fires one delay after
                    // start; a limit shorter than the delay yields no boost at all.
                    delay(TrackingController.get().getLocationBoostDelay())
                    SampleSetup.prepare()
                    boostLocation()
                }
            }

            Logger.debugFormat(TAG, "coroutine finished...")
            running = false
        }

    }
}
