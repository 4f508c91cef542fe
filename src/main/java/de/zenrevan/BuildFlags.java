package de.zenrevan;

import android.os.Build;

/**
 * What the SDK does differently by platform release. Each flag is read from the release the code
 * runs on; the classes that implement this interface read them unqualified.
 */
public interface BuildFlags {

    /**
     * Android 8 and up: WorkManager workers and MonitorService replace the restart alarms. The
     * garrotec twins gate the same code on "build is at least Oreo".
     */
    boolean DEBUG = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    /** Same as DEBUG: BootReceiver and AlarmRestartReceiver leave the alarms to the workers. */
    boolean testBuild = DEBUG;

    /** Services are started as foreground services (startForegroundService, Android 8 and up). */
    boolean foregroundService = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    /** A broadcast that wakes the process first builds the MqService singleton. */
    boolean initOnBroadcast = true;

    /**
     * Activity changes come from Awareness fences (true) or from ActivityRecognition updates to
     * the activity service (false). Awareness needs an API key the app does not carry.
     */
    boolean useFenceApi = false;

    /** PendingIntents must state their mutability (FLAG_MUTABLE, Android 12 and up). */
    boolean immutableIntents = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;

    /** The geofence PendingIntent must be created with FLAG_MUTABLE (Android 12 and up). */
    boolean needsMutableFlag = immutableIntents;

    /** The fused-location PendingIntent must be created with FLAG_MUTABLE (Android 12 and up). */
    boolean mutablePendingIntentRequired = immutableIntents;

    /**
     * Below Android 10 the runtime ACTIVITY_RECOGNITION permission does not exist, so activity
     * updates are requested without checking it.
     */
    boolean needsActivityPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;

    /**
     * From Android 10 on the Play services ACTIVITY_RECOGNITION permission alone no longer
     * grants activity updates: without the platform permission the activity is unknown.
     */
    boolean allowLegacyGms = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    /** Location.isMock() exists (Android 12 and up); older releases use isFromMockProvider(). */
    boolean locationMockApiAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;

    /** Android 12 and up. */
    boolean sdk31 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;

    /**
     * Background apps get location only a few times an hour (Android 8 and up): GPS polling with
     * the screen off runs in MonitorService started for START_GPS_SRV.
     */
    boolean gpsService = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    /** Without cell info the serving cell is built from the signal strength alone. */
    boolean signalOnly = true;

    /** SignalStrength.getCellSignalStrengths() exists (Android 10 and up). */
    boolean useStrengthDetail = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
}
