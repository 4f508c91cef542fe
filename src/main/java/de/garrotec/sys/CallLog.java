package de.garrotec.sys;

import de.zenrevan.Connectivity;
import de.zenrevan.FileTools;
import de.zenrevan.LevenshteinDistance;
import de.zenrevan.Logger;
import de.zenrevan.SdkApplication;
import de.zenrevan.StringScorer;
import de.sellemex.data.impl.DeviceConstants;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Helper for call records.
 */
public abstract class CallLog implements DeviceConstants {

	/**
	 * @param data original reading
	 * @return call entry
	 */
	public static de.sellemex.data.impl.CallRecord toCallEntry(
			final CallRecord data) {
		final long firstSample = data.startTime;
		final long start = data.lastSeen;
		final long end = data.endTime;
		// True only when ringing was recorded; calls first seen off-hook have startTime 0.
		final boolean hasStart = 0 < firstSample;
		final boolean hasEnd = 0 == start;
		// Short.MIN_VALUE means no tail. It stays when matching is off, the number has four
		// characters or fewer, or the tail is not numeric.
		short phoneTail = Short.MIN_VALUE;
		if (SdkApplication.isTailMatchEnabled() && data.number.length() > 4) {
			try {
				final String number = data.number;
				// The last four characters are parsed, so "…0123" gives 123 and "…9999" still fits
				// in a short.
				phoneTail = Short
						.parseShort(number.substring((number.length() - 4)));
			} catch (final Throwable e) {
// ignore
			}
		}
		final de.sellemex.data.impl.CallRecord call2 = new de.sellemex.data.impl.CallRecord(
				data.hasOthers, data.nameMatches, hasStart, hasEnd,
				(firstSample == 0 ? 0 : firstSample),
				(start == 0 ? 0 : start), end,
				(short) ((0 == start) || (0 == end) ? Short.MIN_VALUE
						: Math.round((end - start) * 0.001)), phoneTail);
		Logger.debug("NCsysHlpCall", call2);
		return call2;
	}

	/** Serializable call data */
	public static final class CallRecord implements Serializable {
		public String number;

		public long startTime, lastSeen, endTime;

		public boolean hasOthers;

		public boolean nameMatches;
		/**
		 * @param last previous call to check
		 * @param offhook true in case the call was picked up
		 * @param phoneNum - the number from the call interface
		 * @param currentTimeMillis - the time point of the ringing / offhook event
		 */
		public CallRecord(final CallRecord last, final boolean offhook,
				final String phoneNum, final long currentTimeMillis) {
			super();
			number = phoneNum;
			// Similarity is computed only against a previous record, when both numbers pass the
			// whitespace check.
			if (last != null && !FileTools.isBlank(phoneNum)
					&& !FileTools.isBlank(last.number)) {
				nameMatches = Connectivity.isSimilar(nameMatcher, phoneNum,
						last.number);
			} else {
				nameMatches = false;
			}
			// Exactly one of lastSeen and startTime is set; the other stays 0.
			if (offhook) {

				lastSeen = currentTimeMillis;
			} else {
				startTime = currentTimeMillis;
			}
		}

		public void setEndTime(final long endTime) {
			this.endTime = endTime;
		}

		public void setHasOthers(final boolean hasOthers) {
			this.hasOthers = hasOthers;
		}

		public void setLastSeen(final long lastSeen) {
			this.lastSeen = lastSeen;
		}

		@Override
		public String toString() {
			// Calls first seen off-hook have no startTime, so lastSeen is shown instead.
			final long t
					= startTime == 0 ? lastSeen : startTime;
			return "Data [" + new SimpleDateFormat("HH:mm:ss",
					Locale.ROOT).format(t) + "," + number + "]";
		}

	}

	public static final StringScorer nameMatcher = new LevenshteinDistance();

}
