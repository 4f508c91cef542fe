/*
 * Helpers for per-app network traffic totals from two sources. The first is the kernel's
 * xt_qtaguid stats file, parsed into one TrafficDetails per package name. The second is
 * NetworkStatsManager queries turned into buckets keyed by time range. readXtStats reads the file
 * and hands its text to parseXtStats, which feeds each usable row to accumulateXtRow.
 * queryBucketMap draws bucket objects from a caller-held pool through takeBucket. Snapshot and
 * TrafficDetails are the serializable results.
 */
package de.zenrevan;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.util.SparseArray;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class NetStatsUtils {
    public static final File XT_STATS_FILE = new File("/proc/net/xt_qtaguid/stats");
    /**
     * Checked once when the class loads; if the file is unreadable then, readXtStats returns null
     * for the life of the process.
     */
    public static final boolean XT_AVAILABLE = XT_STATS_FILE.canRead();

    /**
     * Byte count to kilobytes with negatives clamped, e.g. 2048 gives 2.0 and -5 gives 0.0.
     */
    public static float toKilobytes(long value) {
        return Math.max(0F, (value) / 1024F);
    }

    /**
     * Unlike toKilobytes, a negative count becomes NaN instead of 0.
     */
    public static float toKilobytesOrNaN(long value) {
        return value < 0 ? Float.NaN : (value) / 1024F;
    }

    /**
     * Takes the last pooled bucket, which removes it from the pool. An empty pool falls back to
     * a new Bucket.
     */
    public static NetworkStats.Bucket takeBucket(List<NetworkStats.Bucket> bucketPool) {
        return bucketPool.isEmpty() ? new NetworkStats.Bucket() : (bucketPool.remove(bucketPool.size() - 1));
    }

    private static final boolean assertionsOff = true;

    /**
     * Returns null when the file was unreadable at class load, or when readFile throws an
     * AppException, which is logged at debug level; otherwise returns the parsed map.
     */
    public static Map<String, TrafficDetails> readXtStats(SparseArray<String> packages) {
        if (!assertionsOff && packages == null) {
            throw new AssertionError();
        }
        if (XT_AVAILABLE) {
            try {
                String content = FileTools.readFile(XT_STATS_FILE.getAbsolutePath());
                return NetStatsUtils.parseXtStats(content, packages);
            } catch (AppException e) {
                Logger.debugThrowable("NCsysHlpData", e);
            }
        }
        return null;
    }

    /**
     * Shared by all calls, so after the first malformed row is logged, later bad rows stay silent
     * until something sets this back to true.
     */
    public static boolean warnPending = true;

    public static Map<String, TrafficDetails> parseXtStats(String xtStats, SparseArray<String> packages) {
        if (!assertionsOff && packages == null) {
            throw new AssertionError();
        }
        if (FileTools.isNullOrEmpty(xtStats)) {
            return null;
        }

        final Map<String, TrafficDetails> ret = new HashMap<>();
        // The loop starts at index 1, skipping the first line, which in this file is the column
        // header.
        ImmutableArray lines = StrUtil.splitLines(xtStats);

        final StringList row = new StringList();
        for (int i = 1; i < lines.size(); ++i) {
            String line = (String) lines.get(i);
            try {
                if (!FileTools.isNullOrEmpty(line)) {
                    StrUtil.splitInto(row, line, " \t");
                    // Only rows that split into exactly 21 fields are counted; other lines are
                    // passed over silently.
                    if (row.size() == 21) {
                        // rows[1] = interface
                        // rows[3] = uid
                        // rows[5] = rx_bytes
                        // rows[7] = tx_bytes
                        String ifaceName = (String) row.get(1);
                        int uid = Integer.parseInt((String) row.get(3));

                        String pkgName = packages.get(uid);
                        // An unmapped uid gets a placeholder name, e.g. uid 1000 becomes "[null
                        // 1000]", so its traffic still lands in the map.
                        if (FileTools.isBlank(pkgName)) {
                            pkgName = String.format(Locale.ROOT, "[null %d]", uid);
                        }

                        // Several rows can resolve to one name, from different interfaces, tags or
                        // uids, and they all add into the same TrafficDetails.
                        NetStatsUtils.TrafficDetails details = ret.get(pkgName);
                        if (details == null) {
                            details = new TrafficDetails(pkgName);
                            ret.put(pkgName, details);
                        }
                        accumulateXtRow(details, row);
                    }
                }
            } catch (Throwable t) {
                // A parse failure, e.g. a non-numeric uid or byte count, drops just that row, and
                // the loop continues.
                if (warnPending) {
                    Logger.warnFormat("NCsysHlpData", "xtReadPackageTrafficDetails: %s", line);
                    warnPending = false;
                }
            }
        }
        return ret;
    }

    public static Map<String, NetworkStats.Bucket> queryBucketMap(List<NetworkStats.Bucket> bucketPool, NetworkStatsManager statsManager, int transport, String subscriberId, long startTime, long endTime, int packageUid) {
        try {
            // A null subscriber id is passed on as an empty string.
            final NetworkStats stats = statsManager.queryDetailsForUid(transport, subscriberId == null ? "" : subscriberId, startTime, endTime, packageUid);
            final Map<String, NetworkStats.Bucket> map = new HashMap<>();
            while(stats.hasNextBucket()) {
                // Buckets come from the pool when it has any, so the caller can hand back buckets
                // from an earlier result for reuse.
                final NetworkStats.Bucket bucket = NetStatsUtils.takeBucket(bucketPool);
                stats.getNextBucket(bucket);
                // The key is the start and end timestamps joined by a dash, e.g. "1000-2000". A
                // later bucket with the same range replaces the earlier one in the map.
                map.put(Long.toString(bucket.getStartTimeStamp()) + '-' + bucket.getEndTimeStamp(), bucket);
            }
            stats.close();
            return map;
        }
        catch( Throwable e ){
            // Any failure of the query or iteration yields null, since the assertion is disabled.
            if(!assertionsOff) {
                throw new AssertionError();
            }
            return null;
        }
    }

    public static void accumulateXtRow(TrafficDetails sink, StringList row) {
        final String ifaceName = (String) row.get(1);
        // Loopback traffic is ignored. Both byte counts are parsed before the prefix test, so a
        // bad number throws even for interfaces that are then not counted.
        if (!"lo".equals(ifaceName)) {
            final long rxb = Long.parseLong((String) row.get(5));
            final long txb = Long.parseLong((String) row.get(7));
            // Example: a wlan0 row with rx 500 and tx 200 adds 500 to wifiRx and 200 to wifiTx.
            // Names starting with neither wlan nor rmnet add nothing.
            if (ifaceName.startsWith("wlan")) {
                sink.wifiRx += rxb;
                sink.wifiTx += txb;
            } else if (ifaceName.startsWith("rmnet")) {
                sink.mobileRx += rxb;
                sink.mobileTx += txb;
            }
        }
    }

    public static void addAllValues(List target, Map source) {
        target.addAll(source.values());
    }

    public static boolean sameTotals(TrafficDetails a, TrafficDetails b) {
        // A null on either side counts as equal. Otherwise all four counters must match, and
        // package names are only checked when assertions are enabled.
        if (a != null && b != null) {
            if (!assertionsOff && !a.packageName.equals(b.packageName)) {
                throw new AssertionError();
            }
            return a.wifiRx == b.wifiRx && a.mobileRx == b.mobileRx &&
                    a.wifiTx == b.wifiTx && a.mobileTx == b.mobileTx;
        }
        return true;
    }

    public static final class Snapshot implements Serializable {
        public final long startTime, allRx, allTx, mobileRx, mobileTx;
        public final Map<String, TrafficDetails> details;

        public Snapshot(long startTime, long allRx, long allTx, long mobileRx, long mobileTx, Snapshot last, Map<String, TrafficDetails> details) {

            // When a previous snapshot exists and both new mobile counts are zero or less, the
            // previous mobile counts are carried over. For example, last mobileRx 300 with new 0/0
            // keeps 300. The all-traffic totals are always taken as given.
            boolean mobileUndefined = (last != null && mobileRx <= 0 && mobileTx <= 0);

            this.startTime = startTime;
            this.allRx = allRx;
            this.allTx = allTx;
            this.mobileRx = mobileUndefined ? last.mobileRx : mobileRx;
            this.mobileTx = mobileUndefined ? last.mobileTx : mobileTx;
            this.details = details;
        }

        @Override
        public String toString() {
            return new StringBuilder(1000)
                   .append("Data: st=").append(new Date(startTime))
                   .append('\n').append("Mob R/T=[").append(mobileRx).append(',').append(mobileTx).append("],")
                   .append('\n').append("All R/T=[").append(allRx).append(',').append(allTx).append(']')
                   .toString();
        }
    }

    /**
     * Mutable counters, starting at zero and summed in place by accumulateXtRow.
     */
    public static final class TrafficDetails implements Serializable {
        public final String packageName;
        public long mobileTx, mobileRx, wifiTx, wifiRx;

        public TrafficDetails(String packageName) {
            this.packageName = packageName;
            this.mobileTx = 0;
            this.mobileRx = 0;
            this.wifiTx = 0;
            this.wifiRx = 0;
        }

        @Override
        public String toString() {
            return new StringBuilder(1000)
                    .append("Details: ").append(packageName)
                    .append('\n').append("Mob R/T=[").append(mobileRx).append(',').append(mobileTx).append("],")
                    .append('\n').append("WiFi R/T=[").append(wifiRx).append(',').append(wifiTx).append(']')
                    .toString();
        }
    }
}
