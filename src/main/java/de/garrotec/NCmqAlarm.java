package de.garrotec;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Used to start service after a fixed interval.
 */
public class NCmqAlarm extends BroadcastReceiver {

    /* -----------------------------------------------------------------------------------------------
     * Attribute
     * ----------------------------------------------------------------------------------------------- */
    private static final String TAG = "NCmqAlarm";

    /**
     * 60 * 60 * 1000 = 3,600,000 ms. This value is both the first delay and the repeat interval.
     */
    private static final long TM_ALARM_AUTO_RESTART = 60 * 60 * 1000;    // 1 Stunde
    /**
     * 10 * 1000 = 10,000 ms, so after an exit the alarm repeats every 10 s until it is replaced.
     */
    private static final long TM_ALARM_EXIT_RESTART = 10 * 1000;         // 10 Sekunden

    /* -----------------------------------------------------------------------------------------------
     * Methoden
     * ----------------------------------------------------------------------------------------------- */

    /**
     * Sets a repeating alarm to start the configured service after the delay of <tt>i_timeToSleepMs</tt>.<br>
     * The alarm is only created if the service is restartable and a service class is configured.
     * @param i_timeToSleepMs - time to wait in ms
     */
    public static void startAlarm(final long i_timeToSleepMs) {

        // Check state
        if (!t0.y0() || u0.c_2) {
            // No alarm is created while u0.c_2 is set, and onReceive returns on the same flag.
            // Change both together.
            return;
        }

        // Create new alarm
        final t0 controller = t0.H0();
        final Class<?> serviceClazz = controller.i0();

        if (controller.q0() && (serviceClazz != null)) {
            // Integer division: 10,000 ms logs "restart in 10s", and anything under 1,000 ms logs
            // 0s.
            q.a(TAG, "restart in %ds", i_timeToSleepMs / 1000);

            // Materialize context
            Application context = c.h();
            AlarmManager alramMgr = c.b();

            // Both are required. Without them only an error is logged and nothing is scheduled.
            if ((context == null) || (alramMgr == null)) {
                q.b("NCmqAlarm","Context=null!");
                return;
            }

            // Create alarm and signal
            Intent intent = new Intent(context, serviceClazz);
            // Request code 0, the same service intent and FLAG_CANCEL_CURRENT replace any earlier
            // pending intent, so repeated calls leave one alarm instead of stacking several.
            // FLAG_IMMUTABLE is required when targeting Android 12 or later.
            PendingIntent pendingIntent;
            if (u0.f_2) {
                // A service started through getForegroundService must call startForeground shortly
                // after it starts, or the system stops it.
                pendingIntent = PendingIntent.getForegroundService(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getService(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }

            // Since API 19 repeating alarms are inexact. RTC does not wake a sleeping device, so
            // the alarm is delivered at the next wake-up.
            alramMgr.setRepeating(AlarmManager.RTC,
                    System.currentTimeMillis() + i_timeToSleepMs,
                    i_timeToSleepMs,
                    pendingIntent);
        }
    }

    /**
     * Sets an alarm to start the service after the delay of <tt>TM_ALARM_AUTO_RESTART</tt>.
     */
    public static void startAlarmRestartAuto() {
        startAlarm(TM_ALARM_AUTO_RESTART);
    }

    /**
     * Sets an alarm to start the service after the delay of <tt>TM_ALARM_EXIT_RESTART</tt>.
     */
    public static void startAlarmRestartExit() {
        startAlarm(TM_ALARM_EXIT_RESTART);
    }

    /* -----------------------------------------------------------------------------------------------
     * Methoden
     * ----------------------------------------------------------------------------------------------- */

    /**
     * Used to process alarm signal.<br>
     * In case of an <tt>i_intent.getAction()==null</tt> no restart of the service will happen.
     * @param i_context - the application context
     * @param i_intent  - the received signal
     */
    @Override
    public final void onReceive(Context i_context, Intent i_intent) {

        // Reject on Oreo and above
        if (u0.c_2) {
            return;
        }

        // Start service
        final String action = i_intent.getAction();
        q.a(TAG, "onReceive(): %s", action);

        // A null action ends here and the service is not started.
        if (!t0.y0() || (action == null)) {
            return;
        }

        NCmqSrvMgr.startService(NCmqSrvMgr.enSrvType.START_OREO_JOB);
    }
}
