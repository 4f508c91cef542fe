/*
 * Runs the jobs that WorkManagerLite schedules. onStartJob reads the worker class name and
 * periodic flag from the extras, builds the worker by reflection with the application context, and
 * runs doWork on an IO coroutine. Each path returns true to keep the job open, then calls
 * jobFinished without rescheduling once doWork returns. All coroutines share serviceJob, which
 * onStopJob and onDestroy cancel.
 */
package sdk.network.data.jobScheduler.implementation

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context

import androidx.annotation.Keep

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

@Keep
class WorkerService : JobService() {
    val TAG = "WorkerService"
    /**
     * A SupervisorJob lets one worker coroutine fail without cancelling the others.
     */
    private val serviceJob = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.IO + serviceJob)

    override fun onDestroy() {
        super.onDestroy()
        serviceJob.cancel()
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        // Returning false here tells the scheduler that no work is in progress.
        val extras = params?.extras ?: return false
        val workerClassName = extras.getString("worker_class") ?: return false
        val isPeriodic = extras.getBoolean("periodic", false)
        extras.getString("job_tag", "")

        return try {
            val workerClass = Class.forName(workerClassName)
            // Matches a one-parameter constructor whose type accepts a Context, such as Context
            // itself, and a class without one ends in false below.
            val constructor = workerClass.constructors.firstOrNull {
                it.parameterTypes.size == 1 && it.parameterTypes[0].isAssignableFrom(Context::class.java)
            } ?: throw NoSuchMethodException("No Context constructor for $workerClassName")

            // A class that is not a Worker fails this cast, and the catch turns that into false.
            val worker = constructor.newInstance(applicationContext) as Worker

            if (isPeriodic) {
                // Periodic: запускаем и ждем завершения перед jobFinished
                scope.launch {
                    when (worker.doWork()) {
                        is Worker.Result.Success -> {
                        }

                        is Worker.Result.Failure -> {
                        }
                    }
                    jobFinished(params, false)
                }
                true
            } else {
                // One-time: запускаем и ждем завершения перед jobFinished
                scope.launch {
                    val result = worker.doWork() // ← ждет завершения!
                    when (result) {
                        is Worker.Result.Success -> {
                        }

                        is Worker.Result.Failure -> {
                        }
                    }
                    jobFinished(params, false)
                }
                true
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Cancelling serviceJob's children stops every worker in this service, not only this job's. Returning
     * true asks for a reschedule.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        serviceJob.cancelChildren()
        return true
    }

    override fun onNetworkChanged(params: JobParameters) {
    }
}
