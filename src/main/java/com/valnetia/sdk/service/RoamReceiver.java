/*
 * Turns broadcasts from the SDK that are tagged with the host app's own package name into calls to
 * overridable callback methods. onReceive picks a branch by action. The RECEIVED branch builds
 * RoamLocation objects through buildMetadata and buildRoamLocation, parses Gson JSON extras for
 * events and a user location, and forwards any error. The NETWORK branch reports connectivity, and
 * the CUSTOM.LOG branch passes connection logs on. buildMetadata's result goes into the shared
 * metadata field, which buildRoamLocation reads, so it must be assigned before each build. Any
 * exception thrown while handling a broadcast is caught and logged, and the rest of that broadcast
 * is skipped.
 */
package com.valnetia.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.valnetia.sdk.core.device.DeviceMetrics;
import com.valnetia.sdk.models.DataEnrichment;
import com.valnetia.sdk.models.NetworkListener;
import com.valnetia.sdk.models.RoamError;
import com.valnetia.sdk.models.RoamLocation;
import com.valnetia.sdk.models.RoamLocationReceived;
import com.valnetia.sdk.models.centroid.Centroid;
import com.valnetia.sdk.models.events.RoamEvent;
import com.valnetia.sdk.models.events.RoamEvents;
import com.valnetia.sdk.persistence.LocalStore;
import com.valnetia.sdk.util.NetworkUtils;
import com.valnetia.sdk.util.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The callback methods below have empty bodies here, so an app subclasses this receiver and
 * overrides only the callbacks it needs.
 */
public class RoamReceiver extends BroadcastReceiver
{
	/**
	 * Holds the metadata for the location currently being built. Each buildMetadata call in
	 * onReceive overwrites it, so it holds the last result, which may be null.
	 */
	private JSONObject metadata;
	/**
	 * Constructor creates a new instance of the receiver
	 */
	public RoamReceiver()
    {
        // The public no-argument constructor lets the system instantiate a subclass declared in
        // the manifest.
        super();
	}
	
	/**
	 * Builds metadata, preferring pending metadata (which is then cleared) over the stored metadata
	 * @param store
	 * @throws JSONException
	 */
	private JSONObject buildMetadata(LocalStore store) throws JSONException
	{
		JSONObject extras;
		
		// Pending metadata wins and is used only once. The flag is cleared before parsing, so a
		// second call during the same broadcast falls through to the stored metadata. If parsing
		// throws, the flag is already false and the JSONException reaches the catch in onReceive.
		if (store.hasPendingMetadata())
		{
			store.setPendingMetadata(false);
			extras = new JSONObject(store.getPendingMetadata());
		}
		else if (store.getMetadata() != null)
		{
			// Stored metadata is the fallback and is not consumed, so every later call returns it
			// again.
			extras = new JSONObject(store.getMetadata());
		}
		else
		{
			// With neither source set, the location is sent with null metadata.
			extras = null;
		}
		
		return extras;
	}
	
	/**
	 * Builds a new RoamLocation
	 * @param context
	 * @param store
	 * @param location
	 * @param activity
	 * @param rotationComponent
	 * @param dataEnrichment
	 * @return
	 */
	private RoamLocation buildRoamLocation(Context context, LocalStore store, Location location, String activity, float rotationComponent, DataEnrichment dataEnrichment)
	{
		// Battery, network and signal readings are taken from the device at call time, not from
		// the broadcast extras.
		RoamLocation roamLocation = new RoamLocation();
		roamLocation.setLocation(location);
		roamLocation.setActivity(activity);
		// The recorded time comes from the fix's own timestamp in milliseconds, not from when the
		// broadcast arrived.
		roamLocation.setRecordedAt(TimeUtils.formatTime(location.getTime()));
		roamLocation.setTimezoneOffset(TimeUtils.getTimezoneOffset());
		// Reads the field, so buildMetadata must run first or the previous broadcast's metadata is
		// reused.
		roamLocation.setMetadata(metadata);
		roamLocation.setBatteryStatus(DeviceMetrics.getBatteryStatus(context));
		roamLocation.setNetworkStatus(NetworkUtils.getNetworkStatus(context));
		// rotationComponent is 0f when the broadcast carried no rotation extra.
		roamLocation.setDirection(rotationComponent);
		roamLocation.setCellularSignalStrength(DeviceMetrics.getCellularSignalStrength(context));
		roamLocation.setBluetoothSignalStrengths(DeviceMetrics.getBluetoothSignalStrengths(context));
		roamLocation.setSignalStrength5gMetrics(DeviceMetrics.getSignalStrength5gMetrics(context));



		// Enrichment fields are copied only when the broadcast carried a DataEnrichment. Otherwise
		// the location keeps only the device fields set above.
		if (dataEnrichment != null) {
            // One try covers every copy. If any getter or setter throws, the fields after it stay
            // unset, the ones before it keep their values, and the location is still returned.
            try {
                roamLocation.setTrackingMode(dataEnrichment.getTrackingMode());
                roamLocation.setAppContext(dataEnrichment.getAppContext()); 
                roamLocation.setTzOffset(dataEnrichment.getTzOffset());
                roamLocation.setBatteryRemaining(dataEnrichment.getBatteryRemaining()); 
                roamLocation.setBatterySaver(dataEnrichment.getBatterySaver());
                roamLocation.setLocationPermission(dataEnrichment.getLocationPermission());
                roamLocation.setDeviceModel(dataEnrichment.getDeviceModel());
                roamLocation.setManufacturer(dataEnrichment.getManufacturer());
                roamLocation.setAndroidSdkVersion(dataEnrichment.getAndroidSdkVersion());
                roamLocation.setAndroidReleaseVersion(dataEnrichment.getAndroidReleaseVersion());
                roamLocation.setNetworkType(dataEnrichment.getNetworkType());
                roamLocation.setNetworkState(dataEnrichment.getNetworkState());
                roamLocation.setBuildId(dataEnrichment.getBuildId());
                roamLocation.setBuildType(dataEnrichment.getBuildType());
                roamLocation.setBuildVersionIncremental(dataEnrichment.getBuildVersionIncremental());
                roamLocation.setKernelVersion(dataEnrichment.getKernelVersion());
                roamLocation.setInstalledApplications(dataEnrichment.getInstalledApplications());
                roamLocation.setAaid(dataEnrichment.getAaid());
                roamLocation.setIpAddress(dataEnrichment.getIpAddress());
                roamLocation.setDeviceName(dataEnrichment.getDeviceName());
                roamLocation.setWifiSsid(dataEnrichment.getWifiSsid());
                roamLocation.setLocaleCountry(dataEnrichment.getLocaleCountry());
                roamLocation.setLocaleLanguage(dataEnrichment.getLocaleLanguage());
                roamLocation.setCarrierName(dataEnrichment.getCarrierName());
                roamLocation.setAppInstallationDate(dataEnrichment.getAppInstallationDate());
                roamLocation.setAppVersion(dataEnrichment.getAppVersion());
                roamLocation.setPublicIpAddress(dataEnrichment.getPublicIpAddress());
                roamLocation.setAppName(dataEnrichment.getAppName());
                roamLocation.setSystemName(dataEnrichment.getSystemName());
                roamLocation.setPackageName(dataEnrichment.getPackageName());
                roamLocation.setLocationId(dataEnrichment.getLocationId()); 
                // The app ID comes from the local store rather than from the enrichment object.
                roamLocation.setAppId(store.getAppId());
                roamLocation.setSdkVersion("0.2.0");
                roamLocation.setMcc(dataEnrichment.getMcc());
                roamLocation.setMnc(dataEnrichment.getMnc());
                roamLocation.setIso(dataEnrichment.getIso());
                roamLocation.setRat(dataEnrichment.getRat());
                roamLocation.setCid(dataEnrichment.getCid());
                roamLocation.setLac(dataEnrichment.getLac());
                roamLocation.setPsc(dataEnrichment.getPsc());
                roamLocation.setEnodeBid(dataEnrichment.getEnodeBid());
                roamLocation.setTac(dataEnrichment.getTac());
                roamLocation.setPci(dataEnrichment.getPci());
                roamLocation.setBsi(dataEnrichment.getBsi());
                roamLocation.setNci(dataEnrichment.getNci());
                roamLocation.setTiming_advance(dataEnrichment.getTiming_advance());
                roamLocation.setArfcn(dataEnrichment.getArfcn());
                roamLocation.setEarfcn(dataEnrichment.getEarfcn());
                roamLocation.setRssi(dataEnrichment.getRssi());
                roamLocation.setSignalLevel(dataEnrichment.getSignalLevel());
                roamLocation.setRsrp(dataEnrichment.getRsrp());
                roamLocation.setRsrq(dataEnrichment.getRsrq());
                roamLocation.setCqi(dataEnrichment.getCqi());
                roamLocation.setBer(dataEnrichment.getBer());
                roamLocation.setUarfcn(dataEnrichment.getUarfcv());
                roamLocation.setWifiBssid(dataEnrichment.getWifiBssid());
                roamLocation.setWifiRssi(dataEnrichment.getWifiRssi());
                roamLocation.setWifiMacAddress(dataEnrichment.getWifiMacAddress());
                roamLocation.setWifiFrequencyBand(dataEnrichment.getWifiFrequencyBand());
                roamLocation.setWifiChannelNumber(dataEnrichment.getWifiChannelNumber());
                roamLocation.setWifiLinkSpeed(dataEnrichment.getWifiLinkSpeed());
                roamLocation.setWifiSecurityType(dataEnrichment.getWifiSecurityType());
                roamLocation.setWifiDhcpGateway(dataEnrichment.getWifiDhcpGateway());
                roamLocation.setWifiDhcpDns(dataEnrichment.getWifiDhcpDns());
                roamLocation.setWifiBytesTransferredTx(dataEnrichment.getWifiBytesTransferredTx());
                roamLocation.setWifiBytesTransferredRx(dataEnrichment.getWifiBytesTransferredRx());
                roamLocation.setWifiProxySettingHost(dataEnrichment.getWifiProxySettingHost());
                roamLocation.setWifiProxySettingPort(dataEnrichment.getWifiProxySettingPort());
                roamLocation.setWifiChannelWidth(dataEnrichment.getWifiChannelWidth());
                roamLocation.setWifiSubnetMask(dataEnrichment.getWifiSubnetMask());
                roamLocation.setWifiLeaseDuration(dataEnrichment.getWifiLeaseDuration());
                roamLocation.setNetworkInterfaceName(dataEnrichment.getNetworkInterfaceName());
                roamLocation.setDnsServer(dataEnrichment.getDnsServer());
                roamLocation.setCaptivePortalStatus(dataEnrichment.getCaptivePortalStatus());
                roamLocation.setMeteredConnectionStatus(dataEnrichment.getMeteredConnectionStatus());
                roamLocation.setUpstreamBandwidthEstimate(dataEnrichment.getUpstreamBandwidthEstimate());
                roamLocation.setDownstreamBandwidthEstimate(dataEnrichment.getDownstreamBandwidthEstimate());
                roamLocation.setRoamingStatus(dataEnrichment.getRoamingStatus());
                roamLocation.setSimState(dataEnrichment.getSimState());
                roamLocation.setActiveSubscriptionInfo(dataEnrichment.getActiveSubscriptionInfo());
                roamLocation.setSubscriptionInfo(dataEnrichment.getSubscriptionInfo());
                roamLocation.setEsimInfo(dataEnrichment.getEsimInfo());
                roamLocation.setPreferredNetworkMode(dataEnrichment.getPreferredNetworkMode());
                roamLocation.setCellidBasedLocation(dataEnrichment.getCellidBasedLocation());
                roamLocation.setCarrierConfigManager(dataEnrichment.getCarrierConfigManager());
                roamLocation.setPublicIpAddressApi(dataEnrichment.getPublicIpAddressApi());
                roamLocation.setUserId(dataEnrichment.getUser_id());
                roamLocation.setDiscarded(dataEnrichment.getDiscarded());
                roamLocation.setLocationAuthorizationStatus(dataEnrichment.getLocation_authorization_status());
                roamLocation.setGpsStatus(dataEnrichment.getGps_status());
                roamLocation.setAllowMocked(dataEnrichment.getAllow_mocked());
                roamLocation.setAppDetails(dataEnrichment.getApp_details());
                roamLocation.setAirplaneMode(dataEnrichment.getAirplane_mode());
                roamLocation.setVpnActive(dataEnrichment.getVpnActive());
                roamLocation.setHiddenWifiDetection(dataEnrichment.getHidden_wifi_detection());
                roamLocation.setHiddenWifiDetectionDetails(dataEnrichment.getHidden_wifi_detection_details());
                roamLocation.setScanNearbyWifi(dataEnrichment.getScan_nearby_wifi());
            
			roamLocation.setCellidBasedLocation(dataEnrichment.getCellid_based_location());
			roamLocation.setTa(dataEnrichment.getTa());
			roamLocation.setSubscriptionInfo(dataEnrichment.getSubscription_info());
			roamLocation.setCarrierIsoCountryCode(dataEnrichment.getCarrier_iso_country_code());
			roamLocation.setAppLastOpened(dataEnrichment.getApp_last_opened());
			roamLocation.setLocalGeofenceEvents(dataEnrichment.getLocal_geofence_events());
			roamLocation.setWifiSignalStrength(dataEnrichment.getWifi_signal_strength());
			roamLocation.setFive_g_specific_metrics(dataEnrichment.getFive_g_specific_metrics());
			roamLocation.setWifiChannelWidth(dataEnrichment.getWifi_channel_width());
            } catch (Exception e) {
            }
		}
		

		
		
		// The result has no centroid yet. onReceive adds it after this returns.
		return roamLocation;
	}
	
	/**
	 * Extracts the intent extras and handles event callbacks
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			// A null intent is ignored without any callback.
			if (intent != null)
			{
				String action = intent.getAction();

				// packageName is null when there are no extras. Then the equals checks below fail,
				// so the branches that call getExtras() never see null extras.
				String packageName = (intent.getExtras() != null) ? intent.getExtras().getString("packageName") : null;

				// Requiring the package name to match means only broadcasts tagged for this app
				// are handled, even though the action string is shared.
				if ("com.valnetia.android.RECEIVED".equals(action) && context.getPackageName().equals(packageName))
				{
					LocalStore store = LocalStore.getInstance(context);
					
					// A cast fails with ClassCastException if an extra has a different type. The
					// outer catch then skips every remaining section of this broadcast.
					RoamError error = (RoamError)intent.getExtras().getSerializable("error");
					Location location = (Location)intent.getExtras().getParcelable("location");				
					String activity = intent.getExtras().getString("activity");
					// getFloatExtra returns 0f when the key is absent.
					float rotationComponent = intent.getFloatExtra("rotation_component", 0f);
					Centroid centroid = (Centroid)intent.getSerializableExtra("centroid");
					String testCentroid = intent.getStringExtra("test_centroid");
					DataEnrichment dataEnrichment = (DataEnrichment)intent.getSerializableExtra("data_enrichment");
					// Both values are required. A location arriving without an activity string
					// produces no update from this path.
					if (location != null && activity != null)
					{
						// This call may consume the pending metadata, so the current-location path
						// below would then get the stored metadata.
						metadata = buildMetadata(store);
						
						RoamLocation roamLocation = buildRoamLocation(context, store, location, activity, rotationComponent, dataEnrichment);
						// Centroid and test centroid are set only when present, so an absent extra
						// leaves whatever RoamLocation defaults to.
						if (centroid != null)
						{
							roamLocation.setCentroid(centroid);
						}
						if (testCentroid != null)
						{
							roamLocation.setTestCentroid(testCentroid);
						}
						onLocationUpdated(context, roamLocation);
					}
					
					// The current-location path builds a lighter object with no activity,
					// enrichment, centroid or signal metrics. If both location extras are present,
					// onLocationUpdated is called twice for one broadcast.
					Location currentLocation = (Location)intent.getExtras().getParcelable("com.valnetia.current.LOCATION");
					if (currentLocation != null)
					{
						// Metadata is rebuilt because the field may hold a value from an earlier
						// broadcast or from the path above.
						metadata = buildMetadata(store);
						
						RoamLocation roamLocation = new RoamLocation();
						roamLocation.setLocation(currentLocation);
						roamLocation.setRecordedAt(TimeUtils.formatTime(currentLocation.getTime()));
						roamLocation.setTimezoneOffset(TimeUtils.getTimezoneOffset());
						roamLocation.setMetadata(metadata);
						roamLocation.setBatteryStatus(DeviceMetrics.getBatteryStatus(context));
						roamLocation.setNetworkStatus(NetworkUtils.getNetworkStatus(context));
						roamLocation.setDirection(rotationComponent);
						onLocationUpdated(context, roamLocation);
					}

					

					// Events arrive as a JSON string and are handled whether or not a location was
					// present.
					String json = intent.getExtras().getString("com.valnetia.android.EVENTS", null);
					if (json != null)
					{
						RoamEvents roamEvents = null;
						try
						{
							// A new Gson is built for each parse, and a parse failure leaves
							// roamEvents null.
							roamEvents = new Gson().fromJson(json, RoamEvents.class);
						}
						catch (JsonParseException e)
						{
							// A parse failure is only logged, so the user-location and error
							// sections below still run.
							Log.e("RoamReceiver", "Unable to parse events", e);
						}
						// Only the first event is delivered. For example, a list of three events
						// calls onEventReceived once, with index 0.
						if (roamEvents != null && roamEvents.getEvents() != null && !roamEvents.getEvents().isEmpty())
						{
							RoamEvent event = roamEvents.getEvents().get(0);
							onEventReceived(context, event);
						}
					}

					// The json variable is reused for the user-location payload, which is parsed
					// into a different model than the locations built above.
					json = intent.getExtras().getString("com.valnetia.android.USER.LOCATION", null);

					if (json != null)
					{
						RoamLocationReceived roamLocation = null;
						try
						{
							// If parsing fails, roamLocation stays null and the callback is
							// skipped.
							roamLocation = new Gson().fromJson(json, RoamLocationReceived.class);
						}
						catch (JsonParseException e)
						{
							Log.e("RoamReceiver", "Unable to parse user location", e);
						}
						if (roamLocation != null)
						{
							onLocationReceived(context, roamLocation);
						}
					}

					// The error is delivered last, after any location, event and user-location
					// callbacks from the same broadcast.
					if (error != null)
					{
						// The error can arrive with or without location data, so onError may run
						// on its own.
						onError(context, error);
					}
				}

				// This is checked independently of the RECEIVED branch. The listener is read from
				// the device at receive time, not from the intent extras.
				if ("com.valnetia.android.NETWORK".equals(action) && context.getPackageName().equals(packageName))
				{
					NetworkListener networkListener = NetworkUtils.getNetworkListener(context);
					onConnectivityChange(context, networkListener);
				}

				// The custom-log action needs the same package-name match before any extras are
				// read.
				String customLogAction = "com.valnetia.android.CUSTOM.LOG";
				if (customLogAction.equals(action) && context.getPackageName().equals(packageName))
				{
					String connectionLogs = intent.getExtras().getString("custom_connection_logs");
					// getLong returns 0 when the timestamp extra is absent.
					long timestamp = intent.getExtras().getLong("custom_connection_logs_timestamp");

					// Null or empty logs never reach mqttLogger, so overrides can assume non-empty
					// text.
					if (!TextUtils.isEmpty(connectionLogs))
					{
						mqttLogger(connectionLogs, timestamp);
					}
				}
			}
		}
		catch (Exception e)
		{
			// The catch-all keeps any failure from escaping onReceive. It also means a failure
			// partway through silently drops the callbacks that had not run yet.
			Log.e("RoamReceiver", "Error handling broadcast", e);
		}
	}
	
/**
* Callback for receiving a new event
* @param context Application context
* @param event Object representing the event
*/
	public void onEventReceived(Context context, RoamEvent event)
	{
	}
         /**
* Callback for receiving custom connection logs
* @param mqttLogs The connection logs
* @param timestamp Time when the logs were captured
*/
    public void mqttLogger(String mqttLogs, long timestamp){}


/**
* Callback for receiving a new location
* @param context Application context
* @param location Object representing the location
*/
	public void onLocationUpdated(Context context, RoamLocation location)
	{
	}
	
/**
* Callback for receiving a user location
* @param context Application context
* @param location The received location
*/
	public void onLocationReceived(Context context, RoamLocationReceived location)
	{
	}
	
/**
* Callback for receiving new errors
* @param context Application context
* @param error Error object
*/
	public void onError(Context context, RoamError error)
	{
	}
	
/**
* Callback for receiving changes in connectivity
* @param context Application context
* @param connectivity The current connection status
*/
	public void onConnectivityChange(Context context, NetworkListener connectivity)
	{
	}
}
