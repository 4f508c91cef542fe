package de.zenrevan;

import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Class SignalUtils.
 */
public abstract class SignalUtils {

	public static final Object[] EMPTY_ARGS = new Object[0];
	/**
	 * These are null when SignalStrength has no public method of that name; invokeInt then yields
	 * Integer.MIN_VALUE.
	 */
	public static final Method gsmDbmMethod;
	public static final Method lteRsrpMethod;
	public static final Method lteRsrqMethod;
	public static final Method lteRssnrMethod;
	public static final Method lteCqiMethod;
	
	/** Subscription id to SIM slot index. */
	public static Map subSlotMap;
	public static boolean dualSim;
	/**
	 * -1 means not read yet; see getDefaultSlot.
	 */
	public static int cachedSlot = -1;
	
	
	static {
		final Method[] ms = SignalStrength.class.getMethods();
		gsmDbmMethod = findMethod(ms, "getGsmDbm");
		lteRsrpMethod = findMethod(ms, "getLteRsrp");
		lteRsrqMethod = findMethod(ms, "getLteRsrq");
		lteRssnrMethod = findMethod(ms, "getLteRssnr");
		lteCqiMethod = findMethod(ms, "getLteCqi");
		subSlotMap = new HashMap();
	}
	
	/**
	 * Max to min.
	 *
	 * @param i the i
	 * @return the int
	 */
	public static int maxToMin(int i) {
		// Integer.MAX_VALUE means unavailable and becomes MIN_VALUE, the sentinel used throughout
		// this class.
		return i == Integer.MAX_VALUE ? Integer.MIN_VALUE : i;
	}
	
	/**
	 * Gets the default voice sub value.
	 * 
	 * getDefaultVoiceSubscriptionId() needs API level 24

	 * @return the default voice sub value
	 */
	public static short getDefaultVoiceSubValue() {
		
		if (android.os.Build.VERSION.SDK_INT < 24) {
	    	return Short.MIN_VALUE;
		}
	    
		if (!dualSim) {
	    	return 0;
	    }

	    int defaultSub = SubscriptionManager.getDefaultVoiceSubscriptionId();
	    // The int id is boxed to Integer, which matches the keys stored by putSubSlot.
	    if (!subSlotMap.containsKey(defaultSub)) {
	    	return Short.MIN_VALUE;
	    }

	    try {
	    	return ((Integer)subSlotMap.get(defaultSub)).shortValue();
	    } catch (NullPointerException nex) {
	    	return Short.MIN_VALUE;
	    }
	}
	
	/**
	 * Int to short.
	 *
	 * @param v the v
	 * @return the short
	 */
	public static short intToShort(int v) {
		// Other values are truncated to 16 bits, e.g. 70000 becomes 4464.
		return v == Integer.MAX_VALUE ? Short.MIN_VALUE : (short)v; 
	}

	/**
	 * Int to short limit.
	 *
	 * @param v the v
	 * @return the short
	 */
	public static short intToShortLimit(int v) {
		// Both bounds are exclusive, so 32767 also becomes Short.MIN_VALUE.
		return v >= Short.MAX_VALUE || v <= Short.MIN_VALUE ? Short.MIN_VALUE : (short)v; 
	}
	
	/**
	 * Int to short or min.
	 *
	 * @param v the v
	 * @return the short
	 */
	public static short intToShortOrMin(int v) {
		// Only Integer.MIN_VALUE is mapped; Integer.MAX_VALUE would cast to -1.
		return v == Integer.MIN_VALUE ? Short.MIN_VALUE : (short)v; 
	}
	
	/**
	 * Max long to min.
	 *
	 * @param v the v
	 * @return the long
	 */
	public static long maxLongToMin(long v, long min, long max) {
		return v == Long.MAX_VALUE ? Long.MIN_VALUE : v; 
	}

	/**
	 * Invoke int.
	 *
	 * @param method the method
	 * @param ss the ss
	 * @return the int
	 */
	public static int invokeInt(Method method, SignalStrength ss) {
		if (method == null || ss == null) {
			return Integer.MIN_VALUE;
		}
		
		final int value;
		try {
			// The result is unboxed. A null or non-Integer result throws, and the catch turns it
			// into MIN_VALUE.
			value = (Integer)method.invoke(ss, EMPTY_ARGS);
		} catch (Throwable t) {
			return Integer.MIN_VALUE;
		}
		
		return value == Integer.MAX_VALUE ? Integer.MIN_VALUE : value;
	}

	/**
	 * In range int.
	 *
	 * @param v the v
	 * @param min the min
	 * @param max the max
	 * @return the int
	 */
	public static int inRangeInt(int v, int min, int max) {
		// Both bounds are exclusive, e.g. inRangeInt(-140, -140, -44) gives MIN_VALUE.
		return v <= min || v >= max || v == Integer.MAX_VALUE ? Integer.MIN_VALUE : v;
	}

	/**
	 * In range short.
	 *
	 * @param v the v
	 * @param min the min
	 * @param max the max
	 * @return the short
	 */
	public static short inRangeShort(int v, short min, short max) {
		// Unlike inRangeInt, both bounds are inclusive here.
		return v < min || v > max ? Short.MIN_VALUE : (short)v;
	}

	/**
	 * In range long.
	 *
	 * @param v the v
	 * @param min the min
	 * @param max the max
	 * @return the long
	 */
	public static long inRangeLong(int v, int min, int max) {
		return v <= min || v >= max || v == Integer.MAX_VALUE ? Long.MIN_VALUE : (long)v;
	}

	/**
	 * Gets the GSM signal strength in dBm.
	 * 
	 * @param ss the ss
	 * @return the signal strength
	 */
	public static short getGsmDbmValue(SignalStrength ss) {
		
		if (ss == null) {
			return Short.MIN_VALUE;
		}
		
		if (gsmDbmMethod == null) { // fall back to the ASU value
			final int rssi = ss.getGsmSignalStrength();
			// 99 is the "not known or not detectable" ASU value.
			if (rssi == 99) {
				return Short.MIN_VALUE;
			}
			// 0..31 ASU maps to dBm, e.g. ASU 10 gives -93 dBm.
			return (short)(-113 + 2 * rssi);
		}
		
		final int dbm = invokeInt(gsmDbmMethod, ss);
		if (dbm == -1) { // -1 = unknown
			return Short.MIN_VALUE;
		}
		
		return intToShortOrMin(dbm);
	}
	
	/**
	 * Gets the gsm bit error rate.

	 * @param ss the SignalStrength
	 * @return the gsm bit error rate
	 */
	public static short getGsmBitErrorRateValue(SignalStrength ss) {
		return ss == null ? Short.MIN_VALUE : 
			checkRange((short)ss.getGsmBitErrorRate(), 0, 7);
	}

	/**
	 * Normalize dbm.
	 * 
	 * @param dbm the dbm
	 * @return The normalized Rssi, always <= 0, or MIN_VALUE(Short); For example -67.
	 */
	public static short normalizeDbm(int dbm) {
		
		// Positive input is negated, e.g. 67 becomes -67.
		short v = dbm == Integer.MAX_VALUE ? Short.MIN_VALUE : (short)(dbm <= 0 ? dbm : -dbm);
		
		// Integer division truncates, e.g. -675 becomes -67.
		if (v < -140 && v != Short.MIN_VALUE) { // values below -140 are taken as tenths of a dBm
			v = (short)(v / 10);
		}
		
		// 0 also ends up here and becomes MIN_VALUE.
		if (v > -40) { // values above -40 dBm are treated as invalid
			return Short.MIN_VALUE;
		}
		return v;
	}
	
	/**
	 * Gets the lte rsrp.

	 * @param ss the ss
	 * @return the lte rsrp
	 */
	public static short getLteRsrpValue(SignalStrength ss) {	
		return intToShortOrMin(invokeInt(lteRsrpMethod, ss));
	}
	
	/**
	 * Gets the lte rsrp.
	 * 
	 * @param s the s
	 * @return the lte rsrp
	 */
	public static short getLteRsrp(CellSignalStrengthLte s) {	
		// Unavailable is reported as Integer.MAX_VALUE, which intToShortLimit maps to MIN_VALUE.
		return intToShortLimit(s.getRsrp());
	}
	
	/**
	 * Gets the lte rsrq.
	 * 
	 * @param ss the ss
	 * @return the lte rsrq
	 */
	public static short getLteRsrqValue(SignalStrength ss) {
		return intToShortOrMin(invokeInt(lteRsrqMethod, ss));
	}

	/**
	 * Gets the lte rsrq.
	 * 
	 * @param s the s
	 * @return the lte rsrq
	 */
	public static short getLteRsrq(CellSignalStrengthLte s) {
		return intToShortLimit(s.getRsrq());
	}

	/**
	 * Gets the lte rssnr.

	 * @param ss the ss
	 * @return the lte rssnr
	 */
	public static short getLteRssnr(SignalStrength ss) {
		return intToShortOrMin(invokeInt(lteRssnrMethod, ss));
	}
	
	/**
	 * Gets the lte rssnr.
	 * 
	 * @param s the s
	 * @return the lte rssnr
	 */
	public static short getLteRssnr(CellSignalStrengthLte s) {
		return intToShortLimit(s.getRssnr());
	}

	/**
	 * Find method.
	 *
	 * @param methods the methods
	 * @param name the name
	 * @return the method
	 */
	public static Method findMethod(Method [] methods, String name) {
		// Returns the first match by name only, so overloads are not told apart.
		for (Method m : methods) {
			if (m.getName().equals(name)) {
				return m;
			}
		}
		return null;
	}
	
	/**
	 * Parses the key values, for example "id=23 test=4".
	 *
	 * @param s the s
	 * @return the map
	 */
	public static Map parseKeyValues(String s) {
		final Map map = new HashMap();
		// Matches key, '=', optional minus signs and word characters, e.g. "id=23 t=-4". For
		// "a=1.5" only "a=1" is matched.
		final Pattern pattern = Pattern.compile("\\w+=[\\-]*\\w+");
		final Matcher matcher = pattern.matcher(s);
		final StringList listA = new StringList();

		while (matcher.find()) {
			final String k_v = s.substring(matcher.start() , matcher.end());
			StrUtil.splitInto(listA, k_v, "=");
			if (listA.size() == 2) {
				map.put((String)listA.first(), (String)listA.pop());
			}
		}
		return map;
	}
	
	/**
	 * Gets the map short.
	 * 
	 * intToShort 

	 * @param vals the vals
	 * @param key the key
	 * @return the map short
	 */
	public static short getMapShort(Map vals, String key) {
		// Values must be Strings. A missing key or unparsable text gives MIN_VALUE.
		final String s = (String)vals.get(key);
		if (s == null) {
			return Short.MIN_VALUE;
		}
		try {
			return intToShort(Integer.parseInt(s));
		} catch (Throwable t) {
			return Short.MIN_VALUE;
		}
	}
	
	
	
	/**
	 * 
	 * Gets the Signal quality (CQI) 0...30. 
	 *
	 * @param ss the ss
	 * @return the signal strength
	 */
	public static short getCqiFromSignal(SignalStrength ss) {
		return checkRange(intToShortOrMin(invokeInt(lteCqiMethod, ss)), 0, 30);
	}
	
	
	/**
	 * Gets the lte cqi.
	 * 
	 * @param s the s
	 * @return the lte cqi 0...30
	 */
	public static short getLteCqi(CellSignalStrengthLte s) {
		return checkRange(intToShortLimit(s.getCqi()), 0, 30);
	}
	
	/**
	 * Check range.
	 *
	 * @param v the v
	 * @param min the min
	 * @param max the max
	 * @return the short
	 */
	public static short checkRange(short v, int min, int max) {
		return v > max || v < min ? Short.MIN_VALUE : v;
	}
	
	
	
	/**
	 * 
	 * Gets the gsm bit error rate.
	 *
	 * @param s the s
	 * @return the gsm bit error rate
	 */
	public static short getGsmBitErrorRate(CellSignalStrengthGsm s) {
		return s == null ? Short.MIN_VALUE : 
			checkRange((short)s.getBitErrorRate(), 0, 7);
	}
	
	
	
	/**
	 * 
	 * Gets the operator name.

	 * @return the operator name
	 */
	public static String getOperatorName(TelephonyManager tm) {
		return tm.getNetworkOperatorName();
	}
	
	/**
	 * Gets the default data sub value.
	 * 
	 * getDefaultDataSubscriptionId() needs API level 24
	 *
	 * @return the default data sub value
	 */
	public static short getDefaultDataSubValue() {
		
		if (android.os.Build.VERSION.SDK_INT < 24) {
			return Short.MIN_VALUE;
		}
		
		if (!dualSim) {
			return 0;
		}
		
		int defaultSub = SubscriptionManager.getDefaultDataSubscriptionId();
		if (!subSlotMap.containsKey(defaultSub)) {
			return Short.MIN_VALUE;
		}
		
		try {
			return ((Integer)subSlotMap.get(defaultSub)).shortValue();
		} catch (NullPointerException nex) {
			return Short.MIN_VALUE;
		}
	}
	
	/**
	 * Reads the SIM slot of the default subscription and fills the subscription to slot map.
	 *
	 * @return the slot index, 0 with a single SIM, -1 if not known or MIN_VALUE(Integer) without subscriptions
	 */
	public static int readDefaultSlot() {
		final SubscriptionManager sm = DeviceServices.getSubscriptionManager();
		int slot = -1;
		// Needs the service, READ_PHONE_STATE and API 24; otherwise -1 is returned.
		if (sm != null && DeviceServices.hasPermission(DeviceServices.Permission.READ_PHONE_STATE) && Build.VERSION.SDK_INT >= 24) {
			final List<SubscriptionInfo> infos = sm.getActiveSubscriptionInfoList();
			if (infos == null) {
				// This is not cached by getDefaultSlot, so the next call reads again.
				return Integer.MIN_VALUE;
			}
			if (infos.size() == 1) {
				// With one subscription the map stays unfilled and the voice and data getters
				// return 0.
				dualSim = false;
				return 0;
			}
			dualSim = true;
			final int defaultSub = SubscriptionManager.getDefaultSubscriptionId();
			for (SubscriptionInfo info : infos) {
				// Stored pairs are kept; once two are held, further ones are dropped.
				putSubSlot(info.getSubscriptionId(), info.getSimSlotIndex());
				if (info.getSubscriptionId() == defaultSub) {
					slot = info.getSimSlotIndex();
				}
			}
		}
		return slot;
	}
	
	/**
	 * Gets the cached SIM slot of the default subscription.
	 *
	 * @return the slot index
	 */
	public static int getDefaultSlot() {
		final int slot = cachedSlot;
		// Only a non-negative slot is cached; -1 or MIN_VALUE leads to another read on the next
		// call.
		if (slot > -1) {
			return slot;
		}
		return cachedSlot = readDefaultSlot();
	}
	
	/**
	 * Stores a subscription to slot pair, at most two are kept.
	 *
	 * @param subId the subscription id
	 * @param slot the slot index
	 */
	public static void putSubSlot(int subId, int slot) {
		if (subSlotMap.size() < 2) {
			subSlotMap.put(subId, slot);
		}
	}
	
	/**
	 * Gets the cell location, or null if the default subscription is on another slot.
	 *
	 * @param slot the slot index
	 * @param tm the telephony manager
	 * @return the cell location
	 */
	public static CellLocation getCellLocation(int slot, TelephonyManager tm) {
		if (!DeviceServices.hasPermission(DeviceServices.Permission.ACCESS_FINE_LOCATION) || tm == null) {
			return null;
		}
		final SubscriptionManager sm = DeviceServices.getSubscriptionManager();
		// With more than one active subscription, null is returned when the default one sits in
		// another slot.
		if (sm != null && DeviceServices.hasPermission(DeviceServices.Permission.READ_PHONE_STATE) && Build.VERSION.SDK_INT >= 24
				&& sm.getActiveSubscriptionInfoCount() > 1) {
			final int defaultSub = SubscriptionManager.getDefaultSubscriptionId();
			for (SubscriptionInfo info : sm.getActiveSubscriptionInfoList()) {
				if (info.getSubscriptionId() == defaultSub && info.getSimSlotIndex() != slot) {
					return null;
				}
			}
		}
		return tm.getCellLocation();
	}
	
	/**
	 * Gets the number of SIM cards in ready state.
	 *
	 * @param tm the telephony manager
	 * @return the sim ready count, or MIN_VALUE(Short) if not available
	 */
	public static short getSimReadyCount(TelephonyManager tm) {
		final int sdk = Build.VERSION.SDK_INT;
		// getSimState(int) needs API 26.
		if (sdk < 26 || tm == null) {
			return Short.MIN_VALUE;
		}
		// getActiveModemCount is used from API 30, getPhoneCount before it.
		final int count = sdk >= 30 ? tm.getActiveModemCount() : tm.getPhoneCount();
		short ready = 0;
		for (int slot = 0; slot < count; slot++) {
			if (tm.getSimState(slot) == TelephonyManager.SIM_STATE_READY) {
				ready++;
			}
		}
		return ready;
	}
	
	/**
	 * Reports whether both LTE and NR signal strengths are present.
	 *
	 * @param ss the ss
	 */
	public static void updateLteNrState(SignalStrength ss) {
		// getCellSignalStrengths needs API 29.
		if (Build.VERSION.SDK_INT < 29) {
			return;
		}
		final List<CellSignalStrength> strengths = ss.getCellSignalStrengths();
		if (strengths == null || strengths.size() == 0) {
			return;
		}
		boolean hasLte = false;
		boolean hasNr = false;
		for (CellSignalStrength s : strengths) {
			if (s instanceof CellSignalStrengthLte) {
				hasLte = true;
				continue;
			}
			if (s instanceof CellSignalStrengthNr) {
				hasNr = true;
			}
		}
		// false unless both an LTE and an NR entry were found.
		RadioState.getInstance().setLteAndNr(hasLte && hasNr);
	}
}
