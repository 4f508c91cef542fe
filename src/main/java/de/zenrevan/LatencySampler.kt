/*
 * Runs latency tests on an IO coroutine against a randomly picked configured server and keeps the
 * latest result until a TOOL or LATENCY state is recorded. startLatencyTest stores the result in
 * latestResult and, outside single-shot mode, triggers a LATENCY sample whose stAddSample call
 * consumes and clears it. Servers are drawn without repeats until the list empties, then reloaded.
 */
package de.zenrevan

import de.sellemex.data.impl.DeviceConstants
import de.sellemex.data.impl.DeviceConstants.TaskTrigger
import de.sellemex.data.impl.DeviceState
import de.sellemex.data.impl.LatencySample
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object LatencySampler : SamplerBase(), DeviceConstants {

  /**
   * Servers still unused in the current round; pickServer removes one per test.
   */
  private var serverList : MutableList<String>? = null

  override fun start() {}

  override fun stop() {}

  private var latencyJob : Job? = null
  private var latestResult: LatencySample? = null
  private var latestTimestamp: Long? = null
  
  /**
   * Clearing after adding means each result reaches the sink at most once; states of other types
   * leave it pending.
   */
  override fun stAddSample(sink: SampleSink, state: DeviceState) {
    latestResult?.let { latency ->
      if (state.type == TaskTrigger.TOOL || state.type == TaskTrigger.LATENCY) {
        sink.addSample(state, latency)
        latestResult = null
      }
    }
  }

  /**
   * Does nothing while sampling is active, while a previous test job is still running, or when no
   * server is configured.
   */
  fun startLatencyTest(useTls: Boolean) {
    if (TrackingController.get().isSampling()) return

    latencyJob?.let { if (it.isActive) return }
    
    val server = pickServer()
    if (server != null) {
      Logger.debug("NCsysStateDevLatency", "Server for latency execution: $server")
      TrackingController.get().setLatencyExecTime(System.currentTimeMillis())
      latencyJob = CoroutineScope(Dispatchers.IO).launch {
        // Single-shot mode sends one ping; otherwise the configured ping count is used.
        val count = if (TrackingController.get().isSingleShot()) 1 else TrackingController.get().getNumberOfPings()
        val data: NCdataLatency? = if (useTls) LatencyTester.tlsLatency(System.currentTimeMillis(), server, count)
                                 else LatencyTester.pingLatency(System.currentTimeMillis(), server, count)
        if (data != null) {
          latestTimestamp = System.currentTimeMillis()
          latestResult = LatencySample(data.time,
                                       data.server,
                                       data.ping,
                                       data.serverip4,
                                       data.serverip6,
                                       data.technology,
                                       data.connection,
                                       data.exitCode,
                                       data.type,
                                       data.dnsTime,
                                       data.tcpTime,
                                       data.tlsTime,
                                       data.tlsProtoc)
          Logger.debug("NCsysStateDevLatency", latestResult.toString())
          if (!TrackingController.get().isSingleShot())
            // The trigger carries the moment the result was stored, not the moment the test began.
            TrackingController.get()?.trigger(latestTimestamp!!, TaskTrigger.LATENCY)
        }
      }
    }
  }

  private fun pickServer(): String? {
    // No servers configured?
    if (TrackingController.get().collectConfigNames().isEmpty()) {
      return null
    }
    
    // (Re)load servers when none are left
    if (this.serverList?.isEmpty() != false) {
      loadServers()
    }
    
    // Picks an index from 0 until size; for example size 3 and random 0.7 give index 2. Removing
    // the entry shrinks the list, so the next call picks from the rest.
    return requireNotNull(this.serverList).removeAt((Math.random() * serverList!!.size).toInt())
  }

  private fun loadServers() {
    this.serverList = TrackingController.get().collectConfigNames() as MutableList<String>
  }
}
