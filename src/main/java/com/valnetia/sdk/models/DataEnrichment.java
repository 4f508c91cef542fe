/*
 * Stores a flat record of independent values as a mutable JavaBean that is filled through setters
 * and read back through the matching getters. No method here computes, validates or converts
 * anything: each setter writes its argument into one private field and each getter returns that
 * field unchanged, so calls may come in any order and nothing links one field to another. An unset
 * field reads as null, or as 0 for the two int fields. Several values appear twice or three times
 * under camelCase, snake_case or trailing-underscore names, and each copy is a separate field that
 * must be set on its own.
 */
package com.valnetia.sdk.models;

import java.io.Serializable;
import java.util.List;

/**
 * With no constructor declared, Java supplies a public no-argument one, and every field starts at
 * its default. The class implements Serializable but declares no serialVersionUID, so the runtime
 * derives one from the class shape. Adding, removing or retyping a field changes that value, and
 * bytes written with an earlier shape then fail to read back with InvalidClassException. Default
 * serialization writes every field, including the Object and List ones, through their runtime
 * values. Each of those values must itself be Serializable, or writeObject throws
 * NotSerializableException.
 */
public class DataEnrichment  implements Serializable {
    /**
     * The Boolean wrapper has three states: null when never set, true, or false. It is separate
     * from the String field battery_saver further down, so setting one leaves the other unchanged.
     */
    private Boolean batterySaver;
    /**
     * Snake_case fields keep the underscore in their accessor names, as in getApp_details. The
     * bean property name derived from an accessor therefore matches the field name as written.
     */
    private String app_details;
    /**
     * Independent of the camelCase field publicIpAddressApi declared later, so a reader that
     * checks only one of the two sees null if only the other was filled.
     */
    private String public_ip_address_api;
    private String locationId;
    private Boolean locationPermission;
    private String user_id;
    private String kernelVersion;
    private String wifiChannelNumber;
    private String arfcn;
    /**
     * wifiRssi and wifi_rssi are two unrelated storage slots of the same type. Code that fills one
     * must also fill the other if both are read.
     */
    private String wifiRssi;
    /**
     * enodeBid and enodeb_id differ only in naming style, but they are separate fields with
     * separate accessors.
     */
    private String enodeBid;
    private String wifiMacAddress;
    private String activeSubscriptionInfo;
    private String trackingMode;
    /**
     * A primitive int cannot hold null, so a value of 0 cannot tell "never set" apart from an
     * explicit 0. Switching it to Integer would change the getter's return type for every caller
     * and also change the derived serial version.
     */
    private int androidSdkVersion;
    private String rsrp;
    private String subscriptionInfo;
    private String ber;
    /**
     * wifiBssid and wifi_bssid are independent, so a value written through setWifiBssid is not
     * visible through getWifi_bssid.
     */
    private String wifiBssid;
    private String enodeb_id;
    private String esimInfo;
    private String airplane_mode;
    private String wifiDhcpGateway;
    private String simState;
    private String wifi_bssid;
    private String wifiProxySettingHost;
    private String location_authorization_status;
    private String lac;
    /**
     * No range check is applied. Like androidSdkVersion, it reads 0 until it is set.
     */
    private int batteryRemaining;
    private String wifiProxySettingPort;
    private String roamingStatus;
    private String wifi_signal_strength;
    private String pci;
    private String wifi_rssi;
    private String carrierName;
    /**
     * Declared as Object, so it accepts any value and callers must cast when reading. It is
     * separate from the String field cellular_signal_strength, which has the same words in
     * snake_case.
     */
    private Object cellularSignalStrength;
    /**
     * A String, unlike installedApplications, which is a List<String>. The two are unrelated
     * fields, and filling one leaves the other null.
     */
    private String installed_applications;
    private String wifiDhcpDns;
    private String earfcn;
    /**
     * The Object field wifiSignalStrength, the String wifi_signal_strength and the String
     * wifiSignalStrength_ are three independent slots. Each one has its own getter and setter.
     */
    private Object wifiSignalStrength;
    private String networkType;
    private String wifiFrequencyBand;
    private String wifiSubnetMask;
    private String cqi;
    private String timing_advance;
    private String networkInterfaceName;
    private String appVersion;
    private String mnc;
    /**
     * The trailing underscore makes this a different field and property from wifiSsid. Both exist
     * side by side and hold separate values.
     */
    private String wifiSsid_;
    private String carrier_iso_country_code;
    private String ta;
    private String allow_mocked;
    /**
     * hiddenWifiDetection and hidden_wifi_detection are separate fields, as are
     * hidden_wifi_detection_details and hiddenWifiDetectionDetails.
     */
    private String hiddenWifiDetection;
    private String dnsServer;
    /**
     * Not linked to cellidBasedLocation, which is declared later with the camelCase spelling.
     */
    private String cellid_based_location;
    /**
     * Object-typed, while five_g_specific_metrics is a String. Changing either one does not affect
     * the other.
     */
    private Object g5SpecificMetrics;
    private String psc;
    private String bsi;
    private String tzOffset;
    private String app_last_opened;
    private String iso;
    private String rssi;
    /**
     * carrierConfigManager and carrier_config_manager are independent String fields.
     */
    private String carrierConfigManager;
    private String buildVersionIncremental;
    private String hidden_wifi_detection_details;
    private String five_g_specific_metrics;
    private String packageName;
    private String nci;
    private String wifiSignalStrength_;
    private String buildId;
    private Object bluetoothSignalStrengths;
    private String carrier_config_manager;
    private String tac;
    private String upstreamBandwidthEstimate;
    private String wifiSsid;
    /**
     * The only collection field. The setter stores the caller's list reference and the getter
     * hands that same reference back, so later changes to the list through either side show up in
     * this object and in anything serialized from it afterwards.
     */
    private List<String> installedApplications;
    private String signalLevel;
    private String battery_saver;
    private String mcc;
    private String discarded;
    private String cid;
    /**
     * scanNearbyWifi and scan_nearby_wifi are separate fields.
     */
    private String scanNearbyWifi;
    private String androidReleaseVersion;
    /**
     * wifiChannelWidth and wifi_channel_width are independent, so both must be set if callers read
     * both names.
     */
    private String wifiChannelWidth;
    private String meteredConnectionStatus;
    private String hidden_wifi_detection;
    private String wifiBytesTransferredTx;
    private String aaid;
    private String wifiBytesTransferredRx;
    private String rat;
    private String appName;
    /**
     * A String here, not a Boolean. It is also unrelated to vpn_active, declared further down.
     */
    private String vpnActive;
    private String buildType;
    private String appInstallationDate;
    private String cellidBasedLocation;
    private String deviceName;
    private String localeCountry;
    private String deviceModel;
    private String hiddenWifiDetectionDetails;
    private String localeLanguage;
    private String gps_status;
    private String publicIpAddressApi;
    private String vpn_active;
    private String manufacturer;
    private String wifiSecurityType;
    private String scan_nearby_wifi;
    private String publicIpAddress;
    private String networkState;
    private String systemName;
    private String captivePortalStatus;
    private String uarfcv;
    private String rsrq;
    private String wifiLinkSpeed;
    private String local_geofence_events;
    /**
     * subscription_info and subscriptionInfo, declared near the top, are two separate slots.
     */
    private String subscription_info;
    private String ipAddress;
    private String wifiLeaseDuration;
    private String cellular_signal_strength;
    private String wifi_channel_width;
    private String preferredNetworkMode;
    private String appContext;
    private String downstreamBandwidthEstimate;

    public String getAppContext() {
        return appContext;
    }

    public void setAppContext(String appContext) {
        this.appContext = appContext;
    }

    public String getAaid() {
        return aaid;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    /**
     * Returns the wrapper, so it may be null. Assigning the result to a primitive boolean unboxes
     * it and throws NullPointerException when the field was never set.
     */
    public Boolean getBatterySaver() {
        return batterySaver;
    }

    /**
     * Passing null is allowed and puts the field back to its "not set" state.
     */
    public void setBatterySaver(Boolean batterySaver) {
        this.batterySaver = batterySaver;
    }

    public String getApp_details() {
        return app_details;
    }

    public void setApp_details(String app_details) {
        this.app_details = app_details;
    }

    public String getPublic_ip_address_api() {
        return public_ip_address_api;
    }

    public void setPublic_ip_address_api(String public_ip_address_api) {
        this.public_ip_address_api = public_ip_address_api;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    /**
     * Same unboxing rule as getBatterySaver: this returns null until setLocationPermission has
     * been called with a value.
     */
    public Boolean getLocationPermission() {
        return locationPermission;
    }

    public void setLocationPermission(Boolean locationPermission) {
        this.locationPermission = locationPermission;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getKernelVersion() {
        return kernelVersion;
    }

    public void setKernelVersion(String kernelVersion) {
        this.kernelVersion = kernelVersion;
    }

    public String getWifiChannelNumber() {
        return wifiChannelNumber;
    }

    public void setWifiChannelNumber(String wifiChannelNumber) {
        this.wifiChannelNumber = wifiChannelNumber;
    }

    public String getArfcn() {
        return arfcn;
    }

    public void setArfcn(String arfcn) {
        this.arfcn = arfcn;
    }

    public String getWifiRssi() {
        return wifiRssi;
    }

    public void setWifiRssi(String wifiRssi) {
        this.wifiRssi = wifiRssi;
    }

    public String getEnodeBid() {
        return enodeBid;
    }

    public void setEnodeBid(String enodeBid) {
        this.enodeBid = enodeBid;
    }

    public String getWifiMacAddress() {
        return wifiMacAddress;
    }

    public void setWifiMacAddress(String wifiMacAddress) {
        this.wifiMacAddress = wifiMacAddress;
    }

    public String getActiveSubscriptionInfo() {
        return activeSubscriptionInfo;
    }

    public void setActiveSubscriptionInfo(String activeSubscriptionInfo) {
        this.activeSubscriptionInfo = activeSubscriptionInfo;
    }

    public String getTrackingMode() {
        return trackingMode;
    }

    public void setTrackingMode(String trackingMode) {
        this.trackingMode = trackingMode;
    }

    /**
     * Returns 0 on a fresh instance, because int fields default to zero.
     */
    public int getAndroidSdkVersion() {
        return androidSdkVersion;
    }

    /**
     * Stores the argument as given, with no bounds or plausibility check.
     */
    public void setAndroidSdkVersion(int androidSdkVersion) {
        this.androidSdkVersion = androidSdkVersion;
    }

    public String getRsrp() {
        return rsrp;
    }

    public void setRsrp(String rsrp) {
        this.rsrp = rsrp;
    }

    public String getSubscriptionInfo() {
        return subscriptionInfo;
    }

    public void setSubscriptionInfo(String subscriptionInfo) {
        this.subscriptionInfo = subscriptionInfo;
    }

    public String getBer() {
        return ber;
    }

    public void setBer(String ber) {
        this.ber = ber;
    }

    public String getWifiBssid() {
        return wifiBssid;
    }

    public void setWifiBssid(String wifiBssid) {
        this.wifiBssid = wifiBssid;
    }

    public String getEnodeb_id() {
        return enodeb_id;
    }

    public void setEnodeb_id(String enodeb_id) {
        this.enodeb_id = enodeb_id;
    }

    public String getEsimInfo() {
        return esimInfo;
    }

    public void setEsimInfo(String esimInfo) {
        this.esimInfo = esimInfo;
    }

    public String getAirplane_mode() {
        return airplane_mode;
    }

    public void setAirplane_mode(String airplane_mode) {
        this.airplane_mode = airplane_mode;
    }

    public String getWifiDhcpGateway() {
        return wifiDhcpGateway;
    }

    public void setWifiDhcpGateway(String wifiDhcpGateway) {
        this.wifiDhcpGateway = wifiDhcpGateway;
    }

    public String getSimState() {
        return simState;
    }

    public void setSimState(String simState) {
        this.simState = simState;
    }

    public String getWifi_bssid() {
        return wifi_bssid;
    }

    public void setWifi_bssid(String wifi_bssid) {
        this.wifi_bssid = wifi_bssid;
    }

    public String getWifiProxySettingHost() {
        return wifiProxySettingHost;
    }

    public void setWifiProxySettingHost(String wifiProxySettingHost) {
        this.wifiProxySettingHost = wifiProxySettingHost;
    }

    public String getLocation_authorization_status() {
        return location_authorization_status;
    }

    public void setLocation_authorization_status(String location_authorization_status) {
        this.location_authorization_status = location_authorization_status;
    }

    public String getLac() {
        return lac;
    }

    public void setLac(String lac) {
        this.lac = lac;
    }

    public int getBatteryRemaining() {
        return batteryRemaining;
    }

    /**
     * Any int is kept, including negatives or values above 100. For example,
     * setBatteryRemaining(-1) followed by getBatteryRemaining() returns -1.
     */
    public void setBatteryRemaining(int batteryRemaining) {
        this.batteryRemaining = batteryRemaining;
    }

    public String getWifiProxySettingPort() {
        return wifiProxySettingPort;
    }

    public void setWifiProxySettingPort(String wifiProxySettingPort) {
        this.wifiProxySettingPort = wifiProxySettingPort;
    }

    public String getRoamingStatus() {
        return roamingStatus;
    }

    public void setRoamingStatus(String roamingStatus) {
        this.roamingStatus = roamingStatus;
    }

    public String getWifi_signal_strength() {
        return wifi_signal_strength;
    }

    public void setWifi_signal_strength(String wifi_signal_strength) {
        this.wifi_signal_strength = wifi_signal_strength;
    }

    public String getPci() {
        return pci;
    }

    public void setPci(String pci) {
        this.pci = pci;
    }

    public String getWifi_rssi() {
        return wifi_rssi;
    }

    public void setWifi_rssi(String wifi_rssi) {
        this.wifi_rssi = wifi_rssi;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    /**
     * The static type is Object, so the caller must know the runtime type that was stored. Casting
     * to the wrong type throws ClassCastException at the call site, not here.
     */
    public Object getCellularSignalStrength() {
        return cellularSignalStrength;
    }

    /**
     * Accepts any object, including null and values that are not Serializable. A bad choice
     * surfaces only later, when the whole instance is serialized.
     */
    public void setCellularSignalStrength(Object cellularSignalStrength) {
        this.cellularSignalStrength = cellularSignalStrength;
    }

    public String getInstalled_applications() {
        return installed_applications;
    }

    public void setInstalled_applications(String installed_applications) {
        this.installed_applications = installed_applications;
    }

    public String getWifiDhcpDns() {
        return wifiDhcpDns;
    }

    public void setWifiDhcpDns(String wifiDhcpDns) {
        this.wifiDhcpDns = wifiDhcpDns;
    }

    public String getEarfcn() {
        return earfcn;
    }

    public void setEarfcn(String earfcn) {
        this.earfcn = earfcn;
    }

    /**
     * Returns the Object slot, not the String one. getWifi_signal_strength and
     * getWifiSignalStrength_ read the other two related fields.
     */
    public Object getWifiSignalStrength() {
        return wifiSignalStrength;
    }

    /**
     * Same rule as setCellularSignalStrength: the stored value must be Serializable for this
     * object to serialize.
     */
    public void setWifiSignalStrength(Object wifiSignalStrength) {
        this.wifiSignalStrength = wifiSignalStrength;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getWifiFrequencyBand() {
        return wifiFrequencyBand;
    }

    public void setWifiFrequencyBand(String wifiFrequencyBand) {
        this.wifiFrequencyBand = wifiFrequencyBand;
    }

    public String getWifiSubnetMask() {
        return wifiSubnetMask;
    }

    public void setWifiSubnetMask(String wifiSubnetMask) {
        this.wifiSubnetMask = wifiSubnetMask;
    }

    public String getCqi() {
        return cqi;
    }

    public void setCqi(String cqi) {
        this.cqi = cqi;
    }

    public String getTiming_advance() {
        return timing_advance;
    }

    public void setTiming_advance(String timing_advance) {
        this.timing_advance = timing_advance;
    }

    public String getNetworkInterfaceName() {
        return networkInterfaceName;
    }

    public void setNetworkInterfaceName(String networkInterfaceName) {
        this.networkInterfaceName = networkInterfaceName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    /**
     * The trailing underscore carries into the accessor name, so this property is distinct from
     * getWifiSsid, and the two return different fields.
     */
    public String getWifiSsid_() {
        return wifiSsid_;
    }

    public void setWifiSsid_(String wifiSsid_) {
        this.wifiSsid_ = wifiSsid_;
    }

    public String getCarrier_iso_country_code() {
        return carrier_iso_country_code;
    }

    public void setCarrier_iso_country_code(String carrier_iso_country_code) {
        this.carrier_iso_country_code = carrier_iso_country_code;
    }

    public String getTa() {
        return ta;
    }

    public void setTa(String ta) {
        this.ta = ta;
    }

    public String getAllow_mocked() {
        return allow_mocked;
    }

    public void setAllow_mocked(String allow_mocked) {
        this.allow_mocked = allow_mocked;
    }

    public String getHiddenWifiDetection() {
        return hiddenWifiDetection;
    }

    public void setHiddenWifiDetection(String hiddenWifiDetection) {
        this.hiddenWifiDetection = hiddenWifiDetection;
    }

    public String getDnsServer() {
        return dnsServer;
    }

    public void setDnsServer(String dnsServer) {
        this.dnsServer = dnsServer;
    }

    public String getCellid_based_location() {
        return cellid_based_location;
    }

    public void setCellid_based_location(String cellid_based_location) {
        this.cellid_based_location = cellid_based_location;
    }

    /**
     * Object-typed getter, so the caller must cast. It is unrelated to getFive_g_specific_metrics,
     * which returns a String.
     */
    public Object getG5SpecificMetrics() {
        return g5SpecificMetrics;
    }

    public void setG5SpecificMetrics(Object g5SpecificMetrics) {
        this.g5SpecificMetrics = g5SpecificMetrics;
    }

    public String getPsc() {
        return psc;
    }

    public void setPsc(String psc) {
        this.psc = psc;
    }

    public String getBsi() {
        return bsi;
    }

    public void setBsi(String bsi) {
        this.bsi = bsi;
    }

    public String getTzOffset() {
        return tzOffset;
    }

    public void setTzOffset(String tzOffset) {
        this.tzOffset = tzOffset;
    }

    public String getApp_last_opened() {
        return app_last_opened;
    }

    public void setApp_last_opened(String app_last_opened) {
        this.app_last_opened = app_last_opened;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getCarrierConfigManager() {
        return carrierConfigManager;
    }

    public void setCarrierConfigManager(String carrierConfigManager) {
        this.carrierConfigManager = carrierConfigManager;
    }

    public String getBuildVersionIncremental() {
        return buildVersionIncremental;
    }

    public void setBuildVersionIncremental(String buildVersionIncremental) {
        this.buildVersionIncremental = buildVersionIncremental;
    }

    public String getHidden_wifi_detection_details() {
        return hidden_wifi_detection_details;
    }

    public void setHidden_wifi_detection_details(String hidden_wifi_detection_details) {
        this.hidden_wifi_detection_details = hidden_wifi_detection_details;
    }

    /**
     * Reads only the String field. A value placed with setG5SpecificMetrics is not visible here.
     */
    public String getFive_g_specific_metrics() {
        return five_g_specific_metrics;
    }

    public void setFive_g_specific_metrics(String five_g_specific_metrics) {
        this.five_g_specific_metrics = five_g_specific_metrics;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getNci() {
        return nci;
    }

    public void setNci(String nci) {
        this.nci = nci;
    }

    /**
     * Returns the underscore-suffixed String field, which is separate from both
     * getWifiSignalStrength and getWifi_signal_strength.
     */
    public String getWifiSignalStrength_() {
        return wifiSignalStrength_;
    }

    public void setWifiSignalStrength_(String wifiSignalStrength_) {
        this.wifiSignalStrength_ = wifiSignalStrength_;
    }

    public String getBuildId() {
        return buildId;
    }

    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    /**
     * Object-typed like the other signal-strength holders, with the same casting and Serializable
     * requirements on whatever was stored.
     */
    public Object getBluetoothSignalStrengths() {
        return bluetoothSignalStrengths;
    }

    public void setBluetoothSignalStrengths(Object bluetoothSignalStrengths) {
        this.bluetoothSignalStrengths = bluetoothSignalStrengths;
    }

    public String getCarrier_config_manager() {
        return carrier_config_manager;
    }

    public void setCarrier_config_manager(String carrier_config_manager) {
        this.carrier_config_manager = carrier_config_manager;
    }

    public String getTac() {
        return tac;
    }

    public void setTac(String tac) {
        this.tac = tac;
    }

    public String getUpstreamBandwidthEstimate() {
        return upstreamBandwidthEstimate;
    }

    public void setUpstreamBandwidthEstimate(String upstreamBandwidthEstimate) {
        this.upstreamBandwidthEstimate = upstreamBandwidthEstimate;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes entries changes this
     * object's state directly. It is null until the setter is called.
     */
    public List<String> getInstalledApplications() {
        return installedApplications;
    }

    /**
     * Keeps the caller's list reference as is. For serialization to succeed, the concrete list
     * class must be Serializable.
     */
    public void setInstalledApplications(List<String> installedApplications) {
        this.installedApplications = installedApplications;
    }

    public String getSignalLevel() {
        return signalLevel;
    }

    public void setSignalLevel(String signalLevel) {
        this.signalLevel = signalLevel;
    }

    /**
     * Returns the String field. getBatterySaver returns the separate Boolean field, and the two
     * can disagree.
     */
    public String getBattery_saver() {
        return battery_saver;
    }

    public void setBattery_saver(String battery_saver) {
        this.battery_saver = battery_saver;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getDiscarded() {
        return discarded;
    }

    public void setDiscarded(String discarded) {
        this.discarded = discarded;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getScanNearbyWifi() {
        return scanNearbyWifi;
    }

    public void setScanNearbyWifi(String scanNearbyWifi) {
        this.scanNearbyWifi = scanNearbyWifi;
    }

    public String getAndroidReleaseVersion() {
        return androidReleaseVersion;
    }

    public void setAndroidReleaseVersion(String androidReleaseVersion) {
        this.androidReleaseVersion = androidReleaseVersion;
    }

    public String getWifiChannelWidth() {
        return wifiChannelWidth;
    }

    public void setWifiChannelWidth(String wifiChannelWidth) {
        this.wifiChannelWidth = wifiChannelWidth;
    }

    public String getLocal_geofence_events() {
        return local_geofence_events;
    }

    public void setLocal_geofence_events(String local_geofence_events) {
        this.local_geofence_events = local_geofence_events;
    }

    public String getMeteredConnectionStatus() {
        return meteredConnectionStatus;
    }

    public void setMeteredConnectionStatus(String meteredConnectionStatus) {
        this.meteredConnectionStatus = meteredConnectionStatus;
    }

    public String getHidden_wifi_detection() {
        return hidden_wifi_detection;
    }

    public void setHidden_wifi_detection(String hidden_wifi_detection) {
        this.hidden_wifi_detection = hidden_wifi_detection;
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

    public String getRat() {
        return rat;
    }

    public void setRat(String rat) {
        this.rat = rat;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVpnActive() {
        return vpnActive;
    }

    public void setVpnActive(String vpnActive) {
        this.vpnActive = vpnActive;
    }

    public String getBuildType() {
        return buildType;
    }

    public void setBuildType(String buildType) {
        this.buildType = buildType;
    }

    public String getAppInstallationDate() {
        return appInstallationDate;
    }

    public void setAppInstallationDate(String appInstallationDate) {
        this.appInstallationDate = appInstallationDate;
    }

    /**
     * Reads the camelCase field only. A value stored with setCellid_based_location is not returned
     * here.
     */
    public String getCellidBasedLocation() {
        return cellidBasedLocation;
    }

    public void setCellidBasedLocation(String cellidBasedLocation) {
        this.cellidBasedLocation = cellidBasedLocation;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getLocaleCountry() {
        return localeCountry;
    }

    public void setLocaleCountry(String localeCountry) {
        this.localeCountry = localeCountry;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getHiddenWifiDetectionDetails() {
        return hiddenWifiDetectionDetails;
    }

    public void setHiddenWifiDetectionDetails(String hiddenWifiDetectionDetails) {
        this.hiddenWifiDetectionDetails = hiddenWifiDetectionDetails;
    }

    public String getLocaleLanguage() {
        return localeLanguage;
    }

    public void setLocaleLanguage(String localeLanguage) {
        this.localeLanguage = localeLanguage;
    }

    public String getGps_status() {
        return gps_status;
    }

    public void setGps_status(String gps_status) {
        this.gps_status = gps_status;
    }

    public String getPublicIpAddressApi() {
        return publicIpAddressApi;
    }

    public void setPublicIpAddressApi(String publicIpAddressApi) {
        this.publicIpAddressApi = publicIpAddressApi;
    }

    /**
     * Paired with getVpnActive only by name. Each reads its own field.
     */
    public String getVpn_active() {
        return vpn_active;
    }

    public void setVpn_active(String vpn_active) {
        this.vpn_active = vpn_active;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getWifiSecurityType() {
        return wifiSecurityType;
    }

    public void setWifiSecurityType(String wifiSecurityType) {
        this.wifiSecurityType = wifiSecurityType;
    }

    public String getScan_nearby_wifi() {
        return scan_nearby_wifi;
    }

    public void setScan_nearby_wifi(String scan_nearby_wifi) {
        this.scan_nearby_wifi = scan_nearby_wifi;
    }

    public String getPublicIpAddress() {
        return publicIpAddress;
    }

    public void setPublicIpAddress(String publicIpAddress) {
        this.publicIpAddress = publicIpAddress;
    }

    public String getNetworkState() {
        return networkState;
    }

    public void setNetworkState(String networkState) {
        this.networkState = networkState;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getCaptivePortalStatus() {
        return captivePortalStatus;
    }

    public void setCaptivePortalStatus(String captivePortalStatus) {
        this.captivePortalStatus = captivePortalStatus;
    }

    public String getUarfcv() {
        return uarfcv;
    }

    public void setUarfcv(String uarfcv) {
        this.uarfcv = uarfcv;
    }

    public String getRsrq() {
        return rsrq;
    }

    public void setRsrq(String rsrq) {
        this.rsrq = rsrq;
    }

    public String getWifiLinkSpeed() {
        return wifiLinkSpeed;
    }

    public void setWifiLinkSpeed(String wifiLinkSpeed) {
        this.wifiLinkSpeed = wifiLinkSpeed;
    }

    /**
     * Returns snake_case subscription_info, not subscriptionInfo, which is read with
     * getSubscriptionInfo.
     */
    public String getSubscription_info() {
        return subscription_info;
    }

    public void setSubscription_info(String subscription_info) {
        this.subscription_info = subscription_info;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getWifiLeaseDuration() {
        return wifiLeaseDuration;
    }

    public void setWifiLeaseDuration(String wifiLeaseDuration) {
        this.wifiLeaseDuration = wifiLeaseDuration;
    }

    /**
     * A String, separate from the Object returned by getCellularSignalStrength.
     */
    public String getCellular_signal_strength() {
        return cellular_signal_strength;
    }

    public void setCellular_signal_strength(String cellular_signal_strength) {
        this.cellular_signal_strength = cellular_signal_strength;
    }

    /**
     * Reads wifi_channel_width only. getWifiChannelWidth reads the other field.
     */
    public String getWifi_channel_width() {
        return wifi_channel_width;
    }

    public void setWifi_channel_width(String wifi_channel_width) {
        this.wifi_channel_width = wifi_channel_width;
    }

    public String getPreferredNetworkMode() {
        return preferredNetworkMode;
    }

    public void setPreferredNetworkMode(String preferredNetworkMode) {
        this.preferredNetworkMode = preferredNetworkMode;
    }

    /**
     * Like every getter here, it returns the stored reference as is. The class overrides neither
     * equals nor hashCode, so two instances holding identical values still compare unequal, and
     * they hash differently in sets or as map keys.
     */
    public String getDownstreamBandwidthEstimate() {
        return downstreamBandwidthEstimate;
    }

    /**
     * Like the other String setters, it accepts null or any text without parsing or trimming, so
     * the format of the value is left entirely to the caller.
     */
    public void setDownstreamBandwidthEstimate(String downstreamBandwidthEstimate) {
        this.downstreamBandwidthEstimate = downstreamBandwidthEstimate;
    }
}
