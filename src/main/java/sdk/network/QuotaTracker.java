/*
 * Decides how many tests may still run by spreading maxCount evenly over a 30-day window that
 * starts at lastResetTime. remainingCount does the arithmetic, and hasRemaining checks that its
 * result is above zero.
 */
package sdk.network;

import java.util.concurrent.TimeUnit;

import kotlin.ranges.RangesKt;

/**
 * Calculates available test quota based on elapsed time since last reset.
 *
 * Uses time-based distribution: tests spread evenly across a 30-day window.
 */
public final class QuotaTracker {
    public final long currentTime;
    public final int maxCount;
    public final long lastResetTime;
    public final long windowMillis;

    public QuotaTracker(long currentTime, int maxCount, long lastResetTime) {
        this.currentTime = currentTime;
        this.maxCount = maxCount;
        this.lastResetTime = lastResetTime;
        this.windowMillis = TimeUnit.DAYS.toMillis(30);
    }


    public final boolean hasRemaining(int currentCount) {
        return this.remainingCount(currentCount) > 0;
    }

    public final int remainingCount(int currentCount) {
        // The clamp turns a current time earlier than lastResetTime into zero elapsed time and
        // caps elapsed time at the window, so the full quota is allowed once 30 days have passed.
        long elapsed = RangesKt.coerceIn(this.currentTime - this.lastResetTime, 0L, this.windowMillis);
        if (elapsed >= this.windowMillis) {
            return RangesKt.coerceAtLeast(this.maxCount - currentCount, 0);
        } else {
            double testsPerDay = (double) this.maxCount / (double) 30;
            double elapsedDays = (double) elapsed / (double) TimeUnit.DAYS.toMillis(1L);
            // The added day grants the first day's share at once. With maxCount 30 and 2.5 days
            // elapsed, floor(3.5 × 1.0) = 3 tests are allowed, so a currentCount of 1 leaves 2.
            int allowed = (int) Math.floor((1.0 + elapsedDays) * testsPerDay);
            int maxAllowedSoFar = RangesKt.coerceAtMost(allowed, this.maxCount);
            return RangesKt.coerceAtLeast(maxAllowedSoFar - currentCount, 0);
        }
    }
}
