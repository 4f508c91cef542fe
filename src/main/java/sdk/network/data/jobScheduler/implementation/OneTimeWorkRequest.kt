/*
 * Describes one worker run: its class, start delay and tag.
 */
package sdk.network.data.jobScheduler.implementation

import androidx.annotation.Keep

@Keep
class OneTimeWorkRequest(
    val workerClass: Class<out Worker>,
    val delayMillis: Long = 0,
    val tag: String? = ""
)
