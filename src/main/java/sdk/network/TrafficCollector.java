/*
 * Reads device-wide byte counters from TrafficStats and splits them into total, mobile and derived
 * Wi-Fi figures for a TrafficSnapshot. A single shared instance handles the collector lifecycle.
 * readTrafficSnapshot is static, so it can be called without that instance.
 */
package sdk.network;

import android.net.TrafficStats;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ranges.RangesKt;

import sdk.data.model.traffic.TrafficSnapshot;

/**
 * Reports traffic collection as started without observing anything;
 * snapshots are read on demand via readTrafficSnapshot().
 */
public final class TrafficCollector extends DataCollector {
    public static final TrafficCollector instance = new TrafficCollector();

    @Override
    public final Object collect(Continuation $completion) {
        return CollectionState.STARTED;
    }

    @Override
    public final Object onStop(Continuation $completion) {
        return Unit.INSTANCE;
    }

    public static TrafficSnapshot readTrafficSnapshot() {
        long TotalRxBts = TrafficStats.getTotalRxBytes();
        long TotalTxBytes = TrafficStats.getTotalTxBytes();
        long MobileRxBytes = TrafficStats.getMobileRxBytes();
        long MobileTxBytes = TrafficStats.getMobileTxBytes();

        // Return an all -1 snapshot if TrafficStats is not supported
        if (TotalRxBts == TrafficStats.UNSUPPORTED || MobileRxBytes == TrafficStats.UNSUPPORTED) {
            return new TrafficSnapshot(-1L, -1L, -1L, -1L, -1L, -1L);
        }

        // Wi-Fi is taken as total minus mobile, so traffic on any other interface is counted as
        // Wi-Fi too. The floor at zero covers mobile reading above total: a total of 900 and
        // mobile of 1000 gives 0, not -100.
        long WifiRxBytes = RangesKt.coerceAtLeast(TotalRxBts - MobileRxBytes, 0L);
        long WifiTxBytes = RangesKt.coerceAtLeast(TotalTxBytes - MobileTxBytes, 0L);
        return new TrafficSnapshot(
                TotalRxBts,
                TotalTxBytes,
                MobileRxBytes,
                MobileTxBytes,
                WifiRxBytes,
                WifiTxBytes
        );
    }
}
