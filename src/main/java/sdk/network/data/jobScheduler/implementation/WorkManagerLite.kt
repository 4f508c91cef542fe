/*
 * Schedules Worker classes through the platform JobScheduler so that WorkerService later runs
 * them. Both enqueue methods put the worker class name, a periodic flag and the tag into the job
 * extras under the keys WorkerService reads. They derive the job ID from the tag and class name,
 * so enqueuing the same pair again replaces the earlier job. Periodic jobs survive reboot only
 * when canReceiveBoot holds, and one-time jobs never do.
 */
package sdk.network.data.jobScheduler.implementation

import android.Manifest
import android.annotation.SuppressLint
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.PersistableBundle

import androidx.annotation.Keep

import sdk.network.platform.receivers.BootCompletedReceiver

@Keep
object WorkManagerLite {
    private const val TAG = "WorkManagerLite"
    /**
     * True only when the package manager reports RECEIVE_BOOT_COMPLETED as granted to this
     * package.
     */
    private fun hasBootPermission(context: Context): Boolean {
        return context.packageManager.checkPermission(
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            context.packageName
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The default state also counts as enabled, so only an explicit enable setting other than
     * these makes this false.
     */
    private fun isBootReceiverEnabled(context: Context): Boolean {
        val component = ComponentName(context, BootCompletedReceiver::class.java)
        val state = context.packageManager.getComponentEnabledSetting(component)
        return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
    }

    /**
     * An app moved to external storage carries FLAG_EXTERNAL_STORAGE, and this returns true only
     * when that bit is clear.
     */
    private fun isInstalledOnInternalStorage(context: Context): Boolean {
        val info = context.packageManager.getApplicationInfo(context.packageName, 0)
        return (info.flags and ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0
    }

    /**
     * All three checks must pass, and && stops at the first false one, so the later
     * package-manager queries are skipped.
     */
    fun canReceiveBoot(context: Context): Boolean {
        val result =
            hasBootPermission(context) && isBootReceiverEnabled(context) && isInstalledOnInternalStorage(
                context
            )
        return result
    }

    /**
     * setPersisted(true) needs RECEIVE_BOOT_COMPLETED, so a job is persisted only when
     * canReceiveBoot; lint cannot see that it is granted.
     */
    @SuppressLint("MissingPermission")
    fun enqueue(workRequest: PeriodicWorkRequest, context: Context) {
        val persisted = canReceiveBoot(context)
        // A null tag becomes the text "null" here, so it still gives a stable ID and extra.
        val tag = workRequest.tag.toString()
        val componentName = ComponentName(context, WorkerService::class.java)
        val jobScheduler = context.getSystemService(JobScheduler::class.java)!!
        val extras = PersistableBundle().apply {
            putString("worker_class", workRequest.workerClass.name)
            putBoolean("periodic", true)
            putString("job_tag", tag)
        }
        // For tag "sync" the ID is the hash of "sync_periodic_" plus the class name, and the
        // periodic and oneTime infixes keep the key strings of the two kinds distinct.
        val jobInfo = JobInfo.Builder(
            "${tag}_periodic_${workRequest.workerClass.name}".hashCode(),
            componentName
        )
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setPersisted(persisted)
            .setPeriodic(workRequest.repeatIntervalMillis, workRequest.flexMillis)
            .setRequiresBatteryNotLow(true)
            .setRequiresStorageNotLow(true)
            .setExtras(extras)
            .build()

        jobScheduler.schedule(jobInfo)
    }

    fun enqueueOneTime(workRequest: OneTimeWorkRequest, context: Context) {
        val tag = workRequest.tag.toString()
        val componentName = ComponentName(context, WorkerService::class.java)
        val jobScheduler = context.getSystemService(JobScheduler::class.java)!!
        val extras = PersistableBundle().apply {
            putString("worker_class", workRequest.workerClass.name)
            putBoolean("periodic", false)
            putString("job_tag", tag)
        }
        val jobBuilder = JobInfo.Builder(
            "${tag}_oneTime_${workRequest.workerClass.name}".hashCode(),
            componentName
        )
        // With a delay of 5000 the job may start from 5 s and must run by 6 s, while a zero or
        // negative delay sets neither.
        if (workRequest.delayMillis > 0) {
            jobBuilder.setMinimumLatency(workRequest.delayMillis)
            jobBuilder.setOverrideDeadline(workRequest.delayMillis + 1000)
        }
        jobBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setPersisted(false)
            .setRequiresBatteryNotLow(true)
            .setRequiresStorageNotLow(true)
            .setExtras(extras)
        jobScheduler.schedule(jobBuilder.build())
    }

    /**
     * cancelAll drops every job this app scheduled, including jobs not created through this
     * object.
     */
    fun stopAll( context: Context) {
        val jobScheduler =
            context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        jobScheduler.cancelAll()
    }
}
