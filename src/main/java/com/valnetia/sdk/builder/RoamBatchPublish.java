/*
 * Collects a fixed set of on/off switches plus one JSON object into an immutable-by-construction
 * snapshot, built through a fluent nested builder. A caller creates a Builder, turns on the
 * switches it wants by chaining no-argument calls, optionally supplies a JSON object, and calls
 * build(), which copies every builder field into the outer object's private constructor in one
 * positional call. Switches start false and can only be turned on, never back off, so the
 * builder's state only grows between creation and build(). The outer class, its constructor and
 * build() must list the same fields in the same order, because the constructor takes them by
 * position.
 */
package com.valnetia.sdk.builder;

import org.json.JSONObject;

/**
 * Holds 122 boolean switches and one JSONObject, all public and non-final, so a built instance can
 * still be read or changed field by field after build() returns. The constructor is private, so
 * new instances come only through the nested Builder. Nothing here reads or interprets the
 * switches.
 */
public final class RoamBatchPublish {
  /**
   * Each boolean field mirrors a same-named Builder field and is true only if the matching Builder
   * setter (or enableAll) ran before build(); otherwise it stays false.
   */
  public boolean userId;
  public boolean appId;
  public boolean altitude;
  public boolean speed;
  public boolean verticalAccuracy;
  public boolean horizontalAccuracy;
  public boolean course;
  public boolean networkStatus;
  public boolean gpsStatus;
  public boolean batteryStatus;
  public boolean airplaneMode;
  public boolean batterySaver;
  public boolean batteryRemaining;
  public boolean recordedAt;
  public boolean tzOffset;
  public boolean appContext;
  public boolean locationPermission;
  public boolean activity;
  public boolean trackingMode;
  public boolean deviceModel;
  public boolean deviceManufacturer;
  public boolean osVersion;
  public boolean geofenceEvents;
  public boolean tripsEvents;
  public boolean locationEvents;
  public boolean nearbyEvents;
  public boolean locationListener;
  public boolean eventListener;
  public boolean allowMocked;
  /**
   * The only non-boolean field, and it carries data rather than a switch. It is distinct from the
   * boolean metadata field further down, which differs only in letter case. Setting one never
   * changes the other.
   */
  public JSONObject metaData;
  public boolean androidSdkVersion;
  public boolean androidReleaseVersion;
  public boolean networkType;
  public boolean networkState;
  public boolean buildId;
  public boolean buildType;
  public boolean buildVersionIncremental;
  public boolean kernelVersion;
  /**
   * Separate from installedApplications (plural) declared later. The two are independent switches
   * with separate setters, so turning on one leaves the other false unless enableAll is used.
   */
  public boolean installedApplication;
  public boolean aaid;
  /**
   * Separate from publicIpAddress and publicIpAddressApi. Each of the three has its own setter and
   * its own constructor slot.
   */
  public boolean ipAddress;
  public boolean deviceName;
  public boolean wifiSsid;
  public boolean localeCountry;
  public boolean localeLanguage;
  public boolean carrierName;
  public boolean appInstallationDate;
  public boolean appVersion;
  /**
   * Independent of publicIpAddressApi at the end of the field list. Enabling this switch does not
   * enable that one.
   */
  public boolean publicIpAddress;
  public boolean appName;
  public boolean systemName;
  public boolean locationId;
  public boolean packageName;
  /**
   * A boolean switch that shares its spelling, apart from case, with the metaData JSON field. The
   * no-argument Builder.metadata() sets this flag, while Builder.metadata(JSONObject) sets
   * metaData instead.
   */
  public boolean metadata;
  public boolean sdkVersion;
  public boolean localGeofenceEvents;
  public boolean installedApplications;
  public boolean idfv;
  public boolean idfa;
  public boolean source;
  public boolean bundleId;
  public boolean locationAuthorizationStatus;
  public boolean appDetails;
  /**
   * Stored like every other switch; this class gives it no special handling and runs no check tied
   * to it.
   */
  public boolean discarded;
  public boolean cellularSignalStrength;
  public boolean fiveGSpecificMetrics;
  /**
   * From mcc through uarfcn the cellular-related switches form one contiguous block. The
   * constructor parameters, the assignments, the Builder fields, the build() arguments and the
   * enableAll chain all keep this same relative order.
   */
  public boolean mcc;
  public boolean mnc;
  public boolean carrierIsoCountryCode;
  public boolean rat;
  public boolean cid;
  public boolean lac;
  public boolean psc;
  public boolean enodebId;
  public boolean tac;
  public boolean pci;
  public boolean nci;
  public boolean ta;
  public boolean arfcn;
  public boolean earfcn;
  public boolean rssi;
  public boolean signalLevel;
  public boolean rsrp;
  public boolean rsrq;
  public boolean cqi;
  public boolean ber;
  public boolean uarfcn;
  /**
   * From wifiSignalStrength through wifiLeaseDuration the Wi-Fi switches form another contiguous
   * block, again kept in the same order in every list that follows.
   */
  public boolean wifiSignalStrength;
  public boolean wifiBssid;
  public boolean wifiRssi;
  public boolean wifiMacAddress;
  public boolean wifiFrequencyBand;
  public boolean wifiChannelNumber;
  public boolean wifiLinkSpeed;
  public boolean wifiSecurityType;
  public boolean wifiDhcpGateway;
  public boolean wifiDhcpDns;
  public boolean wifiBytesTransferredTx;
  public boolean wifiBytesTransferredRx;
  public boolean wifiProxySettingHost;
  public boolean wifiProxySettingPort;
  public boolean wifiChannelWidth;
  public boolean wifiSubnetMask;
  public boolean wifiLeaseDuration;
  /**
   * hiddenWifiDetection and hiddenWifiDetectionDetails are two independent switches. Turning on
   * the details switch does not turn on the base one, or the reverse.
   */
  public boolean hiddenWifiDetection;
  public boolean hiddenWifiDetectionDetails;
  public boolean scanNearbyWifi;
  /**
   * From networkInterfaceName to downstreamBandwidthEstimate the switches cover the active network
   * connection. The subscription block after them starts at roamingStatus.
   */
  public boolean networkInterfaceName;
  public boolean dnsServer;
  public boolean vpnActive;
  public boolean captivePortalStatus;
  public boolean meteredConnectionStatus;
  public boolean upstreamBandwidthEstimate;
  public boolean downstreamBandwidthEstimate;
  public boolean roamingStatus;
  public boolean simState;
  /**
   * activeSubscriptionInfo and subscriptionInfo are separate switches with separate setters;
   * neither implies the other.
   */
  public boolean activeSubscriptionInfo;
  public boolean subscriptionInfo;
  public boolean esimInfo;
  public boolean preferredNetworkMode;
  public boolean cellidBasedLocation;
  public boolean carrierConfigManager;
  /**
   * The last field, and also the last constructor parameter and the last build() argument. Adding
   * a field means appending it in all three places, plus a Builder field, a setter and an
   * enableAll call.
   */
  public boolean publicIpAddressApi;

  /**
   * Takes 123 arguments by position, with metaData as the thirtieth, between allowMocked and
   * androidSdkVersion. Because every other parameter is a boolean, passing two switches in swapped
   * order still compiles and silently moves a value into the wrong field. Only a shift across the
   * JSONObject slot produces a type error. Being private, it is reachable only from
   * Builder.build().
   */
  private RoamBatchPublish(
      boolean userId,
      boolean appId,
      boolean altitude,
      boolean speed,
      boolean verticalAccuracy,
      boolean horizontalAccuracy,
      boolean course,
      boolean networkStatus,
      boolean gpsStatus,
      boolean batteryStatus,
      boolean airplaneMode,
      boolean batterySaver,
      boolean batteryRemaining,
      boolean recordedAt,
      boolean tzOffset,
      boolean appContext,
      boolean locationPermission,
      boolean activity,
      boolean trackingMode,
      boolean deviceModel,
      boolean deviceManufacturer,
      boolean osVersion,
      boolean geofenceEvents,
      boolean tripsEvents,
      boolean locationEvents,
      boolean nearbyEvents,
      boolean locationListener,
      boolean eventListener,
      boolean allowMocked,
      JSONObject metaData,
      boolean androidSdkVersion,
      boolean androidReleaseVersion,
      boolean networkType,
      boolean networkState,
      boolean buildId,
      boolean buildType,
      boolean buildVersionIncremental,
      boolean kernelVersion,
      boolean installedApplication,
      boolean aaid,
      boolean ipAddress,
      boolean deviceName,
      boolean wifiSsid,
      boolean localeCountry,
      boolean localeLanguage,
      boolean carrierName,
      boolean appInstallationDate,
      boolean appVersion,
      boolean publicIpAddress,
      boolean appName,
      boolean systemName,
      boolean locationId,
      boolean packageName,
      boolean metadata,
      boolean sdkVersion,
      boolean localGeofenceEvents,
      boolean installedApplications,
      boolean idfv,
      boolean idfa,
      boolean source,
      boolean bundleId,
      boolean locationAuthorizationStatus,
      boolean appDetails,
      boolean discarded,
      boolean cellularSignalStrength,
      boolean fiveGSpecificMetrics,
      boolean mcc,
      boolean mnc,
      boolean carrierIsoCountryCode,
      boolean rat,
      boolean cid,
      boolean lac,
      boolean psc,
      boolean enodebId,
      boolean tac,
      boolean pci,
      boolean nci,
      boolean ta,
      boolean arfcn,
      boolean earfcn,
      boolean rssi,
      boolean signalLevel,
      boolean rsrp,
      boolean rsrq,
      boolean cqi,
      boolean ber,
      boolean uarfcn,
      boolean wifiSignalStrength,
      boolean wifiBssid,
      boolean wifiRssi,
      boolean wifiMacAddress,
      boolean wifiFrequencyBand,
      boolean wifiChannelNumber,
      boolean wifiLinkSpeed,
      boolean wifiSecurityType,
      boolean wifiDhcpGateway,
      boolean wifiDhcpDns,
      boolean wifiBytesTransferredTx,
      boolean wifiBytesTransferredRx,
      boolean wifiProxySettingHost,
      boolean wifiProxySettingPort,
      boolean wifiChannelWidth,
      boolean wifiSubnetMask,
      boolean wifiLeaseDuration,
      boolean hiddenWifiDetection,
      boolean hiddenWifiDetectionDetails,
      boolean scanNearbyWifi,
      boolean networkInterfaceName,
      boolean dnsServer,
      boolean vpnActive,
      boolean captivePortalStatus,
      boolean meteredConnectionStatus,
      boolean upstreamBandwidthEstimate,
      boolean downstreamBandwidthEstimate,
      boolean roamingStatus,
      boolean simState,
      boolean activeSubscriptionInfo,
      boolean subscriptionInfo,
      boolean esimInfo,
      boolean preferredNetworkMode,
      boolean cellidBasedLocation,
      boolean carrierConfigManager,
      boolean publicIpAddressApi) {
    // Copies each parameter into the field of the same name, one per line. Without the this.
    // prefix, each parameter would shadow its field and the assignment would write to the
    // parameter itself.
    this.userId = userId;
    this.appId = appId;
    this.altitude = altitude;
    this.speed = speed;
    this.verticalAccuracy = verticalAccuracy;
    this.horizontalAccuracy = horizontalAccuracy;
    this.course = course;
    this.networkStatus = networkStatus;
    this.gpsStatus = gpsStatus;
    this.batteryStatus = batteryStatus;
    this.airplaneMode = airplaneMode;
    this.batterySaver = batterySaver;
    this.batteryRemaining = batteryRemaining;
    this.recordedAt = recordedAt;
    this.tzOffset = tzOffset;
    this.appContext = appContext;
    this.locationPermission = locationPermission;
    this.activity = activity;
    this.trackingMode = trackingMode;
    this.deviceModel = deviceModel;
    this.deviceManufacturer = deviceManufacturer;
    this.osVersion = osVersion;
    this.geofenceEvents = geofenceEvents;
    this.tripsEvents = tripsEvents;
    this.locationEvents = locationEvents;
    this.nearbyEvents = nearbyEvents;
    this.locationListener = locationListener;
    this.eventListener = eventListener;
    this.allowMocked = allowMocked;
    // Stores the JSONObject reference as given, so the built object and whoever holds that
    // reference see the same instance. A null passed through Builder.metadata(null) lands here as
    // null.
    this.metaData = metaData;
    this.androidSdkVersion = androidSdkVersion;
    this.androidReleaseVersion = androidReleaseVersion;
    this.networkType = networkType;
    this.networkState = networkState;
    this.buildId = buildId;
    this.buildType = buildType;
    this.buildVersionIncremental = buildVersionIncremental;
    this.kernelVersion = kernelVersion;
    this.installedApplication = installedApplication;
    this.aaid = aaid;
    this.ipAddress = ipAddress;
    this.deviceName = deviceName;
    this.wifiSsid = wifiSsid;
    this.localeCountry = localeCountry;
    this.localeLanguage = localeLanguage;
    this.carrierName = carrierName;
    this.appInstallationDate = appInstallationDate;
    this.appVersion = appVersion;
    this.publicIpAddress = publicIpAddress;
    this.appName = appName;
    this.systemName = systemName;
    this.locationId = locationId;
    this.packageName = packageName;
    // Assigns the boolean metadata switch, which is unrelated to the metaData reference assigned
    // above.
    this.metadata = metadata;
    this.sdkVersion = sdkVersion;
    this.localGeofenceEvents = localGeofenceEvents;
    this.installedApplications = installedApplications;
    this.idfv = idfv;
    this.idfa = idfa;
    this.source = source;
    this.bundleId = bundleId;
    this.locationAuthorizationStatus = locationAuthorizationStatus;
    this.appDetails = appDetails;
    this.discarded = discarded;
    this.cellularSignalStrength = cellularSignalStrength;
    this.fiveGSpecificMetrics = fiveGSpecificMetrics;
    this.mcc = mcc;
    this.mnc = mnc;
    this.carrierIsoCountryCode = carrierIsoCountryCode;
    this.rat = rat;
    this.cid = cid;
    this.lac = lac;
    this.psc = psc;
    this.enodebId = enodebId;
    this.tac = tac;
    this.pci = pci;
    this.nci = nci;
    this.ta = ta;
    this.arfcn = arfcn;
    this.earfcn = earfcn;
    this.rssi = rssi;
    this.signalLevel = signalLevel;
    this.rsrp = rsrp;
    this.rsrq = rsrq;
    this.cqi = cqi;
    this.ber = ber;
    this.uarfcn = uarfcn;
    this.wifiSignalStrength = wifiSignalStrength;
    this.wifiBssid = wifiBssid;
    this.wifiRssi = wifiRssi;
    this.wifiMacAddress = wifiMacAddress;
    this.wifiFrequencyBand = wifiFrequencyBand;
    this.wifiChannelNumber = wifiChannelNumber;
    this.wifiLinkSpeed = wifiLinkSpeed;
    this.wifiSecurityType = wifiSecurityType;
    this.wifiDhcpGateway = wifiDhcpGateway;
    this.wifiDhcpDns = wifiDhcpDns;
    this.wifiBytesTransferredTx = wifiBytesTransferredTx;
    this.wifiBytesTransferredRx = wifiBytesTransferredRx;
    this.wifiProxySettingHost = wifiProxySettingHost;
    this.wifiProxySettingPort = wifiProxySettingPort;
    this.wifiChannelWidth = wifiChannelWidth;
    this.wifiSubnetMask = wifiSubnetMask;
    this.wifiLeaseDuration = wifiLeaseDuration;
    this.hiddenWifiDetection = hiddenWifiDetection;
    this.hiddenWifiDetectionDetails = hiddenWifiDetectionDetails;
    this.scanNearbyWifi = scanNearbyWifi;
    this.networkInterfaceName = networkInterfaceName;
    this.dnsServer = dnsServer;
    this.vpnActive = vpnActive;
    this.captivePortalStatus = captivePortalStatus;
    this.meteredConnectionStatus = meteredConnectionStatus;
    this.upstreamBandwidthEstimate = upstreamBandwidthEstimate;
    this.downstreamBandwidthEstimate = downstreamBandwidthEstimate;
    this.roamingStatus = roamingStatus;
    this.simState = simState;
    this.activeSubscriptionInfo = activeSubscriptionInfo;
    this.subscriptionInfo = subscriptionInfo;
    this.esimInfo = esimInfo;
    this.preferredNetworkMode = preferredNetworkMode;
    this.cellidBasedLocation = cellidBasedLocation;
    this.carrierConfigManager = carrierConfigManager;
    // After this, all 123 fields hold exactly the values the builder had at the moment build() was
    // called.
    this.publicIpAddressApi = publicIpAddressApi;
  }

  /**
   * Mutable accumulator for the outer class's fields. Each setter flips one switch to true and
   * returns the same Builder, so calls chain, and build() may be called more than once to produce
   * separate outer instances from the current state.
   */
  public static class Builder {
    /**
     * All 122 switches begin false, so a Builder on which no setter is called builds an object
     * with every switch off and an empty JSON object.
     */
    private boolean userId = false;
    private boolean appId = false;
    private boolean altitude = false;
    private boolean speed = false;
    private boolean verticalAccuracy = false;
    private boolean horizontalAccuracy = false;
    private boolean course = false;
    private boolean networkStatus = false;
    private boolean gpsStatus = false;
    private boolean batteryStatus = false;
    private boolean airplaneMode = false;
    private boolean batterySaver = false;
    private boolean batteryRemaining = false;
    private boolean recordedAt = false;
    private boolean tzOffset = false;
    private boolean appContext = false;
    private boolean locationPermission = false;
    private boolean activity = false;
    private boolean trackingMode = false;
    private boolean deviceModel = false;
    private boolean deviceManufacturer = false;
    private boolean osVersion = false;
    private boolean geofenceEvents = false;
    private boolean tripsEvents = false;
    private boolean locationEvents = false;
    private boolean nearbyEvents = false;
    private boolean locationListener = false;
    private boolean eventListener = false;
    private boolean allowMocked = false;
    /**
     * Each Builder gets its own fresh, empty JSONObject. If metadata(JSONObject) is never called,
     * every object built from this Builder shares that one instance. For example, two build()
     * calls in a row yield two outer objects whose metaData fields refer to the same JSON object.
     */
    private JSONObject metaData = new JSONObject();
    private boolean androidSdkVersion = false;
    private boolean androidReleaseVersion = false;
    private boolean networkType = false;
    private boolean networkState = false;
    private boolean buildId = false;
    private boolean buildType = false;
    private boolean buildVersionIncremental = false;
    private boolean kernelVersion = false;
    private boolean installedApplication = false;
    private boolean aaid = false;
    private boolean ipAddress = false;
    private boolean deviceName = false;
    private boolean wifiSsid = false;
    private boolean localeCountry = false;
    private boolean localeLanguage = false;
    private boolean carrierName = false;
    private boolean appInstallationDate = false;
    private boolean appVersion = false;
    private boolean publicIpAddress = false;
    private boolean appName = false;
    private boolean systemName = false;
    private boolean locationId = false;
    private boolean packageName = false;
    private boolean metadata = false;
    private boolean sdkVersion = false;
    private boolean localGeofenceEvents = false;
    private boolean installedApplications = false;
    private boolean idfv = false;
    private boolean idfa = false;
    private boolean source = false;
    private boolean bundleId = false;
    private boolean locationAuthorizationStatus = false;
    private boolean appDetails = false;
    private boolean discarded = false;
    private boolean cellularSignalStrength = false;
    private boolean fiveGSpecificMetrics = false;
    private boolean mcc = false;
    private boolean mnc = false;
    private boolean carrierIsoCountryCode = false;
    private boolean rat = false;
    private boolean cid = false;
    private boolean lac = false;
    private boolean psc = false;
    private boolean enodebId = false;
    private boolean tac = false;
    private boolean pci = false;
    private boolean nci = false;
    private boolean ta = false;
    private boolean arfcn = false;
    private boolean earfcn = false;
    private boolean rssi = false;
    private boolean signalLevel = false;
    private boolean rsrp = false;
    private boolean rsrq = false;
    private boolean cqi = false;
    private boolean ber = false;
    private boolean uarfcn = false;
    private boolean wifiSignalStrength = false;
    private boolean wifiBssid = false;
    private boolean wifiRssi = false;
    private boolean wifiMacAddress = false;
    private boolean wifiFrequencyBand = false;
    private boolean wifiChannelNumber = false;
    private boolean wifiLinkSpeed = false;
    private boolean wifiSecurityType = false;
    private boolean wifiDhcpGateway = false;
    private boolean wifiDhcpDns = false;
    private boolean wifiBytesTransferredTx = false;
    private boolean wifiBytesTransferredRx = false;
    private boolean wifiProxySettingHost = false;
    private boolean wifiProxySettingPort = false;
    private boolean wifiChannelWidth = false;
    private boolean wifiSubnetMask = false;
    private boolean wifiLeaseDuration = false;
    private boolean hiddenWifiDetection = false;
    private boolean hiddenWifiDetectionDetails = false;
    private boolean scanNearbyWifi = false;
    private boolean networkInterfaceName = false;
    private boolean dnsServer = false;
    private boolean vpnActive = false;
    private boolean captivePortalStatus = false;
    private boolean meteredConnectionStatus = false;
    private boolean upstreamBandwidthEstimate = false;
    private boolean downstreamBandwidthEstimate = false;
    private boolean roamingStatus = false;
    private boolean simState = false;
    private boolean activeSubscriptionInfo = false;
    private boolean subscriptionInfo = false;
    private boolean esimInfo = false;
    private boolean preferredNetworkMode = false;
    private boolean cellidBasedLocation = false;
    private boolean carrierConfigManager = false;
    private boolean publicIpAddressApi = false;

    /**
     * Every no-argument setter follows this shape: assign true, return this. Calling one twice
     * leaves the field true, so new Builder().userId().userId().build() gives userId true and all
     * other switches false. No setter assigns false, so a switch cannot be turned off once set.
     */
    public RoamBatchPublish.Builder userId() {
      this.userId = true;
      return this;
    }

    public RoamBatchPublish.Builder appId() {
      this.appId = true;
      return this;
    }

    public RoamBatchPublish.Builder altitude() {
      this.altitude = true;
      return this;
    }

    public RoamBatchPublish.Builder speed() {
      this.speed = true;
      return this;
    }

    public RoamBatchPublish.Builder verticalAccuracy() {
      this.verticalAccuracy = true;
      return this;
    }

    public RoamBatchPublish.Builder horizontalAccuracy() {
      this.horizontalAccuracy = true;
      return this;
    }

    public RoamBatchPublish.Builder course() {
      this.course = true;
      return this;
    }

    public RoamBatchPublish.Builder networkStatus() {
      this.networkStatus = true;
      return this;
    }

    public RoamBatchPublish.Builder gpsStatus() {
      this.gpsStatus = true;
      return this;
    }

    public RoamBatchPublish.Builder batteryStatus() {
      this.batteryStatus = true;
      return this;
    }

    public RoamBatchPublish.Builder airplaneMode() {
      this.airplaneMode = true;
      return this;
    }

    public RoamBatchPublish.Builder batterySaver() {
      this.batterySaver = true;
      return this;
    }

    public RoamBatchPublish.Builder batteryRemaining() {
      this.batteryRemaining = true;
      return this;
    }

    public RoamBatchPublish.Builder recordedAt() {
      this.recordedAt = true;
      return this;
    }

    public RoamBatchPublish.Builder tzOffset() {
      this.tzOffset = true;
      return this;
    }

    public RoamBatchPublish.Builder appContext() {
      this.appContext = true;
      return this;
    }

    public RoamBatchPublish.Builder locationPermission() {
      this.locationPermission = true;
      return this;
    }

    /**
     * Sets only the activity switch and returns the same Builder for chaining, like the other
     * setters.
     */
    public RoamBatchPublish.Builder activity() {
      this.activity = true;
      return this;
    }

    public RoamBatchPublish.Builder trackingMode() {
      this.trackingMode = true;
      return this;
    }

    public RoamBatchPublish.Builder deviceModel() {
      this.deviceModel = true;
      return this;
    }

    public RoamBatchPublish.Builder deviceManufacturer() {
      this.deviceManufacturer = true;
      return this;
    }

    public RoamBatchPublish.Builder osVersion() {
      this.osVersion = true;
      return this;
    }

    public RoamBatchPublish.Builder geofenceEvents() {
      this.geofenceEvents = true;
      return this;
    }

    public RoamBatchPublish.Builder tripsEvents() {
      this.tripsEvents = true;
      return this;
    }

    public RoamBatchPublish.Builder locationEvents() {
      this.locationEvents = true;
      return this;
    }

    public RoamBatchPublish.Builder nearbyEvents() {
      this.nearbyEvents = true;
      return this;
    }

    public RoamBatchPublish.Builder locationListener() {
      this.locationListener = true;
      return this;
    }

    public RoamBatchPublish.Builder eventListener() {
      this.eventListener = true;
      return this;
    }

    /**
     * Just one more switch here; this Builder does not check it against any other switch when
     * building.
     */
    public RoamBatchPublish.Builder allowMocked() {
      this.allowMocked = true;
      return this;
    }

    /**
     * Replaces the Builder's JSON object with the given reference, null included, and leaves the
     * boolean metadata switch untouched. For example, new Builder().metadata(obj).build() gives
     * metaData == obj but metadata == false, and a later call with another object overwrites the
     * earlier one.
     */
    public RoamBatchPublish.Builder metadata(JSONObject metaData) {
      this.metaData = metaData;
      return this;
    }

    public RoamBatchPublish.Builder androidSdkVersion() {
      this.androidSdkVersion = true;
      return this;
    }

    public RoamBatchPublish.Builder androidReleaseVersion() {
      this.androidReleaseVersion = true;
      return this;
    }

    public RoamBatchPublish.Builder networkType() {
      this.networkType = true;
      return this;
    }

    public RoamBatchPublish.Builder networkState() {
      this.networkState = true;
      return this;
    }

    public RoamBatchPublish.Builder buildId() {
      this.buildId = true;
      return this;
    }

    public RoamBatchPublish.Builder buildType() {
      this.buildType = true;
      return this;
    }

    public RoamBatchPublish.Builder buildVersionIncremental() {
      this.buildVersionIncremental = true;
      return this;
    }

    public RoamBatchPublish.Builder kernelVersion() {
      this.kernelVersion = true;
      return this;
    }

    /**
     * Sets the singular installedApplication switch only; installedApplications has its own setter
     * further down.
     */
    public RoamBatchPublish.Builder installedApplication() {
      this.installedApplication = true;
      return this;
    }

    public RoamBatchPublish.Builder aaid() {
      this.aaid = true;
      return this;
    }

    public RoamBatchPublish.Builder ipAddress() {
      this.ipAddress = true;
      return this;
    }

    public RoamBatchPublish.Builder deviceName() {
      this.deviceName = true;
      return this;
    }

    public RoamBatchPublish.Builder wifiSsid() {
      this.wifiSsid = true;
      return this;
    }

    public RoamBatchPublish.Builder localeCountry() {
      this.localeCountry = true;
      return this;
    }

    public RoamBatchPublish.Builder localeLanguage() {
      this.localeLanguage = true;
      return this;
    }

    public RoamBatchPublish.Builder carrierName() {
      this.carrierName = true;
      return this;
    }

    public RoamBatchPublish.Builder appInstallationDate() {
      this.appInstallationDate = true;
      return this;
    }

    public RoamBatchPublish.Builder appVersion() {
      this.appVersion = true;
      return this;
    }

    /**
     * Sets publicIpAddress only. publicIpAddressApi() and ipAddress() are separate calls.
     */
    public RoamBatchPublish.Builder publicIpAddress() {
      this.publicIpAddress = true;
      return this;
    }

    public RoamBatchPublish.Builder appName() {
      this.appName = true;
      return this;
    }

    public RoamBatchPublish.Builder systemName() {
      this.systemName = true;
      return this;
    }

    public RoamBatchPublish.Builder locationId() {
      this.locationId = true;
      return this;
    }

    public RoamBatchPublish.Builder packageName() {
      this.packageName = true;
      return this;
    }

    /**
     * Overloads the JSON setter by arity: with no argument it flips the boolean metadata switch
     * and leaves the stored JSON object as it was.
     */
    public RoamBatchPublish.Builder metadata() {
      this.metadata = true;
      return this;
    }

    public RoamBatchPublish.Builder sdkVersion() {
      this.sdkVersion = true;
      return this;
    }

    public RoamBatchPublish.Builder localGeofenceEvents() {
      this.localGeofenceEvents = true;
      return this;
    }

    /**
     * Sets the plural installedApplications switch, independent of installedApplication() above.
     */
    public RoamBatchPublish.Builder installedApplications() {
      this.installedApplications = true;
      return this;
    }

    public RoamBatchPublish.Builder idfv() {
      this.idfv = true;
      return this;
    }

    public RoamBatchPublish.Builder idfa() {
      this.idfa = true;
      return this;
    }

    public RoamBatchPublish.Builder source() {
      this.source = true;
      return this;
    }

    public RoamBatchPublish.Builder bundleId() {
      this.bundleId = true;
      return this;
    }

    public RoamBatchPublish.Builder locationAuthorizationStatus() {
      this.locationAuthorizationStatus = true;
      return this;
    }

    public RoamBatchPublish.Builder appDetails() {
      this.appDetails = true;
      return this;
    }

    /**
     * Only flips the discarded switch.
     */
    public RoamBatchPublish.Builder discarded() {
      this.discarded = true;
      return this;
    }

    public RoamBatchPublish.Builder cellularSignalStrength() {
      this.cellularSignalStrength = true;
      return this;
    }

    public RoamBatchPublish.Builder fiveGSpecificMetrics() {
      this.fiveGSpecificMetrics = true;
      return this;
    }

    /**
     * The cellular setters from here through uarfcn() each touch a single field and have no
     * dependency on one another, so any subset can be chained in any order with the same result.
     */
    public RoamBatchPublish.Builder mcc() {
      this.mcc = true;
      return this;
    }

    public RoamBatchPublish.Builder mnc() {
      this.mnc = true;
      return this;
    }

    public RoamBatchPublish.Builder carrierIsoCountryCode() {
      this.carrierIsoCountryCode = true;
      return this;
    }

    public RoamBatchPublish.Builder rat() {
      this.rat = true;
      return this;
    }

    public RoamBatchPublish.Builder cid() {
      this.cid = true;
      return this;
    }

    public RoamBatchPublish.Builder lac() {
      this.lac = true;
      return this;
    }

    public RoamBatchPublish.Builder psc() {
      this.psc = true;
      return this;
    }

    public RoamBatchPublish.Builder enodebId() {
      this.enodebId = true;
      return this;
    }

    public RoamBatchPublish.Builder tac() {
      this.tac = true;
      return this;
    }

    public RoamBatchPublish.Builder pci() {
      this.pci = true;
      return this;
    }

    public RoamBatchPublish.Builder nci() {
      this.nci = true;
      return this;
    }

    public RoamBatchPublish.Builder ta() {
      this.ta = true;
      return this;
    }

    public RoamBatchPublish.Builder arfcn() {
      this.arfcn = true;
      return this;
    }

    public RoamBatchPublish.Builder earfcn() {
      this.earfcn = true;
      return this;
    }

    public RoamBatchPublish.Builder rssi() {
      this.rssi = true;
      return this;
    }

    public RoamBatchPublish.Builder signalLevel() {
      this.signalLevel = true;
      return this;
    }

    public RoamBatchPublish.Builder rsrp() {
      this.rsrp = true;
      return this;
    }

    public RoamBatchPublish.Builder rsrq() {
      this.rsrq = true;
      return this;
    }

    public RoamBatchPublish.Builder cqi() {
      this.cqi = true;
      return this;
    }

    public RoamBatchPublish.Builder ber() {
      this.ber = true;
      return this;
    }

    public RoamBatchPublish.Builder uarfcn() {
      this.uarfcn = true;
      return this;
    }

    /**
     * The Wi-Fi setters from here through wifiLeaseDuration() likewise each set one switch; order
     * of calls does not affect the built object.
     */
    public RoamBatchPublish.Builder wifiSignalStrength() {
      this.wifiSignalStrength = true;
      return this;
    }

    public RoamBatchPublish.Builder wifiBssid() {
      this.wifiBssid = true;
      return this;
    }

    public RoamBatchPublish.Builder wifiRssi() {
      this.wifiRssi = true;
      return this;
    }

    public RoamBatchPublish.Builder wifiMacAddress() {
      this.wifiMacAddress = true;
      return this;
    }

    public RoamBatchPublish.Builder wifiFrequencyBand() {
      this.wifiFrequencyBand = true;
      return this;
    }

    public RoamBatchPublish.Builder wifiChannelNumber() {
      this.wifiChannelNumber = true;
      return this;
    }

    public RoamBatchPublish.Builder wifiLinkSpeed() {
      this.wifiLinkSpeed = true;
      return this;
    }

    public RoamBatchPublish.Builder wifiSecurityType() {
      this.wifiSecurityType = true;
      return this;
    }

    public RoamBatchPublish.Builder wifiDhcpGateway() {
      this.wifiDhcpGateway = true;
      return this;
    }

    public RoamBatchPublish.Builder wifiDhcpDns() {
      this.wifiDhcpDns = true;
      return this;
    }

    public RoamBatchPublish.Builder wifiBytesTransferredTx() {
      this.wifiBytesTransferredTx = true;
      return this;
    }

    public RoamBatchPublish.Builder wifiBytesTransferredRx() {
      this.wifiBytesTransferredRx = true;
      return this;
    }

    public RoamBatchPublish.Builder wifiProxySettingHost() {
      this.wifiProxySettingHost = true;
      return this;
    }

    public RoamBatchPublish.Builder wifiProxySettingPort() {
      this.wifiProxySettingPort = true;
      return this;
    }

    public RoamBatchPublish.Builder wifiChannelWidth() {
      this.wifiChannelWidth = true;
      return this;
    }

    public RoamBatchPublish.Builder wifiSubnetMask() {
      this.wifiSubnetMask = true;
      return this;
    }

    public RoamBatchPublish.Builder wifiLeaseDuration() {
      this.wifiLeaseDuration = true;
      return this;
    }

    /**
     * Enables only the base switch. The details switch needs its own call or enableAll.
     */
    public RoamBatchPublish.Builder hiddenWifiDetection() {
      this.hiddenWifiDetection = true;
      return this;
    }

    /**
     * Turning on the details switch here leaves hiddenWifiDetection false unless it is set too.
     */
    public RoamBatchPublish.Builder hiddenWifiDetectionDetails() {
      this.hiddenWifiDetectionDetails = true;
      return this;
    }

    public RoamBatchPublish.Builder scanNearbyWifi() {
      this.scanNearbyWifi = true;
      return this;
    }

    public RoamBatchPublish.Builder networkInterfaceName() {
      this.networkInterfaceName = true;
      return this;
    }

    public RoamBatchPublish.Builder dnsServer() {
      this.dnsServer = true;
      return this;
    }

    public RoamBatchPublish.Builder vpnActive() {
      this.vpnActive = true;
      return this;
    }

    public RoamBatchPublish.Builder captivePortalStatus() {
      this.captivePortalStatus = true;
      return this;
    }

    public RoamBatchPublish.Builder meteredConnectionStatus() {
      this.meteredConnectionStatus = true;
      return this;
    }

    public RoamBatchPublish.Builder upstreamBandwidthEstimate() {
      this.upstreamBandwidthEstimate = true;
      return this;
    }

    public RoamBatchPublish.Builder downstreamBandwidthEstimate() {
      this.downstreamBandwidthEstimate = true;
      return this;
    }

    public RoamBatchPublish.Builder roamingStatus() {
      this.roamingStatus = true;
      return this;
    }

    /**
     * The subscription-related setters from here to carrierConfigManager() each set one
     * independent switch.
     */
    public RoamBatchPublish.Builder simState() {
      this.simState = true;
      return this;
    }

    public RoamBatchPublish.Builder activeSubscriptionInfo() {
      this.activeSubscriptionInfo = true;
      return this;
    }

    /**
     * Sets subscriptionInfo without touching activeSubscriptionInfo.
     */
    public RoamBatchPublish.Builder subscriptionInfo() {
      this.subscriptionInfo = true;
      return this;
    }

    public RoamBatchPublish.Builder esimInfo() {
      this.esimInfo = true;
      return this;
    }

    public RoamBatchPublish.Builder preferredNetworkMode() {
      this.preferredNetworkMode = true;
      return this;
    }

    public RoamBatchPublish.Builder cellidBasedLocation() {
      this.cellidBasedLocation = true;
      return this;
    }

    public RoamBatchPublish.Builder carrierConfigManager() {
      this.carrierConfigManager = true;
      return this;
    }

    /**
     * The last setter, matching the last field. enableAll ends its chain with this call.
     */
    public RoamBatchPublish.Builder publicIpAddressApi() {
      this.publicIpAddressApi = true;
      return this;
    }

    /**
     * Snapshots the current Builder state into a new outer object without resetting the Builder.
     * For example, calling speed(), then build(), then altitude(), then build() again gives a
     * first object with only speed true and a second with both speed and altitude true. The JSON
     * object is passed as a reference, not copied.
     */
    public RoamBatchPublish build() {
      // Arguments must appear in exactly the constructor's parameter order. The compiler catches a
      // wrong count or a misplaced JSONObject, but not two booleans in swapped positions.
      return new RoamBatchPublish(
          this.userId,
          this.appId,
          this.altitude,
          this.speed,
          this.verticalAccuracy,
          this.horizontalAccuracy,
          this.course,
          this.networkStatus,
          this.gpsStatus,
          this.batteryStatus,
          this.airplaneMode,
          this.batterySaver,
          this.batteryRemaining,
          this.recordedAt,
          this.tzOffset,
          this.appContext,
          this.locationPermission,
          this.activity,
          this.trackingMode,
          this.deviceModel,
          this.deviceManufacturer,
          this.osVersion,
          this.geofenceEvents,
          this.tripsEvents,
          this.locationEvents,
          this.nearbyEvents,
          this.locationListener,
          this.eventListener,
          this.allowMocked,
          this.metaData,
          this.androidSdkVersion,
          this.androidReleaseVersion,
          this.networkType,
          this.networkState,
          this.buildId,
          this.buildType,
          this.buildVersionIncremental,
          this.kernelVersion,
          this.installedApplication,
          this.aaid,
          this.ipAddress,
          this.deviceName,
          this.wifiSsid,
          this.localeCountry,
          this.localeLanguage,
          this.carrierName,
          this.appInstallationDate,
          this.appVersion,
          this.publicIpAddress,
          this.appName,
          this.systemName,
          this.locationId,
          this.packageName,
          this.metadata,
          this.sdkVersion,
          this.localGeofenceEvents,
          this.installedApplications,
          this.idfv,
          this.idfa,
          this.source,
          this.bundleId,
          this.locationAuthorizationStatus,
          this.appDetails,
          this.discarded,
          this.cellularSignalStrength,
          this.fiveGSpecificMetrics,
          this.mcc,
          this.mnc,
          this.carrierIsoCountryCode,
          this.rat,
          this.cid,
          this.lac,
          this.psc,
          this.enodebId,
          this.tac,
          this.pci,
          this.nci,
          this.ta,
          this.arfcn,
          this.earfcn,
          this.rssi,
          this.signalLevel,
          this.rsrp,
          this.rsrq,
          this.cqi,
          this.ber,
          this.uarfcn,
          this.wifiSignalStrength,
          this.wifiBssid,
          this.wifiRssi,
          this.wifiMacAddress,
          this.wifiFrequencyBand,
          this.wifiChannelNumber,
          this.wifiLinkSpeed,
          this.wifiSecurityType,
          this.wifiDhcpGateway,
          this.wifiDhcpDns,
          this.wifiBytesTransferredTx,
          this.wifiBytesTransferredRx,
          this.wifiProxySettingHost,
          this.wifiProxySettingPort,
          this.wifiChannelWidth,
          this.wifiSubnetMask,
          this.wifiLeaseDuration,
          this.hiddenWifiDetection,
          this.hiddenWifiDetectionDetails,
          this.scanNearbyWifi,
          this.networkInterfaceName,
          this.dnsServer,
          this.vpnActive,
          this.captivePortalStatus,
          this.meteredConnectionStatus,
          this.upstreamBandwidthEstimate,
          this.downstreamBandwidthEstimate,
          this.roamingStatus,
          this.simState,
          this.activeSubscriptionInfo,
          this.subscriptionInfo,
          this.esimInfo,
          this.preferredNetworkMode,
          this.cellidBasedLocation,
          this.carrierConfigManager,
          this.publicIpAddressApi
      );
    }

    /**
     * Turns on all 122 switches by chaining every no-argument setter, then returns the same
     * Builder so more calls or build() can follow. It does not call metadata(JSONObject), so the
     * stored JSON object stays whatever it was, the fresh empty one by default. A later
     * metadata(null) still replaces it, giving all switches true and metaData null.
     */
    public RoamBatchPublish.Builder enableAll() {
      // Each this.name() here calls the setter of that name, not the same-named field; Java keeps
      // fields and methods in separate namespaces. Because every setter returns this, the chain
      // ends on this Builder.
      return this.userId()
          .appId()
          .altitude()
          .speed()
          .verticalAccuracy()
          .horizontalAccuracy()
          .course()
          .networkStatus()
          .gpsStatus()
          .batteryStatus()
          .airplaneMode()
          .batterySaver()
          .batteryRemaining()
          .recordedAt()
          .tzOffset()
          .appContext()
          .locationPermission()
          .activity()
          .trackingMode()
          .deviceModel()
          .deviceManufacturer()
          .osVersion()
          .geofenceEvents()
          .tripsEvents()
          .locationEvents()
          .nearbyEvents()
          .locationListener()
          .eventListener()
          .allowMocked()
          .androidSdkVersion()
          .androidReleaseVersion()
          .networkType()
          .networkState()
          .buildId()
          .buildType()
          .buildVersionIncremental()
          .kernelVersion()
          .installedApplication()
          .aaid()
          .ipAddress()
          .deviceName()
          .wifiSsid()
          .localeCountry()
          .localeLanguage()
          .carrierName()
          .appInstallationDate()
          .appVersion()
          .publicIpAddress()
          .appName()
          .systemName()
          .locationId()
          .packageName()
          .metadata()
          .sdkVersion()
          .localGeofenceEvents()
          .installedApplications()
          .idfv()
          .idfa()
          .source()
          .bundleId()
          .locationAuthorizationStatus()
          .appDetails()
          .discarded()
          .cellularSignalStrength()
          .fiveGSpecificMetrics()
          .mcc()
          .mnc()
          .carrierIsoCountryCode()
          .rat()
          .cid()
          .lac()
          .psc()
          .enodebId()
          .tac()
          .pci()
          .nci()
          .ta()
          .arfcn()
          .earfcn()
          .rssi()
          .signalLevel()
          .rsrp()
          .rsrq()
          .cqi()
          .ber()
          .uarfcn()
          .wifiSignalStrength()
          .wifiBssid()
          .wifiRssi()
          .wifiMacAddress()
          .wifiFrequencyBand()
          .wifiChannelNumber()
          .wifiLinkSpeed()
          .wifiSecurityType()
          .wifiDhcpGateway()
          .wifiDhcpDns()
          .wifiBytesTransferredTx()
          .wifiBytesTransferredRx()
          .wifiProxySettingHost()
          .wifiProxySettingPort()
          .wifiChannelWidth()
          .wifiSubnetMask()
          .wifiLeaseDuration()
          .hiddenWifiDetection()
          .hiddenWifiDetectionDetails()
          .scanNearbyWifi()
          .networkInterfaceName()
          .dnsServer()
          .vpnActive()
          .captivePortalStatus()
          .meteredConnectionStatus()
          .upstreamBandwidthEstimate()
          .downstreamBandwidthEstimate()
          .roamingStatus()
          .simState()
          .activeSubscriptionInfo()
          .subscriptionInfo()
          .esimInfo()
          .preferredNetworkMode()
          .cellidBasedLocation()
          .carrierConfigManager()
          .publicIpAddressApi();
    }
  }
}
