package de.zenrevan;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;

import de.sellemex.data.impl.DeviceConstants;
import de.sellemex.data.impl.DeviceState;
import de.sellemex.data.impl.WifiBatch;
import de.sellemex.data.impl.WifiInfo2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Reports the connected Wi-Fi as a WifiInfo2 and nearby networks as one WifiBatch per call, both
 * into the given SampleSink.
 */
public final class WifiStateSampler extends ByteCodec implements DeviceConstants {

	/**
	 * Constant true, so every branch guarded by !assertionsOff never runs.
	 */
	private static final boolean assertionsOff = true;
	public final SerialStore ipCache = new SerialStore("NCsysStateDevWifi");

	/**
	 * The eight lists are parallel: index i of each belongs to the same scan result. resetLists
	 * replaces all of them together, and addSample appends to each.
	 */
	public ArrayList ssids;
	public ArrayList bssids;
	public ArrayList bssidLongPrefixes;
	public ArrayList vendors;
	public ArrayList rssis;
	public ArrayList linkSpeeds;
	public ArrayList ages;
	public ArrayList standards;

	@Override
	public void stAddSample(SampleSink sink, DeviceState state) {
		this.reportConnection(sink, state);
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	public static final ImmutableArray CHECK_IP_URLS = new ImmutableArray("http://checkip.amazonaws.com/", "http://icanhazip.com/",
			"http://www.trackip.net/ip", "http://myexternalip.com/raw", "http://ipecho.net/plain");

	/**
	 * First address groups, upper-cased, that getIpv6Address skips.
	 */
	public static final Set IPV6_PREFIXES = new HashSet(Arrays.asList(new String[]{ "0000", "2000", "2001", "2002", "3FFE", "FC00", "FE80", "FEC0", "FF00" }));

	/**
	 * Queries every lookup URL on its own thread and returns the first valid IPv4 found. Returns
	 * null if nothing is found within 10 s or if the wait is interrupted.
	 */
	public static String fetchExternalIp() {
		final Semaphore semaphore = new Semaphore(0);
		final TextValue result = new TextValue();
		Thread[] threads = new Thread[CHECK_IP_URLS.size()];

		for (int i = 0; i < CHECK_IP_URLS.size(); i++) {
			final String url = (String) CHECK_IP_URLS.get(i);
			final Thread t = threads[i] = new Thread("NCsysStateDevWifi") {
				public void run() {
					String ips = fetchIpFrom(url);
					if (ips != null && result.isEmpty()) {
						result.handle(ips);
						// Release only after storing, so the waiting caller finds a value.
						semaphore.release();
					}

				}
			};
			t.start();
		}

		// releases the semaphore once all lookups have finished, even without a result
		(new Thread() {
			public void run() {
				try {
					final Thread[] allThreads = threads;
					final int count = allThreads.length;

					for (int index = 0; index < count; ++index) {
						final Thread thread = allThreads[index];
						thread.join();
					}
				} catch (InterruptedException ignored) {
					;
				}

				semaphore.release();
			}
		}).start();

		try {
			// Wakes on the first successful lookup, or when the watcher sees every lookup end.
			if (semaphore.tryAcquire(10000L, TimeUnit.MILLISECONDS)) {
				return result.text;
			}
		} catch (InterruptedException e) {
			if (!assertionsOff) {
				throw new AssertionError();
			}
		}

		return null;
	}

	/**
	 * Tries the https form first, then the plain URL. Only a first line that fully matches
	 * IPV4_FULL_PATTERN is accepted. Any exception gives null, including the one from a null first
	 * line.
	 */
	public static String fetchIpFrom(final String urlStr) {
		BufferedReader reader = null;

		try {
			String secureUrlStr = urlStr.replace("http", "https");
			URL secureUrl = new URL(secureUrlStr);
			reader = new BufferedReader(new InputStreamReader(secureUrl.openStream()));
			String line = reader.readLine();
			if (IPV4_FULL_PATTERN.matcher(line).matches()) {
				return line;
			}
			// Closes the first reader before the variable is reused, because finally closes only
			// the last one assigned.
			FileTools.closeQuietly(reader);

			// no valid answer over https: retry with the plain url
			URL plainUrl = new URL(urlStr);
			reader = new BufferedReader(new InputStreamReader(plainUrl.openStream()));
			String plainLine = reader.readLine();
			return IPV4_FULL_PATTERN.matcher(plainLine).matches() ? plainLine : null;
		} catch (Throwable e) {
			return null;
		} finally {
			FileTools.closeQuietly(reader);
		}
	}

	/**
	 * Keeps 1..32767 and maps everything else to -32768, the missing-value marker. For example, a
	 * link speed of 0 gives -32768.
	 */
	public static short toPositiveShort(int n) {
		return n > 0 && n <= 32767 ? (short)n : Short.MIN_VALUE;
	}

	/**
	 * Keeps -126..-1 and maps 0, positive values and -127 or below to -32768.
	 */
	public static short toNegativeShort(int n) {
		return n < 0 && n > -127 ? (short)n : Short.MIN_VALUE;
	}

	/**
	 * Returns the first non-loopback IPv6 address whose first group is not in IPV6_PREFIXES, with
	 * any "%zone" suffix removed. For example, "fe80:0:0:0:1%wlan0" has first group "FE80" and is
	 * skipped. Any exception gives null.
	 */
	public static String getIpv6Address() {
		try {
			List interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			Iterator interfaceIter = interfaces.iterator();

			while (interfaceIter.hasNext()) {
				NetworkInterface itf = (NetworkInterface) interfaceIter.next();
				List addrs = Collections.list(itf.getInetAddresses());
				Iterator addrIter = addrs.iterator();

				while (addrIter.hasNext()) {
					InetAddress address = (InetAddress) addrIter.next();
					if (!address.isLoopbackAddress() && address instanceof Inet6Address) {
						String originalText = address.getHostAddress().toUpperCase();
						String text = originalText.substring(0, originalText.indexOf(':'));
						if (!IPV6_PREFIXES.contains(text)) {
							int percIdx = originalText.indexOf('%');
							return (percIdx < 0) ? originalText : originalText.substring(0, percIdx);
						}
					}
				}
			}
		} catch (Throwable e) {
		}
		return null;
	}

	public static String intToIpv4(int n) {
		if (n == 0) {
			return null;
		}
		else {
			final String format = "%d.%d.%d.%d";
			int octet1 = n & 255;
			int octet2 = n >> 8 & 255;
			int octet3 = n >> 16 & 255;
			int octet4 = n >> 24 & 255;
			return String.format(Locale.ROOT, format, octet1, octet2, octet3, octet4);
		}
	}

	/**
	 * @param skipSegmentCount zero based
	 */
	public static String extractOctets(String ipv4OrBssid, int skipSegmentCount, int takeSegmentCount) { // TODO rename
		if (FileTools.isNullOrEmpty(ipv4OrBssid) || takeSegmentCount <= skipSegmentCount) {
			return null;
		}
		else {
			int i = 0;
			while (skipSegmentCount > 0) {
				if ((i = StrUtil.indexOfFrom(ipv4OrBssid, ".:", i) + 1) <= 0) {
					return null;
				}
				--skipSegmentCount;
				--takeSegmentCount;
			}

			int j = i; // from included
			while (takeSegmentCount > 0) {
				if ((j = StrUtil.indexOfFrom(ipv4OrBssid, ".:", j) + 1) <= 0) {
					// Fewer separators than requested: return everything from the start segment.
					return ipv4OrBssid.substring(i);
				}
				--takeSegmentCount;
			}

			// from "inclusiv" to "j" after ".:"
			return ipv4OrBssid.substring(i, j - 1);
		}
	}

	public static short getFrequencyShort(WifiInfo info) {
		int freq = info.getFrequency();
		// Values outside 1000..32767 become -32768.
		if (freq >= 1000 && freq <= 32767) {
			return (short)freq;
		} else {
			return Short.MIN_VALUE;
		}
	}

	public static String filterBssid(final String bssid) {
		// Blank input and the all-zero or 02:00:00:00:00:00 placeholder BSSIDs become null.
		return !FileTools.isBlank(bssid) &&  !"00:00:00:00:00:00".equals(bssid) && !"02:00:00:00:00:00".equals(bssid) ? bssid : null;
	}

	public static String cleanSsid(String ssid) {
		// Placeholder values become null. Quotes become spaces before trimming, so "\"A\"B\""
		// gives "A B".
		if (!FileTools.isBlank(ssid) && !"0x".equals(ssid) && !"''".equals(ssid) && !ssid.contains("unknown ssid")) {
			ssid = ssid.replace('"', ' ');
			ssid = ssid.replace('\'', ' ');
			ssid = ssid.trim();
			if (FileTools.isBlank(ssid)) {
				return null;
			} else {
				// TODO move to method parameter (for all calls?)
				ssid = ssid.replace('"', ' ');
				ssid = ssid.trim();
				return ssid;
			}
		} else {
			return null;
		}
	}

	public final String substringFrom(String text, int start) {
		// A start outside 0..length gives null. Callers pass Integer.MAX_VALUE to get null on
		// purpose.
		if (text != null && !text.isEmpty() && start >= 0 && start <= text.length()) {
			return text.substring(start);
		} else {
			return null;
		}
	}

	/**
	 * Returns null without fine-location permission or while Wi-Fi is off. Otherwise sorts the
	 * list in place, strongest level first.
	 */
	public final List sortedScanResults(WifiManager wifiManager) {
		if (!DeviceServices.hasPermission(DeviceServices.Permission.ACCESS_FINE_LOCATION)) {
			return null;
		} else {
			List results;
			if ((wifiManager == null) || !wifiManager.isWifiEnabled()) {
				return null;
			} else {
				results = wifiManager.getScanResults();
				Collections.sort(results, new Comparator() {
					public int compareLevels(ScanResult first, ScanResult second) {
						return second.level - first.level;
					}

					public int compare(Object first, Object second) {
						return this.compareLevels((ScanResult)first, (ScanResult)second);
					}
				});
				return results;
			}
		}
	}

	/**
	 * Runs only on Android N and later. A null connectedBssid skips every result. The empty string
	 * passed when not connected keeps all of them except the connected one.
	 */
	public final void collectScanSamples(WifiManager wifiManager, SampleSink sink, DeviceState state, String connectedBssid) {
		List results = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			results = sortedScanResults(wifiManager);
		}
		if (results == null || results.size() == 0) {
			return;
		}

		this.resetLists();
		int sampleCount = 0;
		Iterator resultIter = results.iterator();

		while (resultIter.hasNext()) {
			ScanResult result = (ScanResult)resultIter.next();
			String bssid = filterBssid(result.BSSID);
			if (connectedBssid == null || connectedBssid.equals(bssid)) {
				continue;
			}

			// Converts the scan timestamp (microseconds since boot) to wall-clock ms. For example,
			// now=1,000,000, elapsedRealtime=400,000 and timestamp=350,000,000 give 950,000, which
			// means 50 s old.
			long scanAgeAtTimestamp = System.currentTimeMillis() - SystemClock.elapsedRealtime() + result.timestamp / 1000L;
			ActivityType activityType = ActivityTracker.getInstance().getActivity(System.currentTimeMillis());
			int standard = Build.VERSION.SDK_INT >= 30 ? result.getWifiStandard() : 0;
			if (activityType != null && activityType.isWithin(scanAgeAtTimestamp)) {
				String ssid = cleanSsid(result.SSID);
				String bssidPrefix = extractOctets(bssid, 0, 3);
				// With the flag set, start 9 keeps the last three octets, e.g. "dd:ee:ff". Without
				// it the tail is null.
				String bssidtail = substringFrom(bssid, TrackingController.get().isStoreFullBssid() ? 9 : Integer.MAX_VALUE);
				String bssidhash = HashUtil.sha512(bssid);
				short levelDbm = toNegativeShort(result.level);
				int freqDbm = result.frequency;
				// Clamps to the short range. Unlike getFrequencyShort, there is no lower bound of
				// 1000.
				short frequency = (short)(freqDbm >= 32767 ? 32767 : (freqDbm <= -32768 ? -32768 : freqDbm));
				// By position, the prefix goes to bssids, the tail to bssidLongPrefixes, the hash
				// to vendors and the frequency to linkSpeeds.
				addSample(ssid, bssidPrefix, bssidtail, bssidhash, levelDbm, frequency, WifiStandard.fromCode(standard), System.currentTimeMillis() - scanAgeAtTimestamp);
				++sampleCount;
			}

			// Only sampled results count toward the cap, but the check runs after every result.
			if (sampleCount >= TrackingController.get().prefs.wifiNbSamples.value) {
				break;
			}
		}

		if (sampleCount == 0) {
			return;
		} else {
			String[] _ssids = (String[])ssids.toArray(new String[0]);
			String[] _bssids = (String[])bssids.toArray(new String[0]);
			String[] _bssidPrefixes = (String[])bssidLongPrefixes.toArray(new String[0]);
			String[] _vendors = (String[])vendors.toArray(new String[0]);
			WifiStandard[] _standards = (WifiStandard[])standards.toArray(new WifiStandard[0]);
			long[] _ages = toLongArray(ages);
			// The last argument is the total number of scan results, not the number sampled.
			WifiBatch wifiBatch = new WifiBatch(_ssids, _bssids, _bssidPrefixes, _vendors, toShortArray(rssis), toShortArray(linkSpeeds), _standards, _ages, (short)results.size());
			sink.addSample(state, wifiBatch);
		}
	}

	public final void reportConnection(SampleSink sink, DeviceState state) {
		WifiInfo info;
		String bssid = "";
		String ssid = "";
		final WifiManager wifiManager = DeviceServices.getWifiManager();
		// With Wi-Fi off, scan samples are skipped as well.
		if (!wifiManager.isWifiEnabled()) {
			return;
		}

		info = wifiManager.getConnectionInfo();
		WifiSupplicantState suppState = Connectivity.toSupplicantState(info);
		if (WifiSupplicantState.COMPLETED == suppState) {
			Logger.debug("NCsysStateDevWifi","Wi-Fi state: COMPLETED");
			ssid = cleanSsid(info.getSSID());
			if (ssid != null && TrackingController.get().isTrainSamplingActivated()) {
				checkTrainWifi(ssid);
			}

			bssid = filterBssid(info.getBSSID());
			String wifiIpv4 = intToIpv4(info.getIpAddress());
			// The key combines SSID, BSSID and local IPv4, so a change in any of them forces a new
			// lookup.
			String externalIpv4 = resolveExternalIp(ssid + bssid + wifiIpv4);
			String clientIpv6 = getIpv6Address();
			WifiInfo2 wifiInfo2 = new WifiInfo2(ssid, extractOctets(bssid,0,3), substringFrom(bssid, TrackingController.get().isStoreFullBssid() ? 9 : Integer.MAX_VALUE), HashUtil.sha512(bssid), externalIpv4 == null ? null : extractOctets(externalIpv4,0,3) + ".0", extractOctets(clientIpv6,0,4), toNegativeShort(info.getRssi()), toPositiveShort(info.getLinkSpeed()),
					getFrequencyShort(info), suppState, WifiStandard.fromCode(Build.VERSION.SDK_INT >= 30 ? info.getWifiStandard() : 0)
			);
			sink.addSample(state, wifiInfo2);
		}
		else {
			TrainPortalSampler instance = TrainPortalSampler.INSTANCE;
			if(instance.isRunning()) {
				Logger.debug("NCsysStateDevWifi", "Stop train sampling because device disconnected from the Wi-Fi");
				instance.resetSampling();
			}
		}
		// Runs in both states. Connected passes the filtered BSSID, and disconnected passes "".
		this.collectScanSamples(wifiManager, sink, state, bssid);
	}

	/**
	 * resetLists must have run first, or the lists are null.
	 */
	public final void addSample(String ssid, String bssid, String bssidLongPrefix, String bssidHash, short levelDbm, short frequency, WifiStandard standard, long age) {
		ssids.add(ssid);
		bssids.add(bssid);
		bssidLongPrefixes.add(bssidLongPrefix);
		vendors.add(bssidHash);
		rssis.add(levelDbm);
		linkSpeeds.add(frequency);
		standards.add(standard);
		ages.add(age);
	}

	/**
	 * Null or empty input gives null. Null elements become Long.MIN_VALUE.
	 */
	public final long[] toLongArray(ArrayList list) {
		if (list != null && list.size() != 0) {
			int length = list.size();
			long[] array = new long[length];
			int i = 0;
			for (final Iterator iter = list.iterator(); iter.hasNext(); ++i) {
				Long n = (Long)iter.next();
				array[i] = n == null ? Long.MIN_VALUE : (long)n;
			}

			return array;
		} else {
			return null;
		}
	}

	/**
	 * Reuses the cached IP for one hour while the key matches. Otherwise the cache entry is
	 * deleted first. A failed lookup leaves nothing cached.
	 */
	public final String resolveExternalIp(final String cacheKey) {
		Map cache = null;

		try {
			cache = (Map)this.ipCache.readUnchecked();
		} catch (Throwable e) {
			Logger.errorThrowable("NCsysStateDevWifi", e);
		}

		if (cache != null) {
			String key = (String)cache.get("KEY");
			String eip = (String)cache.get("EIP");
			Long cacheTime = (Long)cache.get("STIME");
			if (cacheKey.equals(key) && !FileTools.isNullOrEmpty(eip) && cacheTime != null && System.currentTimeMillis() - cacheTime.longValue() < 3600000L) {
				return eip;
			}

			this.ipCache.delete();
		}

		String ip = fetchExternalIp();
		if (ip == null) {
			return null;
		} else {
			Map<String, Object> cachedIp = new HashMap<String, Object>();
			cachedIp.put("KEY", cacheKey);
			cachedIp.put("EIP", ip);
			cachedIp.put("STIME", System.currentTimeMillis());
			this.ipCache.write(cachedIp);
			return ip;
		}
	}

	public final short[] toShortArray(ArrayList list) {
		if (list != null && list.size() != 0) {
			short[] array = new short[list.size()];

			int i = 0;
			for (final Iterator iter = list.iterator(); iter.hasNext(); ++i) {
				Short shortValue = (Short)iter.next();
				// Null elements become -32768.
				array[i] = shortValue == null ? Short.MIN_VALUE : (short)shortValue;
			}

			return array;
		} else {
			return null;
		}
	}

	public final void resetLists()
	{
		ssids = new ArrayList();
		bssids = new ArrayList();
		bssidLongPrefixes = new ArrayList();
		vendors = new ArrayList();
		rssis = new ArrayList();
		linkSpeeds = new ArrayList();
		ages = new ArrayList();
		standards = new ArrayList();
	}

	/**
	 * An empty or different SSID resets sampling even when it is not running, and logs only when
	 * it is. The matching SSID starts sampling only if it is not already running and the stored
	 * sample time is before now plus one day.
	 */
	public final void checkTrainWifi(String ssid) {
		Logger.info("NCsysStateDevWifi","checkTrainWifi()");
        if (ssid == null || ssid.length() == 0) {
            TrainPortalSampler instance = TrainPortalSampler.INSTANCE;
	        if (instance.isRunning()) {
                Logger.debug("NCsysStateDevWifi","Stop train sampling because Wi-Fi SSID is empty!");
            }

            instance.resetSampling();
        }
        else {
            if (ssid.equalsIgnoreCase("WIFIonICE")) {
                TrainPortalSampler instance = TrainPortalSampler.INSTANCE;
                if (!instance.isRunning() && TrackingController.get().getPortalBlockTime() < System.currentTimeMillis() + 86400000L /* 1d */) {
					instance.startSampling();
                }
            }
            else {
                TrainPortalSampler instance = TrainPortalSampler.INSTANCE;
	            if (instance.isRunning()) {
                    Logger.debug("NCsysStateDevWifi","Stop train sampling because device switched to other Wi-Fi!");
                }
                instance.resetSampling();
            }
        }
    }

}
