/*
 * Plans performance tests and puts their results into samples. scheduleTest postpones by a week
 * while roaming without a completed Wi-Fi connection. Otherwise it sets the next test time and
 * starts PerformanceTestRunner once the last run is older than the repeat interval. testPending
 * then blocks further calls until stAddSample has flushed the results.
 */
package de.zenrevan

import de.sellemex.data.impl.DeviceConstants
import de.sellemex.data.impl.DeviceState
import de.sellemex.data.impl.PerformanceSample
import java.util.Random

object PerformanceTestScheduler : BaseStateListener(), DeviceConstants {

    val TAG ="NCsysStateDevPerformanceTest"
    var testPending:Boolean = false

    var pendingResults = ArrayList<PerformanceSample>()
    fun scheduleTest() {
        if(testPending) return
        if(Connectivity.getWifiState() != DeviceConstants.WifiSupplicantState.COMPLETED && SampleSink.getInstance().isRoaming()) {
            Logger.warnFormat(TAG, "Device is not on Wi-Fi and in roaming, test postponed for one week")
            getController().setPerfTestTime(System.currentTimeMillis()+1000L*60*60*24*7)
            return
        }
        val lastRun = getController().getLastPerfExecTime()
        val fuzzyDiff = getController().performanceTestFlexInterval
        // The next time is repeatTime days plus a random whole number of hours below 24 × flex.
        // For example, 7 days with flex 2 gives 7 days plus 0 to 47 hours. A flex of 0 makes
        // nextInt throw.
        getController().setPerfTestTime(System.currentTimeMillis()+getController().performanceTestRepeatTime*1000L*60*60*24 + Random().nextInt(24*fuzzyDiff)*1000L*60*60)

        // A lastRun of Long.MIN_VALUE or MAX_VALUE only records now as the last run, so the first
        // test waits a full interval.
        if (lastRun != null && lastRun == Long.MIN_VALUE || lastRun != null && lastRun == Long.MAX_VALUE) {
            getController().setLastPerfRun(System.currentTimeMillis())
        } else {
            if(getController().isPerformanceTestActive() && lastRun!!+getController().performanceTestRepeatTime*1000L*60*60*24<=System.currentTimeMillis()) {
                getController().setLastPerfRun(System.currentTimeMillis())
                testPending = true
                PerformanceTestRunner.startTest()
            }
        }
    }

    override fun stAddSample(sink: SampleSink, state: DeviceState) {
        if(state.type==DeviceConstants.TaskTrigger.PERFORMANCE && !pendingResults.isEmpty()) {

            pendingResults.forEach { s -> sink.addSample(state, s) }
            testPending = false
            pendingResults = ArrayList()
        }
    }

    override fun start() {

    }

    override fun stop() {

    }

}
