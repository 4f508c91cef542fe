package de.zenrevan;

import static de.zenrevan.SysInfo.getFileTimestamp;
import static de.zenrevan.SysInfo.getPhoneNumber;
import static de.zenrevan.SysInfo.getSimCarrier;
import static de.zenrevan.SysInfo.getSimImsi;
import static de.zenrevan.SysInfo.getSimMcc;
import static de.zenrevan.SysInfo.getSimMnc;
import static de.zenrevan.SysInfo.getSimOperator;

import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.location.LocationServices;

import de.zenrevan.ArchiveException.IoError;
import de.zenrevan.ArchiveException.OpenException;
import de.zenrevan.ArchiveException.WriteException;
import de.sellemex.data.impl.DeviceState;
import de.sellemex.data.impl.EnvironmentSample;
import de.sellemex.data.impl.EnvironmentSample.EnvironmentType;
import de.sellemex.data.impl.LocationSample;
import de.sellemex.data.impl.ScreenSample;
import de.sellemex.data.impl.DeviceConstants.TaskTrigger;
import de.garrotec.Traceroute;
import de.garrotec.sys.CallStateMonitor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SampleController {

    public static final Map knownApps = new HashMap();

    public final DailyFileRecord dailyFile;
    public final ObjectList buffer; // synchronize
    public final SerialStore serialStore;
    public final GeofenceHelper geofence;
    public final ImmutableArray listeners;
    public EnvironmentType environmentType;
    public String lastSignature;

    /**
     * Returns 0 below API 23, when no patch level is known, or when it fails to parse. Locale.ROOT
     * keeps digit parsing independent of the device locale.
     */
    public final long parseSecurityPatchTime() {
        if (Build.VERSION.SDK_INT < 23)
            return 0L;
        try {
            String securityPatch = DeviceInfo.securityPatch;
            if (securityPatch == null)
                return 0L;
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(securityPatch).getTime();
        } catch (Throwable ex) {
            Logger.debugThrowable("NCsysCtrl", ex);
        }
        return 0L;
    }

    /**
     * Listeners are notified, started and stopped in the order they are added here.
     */
    public SampleController(final String imei) {
        dailyFile = new DailyFileRecord(imei);
        buffer = ObjectList.create(LogEntry2.class);
        serialStore = new SerialStore("NCsysCtrl");
        geofence = GeofenceHelper.getInstance(DeviceServices.getApplication(), LocationServices.getGeofencingClient(DeviceServices.getApplication()));
        ObjectList list = ObjectList.create(SampleListener.class);
        list.add(SampleSink.getInstance());

        list.add(new CallStateMonitor());
        // If the fused location client cannot be built, the plain location sampler is used
        // instead, so location sampling is still present.
        try {
            list.add(new FusedGpsState());
        } catch (Throwable ex) {
            Logger.warn("NCsysCtrl", ex.getMessage());
            list.add(new LocationSampler());
        }
        list.add(new CellStateSampler());
        list.add(new TrafficSampler());
        list.add(new WifiStateSampler());
        list.add(ActivityTracker.getInstance());
        list.add(new SensorSampler());
        list.add(BatteryMonitor.getInstance());
        list.add(LatencySampler.INSTANCE);
        list.add(ThroughputSampler.INSTANCE);

        list.add(new ScreenStateListener());
        // The audio and camera monitor is added only on API 31 and above.
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            list.add(new AudioCameraMonitor()); // S
        }
        list.add(PerformanceTestScheduler.INSTANCE);
        list.add(TrainPortalSampler.INSTANCE);
        list.add(Traceroute.INSTANCE);

        listeners = list.asIndexView();
    }

    public final ValueWriter openExisting(final File name) throws OpenException {
        if (name.exists()) {
            return BinaryStore.append(name);
        }
        return null;
    }

    public void setEnvironmentType(EnvironmentType type) {
        environmentType = type;
    }

    /**
     * SIM entries are added to a sample only when the SIM signature differs from the last one
     * stored. The signature persists across restarts through serialStore.
     */
    public final void updateSimInfo(DeviceState state) {
        if (lastSignature == null) {
            lastSignature = serialStore.read(String.class);
        }
        String sig = buildSimSignature();
        if (sig == null) {
            lastSignature = "";
            return;
        }
        if (!sig.equals(lastSignature)) {
            lastSignature = sig;
            serialStore.write(sig);
            addSim(state, 0,
                    getSimMcc(0), getSimMnc(0), getPhoneNumber(0));
            if (DeviceServices.getSecondTelephonyManager() !=null) {
                addSim(state, 1,
                        getSimMcc(1), getSimMnc(1), getPhoneNumber(1));
            }
        }
    }

    /**
     * A slot without an MCC adds no entry.
     */
    public final void addSim(final DeviceState state, final int sim,
                        final String mcc, final String mnc,
                        final String tn) {
        if (mcc == null) {
            return;
        }
        final de.sellemex.data.impl.SimInfo entry =
                new de.sellemex.data.impl.SimInfo((byte) sim,
                        mcc, mnc, tn);
        state.getChildren().add(entry);
        SignalUtils.getDefaultSlot();
    }

    /**
     * A failing listener is logged and does not stop the remaining listeners from being notified.
     */
    public final void notifyClosing(final ValueWriter writer, final long startTime,
                               final long endTime) {
        for (Object o : listeners) {
            final SampleListener sl = (SampleListener) o;
            try {
                sl.closingFile(writer, startTime, endTime);
            } catch (Throwable ex) {
                Logger.errorFormat("NCsysCtrl", "Error closing file: %s",
                        FileTools.stackTraceToString(ex));
            }
        }
    }

    /**
     * Only entries whose level is not loggable may be recorded. The buffer is shared with
     * sample(), so it is always accessed under its lock.
     */
    public void record(final LogEntry entry) {
        assert entry != null;
        assert !entry.level.isNone();
        final LogEntry2 rec = new LogEntry2(entry);
        synchronized (buffer) {
            buffer.add(rec);
        }
    }

    public void setGeofence(String geofence){
        this.geofence.updateGeofences(geofence);
    }

    public List getGeofenceLocations(){
        return this.geofence.getLocations();
    }

    public boolean hasGeofences(){
        return this.geofence.hasGeofences();
    }

    public void setPending(final boolean newState) {
        dailyFile.setPending(newState);
    }

    /**
     * Buffered log entries are written only while the time is within 10 s of nextTrigger. The
     * buffer is cleared whether or not every entry was written.
     */
    public boolean sample(final long nextTrigger,
                                 final TaskTrigger trigger) throws OpenException, IoError, WriteException {
        long t1 = System.currentTimeMillis();
        final boolean pending = dailyFile.prepareFile();

        final ValueWriter writer = openDailyWriter();
        synchronized (buffer) {
            for (int i = 0; i < buffer.size(); i++) {
                if (System.currentTimeMillis() - nextTrigger > 10000L) {
                    break;
                }
                writer.writeObject((BaseExpression) buffer.get(i));
            }
            buffer.clear();
        }
        final DeviceState state = SampleSink.getInstance().buildAndRecord(this, nextTrigger, trigger);

        updateSimInfo(state);

        if (TrackingController.get().isUploadEnabled())
            TrackingController.get().sendAll(state.getChildren());

        if (environmentType != null) {
            final EnvironmentSample env = new EnvironmentSample(environmentType );
            state.getChildren().add(env);
        }

        long t3 = System.currentTimeMillis() - nextTrigger;
        long t5 = System.currentTimeMillis() - t1;

        // A sample is written only if it is finished within 10 s of its trigger. A LOCATION_BOOST
        // sample ignores that limit and is kept only if it holds a LocationSample.
        boolean addSample = (t3 < 10000L);
        if (state.getType() == TaskTrigger.LOCATION_BOOST) {
            addSample = false;
            final int count = state.getChildren().size();
            for (int i = 0; i < count; i++) {
                if (state.getChildren().get(i) instanceof LocationSample ) {
                    addSample = true;
                }
            }
        }

        // While the file is pending, the first ScreenSample is dropped from the sample; only that
        // first one is removed.
        if(pending) {
            final int count = state.getChildren().size();
            for (int i = 0; i < count; i++) {
                if (state.getChildren().get(i) instanceof ScreenSample) {
                    state.getChildren().remove(i);
                    break;
                }
            }
        }

        if (addSample) {
            try {

                // A write failure is logged so that the writer is still closed and completeSample
                // still runs.
                writer.writeObject(state);
            } catch (Throwable ex) {
                Logger.errorFormat("NCsysCtrl",
                        "Error writing sample of %s:", FileTools.stackTraceToString(ex));
            }
        } else {
            Logger.infoFormat("NCsysCtrl", "sample dt: %d sfAddSample time: %d",
                    t3, t5);
        }
        writer.clear();
        SampleSink.getInstance().finishSamples(this, addSample);
        return pending;
    }

    /**
     * An existing day file is appended to without a new header.
     */
    public final ValueWriter openDailyWriter() throws OpenException, IoError, WriteException {
        final File name = dailyFile.getFile();
        final long dayStart = dailyFile.getDayStart();
        if (name.exists()) {
            return BinaryStore.append(name);
        }
        String model = DeviceInfo.hardware;
        String brand = DeviceInfo.manufacturer;
        // The brand prefix is removed from the hardware name; for example "AcmeX1" with brand
        // "Acme" becomes "X1".
        if (model.startsWith(brand))
            model = model.substring(brand.length());
        final String anonId = TrackingController.get().getDeviceId();
        final String appId = TrackingController.get().appKey;
        final short powerCapacity = TrackingController.get().getBatteryCapacity();

        final String appVersion = getAppVersionString();

        SignalUtils.getDefaultSlot();
        final short simDataSub = SignalUtils.getDefaultDataSubValue();
        final short simVoiceSub = SignalUtils.getDefaultVoiceSubValue();

        short simsReady = SignalUtils.getSimReadyCount(DeviceServices.getTelephonyManager());
        final FileHeader header = new FileHeader(dailyFile.getName(), anonId, appId, dayStart,
                "6.5.2", DeviceServices.appId,
                appVersion, DeviceInfo.osVersion,
                DeviceInfo.androidRelease,
                parseSecurityPatchTime(),
                model, DeviceInfo.model, DeviceInfo.radioVersion,
                brand, getSimMnc(0), getPhoneNumber(0),
                getSimMcc(0), getSimMcc(1),
                simVoiceSub, simDataSub, getSimCarrier(0), powerCapacity,
                PreferredNetworkType.fromValue(TrackingController.get().getPreferredNetworkMode()),
                simsReady);
        // Clearing the stored signature makes the first sample in a new file write the SIM entries
        // again.
        lastSignature = null;
        serialStore.delete();
        final ValueWriter writer = BinaryStore.create(name, header);
        // The permission record is written only on API 26 and above, right after the header.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            final AccessState location;
            final boolean phone;
            final boolean neighbours;
            final boolean apps;
            DeviceServices.getApplication();
            phone = DeviceServices.hasPermission(DeviceServices.Permission.READ_PHONE_STATE);
            neighbours = DeviceServices.hasPermission(DeviceServices.Permission.ACCESS_COARSE_LOCATION);
            apps = DeviceServices.hasPermission(DeviceServices.Permission.PACKAGE_USAGE_STATS);
            location = AccessState.fromSdk(android.os.Build.VERSION.SDK_INT,
                    DeviceServices.hasPermission(DeviceServices.Permission.ACCESS_BACKGROUND_LOCATION));
            writer.writeObject(
                    new PermissionsRecord(phone, neighbours, false, apps, location));
        }
        return writer;
    }

    public final String buildSimSignature() {
        final StringBuilder sbr = new StringBuilder(100);
        sbr.append(getSimImsi(0)).append(getSimMcc(0)).append(getSimOperator(0));
        if (DeviceServices.getSecondTelephonyManager() !=null) {
            sbr.append(getSimImsi(1)).append(getSimMcc(1)).append(getSimOperator(1));
        }
        return sbr.toString();
    }

    public ImmutableArray getListeners() {
        return listeners;
    }

    /**
     * Every other file in the current file's directory with the .nq2 extension gets listeners
     * notified over one day from its timestamp (ts to ts + 86,400,000 ms). It is then zipped to
     * .nz2, and the .nq2 file is deleted. The result is true only if at least one file was zipped.
     */
    public boolean flushOldFiles() {
        final File currentFile = dailyFile.getFile();
        final String dir = currentFile.getParent();
        boolean modified = false;
        ArrayList<File> everything = FileTools.findFiles(dir, ".nq2", false);
        for (File file : everything) {
            if (file.equals(currentFile)) {
                continue;
            }
            final long fts = getFileTimestamp(file);
            long fts1 = fts + 86400000L;
            if (fts > 0) try {
                final ValueWriter writer = openExisting(file);
                if (writer != null) {
                    notifyClosing(writer, fts, fts1);
                    writer.clear();
                }
            } catch (Throwable ex) {
                Logger.warn("NCsysCtrl", FileTools.describeError(ex));
            }

            final File dst = FileTools.withExtension(file, ".nz2");
            try {
                ZipUtils.zipToFile(dst, file);
            } catch (Throwable e) {
                Logger.debugThrowable("NCsysCtrl", e);
                continue;
            } finally {
                FileTools.deleteRecursively(file);
            }
            modified = true;
        }
        return modified;
    }

    public final String getAppVersionString() {
        final StringBuilder log = new StringBuilder();
        try {
            String versionName = DeviceServices.getApplication().getBaseContext().getPackageManager()
                    .getPackageInfo(DeviceServices.getApplication().getBaseContext().getPackageName(), 0)
                    .versionName;
            int verCode = DeviceServices.getApplication().getBaseContext().getPackageManager()
                    .getPackageInfo(DeviceServices.getApplication().getBaseContext().getPackageName(), 0)
                    .versionCode;
            log.append(versionName).append(".").append(verCode);
        } catch (PackageManager.NameNotFoundException e) {
            log.append("UNKNOWN");
        }
        return log.toString();
    }

    public void register() {
        SampleSink.getInstance().start();
    }

    public void unregister() {
        SampleSink.getInstance().stop();
    }

    public void stop() {
        for (Object o : listeners) {
            final SampleListener sl = (SampleListener) o;
            sl.stop();
        }
    }

    public void start() {
        for (Object o : listeners) {
            final SampleListener sl = (SampleListener) o;
            try {
                sl.start();
            } catch (Throwable ex) {
                Logger.errorFormat("NCsysCtrl", "Starting device: %s",
                        FileTools.stackTraceToString(ex));
            }
        }
        if(TrackingController.get().isGeofenceEnabled()){
            geofence.restoreGeofences(TrackingController.get().getLocations());
        } else {
            geofence.disableGeofences();
        }
    }

    static {
        knownApps.put("com.whatsapp", "WhatsApp");
        knownApps.put("com.microsoft.office", "Office");
        knownApps.put("com.linkedin.android", "LinkedIn");
        knownApps.put("com.booking.dcl", "*");
        knownApps.put("com.gsma.mwcapp.account", "*");
    }
}
