/*
 * Immutable value of a bps rate, a thread count and a time, serialized by Gson under those keys;
 * equality, hash and text all use all three fields.
 */
package io.draderia.sdk;

import com.google.gson.annotations.SerializedName;

public final class MeasurementPoint {
   @SerializedName("bps")
   private final long bps;
   @SerializedName("threads")
   private final int threads;
   @SerializedName("time")
   private final long time;

   public MeasurementPoint(long bps, int threads, long time) {
      this.bps = bps;
      this.threads = threads;
      this.time = time;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else {
         return !(other instanceof MeasurementPoint) ? false : this.bps == ((MeasurementPoint) other).bps && this.threads == ((MeasurementPoint) other).threads && this.time == ((MeasurementPoint) other).time;
      }
   }

   @Override
   public int hashCode() {
      // Folds the fields with factor 31: bps 0, threads 2 and time 0 give (0*31+2)*31+0 = 62.
      return (Long.hashCode(this.bps) * 31 + this.threads) * 31 + Long.hashCode(this.time);
   }

   @Override
   public String toString() {
      return "MeasurementPoint(bps=" + this.bps + ", threads=" + this.threads + ", time=" + this.time + ")";
   }
}
