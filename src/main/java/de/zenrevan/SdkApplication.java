package de.zenrevan;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import de.garrotec.resources.StringIds;

import java.io.File;
import java.util.Date;

/**
 * Base application class. The first instance built becomes the shared instance; every static
 * getter below reads that instance or creates a fallback.
 */
public abstract class SdkApplication extends Application {

    public final Class appClass;
    public final String appName;

    public final int versionCode;
    public final String versionName;

    public final Date buildDate;
    public final boolean isDebug;

    public SettingsStore flags;
    public String cachedName;
    public VersionInfo versionInfo;

    public SdkApplication(final Class appClass, final String name,
                          final int vers, final Date buildDate) {
        this(appClass, name, vers, buildDate, null);
    }
    public SdkApplication(final Class appClass, final String name,
                          final int vers, final Date buildDate, final String versionText) {
        assert instance ==null;
        this.isDebug = vers > 0;
        this.appClass = appClass;
        this.appName = name;
        versionCode = vers;
        this.buildDate = buildDate;
        this.versionName = versionText;
        // Only the first instance registers itself and the shutdown hook, so a later construction
        // does not replace the shared instance or add another hook.
        if (instance ==null) {
            instance = this;
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    // The hook closes the file logger as the process exits, so buffered log lines
                    // get written.
                    Logger.infoFormat("FXAapplication", "App exited.", getAppLabel());
                    FileLogger.destroy();
                }
            });
        }
    }
    public static PackageInfo queryPackageInfo() {
        Context context = DeviceServices.getApplication();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Throwable ignored) {
        }
        return null;
    }
    public static PackageInfo getPackageInfo() {
        return SdkApplication.queryPackageInfo();
    }

    public static LocationRequestException getRequestError() {
        // makes sure an instance exists
        getInstance();
        return null;
    }

    public static boolean isDebugFlagSet() {
        return DeviceServices.isDebugOn() || getInstance().requireSettings().debug.value;
    }

    /**
     * Whether a call's number tail (its last four digits) may be kept with the call record. The
     * number is the call log's, so this holds only while READ_CALL_LOG is granted.
     */
    public static boolean isTailMatchEnabled() {
        return DeviceServices.hasApplication()
                && DeviceServices.hasPermission(DeviceServices.Permission.READ_CALL_LOG);
    }

    public static boolean isDebuggable() {
        return getInstance().isDebug;
    }

    public static String getAppName() {
        return getInstance().appName;
    }
    /**
     * The label is built once and cached as "name - version", for example "App - 1.2.3". Later
     * changes to the name or version do not update it.
     */
    public static String getAppLabel() {
        SdkApplication app = instance;
        if (app.cachedName == null) {
            app.cachedName = getAppName() + " - " + getVersionInfo();
        }
        return instance.cachedName;
    }
    public static File getStorageDirectory() {
        return DeviceServices.getStorageDir();
    }

    /**
     * If no application was installed, this creates a default instance with version code 0, so
     * isDebug is false, and gives it fresh settings. A warning is logged.
     */
    public static SdkApplication getInstance() {
        SdkApplication app = instance;
        if (app !=null)
            return app;
        instance = new SdkApplication(null, "FXA_Default",0,new Date()) {};
        instance.installSettings(new SettingsStore());
        Logger.warn("FXAapplication", "Not installed!");
        return instance;
    }
    /**
     * Built once from the build date and version name, then cached on the instance.
     */
    public static VersionInfo getVersionInfo() {
        SdkApplication app = instance;
        if (app.versionInfo == null) {
            app.versionInfo = new VersionInfo(app.buildDate, app.versionName);
        }
        return instance.versionInfo;
    }

    public static SdkApplication instance;
    private static final boolean assertionsOff = !SdkApplication.class.desiredAssertionStatus();
    /**
     * Preferences are loaded before the listener is attached, so loading does not trigger it.
     * onConfigChanged then runs once to apply the loaded values, and again on every later change.
     */
    public void installSettings(final SettingsStore store) {
        assert !assertionsOff || store != null;
        assert flags ==null;
        flags = store;
        store.loadFromPrefs();
        flags.addListener(new ConfigStore.ConfigListener() {
            @Override
            public void onChanged() {
                onConfigChanged();
            }
        });
        onConfigChanged();
        Logger.infoFormat(getAppName(), "(%s) started successfully.", getAppLabel());
    }
    /**
     * Telemetry is flushed before the file logger is torn down. The logger is then recreated only
     * if file logging is on in the settings or the device flag is set. Either flogFlush or the
     * device flag turns on flushing.
     */
    public final void reconfigureLogging() {
        TelemetryCore.flush();
        FileLogger.destroy();
        if (!flags.flog.value && !DeviceServices.isFlagOn()) {
            return;
        }
        FileLogger.init(flags.logFile.getFile(), flags.flogFlush.value || DeviceServices.isFlagOn());
    }
    public void onConfigChanged() {
        reconfigureLogging();
    }
    public final SettingsStore requireSettings() {
        assert !assertionsOff || flags != null;
        return flags;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DeviceServices.init(this, appName, null);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        DeviceServices.reset();
    }

    public static final class VersionInfo {
        public final String name;
        public final int major;
        public final int minor;
        public final int patch;

        public final String shortVersion;

        public final Date buildDate;

        /**
         * A missing or non-numeric part counts as 0.
         */
        public static int parseVersionPart(final ImmutableArray list, final int index) {
            if (index >= list.size()) {
                return 0;
            }
            try {
                return Integer.parseInt((String) list.get(index));
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }

        /**
         * The name comes from the explicit version text first, then the package's versionName,
         * then "0.0.0". Examples: "2.7" gives 2.7.0 and short "2.7"; "3.x.1" gives 3.0.1.
         */
        public VersionInfo(final Date buildDate, final String versionName) {
            final PackageInfo info = getPackageInfo();
            final String unparsed = versionName != null ? versionName :
                    (info !=null ? info.versionName : "0.0.0");
            this.name = unparsed;
            ImmutableArray list = StrUtil.split(unparsed,"\\.");

            major = parseVersionPart(list, 0);
            minor = parseVersionPart(list, 1);
            patch = parseVersionPart(list, 2);

            this.shortVersion = major + "." + minor;
            this.buildDate = buildDate;
        }

        @Override
        public String toString() {
            return name;
        }
    }
    public static class SettingsStore extends ConfigStore {
        public final BooleanSetting debug = new BooleanSetting(false);
        public final BooleanSetting flog = new BooleanSetting(false);
        public final BooleanSetting flogFlush = new BooleanSetting(false);
        public final FilePathHolder logFile = new FilePathHolder(new File(
                DeviceServices.getStorageDir(), "log.txt"));

        public SettingsStore() {
            this(SettingKey.KEY);
        }
        public SettingsStore(Key key) {
            super(key);
            registerSettings();
        }

        /**
         * Runs from the constructor. When the external cache is used, the log file goes in the
         * parent of the external cache directory. Any failure keeps the default in the storage
         * directory.
         */
        public final void registerSettings() {
            try {
                if (DeviceServices.isExternalCacheUsed()) {
                    logFile.setFile(new File(
                            DeviceServices.getApplication().getExternalCacheDir().getParentFile(),
                            "log.txt"));
                }
            } catch (Throwable ignored) {
            }

            BooleanPreference.create(this, debug, SettingKey.DEBUG);
            BooleanPreference.create(this, flog, SettingKey.FLOG_FLAG);
            BooleanPreference.create(this, flogFlush, SettingKey.FLOG_FLSH);
            FileValueEntry.create(this, logFile, SettingKey.FLOG_NAME, false, ".txt");
        }
    }

    public enum SettingKey implements ConfigStore.Key {
        KEY(StringIds.settingsKey),
        DEBUG(StringIds.debugKey),
        FLOG_FLAG(StringIds.flogFlagKey),
        FLOG_FLSH(StringIds.flogFlushKey),
        FLOG_NAME(StringIds.flogNameKey);

        public static SettingKey[] allValues() {
            return new SettingKey[] { KEY, DEBUG, FLOG_FLAG, FLOG_FLSH, FLOG_NAME};
        }

        public final int resId;

        SettingKey(int resId) {
            this.resId = resId;
        }

        /**
         * Looks up the resource string on every call rather than caching it.
         */
        @Override
        public String getGroup() {
            return StringResources.getString(resId);
        }
    }

}
