/*
 * Reacts to the boot-completed broadcast, but only after TrackingController is initialized; other
 * actions fall through with nothing done. In test builds it runs the MqService tasks at once,
 * schedules the periodic WorkManager jobs that the tracking settings enable, cancels those that
 * are disabled or mismatched, and prepares or fires the performance test. In other builds it hands
 * the boot over to MonitorService with the START_BOOT action.
 */
package de.zenrevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import de.garrotec.wrk.NCmqLatencyWorker;
import de.garrotec.wrk.NCmqSrvWrkr;
import de.garrotec.wrk.NCmqTlsLatencyWorker;
import de.garrotec.wrk.NCmqTracerouteWorker;

import java.util.Random;

/** Broadcast after reboot by the Android OS.
  *
 *
 */
public abstract class BootReceiver extends BroadcastReceiver {

   private static final String TAG = "NCmqBoot";

   @Override
   final public void onReceive(Context context, Intent intent) {

      // Start service...
      if (!TrackingController.isInitialized()) return;

      if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
         Logger.info(TAG, "start service...");

         if (BuildFlags.testBuild) {
            MqService.getInstance().runTasks();
            PeriodicWorkRequest srvWork = NCmqSrvWrkr.buildRequest();
            // With KEEP, an "NCWork" job already enqueued keeps its schedule, so enqueuing again
            // on each boot does not restart its period.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork("NCWork", ExistingPeriodicWorkPolicy.KEEP, srvWork);

            if (TrackingController.get().isLatencyEnabled()) {

               PeriodicWorkRequest latencyWork = NCmqLatencyWorker.buildRequest();
               // REPLACE drops any existing "NCLatencyWork" schedule and starts this new request,
               // unlike the KEEP policy used for the other jobs.
               WorkManager.getInstance(DeviceServices.getApplication())
                     .enqueueUniquePeriodicWork("NCLatencyWork", ExistingPeriodicWorkPolicy.REPLACE, latencyWork);
            }

            if (TrackingController.get().isLatencyTls()) {
               // The legacy TLS worker is cancelled before the new unique job is enqueued.
               TrackingController.cancelLegacyTlsLatencyWorker();
               PeriodicWorkRequest tlsLatencyWork = NCmqTlsLatencyWorker.buildRequest();
               WorkManager.getInstance(DeviceServices.getApplication())
                     .enqueueUniquePeriodicWork("NCmqTlsLatencyWorker", ExistingPeriodicWorkPolicy.KEEP, tlsLatencyWork);
            } else {
               // When TLS latency is off, the job is cancelled by the same unique name under which
               // it would have been enqueued, so any earlier schedule stops.
               WorkManager.getInstance(DeviceServices.getApplication()).cancelUniqueWork("NCmqTlsLatencyWorker");
            }

            // The throughput job is cancelled on every boot, whatever the settings say.
            WorkManager.getInstance(DeviceServices.getApplication()).cancelUniqueWork("NCthroughputWork");

            if (TrackingController.get().isTracerouteEnabled()) {
               TrackingController.cancelMismatchedTracerouteWork();
               PeriodicWorkRequest tracerouteWork = NCmqTracerouteWorker.buildRequest();
               WorkManager.getInstance(DeviceServices.getApplication())
                     .enqueueUniquePeriodicWork("NCmqTracerouteWorker", ExistingPeriodicWorkPolicy.KEEP, tracerouteWork);
            }

            long lastPerfRun = TrackingController.get().getLastPerfExecTime();
            long now = System.currentTimeMillis();
            if (TrackingController.get().isPerformanceTestActive()) {
               // Long.MIN_VALUE and Long.MAX_VALUE both stand for "no recorded run", which leads
               // to a fresh test time being planned.
               if (lastPerfRun == Long.MIN_VALUE || lastPerfRun == Long.MAX_VALUE) {
                  //Init timer
                  short hours = TrackingController.get().getPerformanceTestFlexInterval();
                  // Example: a repeat time of 7 and a flex interval of 2 give now plus 7 days
                  // (86400000 ms each) plus a random 0 to 47 whole hours (3600000 ms each); the
                  // flex value must be positive, because Random.nextInt needs a bound above zero.
                  long perfTestTime = System.currentTimeMillis() + TrackingController.get().getPerformanceTestRepeatTime() * 86400000L
                        + new Random().nextInt(hours * 24) * 3600000L;
                  TrackingController.get().setPerfTestTime(perfTestTime);
                  TrackingController.get().setLastPerfRun(System.currentTimeMillis());
               } else if (lastPerfRun + TrackingController.get().getPerformanceTestWaitLoc() < now) { //Event triggers after performance test interval
                  TrackingController.get().tryPerformance(
                        TrackingController.get().getPerformanceTestWaitConn() + TrackingController.get().getPerformanceTestWaitLoc());
               }
            }


         } else {
            MonitorService.startService(MonitorService.ServiceAction.START_BOOT);
         }
   }

   } //... onReceive()

} //... class BootReceiver
