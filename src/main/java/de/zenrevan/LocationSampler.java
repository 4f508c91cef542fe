package de.zenrevan;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import de.sellemex.data.impl.DeviceConstants;
import de.sellemex.data.impl.DeviceState;
import de.sellemex.data.impl.LocationSample;
import de.garrotec.sys.NCmqGPSBroadcast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Samples one location per cycle from platform last-known fixes and two pollers, and drives
 * geofence entry and exit from each accepted fix.
 */
public class LocationSampler extends BaseStateListener
{

	public final LocationPoller gpsProvider;
	public final LocationPoller networkProvider;

	public final RecentAccuracyComparator accuracyComparator=new RecentAccuracyComparator();
	public final RecentTimeComparator recencyComparator=new RecentTimeComparator();
	/**
	 * Set by start() and cleared by stop(); with both false no location sample is taken.
	 */
	public boolean coarsePermitted;
	public boolean finePermitted;
	/**
	 * Armed after one cycle without a location; a second miss in a row ends an active geofence.
	 */
	public boolean lastSampleMissing=false;

	/**
	 * Zone sampled while background location permission is held; localGeofence is the zone watched
	 * by the entry monitor when that permission is missing.
	 */
	public GeofenceZone activeGeofence=null;
	public boolean localGeofenceActive=false;
	public GeofenceZone localGeofence;
	public final FusedLocationProviderClient fusedClient;
	public LocationRequest locationRequest;
	public PendingIntent pendingIntent;

	public LocationSampler()
	{
		gpsProvider=new LocationPoller(LocationPoller.Provider.GPS);
		networkProvider=new LocationPoller(LocationPoller.Provider.NETWORK);
		fusedClient=LocationServices.getFusedLocationProviderClient(DeviceServices.getApplication());

		// Updates every 30 s, never faster than every 15 s.
		locationRequest=LocationRequest.create()
			.setInterval(30000)
			.setFastestInterval(15000)
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		Intent intent=new Intent(DeviceServices.getApplication(), NCmqGPSBroadcast.class);
		intent.setAction("com.google.android.gms.location.sample.backgroundlocationupdates.LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES");
		// Fused location delivers results by filling extras into this intent, so the PendingIntent
		// must be mutable where the flag demands it. Request code 0 with FLAG_UPDATE_CURRENT keeps
		// one shared PendingIntent.
		this.pendingIntent=BuildFlags.mutablePendingIntentRequired?
			PendingIntent.getBroadcast(DeviceServices.getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE)
			:PendingIntent.getBroadcast(DeviceServices.getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Any Throwable is logged and turned into null, which the caller handles as a missing sample.
	 */
	private LocationSample readLocation(long dueTime)
	{
		try
		{

			Location loc=collectLocations(dueTime, null);

			if(loc == null)
				return null;

			TrackingController.get().updateLocation(loc);

			LocationSample.LocationSource source=LocationManager.GPS_PROVIDER.equals(loc.getProvider())?
				LocationSample.LocationSource.GPS
				:LocationSample.LocationSource.NET;

			// Geofence state only follows routine fixes, not ones taken while sampling runs.
			if(!TrackingController.get().isSampling())
				if(TrackingController.get().isGeofenceEnabled())
					updateGeofence(loc);

			boolean isMocked;
			if(BuildFlags.locationMockApiAvailable)
				isMocked=loc.isMock();
			else
				isMocked=loc.isFromMockProvider();
			// Latitude and longitude are narrowed to float, keeping about seven significant
			// digits.
			return new LocationSample(source, loc.getTime(), (float)loc.getLongitude(), (float)loc.getLatitude(), altitudeOf(loc), speedOf(loc), speedAccuracyOf(loc), accuracyOf(loc), verticalAccuracyOf(loc), bearingOf(loc), isMocked);

		}
		catch(Throwable t)
		{
			Logger.debugThrowable("NCsysStateDevGps", t);
			return null;
		}
	}

	/**
	 * -32768 marks a missing value in all these converters; an altitude of exactly 0 is reported
	 * as missing too. Values outside the short range wrap in the cast.
	 */
	public static short altitudeOf(Location l)
	{
		double alt=l.getAltitude();

		return alt == 0d?
			Short.MIN_VALUE
			:(short)Math.round(alt);
	}

	/**
	 * A fix is usable when its time lies within the activity's max age on either side of dueTime
	 * and, if checked, its accuracy is absent or under 1000 m.
	 */
	public static boolean isUsable(Location l, long dueTime, boolean checkAccuracy)
	{
		if(l == null)
			return false;

		long maxAge=ActivityTracker.getInstance().getActivity(dueTime).getMaxAgeMillis();

		if(Math.abs(dueTime - l.getTime()) > maxAge)
			return false;
		else
			return !checkAccuracy || (!l.hasAccuracy() || (l.getAccuracy() < 1000f));
	}

	public static short bearingOf(Location l)
	{
		if(!l.hasBearing())
			return Short.MIN_VALUE;

		float bearing=l.getBearing();
		return bearing == 0f?
			Short.MIN_VALUE
			:(short)Math.round(bearing);
	}

	public static short speedOf(Location l)
	{
		if(!l.hasSpeed())
			return Short.MIN_VALUE;

		// Example: 10 m/s becomes 36 km/h.
		return (short)Math.round(l.getSpeed()*3.6f); // meters per second -> km/h
	}

	public static short speedAccuracyOf(Location l)
	{
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			return Short.MIN_VALUE;

		if(!l.hasSpeedAccuracy())
			return Short.MIN_VALUE;

		return (short)Math.round(l.getSpeedAccuracyMetersPerSecond()*3.6f); // meters per second -> km/h
	}

	public static short accuracyOf(Location l)
	{
		if(!l.hasAccuracy())
			return Short.MIN_VALUE;

		float acc=l.getAccuracy();
		return acc == 0?
			Short.MIN_VALUE
			:(short)Math.round(acc);
	}

	public static short verticalAccuracyOf(Location l)
	{
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.O)
			return Short.MIN_VALUE;

		if(!l.hasVerticalAccuracy())
			return Short.MIN_VALUE;

		float acc=l.getVerticalAccuracyMeters();
		return acc == 0?
			Short.MIN_VALUE
			:(short)Math.round(acc);
	}

	/**
	 * Permission flags gate only the platform queries; poller, sink and alarm fixes are always
	 * offered.
	 */
	public final Location collectLocations(final long dueTime, final Location alarmLocation)
	{
		Location gpsLocation=null;
		Location netLocation=null;
		if(finePermitted)
			gpsLocation=DeviceServices.getLocationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);

		if(coarsePermitted)
			netLocation=DeviceServices.getLocationManager().getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		Location alr=gpsProvider.getLastLocation();
		Location apr=networkProvider.getLastLocation();
		Location current=SampleSink.getInstance().getLocation();

		return selectBest(dueTime, alr, apr, gpsLocation, netLocation, current, alarmLocation);
	}

	/**
	 * Picks the usable fix closest to the current clock, ties going to the smaller accuracy
	 * radius. Clearing the remembered fallback lets a later fallback be returned again.
	 */
	public Location selectBest(final long dueTime, final Location... locations)
	{
		List<Location> valid=new ArrayList<>();

		for(Location l:locations)
		{
			if(l != null)
				Logger.debug("NCsysStateDevGps", "compareLocation() l "+l);

			if(isUsable(l, dueTime, true))
				valid.add(l);
		}

		Collections.sort(valid, accuracyComparator);

		if(valid.isEmpty())
			return fallbackLocation(locations);

		TrackingController.get().setLocation(null);

		return valid.get(0);
	}

	/**
	 * Hands out a stale fix at most once: if any candidate equals the last one returned, null
	 * comes back until something new appears.
	 */
	public final Location checkLastKnown(List<Location> loc)
	{
		if((loc == null) || (loc.isEmpty())) return null;

		Location oldLoc=TrackingController.get().getCurrentLocation();

		if(oldLoc != null)
		{
			Logger.debug("NCsysStateDevGps", " checkLastKnownLocation - last known location: "+oldLoc);

			for(Location mLoc:loc)
				if(isSameLocation(oldLoc, mLoc))
					return null; // Location same same

			Logger.debug("NCsysStateDevGps", " checkLastKnownLocation - saved one doesn't equal any new location");
		}

		Logger.debug("NCsysStateDevGps", " checkLastKnownLocation - setting the new last known location");
		TrackingController.get().setLocation(loc.get(0));
		return loc.get(0);
	}

	public final Location fallbackLocation(final Location... locations)
	{
		Logger.debug("NCsysStateDevGps", " getLastKnownLocation - No valid location...");

		List<Location> valid=new ArrayList<Location>();

		for(Location l:locations)
			if(l != null)
				valid.add(l);

		// Freshest first, so the first element is the fallback candidate.
		Collections.sort(valid, recencyComparator);
		return valid.isEmpty()?
			null
			:checkLastKnown(valid);
	}

	/**
	 * Starts a poller only while the activity is active and no fix came from either provider for
	 * the configured minutes, e.g. 5 gives 300000 ms. First start after 30 s, run capped at the
	 * max-run minutes.
	 */
	public void adjustProviderInterval(final DeviceState state)
	{
		unnamed.AppConfig config=TrackingController.get().getPrefs();

		long lastFixTime=Math.max(gpsProvider.getLastFixTime(), networkProvider.getLastFixTime());

		if(finePermitted) if(state.getActivityState().isMoving())
			if(state.getTime()-lastFixTime > config.tmGpsNoLoc.value*60000L)
			{
				gpsProvider.scheduleStart(30*1000, config.tmGpsMaxRun.value*60000);
			}

		if(state.getActivityState().isMoving())
			if(state.getTime()-lastFixTime > config.tmNetNoLoc.value*60000L)
			{
				networkProvider.scheduleStart(30*1000, config.tmNetMaxRun.value*60000);
			}
	}

	/**
	 * Exact field equality; detects the same fix coming back, not nearby positions.
	 */
	public final boolean isSameLocation(Location oldLoc, Location mLoc)
	{
		return oldLoc.getProvider().equals(mLoc.getProvider())
			&& oldLoc.getTime() == mLoc.getTime()
			&& oldLoc.getAccuracy() == mLoc.getAccuracy()
			&& oldLoc.getLatitude() == mLoc.getLatitude()
			&& oldLoc.getLongitude() == mLoc.getLongitude();
	}

	@Override
	public void stNoSample()
	{
	}

	public static final class RecentAccuracyComparator implements Comparator<Location>
	{
		public int compareFreshAccuracy(final Location l1, final Location l2)
		{
			long now=System.currentTimeMillis();

			// Exact millisecond ties are rare, so accuracy seldom decides.
			int result=Long.compare(Math.abs(l1.getTime()-now), Math.abs(l2.getTime()-now));

			int result2=Float.compare(l1.getAccuracy(), l2.getAccuracy());

			return result == 0?result2:result;
		}

		@Override
		public int compare(Location o1, Location o2)
		{
			return compareFreshAccuracy(o1, o2);
		}
	}

	public static final class RecentTimeComparator implements Comparator<Location>
	{
		public int compareFreshTime(final Location l1, final Location l2)
		{
			long now=System.currentTimeMillis();

			return Long.compare(Math.abs(l1.getTime()-now), Math.abs(l2.getTime()-now));
		}

		@Override
		public int compare(Location o1, Location o2)
		{
			return compareFreshTime(o1, o2);
		}
	}

	public void updateGeofence(Location location)
	{
		List<GeofenceZone> geofenceConfigs=TrackingController.get().getConfigs();

		if(geofenceConfigs == null || geofenceConfigs.size() == 0)
			return;

		// Inside the active zone nothing changes; leaving past its max distance ends sampling and
		// fires the exit trigger.
		if(activeGeofence != null)
			if(activeGeofence.getLocation().distanceTo(location) > activeGeofence.getMaxDistance())
			{
				Logger.debug("NCsysStateDevGps", "Stop geofencing "+activeGeofence.getId());
				activeGeofence=null;
				TrackingController.get().clearGeofence();
				TrackingController.get().trigger(-1L, DeviceConstants.TaskTrigger.GEOFENCE_EXIT);
				GeofenceController.INSTANCE.stopSampling();
			}
			else;
		else if(GeofenceController.INSTANCE.isJobRunning())
			if(localGeofence.getLocation().distanceTo(location) > localGeofence.getMaxDistance())
				TrackingController.get().setGeofence(localGeofence.getId()+"_Local_Out");
			else
				TrackingController.get().setGeofence(localGeofence.getId()+"_Local");
		else if(this.activeGeofence == null)
		{
			localGeofenceActive=false;
			localGeofence=null;
			TrackingController.get().clearGeofence();
			for(GeofenceZone gz:geofenceConfigs)
				if(System.currentTimeMillis() > gz.getExpirationTime())
					continue;
				else
				{
					if(gz.getLocation().distanceTo(location) <= gz.getMaxDistance())
					{
						Logger.debug("NCsysStateDevGps", "Enough for Geofencing "+gz.getId());
						TrackingController.get().setGeofence(gz.getId()+"_Local");
						if(DeviceServices.hasPermission(DeviceServices.Permission.ACCESS_BACKGROUND_LOCATION))
						{
							Logger.debug("NCsysStateDevGps", "Starting local geofence with background location");
							TrackingController.get().trigger(-1L, DeviceConstants.TaskTrigger.GEOFENCE_ENTRY);
							GeofenceController.INSTANCE.startSampling();
							activeGeofence=gz;
						}
						else
						{
							Logger.debug("NCsysStateDevGps", "Starting local geofence without background location");
							localGeofenceActive=true;
							localGeofence=gz;
							// Example: ma 60000 ms, 25 m from the centre of a 100 m zone gives
							// 60000+45000 = 105000 ms; at the edge only ma.
							long ma=ActivityTracker.getInstance().getActivity(System.currentTimeMillis()).getMaxAgeMillis();
							// the closer to the zone's centre, the longer the entry monitor runs
							GeofenceController.INSTANCE.startEntryMonitor(ma+Math.round((1f-(gz.getLocation().distanceTo(location)/gz.getMaxDistance()))*ma));
						}
					}
				}
		}
	}

	@Override
	public void stAddSample(final SampleSink sink, final DeviceState state)
	{
		// Returns before reading anything, so without permission there is no sample and no
		// geofence change.
		if(!isAnyPermitted())
			return;

		LocationSample trigSample=readLocation(state.getTime());
		if(trigSample != null)
		{
			lastSampleMissing=false;
			sink.addSample(state, trigSample);
		}
		else
		{
			if(localGeofenceActive && localGeofence != null)
				TrackingController.get().setGeofence(localGeofence.getId()+"_Local_NoLoc");

			if(activeGeofence != null)
				if(GeofenceController.INSTANCE.isJobRunning())
					if(lastSampleMissing)
					{
						GeofenceController.INSTANCE.stopSampling();
						activeGeofence=null;
						TrackingController.get().trigger(-1L, DeviceConstants.TaskTrigger.GEOFENCE_EXIT);
						TrackingController.get().clearGeofence();
					}

			// Set after the check so the first miss only arms the exit.
			lastSampleMissing=true;
			adjustProviderInterval(state);
		}
	}

	@Override
	public void stPrepare()
	{
		// Both pollers are checked against one shared timestamp.
		long due=System.currentTimeMillis();

		gpsProvider.timeoutIfDue(due);
		networkProvider.timeoutIfDue(due);
	}

	public final boolean isAnyPermitted()
	{
		return coarsePermitted||finePermitted;
	}

	@Override
	public void start()
	{
		// Permissions are read once; later starts keep them until stop() clears both flags. With
		// neither granted, every start asks again.
		if(isAnyPermitted())
			return;

		coarsePermitted=DeviceServices.hasPermission(DeviceServices.Permission.ACCESS_COARSE_LOCATION);
		finePermitted=DeviceServices.hasPermission(DeviceServices.Permission.ACCESS_FINE_LOCATION);
	}

	@Override
	public void stop()
	{
		finePermitted=false;
		coarsePermitted=false;
	}
}
