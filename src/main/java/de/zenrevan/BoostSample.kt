/*
 * Holds one snapshot of time, location, signal strength, cell id and network id, and decides
 * whether it differs enough from a previous snapshot; toString joins the fields with semicolons
 * for the debug log.
 */
package de.zenrevan

import android.location.Location
import android.os.Build
import android.telephony.CellSignalStrength
import android.telephony.SignalStrength

class BoostSample (
        val timestamp:      Long,
        val location:       Location?,
        val signalStrength: SignalStrength?,
        val cellId:         Long?,
        val networkId:      Long?
) {
  private val TAG = "NCsysBoostData"
  
  override fun toString(): String {
    return "$timestamp;$location;$signalStrength;$cellId;$networkId"
  }
  
  /**
   * Returns false when either strength or its first cell entry is missing. On API 29 and later it
   * compares the first CellSignalStrength objects, on API 23 to 28 the normalized LTE RSRP values,
   * and below that it is always false.
   */
  private fun signalChanged(a: SignalStrength?, b: SignalStrength?): Boolean {
    if (a == null || b == null) return false
    if (Build.VERSION.SDK_INT >= 29) {
      val c1: CellSignalStrength? = a.cellSignalStrengths.firstOrNull()
      val c2: CellSignalStrength? = b.cellSignalStrengths.firstOrNull()
      if (c1 == null || c2 == null) return false
      return !c1.equals(c2) // objects compare by values
    }
    if (Build.VERSION.SDK_INT >= 23) {
      return SignalUtils.normalizeDbm(SignalUtils.getLteRsrpValue(a).toInt()) !=
             SignalUtils.normalizeDbm(SignalUtils.getLteRsrpValue(b).toInt())
    }
    return false
  }
  
  /**
   * Returns false for a null previous sample or one more than 10000 ms older. Otherwise it returns
   * true on a changed latitude or longitude, a changed network id, or a changed signal when the
   * previous cell id plus 10000 exceeds the current one. Example: previous at 1000 ms and current
   * at 12000 ms gives 11000 < 12000, so false.
   */
  fun isDifferentFrom(r: BoostSample?): Boolean {
    // is the previous data present at all?
    if (r == null) return false
    
    Logger.debug(TAG,"Previous sample - $r")
    Logger.debug(TAG,"Current sample - $this")

    // is the previous data at most 10 seconds older?
    if (r.timestamp + 10000 < timestamp) return false
    
    // location changed?
    if (r.location != null && location != null &&
      (r.location.latitude != location.latitude ||
        r.location.longitude != location.longitude)) return true
    // network changed?
    if (r.networkId != null && networkId != null &&
        r.networkId != networkId) return true
    
    // cell close enough and signal changed?
    if (r.cellId != null && cellId != null &&
      r.cellId + 10000 > cellId &&
      signalChanged(r.signalStrength, signalStrength)) return true
    
    return false
  }

}
