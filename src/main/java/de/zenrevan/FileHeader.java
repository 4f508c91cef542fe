package de.zenrevan;

import android.os.Build;

/**
 * The root record of a daily sample file (SampleController.openDailyWriter): which file, device,
 * app and SDK version wrote it, and the device, OS, SIM and battery state when the file was
 * opened. The SDK level of the writing device is stored too, for records read later
 * (TimeSource.getSdkVersion).
 */
public final class FileHeader extends TimeSource {

    public final String fileName;
    public final String deviceId;
    public final String appId;
    public final long dayStart;
    public final String libVersion;
    public final String appPackage;
    public final String appVersion;
    public final String osVersion;
    public final String androidRelease;
    public final long securityPatchTime;
    public final String hardware;
    public final String model;
    public final String radioVersion;
    public final String brand;
    public final String simMnc;
    public final String phoneNumber;
    public final String simMcc;
    public final String simMcc2;
    public final short voiceSub;
    public final short dataSub;
    public final String simCarrier;
    public final short batteryCapacity;
    public final PreferredNetworkType preferredNetwork;
    public final short simsReady;
    public final int sdkVersion;

    public FileHeader(final String fileName, final String deviceId, final String appId,
                      final long dayStart, final String libVersion, final String appPackage,
                      final String appVersion, final String osVersion,
                      final String androidRelease, final long securityPatchTime,
                      final String hardware, final String model, final String radioVersion,
                      final String brand, final String simMnc, final String phoneNumber,
                      final String simMcc, final String simMcc2,
                      final short voiceSub, final short dataSub, final String simCarrier,
                      final short batteryCapacity, final PreferredNetworkType preferredNetwork,
                      final short simsReady) {
        super(null);
        this.fileName = fileName;
        this.deviceId = deviceId;
        this.appId = appId;
        this.dayStart = dayStart;
        this.libVersion = libVersion;
        this.appPackage = appPackage;
        this.appVersion = appVersion;
        this.osVersion = osVersion;
        this.androidRelease = androidRelease;
        this.securityPatchTime = securityPatchTime;
        this.hardware = hardware;
        this.model = model;
        this.radioVersion = radioVersion;
        this.brand = brand;
        this.simMnc = simMnc;
        this.phoneNumber = phoneNumber;
        this.simMcc = simMcc;
        this.simMcc2 = simMcc2;
        this.voiceSub = voiceSub;
        this.dataSub = dataSub;
        this.simCarrier = simCarrier;
        this.batteryCapacity = batteryCapacity;
        this.preferredNetwork = preferredNetwork;
        this.simsReady = simsReady;
        this.sdkVersion = Build.VERSION.SDK_INT;
    }

    /**
     * Fields are read in the order write() puts them.
     */
    public FileHeader(final TypedValueReader input) throws ArchiveException.ReadException {
        super(input);
        this.fileName = input.readRawString(HeaderField.FILE_NAME);
        this.deviceId = input.readRawString(HeaderField.DEVICE_ID);
        this.appId = input.readRawString(HeaderField.APP_ID);
        this.dayStart = input.readLongValue(HeaderField.DAY_START);
        this.libVersion = input.readRawString(HeaderField.LIB_VERSION);
        this.appPackage = input.readRawString(HeaderField.APP_PACKAGE);
        this.appVersion = input.readRawString(HeaderField.APP_VERSION);
        this.osVersion = input.readRawString(HeaderField.OS_VERSION);
        this.androidRelease = input.readRawString(HeaderField.ANDROID_RELEASE);
        this.securityPatchTime = input.readLongValue(HeaderField.SECURITY_PATCH);
        this.hardware = input.readRawString(HeaderField.HARDWARE);
        this.model = input.readRawString(HeaderField.MODEL);
        this.radioVersion = input.readRawString(HeaderField.RADIO_VERSION);
        this.brand = input.readRawString(HeaderField.BRAND);
        this.simMnc = input.readRawString(HeaderField.SIM_MNC);
        this.phoneNumber = input.readRawString(HeaderField.PHONE_NUMBER);
        this.simMcc = input.readRawString(HeaderField.SIM_MCC);
        this.simMcc2 = input.readRawString(HeaderField.SIM_MCC2);
        this.voiceSub = input.readShort(HeaderField.VOICE_SUB);
        this.dataSub = input.readShort(HeaderField.DATA_SUB);
        this.simCarrier = input.readRawString(HeaderField.SIM_CARRIER);
        this.batteryCapacity = input.readShort(HeaderField.BATTERY_CAPACITY);
        this.preferredNetwork = input.readEnum(HeaderField.PREFERRED_NETWORK, PreferredNetworkType.class);
        this.simsReady = input.readShort(HeaderField.SIMS_READY);
        this.sdkVersion = input.readInt(HeaderField.SDK_VERSION);
    }

    @Override
    public void write(final ValueWriter sink) throws ArchiveException.WriteException {
        sink.writeText(HeaderField.FILE_NAME, fileName);
        sink.writeText(HeaderField.DEVICE_ID, deviceId);
        sink.writeText(HeaderField.APP_ID, appId);
        sink.writeLong(HeaderField.DAY_START, dayStart);
        sink.writeText(HeaderField.LIB_VERSION, libVersion);
        sink.writeText(HeaderField.APP_PACKAGE, appPackage);
        sink.writeText(HeaderField.APP_VERSION, appVersion);
        sink.writeText(HeaderField.OS_VERSION, osVersion);
        sink.writeText(HeaderField.ANDROID_RELEASE, androidRelease);
        sink.writeLong(HeaderField.SECURITY_PATCH, securityPatchTime);
        sink.writeText(HeaderField.HARDWARE, hardware);
        sink.writeText(HeaderField.MODEL, model);
        sink.writeText(HeaderField.RADIO_VERSION, radioVersion);
        sink.writeText(HeaderField.BRAND, brand);
        sink.writeText(HeaderField.SIM_MNC, simMnc);
        sink.writeText(HeaderField.PHONE_NUMBER, phoneNumber);
        sink.writeText(HeaderField.SIM_MCC, simMcc);
        sink.writeText(HeaderField.SIM_MCC2, simMcc2);
        sink.writeShort(HeaderField.VOICE_SUB, voiceSub);
        sink.writeShort(HeaderField.DATA_SUB, dataSub);
        sink.writeText(HeaderField.SIM_CARRIER, simCarrier);
        sink.writeShort(HeaderField.BATTERY_CAPACITY, batteryCapacity);
        sink.writeEnum(HeaderField.PREFERRED_NETWORK, preferredNetwork);
        sink.writeShort(HeaderField.SIMS_READY, simsReady);
        sink.writeInt(HeaderField.SDK_VERSION, sdkVersion);
    }

    @Override
    public int getSdkVersion() {
        return sdkVersion;
    }

    @Override
    public String render() {
        return "file";
    }

    @Override
    public FileHeader reduce(final TypedValueReader input) throws ArchiveException.ReadException {
        return new FileHeader(input);
    }

    /**
     * The size caps the length of a text field; 0 for numbers.
     */
    public enum HeaderField implements PacketBuffer.Sink {
        FILE_NAME(128),
        DEVICE_ID(128),
        APP_ID(64),
        DAY_START(0),
        LIB_VERSION(16),
        APP_PACKAGE(128),
        APP_VERSION(64),
        OS_VERSION(64),
        ANDROID_RELEASE(32),
        SECURITY_PATCH(0),
        HARDWARE(64),
        MODEL(64),
        RADIO_VERSION(128),
        BRAND(64),
        SIM_MNC(3),
        PHONE_NUMBER(128),
        SIM_MCC(3),
        SIM_MCC2(3),
        VOICE_SUB(0),
        DATA_SUB(0),
        SIM_CARRIER(64),
        BATTERY_CAPACITY(0),
        PREFERRED_NETWORK(0),
        SIMS_READY(0),
        SDK_VERSION(0);

        public final int size;

        HeaderField(final int size) {
            this.size = size;
        }

        @Override
        public int size() {
            return size;
        }
    }

    private static final boolean assertionsOff = true;

    /**
     * The template MetricRegistry reads headers with, built from the empty reader.
     */
    public static final FileHeader INSTANCE;

    static {
        FileHeader h = null;
        try {
            h = new FileHeader(PacketBuffer.EMPTY);
        } catch (ArchiveException t) {
            if (!assertionsOff) {
                throw new AssertionError();
            }
        }
        INSTANCE = h;
    }
}
