package de.zenrevan

import de.sellemex.data.impl.DeviceConstants
import de.sellemex.data.impl.DeviceState
import de.sellemex.data.impl.Throughput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

object ThroughputSampler : BaseStateListener(), DeviceConstants {
	val TAG = "NCsysStateDevThroughput2"
	private val tracker = NetworkTypeDetector(DeviceServices.getApplication())
	var collectJob : Job? = null
		private set
	var running = false
		private set
	private val samples: MutableList<FrameStats> = ArrayList()

	private fun sampleThroughput(startTime: Long) {
		val frame = FrameStats()
		val now = System.currentTimeMillis()

		val wifiIn = tracker.rateOtherRx(frame, now)
		val wifiOut = tracker.rateOtherTx(frame, now)
		val modemIn = tracker.rateMobileRx(frame, now)
		val modemOut = tracker.rateMobileTx(frame, now)
		frame.source = tracker.networkType
		frame.startTime = tracker.lastSampleTime
		// Milliseconds since the previous sample. lastTime is updated only after this, so a tick
		// exactly 1000 ms later gives 1000 and passes the 900–2000 window.
		val interval = (now - tracker.lastSampleTime).toInt()
		frame.index = interval
		// endTime holds the collection start time passed in, so every frame of one run carries the
		// same value.
		frame.endTime = startTime
		tracker.lastSampleTime = now
		// Keep only samples with noticeable traffic taken about one second apart
		if ((wifiIn > 48.0f || wifiOut > 48.0f || modemIn > 48.0f || modemOut > 48.0f) &&
				interval > 900 && interval < 2000 && modemIn + wifiIn > Math.abs(wifiIn) * 0.1) {
			samples.add(frame)
		}
	}

	private fun reportSamples() {
		if (!TrackingController.isInitialized() || samples.isEmpty())
			return
		TrackingController.get().trigger(
				System.currentTimeMillis(), DeviceConstants.TaskTrigger.THROUGHPUT)
	}

	fun startCollection() {
		if (collectJob?.isActive == true)
			return
		// Budget in ms: 2 hours gives 7,200,000 minus ScreenCtrl.totalTime. Collection does not
		// start once the budget is negative.
		val remainingMs = TrackingController.get().prefs.maxThroughputPeriod.value * 3600000L -
				ScreenCtrl.totalTime
		if (remainingMs < 0)
			return
		val now = System.currentTimeMillis()
		// The first report is due a minute after start, then one minute after each report.
		var nextReport = now + 60000
		collectJob = CoroutineScope(Dispatchers.IO).launch {
			running = true
			withTimeoutOrNull(remainingMs) {
				Logger.infoFormat(TAG, "Throughput started...")
				while (isActive && running) {
					sampleThroughput(now)
					if (nextReport < System.currentTimeMillis()) {
						nextReport = System.currentTimeMillis() + 60000
						reportSamples()
					}
					// One-second pacing keeps intervals inside the window that sampleThroughput
					// accepts.
					delay(1000)
				}
				Logger.infoFormat(TAG, "Throughput stopped...")
				collectJob?.let { jo ->
					jo.cancelAndJoin()
				}
			}
		}
	}

	fun stopSampling() {
		// The loop sees the cleared flag on its next pass, up to a second later. The report is
		// triggered immediately.
		running = false
		reportSamples()
	}

	fun toRecord(f: FrameStats): Throughput {
		return Throughput(
			f.source,
			f.startTime,
			f.index,
			f.offset,
			f.size,
			f.count,
			f.limit,
			f.endTime
		)
	}

	override fun stAddSample(sink: SampleSink, state: DeviceState) {
		when (state.type) {
			DeviceConstants.TaskTrigger.THROUGHPUT -> {
				if (samples.isEmpty())
					return
				for (sample in samples)
					sink.addSample(state, toRecord(sample))
				// Clearing after all samples are handed over keeps them from being sent twice.
				samples.clear()
			}
			else -> {}
		}
	}

	override fun start() {
	}

	override fun stop() {
	}
}
