/*
 * Static holder for the Application and for system services that are fetched lazily from it. init
 * must run with a non-null application before any getter, since the getters call
 * application.getSystemService directly. The class also decides the storage directory, reads the
 * flag.on and debug.on marker files there, checks permissions, and on dual-SIM devices builds one
 * TelephonyManager per active subscription. None of the caching is synchronized.
 */
package de.zenrevan;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.Objects;

public abstract class DeviceServices {
    /**
     * Set by init and cleared by reset. Every service getter depends on it.
     */
    public static Application application = null;
    /**
     * Set only when initSimSlots finds two active SIMs; otherwise it stays null and
     * getTelephonyManager(1) returns null.
     */
    public static TelephonyManager telephonyManagerSlot1;
    /**
     * Starts as the default telephony manager and is replaced by the slot-0 subscription manager
     * when two SIMs are active.
     */
    public static TelephonyManager telephonyManager;
    public static ConnectivityManager connectivityManager;

    public static WifiManager wifiManager;
    public static AlarmManager alarmManager;
    public static LocationManager locationManager;
    public static PowerManager powerManager;
    public static SensorManager sensorManager;
    public static AudioManager audioManager;
    public static CameraManager cameraManager;
    public static NetworkStatsManager networkStatsManager;
    public static AppOpsManager appOpsManager;
    public static SubscriptionManager subscriptionManager;

    /**
     * Makes initSimSlots run its checks only once until reset clears this flag.
     */
    public static boolean simSlotsChecked;
    public static SubscriptionInfo simInfoSlot0;
    public static SubscriptionInfo simInfoSlot1;
    public static String appId;
    public static boolean flagOn;
    public static boolean debugOn;
    /**
     * Set whenever an external cache directory was found, even if the flag file check then falls
     * back to the internal location.
     */
    public static boolean externalCacheUsed;
    /**
     * Cached result of getStorageDir. reset does not clear it, so a second init keeps the first
     * directory.
     */
    public static File storageDir;

    /**
     * Each service getter follows the same pattern: the first call fetches the service from
     * application and caches it, and later calls return the cached instance.
     */
    public static AlarmManager getAlarmManager() {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        }
        return alarmManager;
    }

    public static AppOpsManager getAppOpsManager() {
        if (appOpsManager == null) {
            appOpsManager = (AppOpsManager) application.getSystemService(Context.APP_OPS_SERVICE);
        }
        return appOpsManager;
    }

    public static AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    public static CameraManager getCameraManager() {
        if (cameraManager == null) {
            cameraManager = (CameraManager) application.getSystemService(Context.CAMERA_SERVICE);
        }
        return cameraManager;
    }

    public static ConnectivityManager getConnectivityManager() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    /**
     * Only these fields and simSlotsChecked are cleared. The other cached managers, the SIM slot
     * infos, storageDir and the flags keep their values.
     */
    public static void reset() {
        application = null;
        appId = null;
        telephonyManager = null;
        telephonyManagerSlot1 = null;
        simSlotsChecked = false;
        connectivityManager = null;
        wifiManager = null;
        alarmManager = null;
        locationManager = null;

    }

    public static Application getApplication() {
        return application;
    }

    public static String getAppId() {
        return appId;
    }

    /**
     * Returns the cached directory when there is one, and returns null before init. Otherwise it
     * takes the parent of the external cache directory, keeps it only when flag.on exists there,
     * and falls back to the parent of the internal cache directory.
     */
    public static File getStorageDir() {
        if (storageDir != null) {
            return storageDir;
        }

        if (!hasApplication()) {
            return null;
        }

        File file = null;

        try {
            file = application.getExternalCacheDir();
        } catch (Throwable e) {
            // A failing external storage lookup is logged and treated as if no external directory
            // existed.
            Logger.error("FXAappHelper", e);
        }

        if (file != null) {
            externalCacheUsed = true;
            // Uses the app's external directory itself rather than its cache subfolder.
            file = file.getParentFile();
            file.mkdirs();
        }

        // the external location is only kept when it carries the flag file
        if ((file == null) || !new File(file, "flag.on").exists()) {
            file = application.getCacheDir().getParentFile();
        }
        file.mkdirs();
        storageDir = file;
        Objects.toString(storageDir);

        return file;
    }


    public static boolean isDebugOn() {
        return debugOn;
    }

    public static boolean isExternalCacheUsed() {
        return externalCacheUsed;
    }

    public static boolean isFlagOn() {
        return flagOn;
    }

    public static boolean hasApplication() {
        return application != null;
    }


    /**
     * reset runs first so that services cached for a previous application are dropped. A null
     * application returns with those fields cleared. application must be assigned before
     * getStorageDir is called, because getStorageDir returns null without it.
     */
    public static void init(Application application, String appId, String appDescription) {
        reset();
        if (application == null) return;
        DeviceServices.application = application;
        DeviceServices.appId = appId;

        // Both marker files are looked up in the same directory, which getStorageDir caches on its
        // first call.
        DeviceServices.flagOn = new File(getStorageDir(), "flag.on").exists();
        DeviceServices.debugOn = new File(getStorageDir(), "debug.on").exists();

        // For an application that is not an SdkApplication, a FallbackConfig is constructed; its
        // constructor installs a new SettingsStore.
        if (!(application instanceof SdkApplication))
            new FallbackConfig(appId, appDescription);
    }


    /**
     * A permission without an app-op is treated as granted below Android M or when the app targets
     * an SDK below M; otherwise it goes through checkSelfPermission. A permission with an app-op
     * counts as granted only when AppOps reports MODE_ALLOWED, so MODE_DEFAULT counts as denied.
     */
    public static boolean hasPermission(Permission perm) {

        if (FileTools.isNullOrEmpty(perm.appOp)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || application.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
                return true;
            }

            return ContextCompat.checkSelfPermission(application, perm.permission) == PackageManager.PERMISSION_GRANTED;
        }

        return getAppOpsManager().checkOpNoThrow(perm.appOp, Process.myUid(), application.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }


    public static boolean isInteractive() {
        return getPowerManager().isInteractive();
    }

    public static boolean isPowerSaveMode() {
        return getPowerManager().isPowerSaveMode();
    }

    public static LocationManager getLocationManager() {
        if (locationManager == null) {
            locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        }
        return locationManager;
    }

    public static PowerManager getPowerManager() {
        if (powerManager == null) {
            powerManager = (PowerManager) application.getSystemService(Context.POWER_SERVICE);
        }
        return powerManager;
    }

    public static SensorManager getSensorManager() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        }
        return sensorManager;
    }

    public static NetworkStatsManager getNetworkStatsManager() {
        if (networkStatsManager == null) {
            networkStatsManager = (NetworkStatsManager) application.getSystemService(Context.NETWORK_STATS_SERVICE);
        }
        return networkStatsManager;
    }

    public static WifiManager getWifiManager() {
        if (wifiManager == null) {
            wifiManager = (WifiManager) getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        return wifiManager;
    }


    /**
     * Stays null below API 22 (LOLLIPOP_MR1), where this service is not requested.
     */
    public static SubscriptionManager getSubscriptionManager() {
        if (subscriptionManager == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            subscriptionManager = (SubscriptionManager) application.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        return subscriptionManager;
    }


    /**
     * Runs its checks once; simSlotsChecked stops later calls until reset. telephonyManager must already be
     * set, which getTelephonyManager does before calling here.
     */
    public static void initSimSlots() {
        if (simSlotsChecked) return;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            simSlotsChecked = true;
            return;
        }


        // Single-SIM devices keep the default manager and need no per-slot managers.
        if (telephonyManager.getPhoneCount() < 2) {
            simSlotsChecked = true;
            return;
        }


        // Up to Android 10 (Q) only READ_PHONE_STATE counts. On later versions either
        // READ_PHONE_NUMBERS or READ_PHONE_STATE is enough.
        boolean hasPermission = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) ? DeviceServices.hasPermission(Permission.READ_PHONE_STATE) :
                (DeviceServices.hasPermission(Permission.READ_PHONE_NUMBERS) || DeviceServices.hasPermission(Permission.READ_PHONE_STATE));

        // Returns without setting simSlotsChecked, so the check runs again on the next
        // getTelephonyManager call.
        if (!hasPermission) return;

        try {

            // Replaces any subscriptionManager that getSubscriptionManager cached earlier.
            subscriptionManager = SubscriptionManager.from(application);
            simInfoSlot0 = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0);
            simInfoSlot1 = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(1);

            // with two active SIMs, each slot gets its own telephony manager
            if (simInfoSlot0 != null && simInfoSlot1 != null) {
                // Both per-slot managers are derived from the original default manager, which is
                // taken before the field is overwritten.
                TelephonyManager tm = telephonyManager;
                telephonyManager = tm.createForSubscriptionId(simInfoSlot0.getSubscriptionId());
                telephonyManagerSlot1 = tm.createForSubscriptionId(simInfoSlot1.getSubscriptionId());
            }

        } catch (Throwable e) {
            Logger.warnFormat("FXAappHelper", "_checkTM: %s", e.getMessage());
        } finally {
            // The finally block marks the slots as checked even after an exception, so a failure
            // is not retried until reset.
            simSlotsChecked = true;
        }
    }


    public static TelephonyManager getTelephonyManager() {
        return getTelephonyManager(0);
    }

    public static TelephonyManager getSecondTelephonyManager() {
        return getTelephonyManager(1);
    }

    /**
     * idx must be 0 or 1. The default manager is fetched first because initSimSlots reads it, and
     * initSimSlots may then replace it with the slot-0 manager.
     */
    public static TelephonyManager getTelephonyManager(int idx) {
        assert idx >= 0 && idx < 2;

        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
        }
        initSimSlots();
        return (idx == 0) ? telephonyManager : telephonyManagerSlot1;
    }


    /**
     * Each constant pairs a manifest permission string with an optional app-op name. Only
     * PACKAGE_USAGE_STATS has an app-op, so hasPermission checks it through AppOpsManager instead
     * of checkSelfPermission.
     */
    public enum Permission {

        ACTIVITY_RECOGNITION(Manifest.permission.ACTIVITY_RECOGNITION),

        ACCESS_BACKGROUND_LOCATION(Manifest.permission.ACCESS_BACKGROUND_LOCATION),

        ACCESS_COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION),

        ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),

        READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE),

        READ_PHONE_NUMBERS(Manifest.permission.READ_PHONE_NUMBERS),

        READ_CALL_LOG(Manifest.permission.READ_CALL_LOG),

        GET_ACCOUNTS(Manifest.permission.GET_ACCOUNTS),

        /**
         * The permission string is null below M. Because appOp is set, hasPermission never reads
         * that string.
         */
        PACKAGE_USAGE_STATS(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Manifest.permission.PACKAGE_USAGE_STATS : null, AppOpsManager.OPSTR_GET_USAGE_STATS),

        GMS_ACTIVITY_RECOGNITION("com.google.android.gms.permission.ACTIVITY_RECOGNITION");

        public final String permission;
        public final String appOp;
        public static final ImmutableArray all = ImmutableArray.of(Permission.values());

        /**
         * Returns the constants in declaration order, the same order as values(), as a new array
         * on each call.
         */
        public static Permission[] values2() {
            return new Permission[]{
                    ACTIVITY_RECOGNITION,
                    ACCESS_BACKGROUND_LOCATION,
                    ACCESS_COARSE_LOCATION,
                    ACCESS_FINE_LOCATION,
                    READ_PHONE_STATE,
                    READ_PHONE_NUMBERS,
                    READ_CALL_LOG,
                    GET_ACCOUNTS,
                    PACKAGE_USAGE_STATS,
                    GMS_ACTIVITY_RECOGNITION,
            };
        }

        Permission(String permission) {
            this.permission = permission;
            appOp = null;
        }

        Permission(String permission, String appOp) {
            this.permission = permission;
            this.appOp = appOp;
        }
    }


    /**
     * SdkApplication built from the given appId and description with a fresh SettingsStore
     * installed. init uses it when the real application is not an SdkApplication.
     */
    public static class FallbackConfig extends SdkApplication {

        public FallbackConfig(String appId, String appDescription) {
            super(null, appId, 0, null, appDescription);
            installSettings(new SettingsStore());
        }
    }
}
