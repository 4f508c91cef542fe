/*
 * Runs a download test and then an upload test as one performance test. Each tester reports
 * through resultHandler to finishTest, which queues the result in
 * PerformanceTestScheduler.pendingResults. After the download it starts the upload; after the
 * upload it clears running and fires a PERFORMANCE trigger so the scheduler can hand the results
 * on. Both testers take their URL and timeouts from the controller when this object is
 * initialized.
 */
package de.zenrevan

import de.sellemex.data.impl.DeviceConstants
import de.sellemex.data.impl.PerformanceSample
import kotlin.Unit

object PerformanceTestRunner {
    var running:Boolean = false
    private val TAG = "PerformanceTestRunner"
    /**
     * Each tester calls this when it finishes, and it hands over to finishTest.
     */
    var resultHandler:((direction: TransferDirection, results: PerformanceSample)->Unit) = {
        direction: TransferDirection, results: PerformanceSample -> finishTest(direction, results)
    }
    var downloadTest=DownloadTester(getController().prefs.downloadUrl.text, resultHandler, getController().performanceTestTimeout,100, getController().performanceTestTimeoutConn, getController().performanceTestTimeoutRead)
    var uploadTest=UploadTest(getController().prefs.uploadUrl.text,
        resultHandler,
        getController().performanceTestTimeout,
        getController().performanceTestUploadSize,
        100,
        getController().performanceTestTimeoutConn,
        getController().performanceTestTimeoutRead)

    fun isRunning():Boolean {
        Logger.debugFormat(TAG, "isRunning() - ${running||downloadTest.isRunning()||uploadTest.isRunning()}")
        return running || downloadTest.isRunning() || uploadTest.isRunning()
    }

    fun startTest() {
        Logger.debugFormat(TAG, "startTest() method called")
        // A test counts as running while the flag or either tester is busy, so a second call does
        // nothing.
        if (isRunning()) return
        running = true
        // Only the download starts here. The upload is chained from finishTest.
        downloadTest.start()

    }

    fun finishTest(
        direction: TransferDirection,
        results: PerformanceSample
    ) {
        Logger.debugFormat(TAG, "finishTest() called by $direction test")

        PerformanceTestScheduler.pendingResults.add(results)
        when(direction) {
            TransferDirection.DOWNLOAD -> uploadTest.start()
            else -> {
                // Any result other than DOWNLOAD ends the test and triggers the task that flushes
                // pendingResults.
                running = false
                getController().trigger(System.currentTimeMillis(), DeviceConstants.TaskTrigger.PERFORMANCE)
            }
        }

    }
}
