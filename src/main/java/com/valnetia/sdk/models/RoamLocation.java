/*
 * Holds one location sample together with many device, app, cellular, Wi-Fi and network readings,
 * most stored as strings, and lets the sample be flattened into an Android Parcel and rebuilt from
 * one. A sample is filled through the nine-argument constructor, or through the no-argument
 * constructor plus setters, or through the Parcel constructor that CREATOR calls. Getters return
 * the stored values and references without copying. writeToParcel and the Parcel constructor share
 * one contract: both walk the same fields in the same order using writeValue and readValue, so the
 * two sequences must always be edited together. Every instance reference field except the
 * bluetooth list starts out null.
 */
package com.valnetia.sdk.models;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.valnetia.sdk.models.centroid.Centroid;
import com.valnetia.sdk.models.signals.BluetoothSignalStrengths;
import com.valnetia.sdk.models.signals.CellularSignalStrength;
import com.valnetia.sdk.models.signals.SignalStrength5gMetrics;
import com.valnetia.sdk.models.signals.WifiSignalStrength;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RoamLocation implements Parcelable {

    /**
     * Android finds this static field by reflection when it unparcels a RoamLocation, so it must
     * stay public, static and named CREATOR. It is the only route from a Parcel back to an object.
     */
    public static final Parcelable.Creator<RoamLocation> CREATOR = new Parcelable.Creator<RoamLocation>() {
        @Override
        public RoamLocation createFromParcel(Parcel source) {
            // Delegates to the protected Parcel constructor. That constructor reads every field in
            // the order writeToParcel wrote them, so a Parcel written by anything else will not
            // line up.
            return new RoamLocation(source);
        }

        @Override
        public RoamLocation[] newArray(int size) {
            // Returns an array of the requested length with every slot null. The framework fills
            // the slots itself through createFromParcel.
            return new RoamLocation[size];
        }
    };

    private String activity;
    private String batteryStatus;
    private Boolean networkStatus;
    /**
     * Kept as free text. The class neither parses nor checks the format, so whatever the caller
     * passes in is what gets parceled and returned.
     */
    private String recordedAt;
    /**
     * Separate from tzOffset further down. Each has its own accessors and its own slot in the
     * parcel order, so setting one leaves the other untouched.
     */
    private String timezoneOffset;
    /**
     * android.location.Location is itself Parcelable. writeValue therefore writes it in Parcelable
     * form, and readValue rebuilds it with the class loader passed to it.
     */
    private Location location;
    private String userId;
    /**
     * Kept as the caller's own JSONObject reference. Later changes made by the caller through that
     * reference show up here.
     */
    private JSONObject metadata;

    /**
     * Primitive float, so it is 0 until set. It is boxed to Float when parceled and unboxed when
     * read back, for example 12.5f goes out as Float 12.5 and comes back as 12.5f.
     */
    private float direction;
    private String rat;
    private String mcc;
    private String mnc;
    private String iso;
    private Centroid centroid;
    private String testCentroid;
    private String trackingMode;
    private String appContext;

    /**
     * A second offset string next to timezoneOffset. The two are independent and are stored,
     * parceled and read separately.
     */
    private String tzOffset;
    /**
     * Primitive int that starts at 0. It is kept apart from the string batteryStatus, so the two
     * can hold unrelated values.
     */
    private int batteryRemaining;

    /**
     * Boxed Boolean rather than boolean, so null is a third state meaning not set. writeValue and
     * readValue carry that null through a parcel unchanged.
     */
    private Boolean batterySaver;
    private Boolean locationPermission;

    private String deviceModel;
    private String manufacturer;
    /**
     * Primitive int, so 0 until set. It is parceled as an Integer and unboxed on read.
     */
    private int androidSdkVersion;
    private String androidReleaseVersion;
    private String networkType;
    private String networkState;
    private String buildId;
    private String buildType;
    private String buildVersionIncremental;
    private String kernelVersion;

    /**
     * Stays null until it is set or read from a Parcel. A list written with writeValue comes back
     * from readValue as an ArrayList.
     */
    private List<String> installedApplications;
    private String aaid;
    private String ipAddress;
    private String deviceName;
    private String wifiSsid;
    private String localeCountry;
    private String localeLanguage;
    private String carrierName;
    private String appInstallationDate;
    private String appVersion;
    private String publicIpAddress;
    private String appName;
    private String systemName;
    private String packageName;
    private String locationId;
    private String appId;
    private String sdkVersion;

    /**
     * One field behind two getter and setter pairs, getGeofencing/setGeofencing and
     * getGeofenceEvents/setGeofenceEvents. Either pair reads or writes the same object.
     */
    private GeofenceEvents geofencing = null;

    private CellularSignalStrength cellularSignalStrength = null;
    private WifiSignalStrength wifiSignalStrength_ = null;
    private String wifiSignalStrength = null;
    /**
     * The only instance reference field that starts non-null: an empty ArrayList when built with
     * either public constructor. The Parcel constructor replaces it with whatever was parceled,
     * which is null if null was written.
     */
    private List<BluetoothSignalStrengths> bluetoothSignalStrengths = new ArrayList<>();

    /**
     * A typed object, separate from the string five_g_specific_metrics further down. The two are
     * parceled in different places and do not sync.
     */
    private SignalStrength5gMetrics signalStrength5gMetrics = null;
    private String cid;

    private String lac;
    private String psc;
    /**
     * Separate from enodebId near the end of the field list. The names differ only in the case of
     * one letter, and each has its own accessors and parcel slot.
     */
    private String enodeBid;
    private String tac;
    private String pci;
    private String bsi;
    private String nci;
    /**
     * Separate from the field ta. Both are independent strings with their own accessors and parcel
     * positions.
     */
    private String timing_advance;
    private String arfcn;
    private String earfcn;
    private String rssi;
    private String signalLevel;
    private String rsrp;
    private String rsrq;
    private String cqi;
    private String ber;
    private String uarfcn;

    //WifiSignalStrength
    private String wifiBssid;
    private String wifiRssi;
    private String wifiMacAddress;
    private String wifiFrequencyBand;
    private String wifiChannelNumber;
    private String wifiLinkSpeed;

    private String wifiSecurityType;
    private String wifiDhcpGateway;
    private String wifiDhcpDns;
    private String wifiBytesTransferredTx;
    private String wifiBytesTransferredRx;
    private String wifiProxySettingHost;
    private String wifiProxySettingPort;

    /**
     * Separate from wifi_channel_width. Both are parceled, but only this one has a setter.
     */
    private String wifiChannelWidth;
    private String wifiSubnetMask;
    private String wifiLeaseDuration;

    private String hiddenWifiDetection;
    private String hiddenWifiDetectionDetails;
    private String scanNearbyWifi;

    // network specific metrics
    private String networkInterfaceName;
    private String dnsServer;

    private String vpnActive;

    private String captivePortalStatus;
    private String meteredConnectionStatus;

    private String upstreamBandwidthEstimate;

    private String downstreamBandwidthEstimate;
    private String roamingStatus;
    private String simState;

    // additional metrics
    private String activeSubscriptionInfo;
    private String subscriptionInfo;
    private String esimInfo;
    private String preferredNetworkMode;
    private String cellidBasedLocation;
    private String carrierConfigManager;
    private String publicIpAddressApi;
    private String discarded;

    private String locationAuthorizationStatus;
    private String gpsStatus;

    private String allowMocked;
    private String appDetails;
    private String airplaneMode;
    /**
     * Independent of timing_advance. Its value is parceled just before carrierIsoCountryCode.
     */
    private String ta;
    private String carrierIsoCountryCode;

    private String appLastOpened;
    private String enodebId;
    private String localGeofenceEvents;
    /**
     * String form kept next to the typed signalStrength5gMetrics. It is parceled third from the
     * end.
     */
    private String five_g_specific_metrics;
    /**
     * Independent of the camelCase wifiSignalStrength field. Each is read and written in its own
     * position in the parcel order.
     */
    private String wifi_signal_strength;
    private String wifi_channel_width;


    /**
     * Fills only the nine core fields; every other field keeps its default of null, 0 or the empty
     * bluetooth list. Because networkStatus arrives as a primitive boolean and is boxed,
     * getNetworkStatus never returns null for an object built here, unless setNetworkStatus later
     * stores null.
     */
    public RoamLocation(String userId, Location location, String activity, String recordedAt, String timezoneOffset, JSONObject metadata, String batteryStatus, boolean networkStatus, float direction) {
        this.userId = userId;
        this.location = location;
        this.activity = activity;
        this.recordedAt = recordedAt;
        this.timezoneOffset = timezoneOffset;
        this.metadata = metadata;
        this.batteryStatus = batteryStatus;
        this.networkStatus = networkStatus;
        this.direction = direction;
    }

    /**
     * Leaves every field at its default: strings and Booleans null, batteryRemaining,
     * androidSdkVersion and direction 0, and bluetoothSignalStrengths an empty list. Callers then
     * fill it through the setters.
     */
    public RoamLocation() {
    }

    /**
     * Reads values back in exactly the sequence writeToParcel wrote them; each readValue takes the
     * next tagged value from the parcel. Moving, adding or dropping a read without the same change
     * in writeToParcel shifts every later field onto its neighbour's value. A shift like that can
     * make a cast throw ClassCastException.
     */
    protected RoamLocation(Parcel in) {
        // readValue rebuilds each value from the type tag writeValue stored. The class-loader
        // argument matters only for values written as Parcelable or Serializable; strings, boxed
        // numbers and booleans come back without it.
        this.activity = (String) in.readValue(String.class.getClassLoader());
        this.batteryStatus = (String) in.readValue(Long.class.getClassLoader());
        this.networkStatus = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.recordedAt = (String) in.readValue(String.class.getClassLoader());
        this.timezoneOffset = (String) in.readValue(String.class.getClassLoader());
        // Ninth from the end of the first group only by chance. What matters is that it sits sixth
        // here and sixth in writeToParcel.
        this.location = (Location) in.readValue(Location.class.getClassLoader());
        this.userId = (String) in.readValue(String.class.getClassLoader());
        this.metadata = (JSONObject) in.readValue(JSONObject.class.getClassLoader());

        // writeToParcel boxed the primitive float into a Float, so the cast to Float matches. The
        // value is then unboxed into the float field.
        this.direction = (Float) in.readValue(Float.class.getClassLoader());
        this.centroid = (Centroid) in.readValue(Centroid.class.getClassLoader());
        this.testCentroid = (String) in.readValue(String.class.getClassLoader());
        this.trackingMode = (String) in.readValue(String.class.getClassLoader());
        this.appContext = (String) in.readValue(String.class.getClassLoader());
        this.tzOffset = (String) in.readValue(String.class.getClassLoader());
        // The int batteryRemaining was written as an Integer, so the cast to Integer matches and
        // the result is unboxed. The same holds for androidSdkVersion a few lines below.
        this.batteryRemaining = (Integer) in.readValue(String.class.getClassLoader());
        this.batterySaver = (Boolean) in.readValue(String.class.getClassLoader());
        this.locationPermission = (Boolean) in.readValue(String.class.getClassLoader());
        this.deviceModel = (String) in.readValue(String.class.getClassLoader());
        this.manufacturer = (String) in.readValue(String.class.getClassLoader());
        this.androidSdkVersion = (Integer) in.readValue(String.class.getClassLoader());
        this.androidReleaseVersion = (String) in.readValue(String.class.getClassLoader());
        this.networkType = (String) in.readValue(String.class.getClassLoader());
        this.networkState = (String) in.readValue(String.class.getClassLoader());
        this.buildId = (String) in.readValue(String.class.getClassLoader());
        this.buildType = (String) in.readValue(String.class.getClassLoader());
        this.buildVersionIncremental = (String) in.readValue(String.class.getClassLoader());
        this.kernelVersion = (String) in.readValue(String.class.getClassLoader());
        // The raw List cast accepts whatever list readValue builds; the element type is not
        // checked here.
        this.installedApplications = (List) in.readValue(String.class.getClassLoader());
        this.aaid = (String) in.readValue(String.class.getClassLoader());
        this.ipAddress = (String) in.readValue(String.class.getClassLoader());
        this.deviceName = (String) in.readValue(String.class.getClassLoader());
        this.wifiSsid = (String) in.readValue(String.class.getClassLoader());
        this.localeCountry = (String) in.readValue(String.class.getClassLoader());
        this.localeLanguage = (String) in.readValue(String.class.getClassLoader());
        this.carrierName = (String) in.readValue(String.class.getClassLoader());
        this.appInstallationDate = (String) in.readValue(String.class.getClassLoader());
        this.appVersion = (String) in.readValue(String.class.getClassLoader());
        this.publicIpAddress = (String) in.readValue(String.class.getClassLoader());
        this.appName = (String) in.readValue(String.class.getClassLoader());
        this.systemName = (String) in.readValue(String.class.getClassLoader());
        this.packageName = (String) in.readValue(String.class.getClassLoader());
        this.locationId = (String) in.readValue(String.class.getClassLoader());
        this.appId = (String) in.readValue(String.class.getClassLoader());
        this.sdkVersion = (String) in.readValue(String.class.getClassLoader());
        this.geofencing = (GeofenceEvents) in.readValue(String.class.getClassLoader());
        this.cellularSignalStrength = (CellularSignalStrength) in.readValue(String.class.getClassLoader());
        this.wifiSignalStrength = (String) in.readValue(String.class.getClassLoader());
        // Overwrites the empty list the field initializer created. After unparceling, this field
        // holds the parceled list or null.
        this.bluetoothSignalStrengths = (List) in.readValue(String.class.getClassLoader());
        this.signalStrength5gMetrics = (SignalStrength5gMetrics) in.readValue(String.class.getClassLoader());

        // From here the reads follow the cellular identifiers in the same order as the block that
        // starts with mcc in writeToParcel.
        this.mcc = (String) in.readValue(String.class.getClassLoader());
        this.mnc = (String) in.readValue(String.class.getClassLoader());
        this.iso = (String) in.readValue(String.class.getClassLoader());
        this.rat = (String) in.readValue(String.class.getClassLoader());
        this.cid = (String) in.readValue(String.class.getClassLoader());
        this.lac = (String) in.readValue(String.class.getClassLoader());
        this.psc = (String) in.readValue(String.class.getClassLoader());
        this.enodeBid = (String) in.readValue(String.class.getClassLoader());
        this.tac = (String) in.readValue(String.class.getClassLoader());
        this.pci = (String) in.readValue(String.class.getClassLoader());
        this.bsi = (String) in.readValue(String.class.getClassLoader());
        this.nci = (String) in.readValue(String.class.getClassLoader());
        this.timing_advance = (String) in.readValue(String.class.getClassLoader());
        this.arfcn = (String) in.readValue(String.class.getClassLoader());
        this.earfcn = (String) in.readValue(String.class.getClassLoader());
        this.rssi = (String) in.readValue(String.class.getClassLoader());
        this.signalLevel = (String) in.readValue(String.class.getClassLoader());
        this.rsrp = (String) in.readValue(String.class.getClassLoader());
        this.rsrq = (String) in.readValue(String.class.getClassLoader());
        this.cqi = (String) in.readValue(String.class.getClassLoader());
        this.ber = (String) in.readValue(String.class.getClassLoader());
        this.uarfcn = (String) in.readValue(String.class.getClassLoader());
        // The Wi-Fi block, wifiBssid through wifiLeaseDuration, mirrors the matching block in
        // writeToParcel one for one.
        this.wifiBssid = (String) in.readValue(String.class.getClassLoader());
        this.wifiRssi = (String) in.readValue(String.class.getClassLoader());
        this.wifiMacAddress = (String) in.readValue(String.class.getClassLoader());
        this.wifiFrequencyBand = (String) in.readValue(String.class.getClassLoader());
        this.wifiChannelNumber = (String) in.readValue(String.class.getClassLoader());
        this.wifiLinkSpeed = (String) in.readValue(String.class.getClassLoader());
        this.wifiSecurityType = (String) in.readValue(String.class.getClassLoader());
        this.wifiDhcpGateway = (String) in.readValue(String.class.getClassLoader());
        this.wifiDhcpDns = (String) in.readValue(String.class.getClassLoader());
        this.wifiBytesTransferredTx = (String) in.readValue(String.class.getClassLoader());
        this.wifiBytesTransferredRx = (String) in.readValue(String.class.getClassLoader());
        this.wifiProxySettingHost = (String) in.readValue(String.class.getClassLoader());
        this.wifiProxySettingPort = (String) in.readValue(String.class.getClassLoader());
        this.wifiChannelWidth = (String) in.readValue(String.class.getClassLoader());
        this.wifiSubnetMask = (String) in.readValue(String.class.getClassLoader());
        this.wifiLeaseDuration = (String) in.readValue(String.class.getClassLoader());

        this.hiddenWifiDetection = (String) in.readValue(String.class.getClassLoader());
        this.hiddenWifiDetectionDetails = (String) in.readValue(String.class.getClassLoader());
        // scanNearbyWifi takes exactly one parceled value
        this.scanNearbyWifi = (String) in.readValue(String.class.getClassLoader());

        this.networkInterfaceName = (String) in.readValue(String.class.getClassLoader());
        this.dnsServer = (String) in.readValue(String.class.getClassLoader());
        this.vpnActive = (String) in.readValue(String.class.getClassLoader());

        this.captivePortalStatus = (String) in.readValue(String.class.getClassLoader());
        this.meteredConnectionStatus = (String) in.readValue(String.class.getClassLoader());
        this.upstreamBandwidthEstimate = (String) in.readValue(String.class.getClassLoader());
        this.downstreamBandwidthEstimate = (String) in.readValue(String.class.getClassLoader());

        this.roamingStatus = (String) in.readValue(String.class.getClassLoader());
        this.simState = (String) in.readValue(String.class.getClassLoader());

        // The subscription and carrier group up to locationAuthorizationStatus matches the write
        // order exactly.
        this.activeSubscriptionInfo = (String) in.readValue(String.class.getClassLoader());
        this.subscriptionInfo = (String) in.readValue(String.class.getClassLoader());
        this.esimInfo = (String) in.readValue(String.class.getClassLoader());
        this.preferredNetworkMode = (String) in.readValue(String.class.getClassLoader());
        this.cellidBasedLocation = (String) in.readValue(String.class.getClassLoader());
        this.carrierConfigManager = (String) in.readValue(String.class.getClassLoader());
        this.publicIpAddressApi = (String) in.readValue(String.class.getClassLoader());
        this.discarded = (String) in.readValue(String.class.getClassLoader());
        this.locationAuthorizationStatus = (String) in.readValue(String.class.getClassLoader());

        this.gpsStatus = (String) in.readValue(String.class.getClassLoader());
        this.allowMocked = (String) in.readValue(String.class.getClassLoader());
        this.appDetails = (String) in.readValue(String.class.getClassLoader());
        this.airplaneMode = (String) in.readValue(String.class.getClassLoader());
        this.ta = (String) in.readValue(String.class.getClassLoader());
        this.carrierIsoCountryCode = (String) in.readValue(String.class.getClassLoader());
        this.appLastOpened = (String) in.readValue(String.class.getClassLoader());


        // Both enodebId and enodeBid are restored, each from its own slot.
        this.enodebId = (String) in.readValue(String.class.getClassLoader());
        this.localGeofenceEvents = (String) in.readValue(String.class.getClassLoader());

        // The string metrics value, read separately from the typed signalStrength5gMetrics object
        // restored earlier.
        this.five_g_specific_metrics = (String) in.readValue(String.class.getClassLoader());

        this.wifi_signal_strength = (String) in.readValue(String.class.getClassLoader());
        // The final read must match the final writeValue in writeToParcel. Any field added later
        // has to be appended in both places at the same position.
        this.wifi_channel_width = (String) in.readValue(String.class.getClassLoader());

    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(String batteryStatus) {
        this.batteryStatus = batteryStatus;
    }


    /**
     * Returns 0 when the value was never set, because the field is a primitive int.
     */
    public int getBatteryRemaining() {
        return batteryRemaining;
    }

    public void setBatteryRemaining(int batteryRemaining) {
        this.batteryRemaining = batteryRemaining;

    }
    /**
     * May return null when the object came from the no-argument constructor and no value was set.
     */
    public Boolean getNetworkStatus() {
        return networkStatus;
    }

    public void setNetworkStatus(Boolean networkStatus) {
        this.networkStatus = networkStatus;
    }

    public String getRecordedAt() {
        return recordedAt;
    }

    public void setRecordedAt(String recordedAt) {
        this.recordedAt = recordedAt;
    }

    public String getTimezoneOffset() {
        return timezoneOffset;
    }

    public void setTimezoneOffset(String timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    /**
     * Returns the stored Location itself. Changes made through it change this object.
     */
    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public JSONObject getMetadata() {
        return metadata;
    }

    /**
     * Stores the reference as given, and null is accepted.
     */
    public void setMetadata(JSONObject metadata) {
        this.metadata = metadata;
    }

    /**
     * Returns 0 when the value was never set.
     */
    public float getDirection() {
        return direction;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public String getRat() {
        return rat;
    }

    public void setRat(String rat) {
        this.rat = rat;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public Centroid getCentroid() {
        return centroid;
    }

    public void setCentroid(Centroid centroid) {
        this.centroid = centroid;
    }

    public String getTestCentroid() {
        return testCentroid;
    }

    public void setTestCentroid(String testCentroid) {this.testCentroid = testCentroid;}

    public String getTrackingMode() {
        return trackingMode;
    }

    public void setTrackingMode(String trackingMode) {
        this.trackingMode = trackingMode;
    }

    public String getAppContext() {
        return appContext;
    }

    public void setAppContext(String appContext) {
        this.appContext = appContext;
    }

    /**
     * Reads tzOffset only; timezoneOffset has its own getter.
     */
    public String getTzOffset() {
        return tzOffset;
    }

    public void setTzOffset(String tzOffset) {
        this.tzOffset = tzOffset;
    }
    /**
     * Null is allowed and means the state is unknown; getBatterySaver will then return null.
     */
    public void setBatterySaver(Boolean batterySaver) {
        this.batterySaver = batterySaver;
    }


    public Boolean getBatterySaver() {
        return this.batterySaver;
    }

    public void setLocationPermission(Boolean locationPermission) {
        this.locationPermission = locationPermission;
    }


    public Boolean getLocationPermission() {
        return this.locationPermission;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    /**
     * Returns 0 until it is set or unparceled.
     */
    public int getAndroidSdkVersion() {
        return androidSdkVersion;
    }

    public void setAndroidSdkVersion(int androidSdkVersion) {
        this.androidSdkVersion = androidSdkVersion;
    }

    public String getAndroidReleaseVersion() {
        return androidReleaseVersion;
    }

    public void setAndroidReleaseVersion(String androidReleaseVersion) {
        this.androidReleaseVersion = androidReleaseVersion;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getNetworkState() {
        return networkState;
    }

    public void setNetworkState(String networkState) {
        this.networkState = networkState;
    }

    public String getDeviceName() {
        return deviceName;
    }


    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    public String getLocaleCountry() {
        return localeCountry;
    }

    public void setLocaleCountry(String localeCountry) {
        this.localeCountry = localeCountry;
    }

    public String getLocaleLanguage() {
        return localeLanguage;
    }

    public void setLocaleLanguage(String localeLanguage) {
        this.localeLanguage = localeLanguage;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public String getBuildId() {
        return buildId;
    }

    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    public String getBuildType() {
        return buildType;
    }

    public void setBuildType(String buildType) {
        this.buildType = buildType;
    }

    public String getBuildVersionIncremental() {
        return buildVersionIncremental;
    }

    public void setBuildVersionIncremental(String buildVersionIncremental) {
        this.buildVersionIncremental = buildVersionIncremental;
    }

    public String getKernelVersion() {
        return kernelVersion;
    }

    public void setKernelVersion(String kernelVersion) {
        this.kernelVersion = kernelVersion;
    }

    public String getAaid() {
        return aaid;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getAppInstallationDate() {
        return appInstallationDate;
    }

    public void setAppInstallationDate(String appInstallationDate) {
        this.appInstallationDate = appInstallationDate;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getPublicIpAddress() {
        return publicIpAddress;
    }

    public void setPublicIpAddress(String publicIpAddress) {
        this.publicIpAddress = publicIpAddress;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }


    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {this.appId = appId;}

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {this.sdkVersion = sdkVersion;}


    /**
     * Alias of getGeofencing; both return the same geofencing field.
     */
    public GeofenceEvents getGeofenceEvents() {
        return geofencing;
    }

    public GeofenceEvents getGeofencing() {
        return geofencing;
    }

    /**
     * Writes the same field as setGeofenceEvents, so whichever of the two is called last wins.
     */
    public void setGeofencing(GeofenceEvents geofencing) {
        this.geofencing = geofencing;
    }

    /**
     * Alias of setGeofencing.
     */
    public void setGeofenceEvents(GeofenceEvents geofencing) {
        this.geofencing = geofencing;
    }

    /**
     * Returns the string form only. The typed metrics object is read through
     * getSignalStrength5gMetrics.
     */
    public String getFive_g_specific_metrics() {
        return five_g_specific_metrics;
    }

    public void setFive_g_specific_metrics(String five_g_specific_metrics) {
        this.five_g_specific_metrics = five_g_specific_metrics;
    }

    /**
     * Returns the stored list itself, which is null until it is set or read from a Parcel.
     * Changes to the returned list change this object.
     */
    public List<String> getInstalledApplications() {
        return installedApplications;
    }

    public void setInstalledApplications(List<String> installedApplications) {
        this.installedApplications = installedApplications;
    }

    public CellularSignalStrength getCellularSignalStrength() {
        return cellularSignalStrength;
    }

    public void setCellularSignalStrength(CellularSignalStrength cellularSignalStrength) {
        this.cellularSignalStrength = cellularSignalStrength;
    }

    public SignalStrength5gMetrics getSignalStrength5gMetrics() {
        return this.signalStrength5gMetrics;
    }

    public void setSignalStrength5gMetrics(SignalStrength5gMetrics signalStrength5gMetrics) {
        this.signalStrength5gMetrics = signalStrength5gMetrics;
    }

    /**
     * Returns the live list. Adding to it changes what writeToParcel later writes, and it may be
     * null after unparceling or after null is passed to the setter.
     */
    public List<BluetoothSignalStrengths> getBluetoothSignalStrengths(){return this.bluetoothSignalStrengths;}

    /**
     * Stores the caller's list reference without copying it, and null is accepted.
     */
    public void setBluetoothSignalStrengths(List<BluetoothSignalStrengths> bluetoothSignalStrengths){ this.bluetoothSignalStrengths = bluetoothSignalStrengths;}

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getLac() {
        return lac;
    }

    public void setLac(String lac) {
        this.lac = lac;
    }

    public String getPsc() {
        return psc;
    }

    public void setPsc(String psc) {
        this.psc = psc;
    }

    public String getEnodeBid() {
        return enodeBid;
    }

    public void setEnodeBid(String enodeBid) {
        this.enodeBid = enodeBid;
    }

    public String getTac() {
        return tac;
    }

    public void setTac(String tac) {
        this.tac = tac;
    }

    public String getPci() {
        return pci;
    }

    public void setPci(String pci) {
        this.pci = pci;
    }

    public String getBsi() {
        return bsi;
    }

    public void setBsi(String bsi) {
        this.bsi = bsi;
    }

    public String getNci() {
        return nci;
    }

    public void setNci(String nci) {
        this.nci = nci;
    }

    /**
     * Reads timing_advance only. getTa reads the separate ta field.
     */
    public String getTiming_advance() {
        return timing_advance;
    }

    /**
     * The parameter name differs from the field name, but this assigns to timing_advance.
     */
    public void setTiming_advance(String timingAdvance) {
        this.timing_advance = timingAdvance;
    }

    public String getArfcn() {
        return arfcn;
    }

    public void setArfcn(String arfcn) {
        this.arfcn = arfcn;
    }

    public String getEarfcn() {
        return earfcn;
    }

    public void setEarfcn(String earfcn) {
        this.earfcn = earfcn;
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getSignalLevel() {
        return signalLevel;
    }

    public void setSignalLevel(String signalLevel) {
        this.signalLevel = signalLevel;
    }

    public String getRsrp() {
        return rsrp;
    }

    public void setRsrp(String rsrp) {
        this.rsrp = rsrp;
    }

    public String getRsrq() {
        return rsrq;
    }

    public void setRsrq(String rsrq) {
        this.rsrq = rsrq;
    }

    public String getCqi() {
        return cqi;
    }

    public void setCqi(String cqi) {
        this.cqi = cqi;
    }

    public String getBer() {
        return ber;
    }

    public void setBer(String ber) {
        this.ber = ber;
    }

    public String getUarfcn() {
        return uarfcn;
    }

    public void setUarfcn(String uarfcn) {
        this.uarfcn = uarfcn;
    }

    public String getWifiBssid() {
        return wifiBssid;
    }

    public void setWifiBssid(String wifiBssid) {
        this.wifiBssid = wifiBssid;
    }

    public String getWifiRssi() {
        return wifiRssi;
    }

    public void setWifiRssi(String wifiRssi) {
        this.wifiRssi = wifiRssi;
    }

    public String getWifiMacAddress() {
        return wifiMacAddress;
    }

    public void setWifiMacAddress(String wifiMacAddress) {
        this.wifiMacAddress = wifiMacAddress;
    }

    public String getWifiFrequencyBand() {
        return wifiFrequencyBand;
    }

    public void setWifiFrequencyBand(String wifiFrequencyBand) {
        this.wifiFrequencyBand = wifiFrequencyBand;
    }

    public String getWifiChannelNumber() {
        return wifiChannelNumber;
    }

    public void setWifiChannelNumber(String wifiChannelNumber) {
        this.wifiChannelNumber = wifiChannelNumber;
    }

    public String getWifiLinkSpeed() {
        return wifiLinkSpeed;
    }

    public void setWifiLinkSpeed(String wifiLinkSpeed) {
        this.wifiLinkSpeed = wifiLinkSpeed;
    }

    public String getWifiSecurityType() {
        return wifiSecurityType;
    }

    public void setWifiSecurityType(String wifiSecurityType) {
        this.wifiSecurityType = wifiSecurityType;
    }

    public String getWifiDhcpGateway() {
        return wifiDhcpGateway;
    }

    public void setWifiDhcpGateway(String wifiDhcpGateway) {
        this.wifiDhcpGateway = wifiDhcpGateway;
    }

    public String getWifiDhcpDns() {
        return wifiDhcpDns;
    }

    public void setWifiDhcpDns(String wifiDhcpDns) {
        this.wifiDhcpDns = wifiDhcpDns;
    }

    public String getWifiBytesTransferredTx() {
        return wifiBytesTransferredTx;
    }

    public void setWifiBytesTransferredTx(String wifiBytesTransferredTx) {
        this.wifiBytesTransferredTx = wifiBytesTransferredTx;
    }

    public String getWifiBytesTransferredRx() {
        return wifiBytesTransferredRx;
    }

    public void setWifiBytesTransferredRx(String wifiBytesTransferredRx) {
        this.wifiBytesTransferredRx = wifiBytesTransferredRx;
    }

    public String getWifiProxySettingHost() {
        return wifiProxySettingHost;
    }

    public void setWifiProxySettingHost(String wifiProxySettingHost) {
        this.wifiProxySettingHost = wifiProxySettingHost;
    }

    public String getWifiProxySettingPort() {
        return wifiProxySettingPort;
    }

    public void setWifiProxySettingPort(String wifiProxySettingPort) {
        this.wifiProxySettingPort = wifiProxySettingPort;
    }

    public String getWifiChannelWidth() {
        return wifiChannelWidth;
    }

    public void setWifiChannelWidth(String wifiChannelWidth) {
        this.wifiChannelWidth = wifiChannelWidth;
    }

    public String getWifiSubnetMask() {
        return wifiSubnetMask;
    }

    public void setWifiSubnetMask(String wifiSubnetMask) {
        this.wifiSubnetMask = wifiSubnetMask;
    }

    public String getWifiLeaseDuration() {
        return wifiLeaseDuration;
    }

    public void setWifiLeaseDuration(String wifiLeaseDuration) {
        this.wifiLeaseDuration = wifiLeaseDuration;
    }
    /**
     * Returns the String-typed wifiSignalStrength, not the WifiSignalStrength-typed
     * wifiSignalStrength_ field.
     */
    public String getWifiSignalStrength() { return wifiSignalStrength;}
    public void setWifiSignalStrength(String wifiSignalStrength) { this.wifiSignalStrength = wifiSignalStrength;}

    public String getAppLastOpened() {
        return appLastOpened;
    }

    public void setAppLastOpened(String appLastOpened) {
        this.appLastOpened = appLastOpened;
    }


    public String getHiddenWifiDetection() {
        return hiddenWifiDetection;
    }

    public void setHiddenWifiDetection(String hiddenWifiDetection) {
        this.hiddenWifiDetection = hiddenWifiDetection;
    }

    public String getHiddenWifiDetectionDetails() {
        return hiddenWifiDetectionDetails;
    }

    public void setHiddenWifiDetectionDetails(String hiddenWifiDetectionDetails) {
        this.hiddenWifiDetectionDetails = hiddenWifiDetectionDetails;
    }

    public String getScanNearbyWifi() {
        return scanNearbyWifi;
    }

    public void setScanNearbyWifi(String scanNearbyWifi) {
        this.scanNearbyWifi = scanNearbyWifi;
    }

    public String getNetworkInterfaceName() {
        return networkInterfaceName;
    }

    public void setNetworkInterfaceName(String networkInterfaceName) {
        this.networkInterfaceName = networkInterfaceName;
    }

    public String getDnsServer() {
        return dnsServer;
    }

    public void setDnsServer(String dnsServer) {
        this.dnsServer = dnsServer;
    }

    public String getCaptivePortalStatus() {
        return captivePortalStatus;
    }

    public void setCaptivePortalStatus(String captivePortalStatus) {
        this.captivePortalStatus = captivePortalStatus;
    }

    public String getMeteredConnectionStatus() {
        return meteredConnectionStatus;
    }

    public void setMeteredConnectionStatus(String meteredConnectionStatus) {
        this.meteredConnectionStatus = meteredConnectionStatus;
    }

    public String getUpstreamBandwidthEstimate() {
        return upstreamBandwidthEstimate;
    }

    public void setUpstreamBandwidthEstimate(String upstreamBandwidthEstimate) {
        this.upstreamBandwidthEstimate = upstreamBandwidthEstimate;
    }

    public String getDownstreamBandwidthEstimate() {
        return downstreamBandwidthEstimate;
    }

    public void setDownstreamBandwidthEstimate(String downstreamBandwidthEstimate) {
        this.downstreamBandwidthEstimate = downstreamBandwidthEstimate;
    }

    public String getRoamingStatus() {
        return roamingStatus;
    }

    public void setRoamingStatus(String roamingStatus) {
        this.roamingStatus = roamingStatus;
    }

    public String getSimState() {
        return simState;
    }

    public void setSimState(String simState) {
        this.simState = simState;
    }

    public String getActiveSubscriptionInfo() {
        return activeSubscriptionInfo;
    }

    public void setActiveSubscriptionInfo(String activeSubscriptionInfo) {
        this.activeSubscriptionInfo = activeSubscriptionInfo;
    }

    public String getSubscriptionInfo() {
        return subscriptionInfo;
    }

    public void setSubscriptionInfo(String subscriptionInfo) {
        this.subscriptionInfo = subscriptionInfo;
    }

    public String getEsimInfo() {
        return esimInfo;
    }

    public void setEsimInfo(String esimInfo) {
        this.esimInfo = esimInfo;
    }

    public String getPreferredNetworkMode() {
        return preferredNetworkMode;
    }

    public void setPreferredNetworkMode(String preferredNetworkMode) {
        this.preferredNetworkMode = preferredNetworkMode;
    }

    public String getCellidBasedLocation() {
        return cellidBasedLocation;
    }

    public void setCellidBasedLocation(String cellidBasedLocation) {
        this.cellidBasedLocation = cellidBasedLocation;
    }

    public String getCarrierConfigManager() {
        return carrierConfigManager;
    }

    public void setCarrierConfigManager(String carrierConfigManager) {
        this.carrierConfigManager = carrierConfigManager;
    }

    public String getPublicIpAddressApi() {
        return publicIpAddressApi;
    }

    public void setPublicIpAddressApi(String publicIpAddressApi) {
        this.publicIpAddressApi = publicIpAddressApi;
    }

    public String getDiscarded() {
        return discarded;
    }

    public void setDiscarded(String discarded) {
        this.discarded = discarded;
    }

    public String getLocationAuthorizationStatus() {
        return locationAuthorizationStatus;
    }

    public void setLocationAuthorizationStatus(String locationAuthorizationStatus) {
        this.locationAuthorizationStatus = locationAuthorizationStatus;
    }

    public String getGpsStatus() {
        return gpsStatus;
    }

    public void setGpsStatus(String gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public String getAllowMocked() {
        return allowMocked;
    }

    public void setAllowMocked(String allowMocked) {
        this.allowMocked = allowMocked;
    }

    public String getAppDetails() {
        return appDetails;
    }

    public void setAppDetails(String appDetails) {
        this.appDetails = appDetails;
    }

    public String getAirplaneMode() {
        return airplaneMode;
    }

    public void setAirplaneMode(String airplaneMode) {
        this.airplaneMode = airplaneMode;
    }

    /**
     * Independent of getTiming_advance.
     */
    public String getTa() {
        return ta;
    }

    public void setTa(String ta) {
        this.ta = ta;
    }

    public String getCarrierIsoCountryCode() {
        return carrierIsoCountryCode;
    }

    public void setCarrierIsoCountryCode(String carrierIsoCountryCode) {
        this.carrierIsoCountryCode = carrierIsoCountryCode;
    }

    public String getVpnActive() {
        return vpnActive;
    }

    public void setVpnActive(String vpnActive) {
        this.vpnActive = vpnActive;
    }

    /**
     * Reads enodebId, not enodeBid; getEnodeBid reads the other field.
     */
    public String getEnodebId() {
        return enodebId;
    }

    public void setEnodebId(String enodebId) {
        this.enodebId = enodebId;
    }

    public String getLocalGeofenceEvents() {
        return localGeofenceEvents;
    }

    public void setLocalGeofenceEvents(String localGeofenceEvents) {
        this.localGeofenceEvents = localGeofenceEvents;
    }

    /**
     * Reads the snake_case field, which is distinct from the one behind getWifiSignalStrength.
     */
    public String getWifi_signal_strength() {
        return wifi_signal_strength;
    }

    public void setWifi_signal_strength(String wifi_signal_strength) {
        this.wifi_signal_strength = wifi_signal_strength;
    }

    /**
     * The snake_case width field has only this getter. Its value can still arrive through the
     * Parcel constructor.
     */
    public String getWifi_channel_width() {
        return wifi_channel_width;
    }

    /**
     * The order of these writes is the wire format the Parcel constructor reads back. The flags
     * argument is not consulted, and every field goes through writeValue, which prefixes a type
     * tag so null and boxed primitives survive the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each of the first nine writes matches a constructor argument. They still have to stay in
        // this exact order, because the reader depends on position, not on names.
        dest.writeValue(this.activity);
        dest.writeValue(this.batteryStatus);
        dest.writeValue(this.networkStatus);
        dest.writeValue(this.recordedAt);
        dest.writeValue(this.timezoneOffset);
        dest.writeValue(this.location);
        dest.writeValue(this.userId);
        dest.writeValue(this.metadata);
        // The primitive float is autoboxed to Float here, which is why the reader casts to Float.
        dest.writeValue(this.direction);
        dest.writeValue(this.centroid);
        dest.writeValue(this.testCentroid);
        dest.writeValue(this.trackingMode);
        dest.writeValue(this.appContext);
        dest.writeValue(this.tzOffset);
        // Autoboxed to Integer, for example 57 is written as Integer 57 and read back as 57.
        dest.writeValue(this.batteryRemaining);
        dest.writeValue(this.batterySaver);
        dest.writeValue(this.locationPermission);
        dest.writeValue(this.deviceModel);
        dest.writeValue(this.manufacturer);
        dest.writeValue(this.androidSdkVersion);
        dest.writeValue(this.androidReleaseVersion);
        dest.writeValue(this.networkType);
        dest.writeValue(this.networkState);
        dest.writeValue(this.buildId);
        dest.writeValue(this.buildType);
        dest.writeValue(this.buildVersionIncremental);
        dest.writeValue(this.kernelVersion);
        // A null list is written as a null value, and a non-null list is written element by
        // element through writeValue.
        dest.writeValue(this.installedApplications);
        dest.writeValue(this.aaid);
        dest.writeValue(this.ipAddress);
        dest.writeValue(this.deviceName);
        dest.writeValue(this.wifiSsid);
        dest.writeValue(this.localeCountry);
        dest.writeValue(this.localeLanguage);
        dest.writeValue(this.carrierName);
        dest.writeValue(this.appInstallationDate);
        dest.writeValue(this.appVersion);
        dest.writeValue(this.publicIpAddress);
        dest.writeValue(this.appName);
        dest.writeValue(this.systemName);
        dest.writeValue(this.packageName);
        dest.writeValue(this.locationId);
        dest.writeValue(this.appId);
        dest.writeValue(this.sdkVersion);
        // One value covers both geofencing accessor pairs, since they share this field.
        dest.writeValue(this.geofencing);
        dest.writeValue(this.cellularSignalStrength);
        // This writes the String field. The reader at the matching position casts to String.
        dest.writeValue(this.wifiSignalStrength);
        // Written as a list. If the field is null at this point, null is written and the reader
        // restores null rather than an empty list.
        dest.writeValue(this.bluetoothSignalStrengths);
        dest.writeValue(this.signalStrength5gMetrics);

        // The cellular block starts here, and its order must match the reads that start with mcc.
        dest.writeValue(this.mcc);
        dest.writeValue(this.mnc);
        dest.writeValue(this.iso);
        dest.writeValue(this.rat);
        dest.writeValue(this.cid);
        dest.writeValue(this.lac);
        dest.writeValue(this.psc);
        dest.writeValue(this.enodeBid);
        dest.writeValue(this.tac);
        dest.writeValue(this.pci);
        dest.writeValue(this.bsi);
        dest.writeValue(this.nci);
        dest.writeValue(this.timing_advance);
        dest.writeValue(this.arfcn);
        dest.writeValue(this.earfcn);
        dest.writeValue(this.rssi);
        dest.writeValue(this.signalLevel);
        dest.writeValue(this.rsrp);
        dest.writeValue(this.rsrq);
        dest.writeValue(this.cqi);
        dest.writeValue(this.ber);
        dest.writeValue(this.uarfcn);

        dest.writeValue(this.wifiBssid);
        dest.writeValue(this.wifiRssi);
        dest.writeValue(this.wifiMacAddress);
        dest.writeValue(this.wifiFrequencyBand);
        dest.writeValue(this.wifiChannelNumber);
        dest.writeValue(this.wifiLinkSpeed);

        dest.writeValue(this.wifiSecurityType);
        dest.writeValue(this.wifiDhcpGateway);
        dest.writeValue(this.wifiDhcpDns);
        dest.writeValue(this.wifiBytesTransferredTx);
        dest.writeValue(this.wifiBytesTransferredRx);
        dest.writeValue(this.wifiProxySettingHost);
        dest.writeValue(this.wifiProxySettingPort);
        dest.writeValue(this.wifiChannelWidth);
        dest.writeValue(this.wifiSubnetMask);
        dest.writeValue(this.wifiLeaseDuration);

        dest.writeValue(this.hiddenWifiDetection);
        dest.writeValue(this.hiddenWifiDetectionDetails);
        // A single value for scanNearbyWifi, matching the single read in the Parcel constructor.
        dest.writeValue(this.scanNearbyWifi);

        dest.writeValue(this.networkInterfaceName);
        dest.writeValue(this.dnsServer);
        dest.writeValue(this.vpnActive);

        dest.writeValue(this.captivePortalStatus);
        dest.writeValue(this.meteredConnectionStatus);
        dest.writeValue(this.upstreamBandwidthEstimate);
        dest.writeValue(this.downstreamBandwidthEstimate);

        dest.writeValue(this.roamingStatus);
        dest.writeValue(this.simState);

        dest.writeValue(this.activeSubscriptionInfo);
        dest.writeValue(this.subscriptionInfo);
        dest.writeValue(this.esimInfo);
        dest.writeValue(this.preferredNetworkMode);
        dest.writeValue(this.cellidBasedLocation);
        dest.writeValue(this.carrierConfigManager);
        dest.writeValue(this.publicIpAddressApi);
        dest.writeValue(this.discarded);
        dest.writeValue(this.locationAuthorizationStatus);

        dest.writeValue(this.gpsStatus);
        dest.writeValue(this.allowMocked);
        dest.writeValue(this.appDetails);
        dest.writeValue(this.airplaneMode);
        dest.writeValue(this.ta);
        dest.writeValue(this.carrierIsoCountryCode);
        dest.writeValue(this.appLastOpened);
        // enodebId is written here; enodeBid was written earlier in the cellular block.
        dest.writeValue(this.enodebId);
        dest.writeValue(this.localGeofenceEvents);

        // The last three writes must stay the last three reads. New fields go after them in both
        // methods.
        dest.writeValue(this.five_g_specific_metrics);
        dest.writeValue(this.wifi_signal_strength);
        dest.writeValue(this.wifi_channel_width);

    }

    /**
     * Returning 0 reports that the flattened form holds no file descriptors; the
     * CONTENTS_FILE_DESCRIPTOR bit is not set.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
