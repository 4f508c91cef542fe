/*
 * Turns the device's cumulative traffic counters into kilobyte-per-second rates, split into mobile
 * and non-mobile (total minus mobile) receive and transmit. The four baseline fields take their
 * first readings when the object is built. Each rate method reads its current counter in whole
 * kilobytes, subtracts its own baseline, writes that delta into one FrameStats field and then
 * moves the baseline forward. None of the rate methods advances lastSampleTime, so the elapsed
 * time is measured from construction unless the caller changes that field.
 */
package de.zenrevan;

import android.net.TrafficStats;

public abstract class StateCollector extends FrameStats {


   /**
    * The long division by 1024 happens before the float conversion, so partial kilobytes are
    * dropped.
    */
   public float lastMobileRx = TrafficStats.getMobileRxBytes() / 1024L;
   public float lastMobileTx = TrafficStats.getMobileTxBytes() / 1024L;
   public float lastOtherRx = (TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes()) / 1024L;
   public float lastOtherTx = (TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes()) / 1024L;
   public long  lastSampleTime = System.currentTimeMillis();

   public float rateMobileRx(FrameStats stats, long timeMillis) {
      float currentMobileRx = TrafficStats.getMobileRxBytes() == TrafficStats.UNSUPPORTED ? 0 : TrafficStats.getMobileRxBytes() / 1024L;

      float deltaMobileRx = currentMobileRx - lastMobileRx;
      float deltaTime = timeMillis - lastSampleTime;

      // Example: a delta of 512 KB over 2000 ms gives 1000 * 512 / 2000 = 256 KB/s; a deltaTime of
      // zero makes the float division yield Infinity or NaN instead of throwing.
      float rate = 1000 * deltaMobileRx / deltaTime;
      stats.setCount((int) deltaMobileRx);
      lastMobileRx = currentMobileRx;
      return rate; //KBps
   }

   public float rateMobileTx(FrameStats stats, long timeMillis) {
      float currentMobileTx = TrafficStats.getMobileTxBytes() == TrafficStats.UNSUPPORTED ? 0 : TrafficStats.getMobileTxBytes() / 1024L;

      float deltaMobileTx = currentMobileTx - lastMobileTx;
      float deltaTime = timeMillis - lastSampleTime;

      float rate = 1000 * deltaMobileTx / deltaTime;
      stats.setLimit((int) deltaMobileTx);
      lastMobileTx = currentMobileTx;
      return rate; //KBps
   }

   public float rateOtherRx(FrameStats stats, long timeMillis) {
      // Non-mobile traffic is reported as zero whenever either counter is unsupported, because it
      // is derived as total minus mobile.
      float currentOtherRx = TrafficStats.getMobileRxBytes() == TrafficStats.UNSUPPORTED || TrafficStats.getTotalRxBytes() == TrafficStats.UNSUPPORTED
                  ? 0 : (TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes()) / 1024L;

      float deltaOtherRx = currentOtherRx - lastOtherRx;
      float deltaTime = timeMillis - lastSampleTime;

      float rate = 1000 * deltaOtherRx / deltaTime;
      stats.setOffset((int) deltaOtherRx);
      lastOtherRx = currentOtherRx;
      return rate; //KBps
   }

   public float rateOtherTx(FrameStats stats, long timeMillis) {
      float currentOtherTx = TrafficStats.getTotalTxBytes() == TrafficStats.UNSUPPORTED || TrafficStats.getMobileTxBytes() == TrafficStats.UNSUPPORTED
                  ? 0 : (TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes()) / 1024L;

      float deltaOtherTx = currentOtherTx - lastOtherTx;
      float deltaTime = timeMillis - lastSampleTime;

      float rate = 1000 * deltaOtherTx / deltaTime;
      stats.setSize((int) deltaOtherTx);
      lastOtherTx = currentOtherTx;
      return rate; //KBps
   }
}
