/*
 * Gathers the current sample from every listener registered on the controller in parallel. For
 * TOOL states it then hands pending data to the sample filter, and it logs the elapsed
 * milliseconds.
 */
package de.zenrevan

import de.sellemex.data.impl.DeviceConstants
import de.sellemex.data.impl.DeviceState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeout

object AvailDataRecorder {
  
  fun recordSample(
    sink: SampleSink,
    controller: SampleController,
    state: DeviceState
  ) {
    val ts1 = System.currentTimeMillis()
    
    // Update Avail data with current sampled values
    val listeners = controller.getListeners() as ImmutableArray<SampleListener>
    
    // runBlocking returns only after every launched listener job ends, so the filter below sees
    // all contributions.
    runBlocking {
      for (listener in listeners) {
        launch(Dispatchers.IO) {
          try {
            withTimeout(1000) {
              runInterruptible {
                listener.stAddSample(sink, state)
              }
            }
          } catch(ex: Exception) {
            // Any exception lands here, not only the 1000 ms timeout, and the other listeners keep
            // running.
            Logger.debugFormat(AvailDataRecorder.javaClass.simpleName,"reached timeout for %s", listener.javaClass)
          }
        }
      }
    }

    // TOOL samples are passed on to the sample filter
    if (state.type == DeviceConstants.TaskTrigger.TOOL) {
      SampleFilter.dispatchPending(sink, state)
    }

    val ts2 = System.currentTimeMillis()
    Logger.debugFormat(this.javaClass.simpleName, "addavailData: %d", ts2 - ts1)
  }

}
