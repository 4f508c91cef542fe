package de.zenrevan;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Called due to alarms which are set at startup and on application exit.
 *
 */
public abstract class AlarmRestartReceiver extends BroadcastReceiver {

   /**
    * 10000 ms is 10 s and 3600000 ms is 1 h; each value is both the first delay and the repeat
    * period.
    */
   private static final long TM_ALARM_EXIT_RESTART = 10000L;
   private static final long TM_ALARM_AUTO_RESTART = 3600000L;

   private static final String TAG = "NCmqAlarm";

   /**
    * Restart the service every 10 seconds.
    */
   public static void startAlarmRestartExit() {
      startAlarm(TM_ALARM_EXIT_RESTART);
   }

   /**
    * Restart the service every hour.
    */
   public static void startAlarmRestartAuto() {
      startAlarm(TM_ALARM_AUTO_RESTART);
   }

   /**
    * Restart android service every 'callInMillis' milliseconds.
    *
    * @param callInMillis
    */
   public static void startAlarm(long callInMillis) {

      // Restart only if the tracking settings are here...
      if (!TrackingController.isInitialized() || BuildFlags.testBuild) return;

      // Get service we should start.
      Class<?> clazz = TrackingController.get().getMainService();

      // Restart only if the tracking settings are here...
      if (!TrackingController.get().canRestart() || clazz == null) return;

      // Prints whole seconds, so 3600000 is logged as "3600s".
      Logger.debugFormat(TAG, "restart in %ds", callInMillis / 1000);

      Application application = DeviceServices.getApplication();
      AlarmManager alarmManager = DeviceServices.getAlarmManager();

      if (application == null || alarmManager == null) {
         Logger.error(TAG, "Context=null!");
         return;
      }

      Intent messageIntent = new Intent(application, clazz);
      // Same request code and intent each time. FLAG_CANCEL_CURRENT drops the earlier
      // PendingIntent, so switching between the 10 s and 1 h periods leaves one schedule.
      PendingIntent pendingIntent = BuildFlags.foregroundService ?
            PendingIntent.getForegroundService(application, 0, messageIntent,
                  PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE)
             : PendingIntent.getService(application, 0, messageIntent,
            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

      // RTC does not wake the device. The first trigger comes one full period from now.
      alarmManager.setRepeating(AlarmManager.RTC,
            System.currentTimeMillis() + callInMillis, callInMillis, pendingIntent);
   }


   @Override
   final public void onReceive(Context context, Intent intent) {
      if (BuildFlags.testBuild)
         return;

      String action = intent.getAction();
      Logger.debugFormat(TAG, "onReceive(): %s", action);

      if (!TrackingController.isInitialized()) return;

      // A null action is ignored; any other action starts the job.
      if (action == null) {
         return;
      }
      MonitorService.startService(MonitorService.ServiceAction.START_OREO_JOB);
   }

} //... class AlarmRestartReceiver
