/*
 * Collects serving-cell and neighbour-cell measurements for two SIM slots and passes them to a
 * SampleSink. Per-slot listeners (PhoneStateListener below API S, TelephonyCallback from S on)
 * cache the latest distinct SignalStrength and its wall-clock arrival time in signalStrengths and
 * signalTimes, and forward it to TrackingController. On each stAddSample call, strengths older
 * than a minute are cleared and cell info is read once from slot 0's TelephonyManager. The indexes
 * of registered cells are recorded, then emitSample runs for both slots. emitSample builds a
 * serving record from cell info, or from the cached signal when the cell data is older, and then a
 * neighbour list. start and stop register and unregister the listeners and a periodic cell-info
 * refresh timer, guarded by the started flag.
 */
package de.zenrevan;

import android.os.Build;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import de.sellemex.data.impl.CellRecord;
import de.sellemex.data.impl.DeviceConstants;
import de.sellemex.data.impl.DeviceState;
import de.sellemex.data.impl.NbCell;
import de.sellemex.data.impl.NbCellList;

import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class CellStateSampler extends ByteCodec implements DeviceConstants, PacketBuffer, BuildFlags
{
   /**
    * Orders neighbours strongest first: for levels -70 and -90, s2 - s1 = -90 - (-70) = -20, so
    * the -70 cell sorts before the -90 cell.
    */
   public final Comparator<NbCell> comparator = (s1, s2) -> s2.getLevel() - s1.getLevel();
   /**
    * Used twice: emitSample drops a Samsung serving record whose level is exactly -51, and start
    * also enables the refresh timer on API Q for these devices.
    */
   public static final boolean samsungDevice = "samsung".equals(DeviceInfo.manufacturer);
   /**
    * Neighbour position bound used by buildNeighbours only when TrackingController.get() returns
    * null.
    */
   public static int defaultNeighbours = 5;

   /**
    * Indexed by slot 0 or 1; holds the last distinct strength received, or null before any update
    * or after purgeStaleSignals clears one older than 60 s.
    */
   public final SignalStrength[] signalStrengths = new SignalStrength[2];
   /**
    * Wall-clock milliseconds (System.currentTimeMillis) of the last accepted update per slot, read
    * by ageMillisWall and purgeStaleSignals; 0 until the first update, which makes the age come
    * out as Integer.MIN_VALUE.
    */
   public final long[] signalTimes = new long[2];

   public CellInfo lastCellInfo;
   public long lastCellTimestamp;

   public final SlotPhoneListener[] slotListeners = new SlotPhoneListener[2];
   /**
    * Stays null below API S, where slotListeners are registered instead.
    */
   public final TelephonyCallback callbacks[];

   /**
    * Positions, within the latest getAllCellInfo list, of cells reporting isRegistered, rebuilt by
    * stAddSample. Slot 0 uses the first entry; slot 1 uses the second, or the first when only one
    * cell is registered.
    */
   public final IntArrayList registeredCells = new IntArrayList(2);

   @SuppressWarnings("deprecation")
   public CellStateSampler()
   {
      for(int i = 0; i < 2; ++i)
      {
         slotListeners[i] = new SlotPhoneListener(i);
      }
      // TelephonyCallback is only available from API S, so older releases keep callbacks null and
      // rely on slotListeners.
      if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S)
      {
         this.callbacks = new TelephonyCallback[2];
         for(int i = 0; i < 2; ++i)
         {
            callbacks[i] = new SlotTelephonyCallback(i);
         }
      }
      else
      {
         this.callbacks = null;
      }
   }

   /**
    * Slot listener for API S and later. A new, non-equal strength replaces the cached one, gets a
    * fresh timestamp, and is forwarded to TrackingController and SampleSink.
    */
   public final class SlotTelephonyCallback extends TelephonyCallback implements TelephonyCallback.SignalStrengthsListener, TelephonyCallback.ServiceStateListener
   {
      public SlotTelephonyCallback(int slot)
      {
         this.slot = slot;
      }

      public final int slot;

      @Override
      public void onSignalStrengthsChanged(SignalStrength signalStrength)
      {
         if(signalStrength == null)
            return;

         // An equal repeat returns without touching signalTimes, unlike SlotPhoneListener. The
         // cached value therefore keeps ageing and can be purged after 60 s even while updates
         // continue.
         if(signalStrength.equals(signalStrengths[slot]))
         {
            return;
         }

         Logger.debug("NCsysStateDevCells","New SS update on SignalStrengthsListener for slot "+slot);

         signalStrengths[slot] = signalStrength;
         signalTimes[slot] = System.currentTimeMillis();
         SignalUtils.updateLteNrState(signalStrength);

         TrackingController.get().onSignalStrength(slot,signalStrength);
         TrackingController.get().periodicCheck();
         SampleSink.getInstance().setSignalStrength(signalStrength);
      }

      @Override
      public void onServiceStateChanged(ServiceState serviceState)
      {
         Logger.debug("NCsysStateDevCells", "Service state update on TelephonyCallback!");
         TrackingController.get().onServiceState(slot, serviceState);
      }
   }

   /**
    * Slot listener for releases below S, registered in start for signal-strength and service-state
    * events.
    */
   public final class SlotPhoneListener extends PhoneStateListener
   {
      public SlotPhoneListener(int slot)
      {
         this.slot = slot;
      }

      public final int slot;

      @Override
      public void onSignalStrengthsChanged(SignalStrength signalStrength)
      {
         if(signalStrength == null)
            return;

         // An identical repeat only refreshes the timestamp, so a steady signal stays younger than
         // 60 s and is not purged.
         if(signalStrength.equals(signalStrengths[slot]))
         {
            signalTimes[slot] = System.currentTimeMillis();
            return;
         }

         Logger.debug("NCsysStateDevCells","New SS update on PhoneStateListener for slot "+slot);

         signalStrengths[slot] = signalStrength;
         signalTimes[slot] = System.currentTimeMillis();
         SignalUtils.updateLteNrState(signalStrength);

         TrackingController.get().onSignalStrength(slot,signalStrength);
         TrackingController.get().periodicCheck();
         SampleSink.getInstance().setSignalStrength(signalStrength);
      }

      @Override
      public void onCellLocationChanged(CellLocation location)
      {

      }

      @Override
      public void onServiceStateChanged(ServiceState serviceState)
      {
         Logger.debug("NCsysStateDevCells", "Service state update on PhoneStateListener!");
         TrackingController.get().onServiceState(slot,serviceState);
      }
   }

   /**
    * Age in ms of a CellInfo timestamp (nanoseconds since boot) against elapsedRealtime. Example:
    * 480000000000 ns at elapsedRealtime 500000 gives 500000 - 480000 = 20000. An absolute
    * difference of 60 s or more, in either direction, gives Integer.MIN_VALUE as a "too
    * old/invalid" marker.
    */
   public final int ageMillis(long stampNanos)
   {
      long stamp = SystemClock.elapsedRealtime() - stampNanos / 1000000;
      if(Math.abs(stamp) < 60000)
         return (int)stamp;

      return Integer.MIN_VALUE;
   }

   /**
    * Maps a CellInfo subtype to its reader singleton; CDMA and unknown types give null, which
    * callers treat as "no record". NR is checked only above P, as CellInfoNr exists from API Q.
    */
   public final CellInfoReader techForInfo(CellInfo info)
   {
      if(info instanceof CellInfoCdma)
         return null;

      if(info instanceof CellInfoGsm)
         return GsmCellReader.INSTANCE;
      if(info instanceof CellInfoLte)
         return LteCellReader.INSTANCE;
      if(info instanceof CellInfoWcdma)
         return WcdmaCellReader.INSTANCE;

      if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P && info instanceof CellInfoNr)
         return NrCellReader.INSTANCE;

      return null;
   }

   /**
    * Same mapping for the per-technology strength objects; CDMA and other types fall through to
    * null.
    */
   public final CellInfoReader techForStrength(CellSignalStrength strength)
   {
      if(strength instanceof CellSignalStrengthGsm)
         return GsmCellReader.INSTANCE;
      if(strength instanceof CellSignalStrengthWcdma)
         return WcdmaCellReader.INSTANCE;
      if(strength instanceof CellSignalStrengthLte)
         return LteCellReader.INSTANCE;

      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && strength instanceof CellSignalStrengthNr)
         return NrCellReader.INSTANCE;

      return null;
   }

   /**
    * Combines the registered cell with the cached signal. Up to P there is no per-technology list:
    * an LTE RSRP of Short.MIN_VALUE means no LTE reading, so only a GSM reader can build a record,
    * otherwise only an LTE reader; any other pairing gives null. From Q on, the first listed
    * strength decides the outcome.
    */
   public final CellRecord buildFromStrength(int slot, TelephonyManager tm, CellInfo mainCell, SignalStrength signal, CellInfoReader reader, int ageCells, int ageSignal)
   {
      if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
      {
         if(SignalUtils.getLteRsrpValue(signal) == Short.MIN_VALUE)
         {
            if(reader instanceof GsmCellReader)
               return GsmCellReader.INSTANCE.buildCellInfo(slot, tm, mainCell, signal, ageCells);
         }
         else
         {
            if(reader instanceof LteCellReader)
               return LteCellReader.INSTANCE.buildCellInfo(slot, tm, mainCell, signal, ageCells);
         }

         return null;
      }

      List<CellSignalStrength> strengths = signal.getCellSignalStrengths();
      if(strengths.isEmpty())
         return reader.buildCellInfo(slot, tm, mainCell, null, ageCells); //No signal

      CellSignalStrength strength = strengths.get(0);
      CellInfoReader signalReader = techForStrength(strength);

      // When the signal's technology differs from the registered cell's, a signal-only record for
      // the signal's technology is returned instead of mixing both.
      if(signalReader != null && signalReader != reader)
      {
         return signalReader.buildSignalInfo(slot, tm, strength, ageSignal);
      }

      // Same technology: the strength is attached only when the cell info is older than the
      // signal; otherwise the cell's own measurement is used alone.
      if(ageCells > ageSignal)
         return reader.buildCellInfo(slot, tm, mainCell, strength, ageCells);

      return reader.buildCellInfo(slot, tm, mainCell, null, ageCells);
   }

   /**
    * Signal-only serving record, used when cell info is missing, stale or rejected. Returns null
    * for null or non-GSM (CDMA) signals, or when no strength or reader matches.
    */
   public final CellRecord buildFromSignal(int slot, TelephonyManager tm, SignalStrength signal)
   {
      if(signal == null)
         return null;

      if(!signal.isGsm())
         return null;  //CDMA ignored

      // May be Integer.MIN_VALUE when the last update was 60 s or more ago; it is passed to the
      // readers unchanged.
      int ageSignal = ageMillisWall(signalTimes[slot]);

      if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
      {
         if(SignalUtils.getLteRsrpValue(signal) == Short.MIN_VALUE)
            return GsmCellReader.INSTANCE.buildFromSignal(slot, tm, signal, ageSignal);
         else
            return LteCellReader.INSTANCE.buildFromSignal(slot, tm, signal, ageSignal);
      }

      List<CellSignalStrength> ss = signal.getCellSignalStrengths();
      if(ss.isEmpty())
         return null;

      CellSignalStrength ssMain = ss.get(0);
      CellInfoReader signalReader = techForStrength(ssMain);
      if(signalReader == null)
         return null;

      return signalReader.buildSignalInfo(slot, tm, ssMain, ageSignal);
   }

   /**
    * Builds the serving-cell record for a slot from the shared cell list, the registeredCells
    * indexes and the cached signal. It returns null when the cell is missing, not registered,
    * older than 60 s or of an unsupported technology.
    */
   public final CellRecord buildFromCells(int slot, TelephonyManager tm, List<CellInfo> cellInfo, SignalStrength signal)
   {
      assert tm != null;

      if(cellInfo == null || cellInfo.isEmpty())
         return null;

      int idxRegistered;
      if(slot == 0)
      {
         idxRegistered = registeredCells.get(0);
      }
      else
      {
         if(registeredCells.count() == 1)
            idxRegistered = registeredCells.get(0);
         else
            idxRegistered = registeredCells.get(1);
      }

      // registeredCells may come from an earlier list, since stAddSample rebuilds it only with
      // location permission, so the index can be past the end of the current list.
      if(idxRegistered >= cellInfo.size())
         return null;

      CellInfo ci = cellInfo.get(idxRegistered);
      if(!ci.isRegistered())
         return null;

      long timeStamp = ci.getTimeStamp();
      // A zero timestamp is replaced by the time this CellInfo value was first seen. Without this,
      // ageMillis would measure from boot and reject every cell once the device has been up for a
      // minute.
      if(timeStamp == 0L)
      {
         if(!ci.equals(lastCellInfo))
         {
            lastCellInfo = ci;
            lastCellTimestamp = SystemClock.elapsedRealtimeNanos();
         }
         timeStamp = lastCellTimestamp;
      }

      int ageCells = ageMillis(timeStamp);
      // Stale cell info gives null, which makes emitSample fall back to buildFromSignal.
      if(ageCells == Integer.MIN_VALUE)
      {
         return null;
      }

      CellInfoReader reader = techForInfo(ci);
      if(reader == null)
         return null;

      if(signal == null)
         return reader.buildCellInfo(slot, tm, ci, null, ageCells);

      int ageSignal = ageMillisWall(signalTimes[slot]);
      // Cell info at least as fresh as the signal, or a signal with no valid age, uses the cell
      // alone. Example: ageCells 2000 and ageSignal 5000 give the cell alone; ageCells 8000 and
      // ageSignal 5000 go on to buildFromStrength.
      if(ageSignal == Integer.MIN_VALUE || ageCells <= ageSignal)
         return reader.buildCellInfo(slot, tm, ci, null, ageCells);

      return buildFromStrength(slot, tm, ci, signal, reader, ageCells, ageSignal);
   }

   /**
    * Gathers unregistered, fresh cells listed after the slot's registered cell into the shared
    * CellSampleBuffer.INSTANCE, which is cleared first, so each call's result replaces the
    * previous one.
    */
   public final NbCellList buildNeighbours(int slot, TelephonyManager tm, List<CellInfo> cellInfo)
   {
      assert tm != null;

      if(cellInfo == null || cellInfo.isEmpty())
         return null;

      int idxCurrent;
      if(slot == 0)
      {
         idxCurrent = registeredCells.get(0);
      }
      else
      {
         if(registeredCells.count() == 1)
            idxCurrent = registeredCells.get(0);
         else
            idxCurrent = registeredCells.get(1);
      }

      CellSampleBuffer.INSTANCE.clear();

      // The limit bounds the list position, not the number of neighbours. With idxCurrent 0 and
      // limit 5, only positions 1 to 4 are examined, so at most 4 neighbours are collected.
      int nbLimit = TrackingController.get()!=null  ? TrackingController.get().getCells() : defaultNeighbours;
      int index = idxCurrent + 1;
      for(; index < cellInfo.size() && index < nbLimit; index++)
      {
         CellInfo ci = cellInfo.get(index);
         if(!ci.isRegistered() && ageMillis(ci.getTimeStamp())!=Integer.MIN_VALUE)
         {
            CellInfoReader reader = techForInfo(ci);
            if (reader != null)
            {
               reader.collectCellInfo(slot, tm, ci);
            }
         }
      }

      // logs the index of the last cell looked at
      Logger.debugFormat("NCsysStateDevCells","%d neighbours", index - 1);

      return CellSampleBuffer.INSTANCE.buildRecord((byte)slot);
   }

   /**
    * Order per slot: optional signal-only path, connection check, serving record with fallbacks,
    * TrackingController notification, then neighbours. Neighbours are emitted only when a
    * cell-based serving record was produced. addSample can receive null when buildFromSignal finds
    * nothing.
    */
   public final void emitSample(final SampleSink serverOut, final DeviceState device, int slot, List<CellInfo> cellInfo, TelephonyManager tm, SignalStrength signal)
   {
      if(tm == null)
         return;

      // signalOnly and useStrengthDetail are flags inherited from the implemented interfaces.
      // Without cell info and with signalOnly off, the code reaches the same signal-only result
      // through buildFromCells returning null.
      if(cellInfo == null && signalOnly)
      {
         serverOut.addSample(device, buildFromSignal(slot, tm, signal));
         return;
      }

      // stAddSample passes the same list for both slots, so this runs twice per sampling round.
      checkConnections(cellInfo); //Only on Rel 12

      CellRecord bts = buildFromCells(slot, tm, cellInfo, signal);
      if(bts != null)
         Logger.debug("NCsysStateDevCells", bts.toString());

      // On Samsung devices a serving level of exactly -51 is not used, and the signal-derived
      // record is emitted in its place.
      if(samsungDevice && bts != null && bts.getLevel() == -51)
      {
         bts = null;
      }

      if(bts == null)
      {
         serverOut.addSample(device, buildFromSignal(slot, tm, signal));
         return;
      }

      serverOut.addSample(device, bts);

      CellSignalStrength cellSignalStrength = null;
      if(useStrengthDetail && signal != null)
      {
         List<CellSignalStrength> strengths = signal.getCellSignalStrengths();
         if(!strengths.isEmpty())
            cellSignalStrength = strengths.get(0);
      }

      TrackingController.get().onSignal(device.getType(), bts, cellSignalStrength);
      // Nachbarzellen
      serverOut.addSample(device, buildNeighbours(slot, tm, cellInfo));
   }

   /**
    * From API R, splits the list into runs of consecutive cells sharing getTimestampMillis. A run
    * counts as dual connection when it has an LTE primary-serving cell and an NR secondary-serving
    * cell. Each run's result goes to updateConnectionFlag when the timestamp changes, and the last
    * run's result after the loop.
    */
   public final void checkConnections(List<CellInfo> cellInfo)
   {
      if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R)
      {
         if (cellInfo == null || cellInfo.isEmpty())
            return;

         boolean conn4G = false;
         boolean conn5G = false;

         long lastStamp = -1L;

         boolean atLeastOneConn = false;
         for(CellInfo ci: cellInfo)
         {
            // Set once any cell in the list is a serving cell, so the final update after the loop
            // runs whenever one is present.
            atLeastOneConn |= ci.getCellConnectionStatus()==CellInfo.CONNECTION_PRIMARY_SERVING || ci.getCellConnectionStatus()==CellInfo.CONNECTION_SECONDARY_SERVING;

            // lastStamp starts at -1, so the first cell always triggers a report of false before
            // any cell has been examined.
            if(lastStamp != ci.getTimestampMillis())
            {
               if(conn4G && conn5G)
               {
                  updateConnectionFlag(true);
               }
               else
               {
                  updateConnectionFlag(false);
               }
               lastStamp = ci.getTimestampMillis();
               conn4G = false;
               conn5G = false;
            }
            switch(ci.getCellConnectionStatus())
            {
               case CellInfo.CONNECTION_PRIMARY_SERVING:
                  if (ci instanceof CellInfoLte)
                  {
                     conn4G = true;
                  }
                  break;
               case CellInfo.CONNECTION_SECONDARY_SERVING:
                  if (ci instanceof CellInfoNr)
                  {
                     conn5G = true;
                  }
                  break;
            }


         }

         // Example: [LTE primary t=100, NR secondary t=100] reports false at the first cell, then
         // true here. A list without any serving cell skips this final report.
         if(atLeastOneConn)
         {
            if(conn4G && conn5G)
            {
               updateConnectionFlag(true);
            }
            else
            {
               updateConnectionFlag(false);
            }
         }
      }
   }

   /**
    * When getCachedCoverage is true, the value passed is always true.
    */
   public final void updateConnectionFlag(boolean hasDualConnection)
   {
      // Once the cached coverage is true it stays true; false is stored only when nothing is
      // cached yet.
      if(TrackingController.get().getCachedCoverage() == null)
      {
         TrackingController.get().setCachedCoverage(hasDualConnection);
      }
      else
      {
         TrackingController.get().setCachedCoverage(TrackingController.get().getCachedCoverage() ||  hasDualConnection);
      }
   }

   /**
    * Wall-clock counterpart of ageMillis for signalTimes. A never-set time of 0 yields a huge
    * difference and so Integer.MIN_VALUE.
    */
   public final int ageMillisWall(long wallMillis)
   {
      long stamp = System.currentTimeMillis() - wallMillis;
      if(Math.abs(stamp) < 60000)
         return (int)stamp;

      return Integer.MIN_VALUE;
   }

   /**
    * Clears cached strengths not updated for over 60 s; signalTimes is left as is, so
    * ageMillisWall keeps reporting them as invalid.
    */
   public final void purgeStaleSignals()
   {
      final long now = System.currentTimeMillis();
      for(int i = 0; i < 2; ++i)
      {
         if(signalStrengths[i] != null && now - signalTimes[i] > 60000L)
         {
            signalStrengths[i] = null;
         }
      }
   }

   /**
    * Purging runs even in flight mode; sampling then stops. Cell info comes only from slot 0's
    * manager and is shared by both slots. Without permission it stays null and registeredCells
    * keeps its old content. A null getAllCellInfo result skips the whole round.
    */
   @Override
   public void stAddSample(SampleSink serverOut, DeviceState device)
   {
      purgeStaleSignals();

      if(SampleSink.getInstance().isFlightMode())
         return;

      List<CellInfo> cellInfo = null;
      if(DeviceServices.hasPermission(DeviceServices.Permission.ACCESS_FINE_LOCATION) && DeviceServices.getTelephonyManager(0) != null)
      {
         TelephonyManager tm = DeviceServices.getTelephonyManager(0);
         cellInfo = tm.getAllCellInfo();
         if(cellInfo == null)
            return;

         registeredCells.clear();
         for(int i = 0; i < cellInfo.size(); i++)
         {
            if(cellInfo.get(i).isRegistered())
               registeredCells.add(i);
         }
      }

      for(int i = 0; i < 2; ++i)
      {
         // emitSample returns at once for a slot with no TelephonyManager.
         emitSample(serverOut, device, i, cellInfo, DeviceServices.getTelephonyManager(i), signalStrengths[i]);
      }
   }

   /**
    * Registers each available slot's listener or callback once; repeated calls return early until
    * stop.
    */
   @Override
   public void start()
   {
      if(started)
         return;

      for(int i = 0; i < 2; ++i)
      {
         if(DeviceServices.getTelephonyManager(i) == null)
            continue;

         if(Build.VERSION.SDK_INT<Build.VERSION_CODES.S)
         {
            DeviceServices.getTelephonyManager(i).listen(slotListeners[i], PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
         }
         else
         if(callbacks!=null && callbacks[i]!=null)
         {
            DeviceServices.getTelephonyManager(i).registerTelephonyCallback(DeviceServices.getApplication().getMainExecutor(),callbacks[i]);
         }
      }

      // The refresh timer runs only with fine location and on API above Q, or on Q for Samsung
      // devices. Its callbacks only log; stAddSample still reads cell info through getAllCellInfo.
      if(DeviceServices.hasPermission(DeviceServices.Permission.ACCESS_FINE_LOCATION)
         && !(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && !samsungDevice)
         && timer == null)
      {
         timer = new Timer();
         timer.schedule(new TimerTask() {
               @Override
               public void run()
               {
                  // Catching here keeps the Timer thread alive, since an exception escaping a
                  // TimerTask would stop the Timer.
                  try
                  {
                     DeviceServices.getTelephonyManager().requestCellInfoUpdate(DeviceServices.getApplication().getMainExecutor(), new TelephonyManager.CellInfoCallback() {
                        @Override
                        public void onCellInfo(List<CellInfo> list)
                        {
                           Logger.debug("NCsysStateDevCells", "New cell info: " + list);
                        }

                        @Override
                        public void onError(int errorCode, Throwable detail)
                        {
                           Logger.debug("NCsysStateDevCells", "onError in cellInfoUpdateRequest" + " - errorCode = " + errorCode);
                        }
                     });
                     if (DeviceServices.getTelephonyManager(1) != null)
                     {
                        DeviceServices.getTelephonyManager(1).requestCellInfoUpdate(DeviceServices.getApplication().getMainExecutor(), new TelephonyManager.CellInfoCallback() {
                           @Override
                           public void onCellInfo(List<CellInfo> list)
                           {
                              Logger.debug("NCsysStateDevCells", "New cell info: " + list);
                           }

                           @Override
                           public void onError(int errorCode, Throwable detail)
                           {
                              Logger.debug("NCsysStateDevCells", "onError in cellInfoUpdateRequest" + " - errorCode = " + errorCode);
                           }
                        });
                     }
                  }
                  catch (Exception e)
                  {
                     Logger.debug("NCsysStateDevCells", "Error in cellInfoUpdateRequest - " + e.getLocalizedMessage());
                  }
               }
            }, 10000, 20000); //First update after 10s, then every 20s
      }

      started = true;
   }

   /**
    * Cancels the refresh timer and unregisters each slot's listener or callback; a no-op when not
    * started.
    */
   @Override
   public void stop()
   {
      if(!started)
      {
         return;
      }
      if(timer!=null)
      {
         timer.cancel();
         timer = null;
      }

      for(int i = 0; i < 2; ++i)
      {
         if(DeviceServices.getTelephonyManager(i) == null)
            continue;

         if(Build.VERSION.SDK_INT<Build.VERSION_CODES.S)
         {
            DeviceServices.getTelephonyManager(i).listen(slotListeners[i],PhoneStateListener.LISTEN_NONE);
         }
         else
         if(callbacks!=null && callbacks[i]!=null)
         {
            DeviceServices.getTelephonyManager(i).unregisterTelephonyCallback(callbacks[i]);
         }
      }

      started = false;
   }

   /**
    * Set by start and cleared by stop, so listeners are never registered twice.
    */
   public boolean started;
   /**
    * Non-null only while the refresh timer is scheduled.
    */
   public Timer timer;
}
