package de.zenrevan;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's background service (the app's subclass is TrackingController's service class A).
 * startService asks for it; each start puts it in the foreground with a quiet notification (from
 * Android 8 on), runs MqService's tasks (upload, loop check) and starts the sample loop. While
 * tracking is inactive the service stops itself. START_OREO_JOB goes through the app's
 * JobService (class C), which starts the service from a job; START_GPS_SRV marks the foreground
 * service as a location service so that GPS polling goes on with the screen off.
 */
public abstract class MonitorService extends Service {

    private static final String TAG = "NCmqSrvMgr";
    private static final String EXTRA_ACTION = "de.zenrevan.MonitorService.ACTION";
    private static final String CHANNEL_ID = "NCmqSrvMgr";
    private static final int NOTIFICATION_ID = 0x4e43;
    private static final int JOB_ID = 0x4e43;

    private static final AtomicBoolean starting = new AtomicBoolean(false);

    public enum ServiceAction {
        START_SIMPLE, START_BOOT, START_OREO_JOB, START_GPS_SRV
    }

    /** True from a start request until the service has run its start (samples wait meanwhile). */
    public static boolean isServiceStarting() {
        return starting.get();
    }

    public static void startService(ServiceAction action) {
        if (!TrackingController.isInitialized() || !DeviceServices.hasApplication()) {
            return;
        }
        final TrackingController controller = TrackingController.get();
        final Application app = DeviceServices.getApplication();
        Logger.debugFormat(TAG, "startService(%s)", action);

        if (action == ServiceAction.START_OREO_JOB && BuildFlags.foregroundService && controller.getJobService() != null) {
            scheduleJob(app, controller.getJobService());
            return;
        }

        final Class<?> clazz = controller.getMainService();
        if (clazz == null) {
            return;
        }
        final Intent intent = new Intent(app, clazz).putExtra(EXTRA_ACTION, action.name());
        starting.set(true);
        try {
            if (BuildFlags.foregroundService) {
                app.startForegroundService(intent);
            } else {
                app.startService(intent);
            }
        } catch (RuntimeException e) {
            // background start not allowed now: the workers and the job try again later
            starting.set(false);
            Logger.debugThrowable(TAG, e);
        }
    }

    private static void scheduleJob(Context context, Class<?> jobClass) {
        final JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }
        final JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, jobClass))
                .setMinimumLatency(1000L)
                .setOverrideDeadline(60000L)
                .build();
        scheduler.schedule(job);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (BuildFlags.foregroundService) {
            final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                final NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_MIN);
                channel.setShowBadge(false);
                manager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ServiceAction action = ServiceAction.START_SIMPLE;
        final String name = intent == null ? null : intent.getStringExtra(EXTRA_ACTION);
        if (name != null) {
            try {
                action = ServiceAction.valueOf(name);
            } catch (IllegalArgumentException ignore) {
            }
        }
        Logger.debugFormat(TAG, "onStartCommand(%s)", action);

        boolean keep = false;
        try {
            if (BuildFlags.foregroundService) {
                goForeground(action == ServiceAction.START_GPS_SRV);
            }
            if (TrackingController.isInitialized()) {
                final TrackingController controller = TrackingController.get();
                MqService.getInstance().runTasks();
                controller.checkLoop();
                keep = controller.isActive();
            }
        } catch (Throwable t) {
            Logger.debugThrowable(TAG, t);
        } finally {
            starting.set(false);
        }

        if (!keep) {
            if (BuildFlags.foregroundService) {
                stopForeground(Service.STOP_FOREGROUND_REMOVE);
            }
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    private void goForeground(boolean location) {
        final Notification notification = buildNotification();
        if (location && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
                return;
            } catch (RuntimeException e) {
                // the app's service does not declare the location type
                Logger.debugThrowable(TAG, e);
            }
        }
        startForeground(NOTIFICATION_ID, notification);
    }

    private Notification buildNotification() {
        final Notification.Builder builder = NotificationUtils.newBuilder(this, CHANNEL_ID)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setOngoing(true)
                .setShowWhen(false);
        if (Bootstrap.getIcon() != null) {
            builder.setSmallIcon(Bootstrap.getIcon());
        } else {
            final int icon = getApplicationInfo().icon;
            builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_sync);
        }
        return builder.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
