/*
 * Reports weak LTE coverage by comparing a level against config.limitLteRssi. onSample normalizes
 * the raw dBm of a CellSignalStrengthLte through normalizeDbm first. onEvent uses a CellRecord's
 * level directly and returns false for any non-LTE record.
 */
package de.zenrevan;

import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthLte;

import de.zenrevan.SignalMonitor.BoostConfig;
import de.sellemex.data.impl.CellRecord;

public final class LteCoverageCheck extends CellSignalSampler
{
   public LteCoverageCheck()
   {
   }

   public LteCoverageCheck(int slot)
   {
      super("MCmonTechLTE-"+slot,CellInfoLte.class, CellSignalStrengthLte.class);
   }
   
   @Override
   public boolean onSample(BoostConfig config, CellSignalStrength css)
   {
      return checkLteCoverage(config,(CellSignalStrengthLte)css);
   }
   
   @Override
   public boolean onEvent(BoostConfig config, CellRecord bts)
   {
      if(bts.getType()!=NetworkType2.LTE)
         return false;
      
      return bts.getLevel()<config.limitLteRssi.value;
   }  
   
   /**
    * Integer.MAX_VALUE (unavailable) maps to Short.MIN_VALUE, and a positive value is negated.
    * Below -140 the value is divided by ten, so -1050 becomes -105. Anything above -40 afterwards
    * is rejected, so 30 becomes -30 and then Short.MIN_VALUE.
    */
   public static short normalizeDbm(int dbm)
   {
      short rssi = dbm==Integer.MAX_VALUE ? Short.MIN_VALUE : (short)(dbm>0 ? -dbm : dbm);
      if (rssi < -140 && rssi != Short.MIN_VALUE)
      {
         rssi /= 10;  //values below -140 are taken as scaled by ten
      }

      if(rssi>-40)
         return Short.MIN_VALUE;

      return rssi;
   }
   
   public boolean checkLteCoverage(BoostConfig config, CellSignalStrengthLte css)
   {
      Logger.debug("MCmonTechLTE-","CellSignalStrengthLte check coverage");
      
      Logger.debug("MCmonTechLTE-","css: "+css);
      short level = normalizeDbm(css.getDbm());
      
      Logger.debug("MCmonTechLTE-","level = "+level);
      // Short.MIN_VALUE is below any limit above -32768, so an unavailable reading counts as weak
      // coverage.
      return level<config.limitLteRssi.value;
   }
}
