package de.zenrevan;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.util.SparseArray;

import de.sellemex.data.impl.DeviceState;
import de.sellemex.data.impl.Traffic;
import de.sellemex.data.impl.TrafficDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Reports traffic deltas between consecutive samples and, on file close, per-package usage buckets
 * per subscription.
 */
public final class TrafficSampler extends BaseStateListener
{

	public final SerialStore trafficThrottle;
	public boolean started;
	public NetStatsUtils.Snapshot currentSnapshot;
	public NetStatsUtils.Snapshot previousSnapshot;

	public TrafficSampler()
	{
		// Persists the previous snapshot across restarts; the period argument is 300 minutes,
		// 18,000,000 ms.
		trafficThrottle=new SerialStore("NCsysStateDevTraffic", 300L*60*1000);
	}
	@SuppressWarnings({"unchecked","rawtypes"})
	public final Traffic readTrafficSample(final long now)
	{
		final long allRx1=TrafficStats.getTotalRxBytes();
		final long allTx1=TrafficStats.getTotalTxBytes();
		final long mobileRx1=TrafficStats.getMobileRxBytes();
		final long mobileTx1=TrafficStats.getMobileTxBytes();

		// TrafficStats returns a negative value when counters are unsupported; dropping both
		// snapshots keeps a delta from spanning the gap.
		if(allRx1 < 0)
		{
			currentSnapshot=null;
			previousSnapshot=null;
			return null;
		}

		SparseArray<String> subMap=Connectivity.getSubscriptionMap();
		Connectivity.loadSubscriptionIds(subMap);

		Map<String, NetStatsUtils.TrafficDetails> detailMap=NetStatsUtils.readXtStats(subMap);
		NetStatsUtils.Snapshot snapshot=new NetStatsUtils.Snapshot(now, allRx1, allTx1, mobileRx1, mobileTx1, previousSnapshot, detailMap);

		// Held until stSampleFinish promotes it, so the baseline only moves when a sample was
		// stored.
		currentSnapshot=snapshot;

		// The first sample after start or a reset has no baseline and yields null.
		if(previousSnapshot == null)
			return null;

		// Gaps under 500 ms round to 0 and are reported as 1 s; 61400 ms gives 61 s.
		int dtime_s_rnd=(int)Math.round((currentSnapshot.startTime-previousSnapshot.startTime)*0.001);
		if(currentSnapshot.startTime <= previousSnapshot.startTime)
			return null;

		int dtime_s=dtime_s_rnd == 0?
				currentSnapshot.startTime-previousSnapshot.startTime > 0?1
					:-1
				:dtime_s_rnd;

		float allRx=NetStatsUtils.toKilobytesOrNaN(currentSnapshot.allRx-previousSnapshot.allRx);
		float allTx=NetStatsUtils.toKilobytesOrNaN(currentSnapshot.allTx-previousSnapshot.allTx);

		// Both directions go NaN together so a half-valid pair is never reported.
		if(Float.isNaN(allRx) || Float.isNaN(allTx))
			allRx=allTx=Float.NaN;

		boolean mobileValid=false;

		// A zero mobile counter on either side is taken as unavailable, not as idle.
		if((previousSnapshot.mobileRx != 0) && (previousSnapshot.mobileTx != 0))
			if((currentSnapshot.mobileRx != 0) && (currentSnapshot.mobileTx != 0))
				mobileValid=true;

		float mobileRx=mobileValid?NetStatsUtils.toKilobytesOrNaN(currentSnapshot.mobileRx-previousSnapshot.mobileRx):Float.NaN;
		float mobileTx=mobileValid?NetStatsUtils.toKilobytesOrNaN(currentSnapshot.mobileTx-previousSnapshot.mobileTx):Float.NaN;

		if(Float.isNaN(mobileRx) || Float.isNaN(mobileTx))
			mobileRx=mobileTx=Float.NaN;

		Traffic trfSample=new Traffic(dtime_s, allRx, allTx, mobileRx, mobileTx, allRx1, allTx1, mobileRx1, mobileTx1);

		if((currentSnapshot.details != null) && (previousSnapshot.details != null))
			for(Map.Entry<String, NetStatsUtils.TrafficDetails> sEntry:currentSnapshot.details.entrySet())
			{
				NetStatsUtils.TrafficDetails curDetail=sEntry.getValue();
				NetStatsUtils.TrafficDetails prevDetail=previousSnapshot.details.get(sEntry.getKey());
				// Packages whose totals didn't change add no detail row.
				if(NetStatsUtils.sameTotals(prevDetail, curDetail))
					continue;

				trfSample.getChildren().add(new TrafficDetails(curDetail.packageName, NetStatsUtils.toKilobytes(curDetail.wifiRx-prevDetail.wifiRx), NetStatsUtils.toKilobytes(curDetail.wifiTx-prevDetail.wifiTx), NetStatsUtils.toKilobytes(curDetail.mobileRx-prevDetail.mobileRx), NetStatsUtils.toKilobytes(curDetail.mobileTx-prevDetail.mobileTx)));
			}

		return trfSample;
	}

	@Override
	public void closingFile(ValueWriter handle, long minTime, long maxTime) throws ArchiveException.IoError
	{
		// Without usage-stats access nothing is written.
		if(DeviceServices.hasPermission(DeviceServices.Permission.PACKAGE_USAGE_STATS))
		{
			final String subscriberId=DeviceServices.getTelephonyManager().getSubscriberId();
			SparseArray<String> subMap=Connectivity.getSubscriptionMap();
			int[] subscriptions=Connectivity.loadSubscriptionIds(subMap);

			final NetworkStatsManager nsmanager=DeviceServices.getNetworkStatsManager();

			// Bucket objects are pooled and handed back after each subscription for reuse.
			List<NetworkStats.Bucket> wifiPool=new ArrayList<>(100);

			try
			{
				for(final int subscriptionId:subscriptions)
				{
					Map<String, NetworkStats.Bucket> wifiStats=NetStatsUtils.queryBucketMap
							(wifiPool, nsmanager, ConnectivityManager.TYPE_WIFI, null, minTime, maxTime, subscriptionId);

					Map<String, NetworkStats.Bucket> mobileStats=NetStatsUtils.queryBucketMap
							(wifiPool, nsmanager, ConnectivityManager.TYPE_MOBILE, subscriberId, minTime, maxTime, subscriptionId);

					// TreeSet merges packages seen on only one network and writes records in
					// package-name order.
					Set<String> allPackages=new TreeSet<>();
					allPackages.addAll(wifiStats.keySet());
					allPackages.addAll(mobileStats.keySet());

					for(String sPkg:allPackages)
					{
						NetworkStats.Bucket wifiBucket=wifiStats.get(sPkg);
						NetworkStats.Bucket mobileBucket=mobileStats.get(sPkg);
						// The record's time span comes from the Wi-Fi bucket when present, else
						// the mobile one.
						NetworkStats.Bucket common=wifiBucket == null?mobileBucket:wifiBucket;
						assert common != null;

						final long bucketStart=common.getStartTimeStamp();
						final long bucketEnd=common.getEndTimeStamp();

						float wifiRx=wifiBucket == null?0f:NetStatsUtils.toKilobytes(wifiBucket.getRxBytes());
						float wifiTx=wifiBucket == null?0f:NetStatsUtils.toKilobytes(wifiBucket.getTxBytes());
						float mobileRx=mobileBucket == null?0f:NetStatsUtils.toKilobytes(mobileBucket.getRxBytes());
						float mobileTx=mobileBucket == null?0f:NetStatsUtils.toKilobytes(mobileBucket.getTxBytes());

						TrafficRecord trf=new TrafficRecord(
							subMap.get(subscriptionId),
							bucketStart,
							bucketEnd,
							wifiRx, wifiTx,
							mobileRx, mobileTx
						);
						handle.writeObject(trf);
					}

					NetStatsUtils.addAllValues(wifiPool, wifiStats);
					NetStatsUtils.addAllValues(wifiPool, mobileStats);
				}
			}
			catch(SecurityException xs)
			{
				// Records already written for earlier subscriptions stay; remaining subscriptions
				// are skipped.
				Logger.errorThrowable("NCsysStateDevTraffic", xs);
			}
		}
	}

	@Override
	public void stAddSample(final SampleSink sink, final DeviceState state)
	{
		Traffic trafficSample=readTrafficSample(state.getTime());
		sink.addSample(state, trafficSample);
	}

	@Override
	public void stSampleFinish(final boolean sampleAdded)
	{
		if(sampleAdded)
		{
			// Only a stored sample becomes the new baseline and is persisted.
			previousSnapshot=currentSnapshot;
			trafficThrottle.write(previousSnapshot);
		}

		currentSnapshot=null;
	}

	@Override
	public void start()
	{
		if(started)
			return;

		started=true;
		stPrepare();

		// Restoring the saved snapshot lets the first sample after a restart produce a delta.
		previousSnapshot=(NetStatsUtils.Snapshot)trafficThrottle.readUnchecked();
	}

	@Override
	public void stop()
	{
		if(!started)
			return;

		started=false;
		currentSnapshot=null;
		previousSnapshot=null;
		// Deleting the store keeps a stale baseline from being used after the next start.
		trafficThrottle.delete();
	}
}
