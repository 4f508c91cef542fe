package de.zenrevan;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import de.sellemex.data.impl.DeviceConstants;
import de.sellemex.data.impl.DeviceState;
import de.sellemex.data.impl.SimSample;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Tracks the phone state and builds device samples from it.
  *
  * We have 1 or 2 instances of PhoneListener in case of a dual sim phone. If the phone
  * supports only 1 sim, only the primary PhoneListener is used. Each PhoneListener is
  * responsible for updating the service status, call state, data connection state and
  * data activity info.
  *
 */
public final class SampleSink extends BaseStateListener implements DeviceConstants {
   // Constants.
   public static final int   listenEvents =
         PhoneStateListener.LISTEN_DATA_CONNECTION_STATE |
         PhoneStateListener.LISTEN_DATA_ACTIVITY |
         PhoneStateListener.LISTEN_SERVICE_STATE |
         PhoneStateListener.LISTEN_CALL_STATE    |
         (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? PhoneStateListener.LISTEN_USER_MOBILE_DATA_STATE : 0);

   // Singletons.
   public static final SampleSink instance = new SampleSink();

   // Executor and semaphore.
   public final ExecutorService  executor        = ThreadPools.newCachedPool("NCsysState");
   /**
    * Starts with no permits, so an acquire blocks until some other code releases one.
    */
   public final Semaphore        semaphore = new Semaphore(0);

   /**
    * Written only by updateFlightMode(). While it is true, onServiceStateChanged() reports
    * FLIGHT_MODE instead of translating the platform state.
    */
   public        boolean flightMode;

   /** True on a dual sim phone. */
   public final  boolean dualSim = DeviceServices.getSecondTelephonyManager() != null;

   /** This object collects phone infos from the primary or secondary sim slot. */
   public final  PhoneListener  primaryListener, secondaryListener;
   /** Check if the service has been started or not. */
   public        boolean        started;

   // Last known location and signal state used by the boost check.
   public boolean roaming;
   /**
    * Written by setLocation() and read by the boost and staleness checks without a lock; volatile
    * makes a new fix visible to those readers.
    */
   public volatile Location location;
   public SignalStrength signalStrength;
   public long signalTimestamp;
   /**
    * Passed as the limit of the snapshot in checkBoost(). updateBoostSample() computes its own
    * limit from the cell value and does not use this field.
    */
   public long boostLimit;
   public BoostSample boostSample;

   //----------------------------------------------- Constructor --------------------------------

   public SampleSink() {
      // Phone listeners.
      this.primaryListener   = new PhoneListener(0);
      // Null on a single sim phone. Every use is guarded by dualSim or a null check.
      this.secondaryListener = dualSim ? new PhoneListener(1) : null;

      // Create listener for broadcast intent to detect flight mode.
      // @see updateFlightMode().
      BroadcastReceiver flightModeReceiver = new BroadcastReceiver() {
         // This receiver is never unregistered.
         @Override
         public void onReceive(Context context, Intent intent) {
            // Re-reads the global setting rather than the intent extra, so the value has the same
            // source as the read in start().
            updateFlightMode(context);
         }
      };
      // Register this receiver.
      DeviceServices.getApplication().registerReceiver(flightModeReceiver,
            new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));

      // Overwritten on each isRoamingNow() call.
      roaming = false;
   }

   //------------------------------------------------- Getter/Setter ----------------------------

   public static SampleSink getInstance() {
      return instance;
   }

   //------------------------------------------------- Private Methods --------------------------

   /*********************************************************************************************
    * Build a device sample from the state of the primary sim slot.
    * <br><br>
    * @param time            Time of the sample.
    * @param type            Some info about the signal sample.
    * @return                The new sample for later use.
    */
   public final DeviceState buildSample(
         final long time,
         final TaskTrigger type) {


      // The assert only fires when assertions are enabled; without them a null manager fails in
      // readInitialState().
      TelephonyManager telephonyManager = DeviceServices.getTelephonyManager();
      assert(telephonyManager != null);

      // On a single sim phone the primary listener is registered only for LISTEN_SERVICE_STATE
      // (see start()). Call state, data activity and data connection are therefore polled here
      // before each sample. On dual sim they come from callbacks.
      if (!dualSim) {
         primaryListener.readInitialState(telephonyManager);
      }

      // Fetch activity info @ observation time.
      ActivityTracker activity = ActivityTracker.getInstance();

      // Get app foreground/background info.
      ImportanceLevel importance = getImportance();

      // Any primary slot field may be null until its first callback, or when the platform value
      // was outside the enum table.
      return new DeviceState(
            time,
            type,
            primaryListener.serviceStatus,
            activity.getActivity(time), activity.getConfidence(time),
            primaryListener.callState,
            primaryListener.dataActivity,
            primaryListener.dataConnectionState,
            primaryListener.isRoamingNow(),
            Connectivity.getConnectionType(),
            TrackingController.get().getGeofenceText(type),
            TrackingController.get().getGroup(),
            importance);


   }



   /**
    * Build a sample and record it. This method runs in the calling thread, not in the
    * executor thread.
    *
    * @param controller      Sampling controller object.
    * @param trackID         Time of the sample.
    * @param type            Some info about the signal sample.
    *
    * @return                The new sample for later use.
    */
   public DeviceState buildAndRecord(
         final SampleController controller,
         final long trackID,
         final TaskTrigger type) {



      // Build final object (if any).
      DeviceState sample = buildSample(
            trackID, type);

      return record(controller, sample);

   }

   /*********************************************************************************************
    * Attach the sim sample and pass the sample to the data recorder.
    */
   public final DeviceState record(
         final SampleController controller,
         final DeviceState sample) {

      // Attach sim sample to device sample. We know if we have a dual sim phone.
      attachSimSample(sample);

      // The sim child is attached first, so the recorder receives the complete sample.
      AvailDataRecorder.INSTANCE.recordSample(this, controller, sample);

      Logger.debug("NCsysState", sample.getType());
      return sample;
   }



   /**
    * Turning flight mode off does not reset the status here; the next onServiceStateChanged()
    * replaces FLIGHT_MODE with the translated state. In start() this runs after listen(), so an
    * early service state callback is overridden while flight mode is on.
    */
   public final void updateFlightMode(Context context) {
      // Check via Settings.Global.
      flightMode = Settings.Global.getInt(context.getContentResolver(),
            Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
      Logger.infoFormat("NCsysState", "Flightmode: %b", flightMode);

      if (flightMode) {
         ServiceState2 s = ServiceState2.FLIGHT_MODE;
         primaryListener.serviceStatus = s;
         if (dualSim) secondaryListener.serviceStatus = s;
      }
   }

   //------------------------------------------------ Public/Package Methods --------------------

   public void setLocation(Location l) {
      location = l;
   }

   /**
    * The timestamp is the time of storage, not of measurement. BoostSample receives both values.
    */
   public void setSignalStrength(SignalStrength signal) {
      signalStrength = signal;
      signalTimestamp = System.currentTimeMillis();
   }

   /** Attach a SimSample object containing information about the signal state of the second
    * sim slot. This works only on dual sim phones.
    * <br><br>
    * @param sample
    */
   public final void attachSimSample(final DeviceState sample) {
      // Single sim: no child is added.
      if (!dualSim) return;

            // Slot number 1 is the same value secondaryListener was created with.
            assert(secondaryListener != null);

            // Use the secondary slot info and add the new object as child to the device sample.
            SimSample simSample = new SimSample(
                  (byte)1 ,
                  secondaryListener.serviceStatus,
                  secondaryListener.callState,
                  secondaryListener.dataActivity,
                  secondaryListener.dataConnectionState,
                  secondaryListener.isRoamingNow()
            );

            addSample(sample, simSample);

   }

   /**
    * Add a child to the sample; a null child is ignored.
    *
    * @param sample
    * @param child
    */
   public   void               addSample(DeviceState sample, DeviceState.StateRoot child) {
      assert(sample != null);
      if (child == null) return;

      // The child list is mutated under the sample's monitor. Other code that touches
      // getChildren() must lock the same sample.
      synchronized(sample) {
         sample.getChildren().add(child);
      }
   }

   //------------------------------------------------ Implementation of SamplingListener ------------

   public void prepareSamples(SampleController controller) {

      // Walks from the last index to the first; an empty list calls nothing.
      ImmutableArray<SampleListener> samples = controller.getListeners();
      for (int i = samples.size() - 1; i >= 0; --i)
         samples.get(i).stPrepare();
   }

   public void finishSamples(SampleController controller, boolean saveOnFinish)   {
      ImmutableArray<SampleListener> samples = controller.getListeners();
      for (int i = samples.size() - 1; i >= 0; --i)
         samples.get(i).stSampleFinish(saveOnFinish);
   }



   public void noSamples(SampleController controller)     {
      ImmutableArray<SampleListener> samples = controller.getListeners();
      for (int i = samples.size() - 1; i >= 0; --i)
         samples.get(i).stNoSample();
   }

   @Override
   public void stAddSample(SampleSink prov, DeviceState sample) {
      // Do nothing.
   }

   /**
    * Compares the MCC of each slot's operator with the network operator string. A null on slot 0
    * returns false. Slot 1 is checked only when its MCC is known, and a null network value there
    * counts as changed. Example: slot 0 "262"/"262" with slot 1 "262"/null gives true.
    */
   public final boolean isSimChanged () {

      String cellMcc0;
      String nwMcc0;
      cellMcc0 = NetworkCodes.getMcc(Connectivity.getSlotOperator(0));
      nwMcc0 = Connectivity.getNetworkOperator(DeviceServices.getTelephonyManager(0));

      String cellMcc1;
      String nwMcc1;
      cellMcc1 = NetworkCodes.getMcc(Connectivity.getSlotOperator(1));
      nwMcc1 = Connectivity.getNetworkOperator(DeviceServices.getTelephonyManager(1));

      if (cellMcc0 == null || nwMcc0 == null) return false;


      return !cellMcc0.equals(nwMcc0)
            || (cellMcc1 != null && !cellMcc1.equals(nwMcc1));
   }

   /**
    * Compares a fresh snapshot with the one stored by the last updateBoostSample(). Before that
    * call, boostSample is null.
    */
   public boolean checkBoost() {
      Logger.debug("NCsysState","Check boost started...");

      BoostSample boost = new BoostSample(System.currentTimeMillis(), location, signalStrength, signalTimestamp, boostLimit);
      boolean result = boost.isDifferentFrom(boostSample);
      Logger.debug("NCsysState","The boost check returned " + result);
      return result;
   }

   /**
    * Checks both slots regardless of dualSim; a missing manager counts as not roaming.
    */
   public final boolean isRoaming(){
      return (DeviceServices.getTelephonyManager(0) != null && DeviceServices.getTelephonyManager(0).isNetworkRoaming())
            || (DeviceServices.getTelephonyManager(1) != null && DeviceServices.getTelephonyManager(1).isNetworkRoaming());
   }

   public Location getLocation() {
      return location;
   }

   /**
    * Fills info for this process only. Any exception yields UNKNOWN rather than propagating.
    */
   public final ImportanceLevel getImportance() {
      try {
         ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
         ActivityManager.getMyMemoryState(info);

         return ImportanceLevel.fromValue(info.importance);
      } catch (Exception e) {
         Logger.debug("NCsysState","Error on app foreground importance check!");
         Logger.debug("NCsysState",e.getLocalizedMessage());
         return ImportanceLevel.UNKNOWN;
      }
   }

   public boolean isConnected() {
      return (primaryListener != null && primaryListener.dataConnectionState == DataConnectionState.CONNECTED)
         || (secondaryListener != null && secondaryListener.dataConnectionState == DataConnectionState.CONNECTED);
   }

   public boolean isFlightMode() {
      return flightMode;
   }

   /**
    * True when either listener reports roaming, the MCCs differ (isSimChanged), or a telephony
    * manager reports network roaming. The listener calls also overwrite the roaming field.
    */
   public boolean isDataAllowed(){
      return (primaryListener != null && primaryListener.isRoamingNow())
            || (secondaryListener != null && secondaryListener.isRoamingNow())
            || isSimChanged() || isRoaming();
   }

   /**
    * Stale when there is no fine-location permission, no fix, or the fix is at least as old as the
    * current activity's timeout. Example: a fix at t=1000 with a timeout of 60000 is stale from
    * t=61000 on.
    */
   public boolean isLocationStale(){
      return !DeviceServices.hasPermission(DeviceServices.Permission.ACCESS_FINE_LOCATION)
                  || location == null
                  || (location != null && (location.getTime() + ActivityTracker.getInstance().getActivity(System.currentTimeMillis()).getMaxAgeMillis()) <= System.currentTimeMillis());
   }

   public void updateBoostSample() {
      int limit = Connectivity.getCellValue(SignalUtils.getCellLocation(0, DeviceServices.getTelephonyManager(0)));
      // The cell value is passed through inRangeLong with the bounds 0 and Integer.MAX_VALUE
      // before it is stored as the limit.
      long filteredLimit = SignalUtils.inRangeLong((int) Math.min(limit, Integer.MAX_VALUE), 0, Integer.MAX_VALUE);
      boostSample = new BoostSample(System.currentTimeMillis(), location, signalStrength, signalTimestamp, filteredLimit);
   }


   //=================================================================================================
   //    Service implementation.
   //=================================================================================================

   @Override
   public void start() {
      // Repeated starts do nothing until stop() clears the flag.
      if (started) {return;}

      // Register listener for primary and maybe secondary slot.
      if (DeviceServices.getTelephonyManager() != null)
         DeviceServices.getTelephonyManager().listen(primaryListener,
               dualSim ? listenEvents : PhoneStateListener.LISTEN_SERVICE_STATE);

      // The second manager is the same check dualSim was derived from, so secondaryListener is
      // non-null here.
      if (DeviceServices.getSecondTelephonyManager() != null)
         DeviceServices.getSecondTelephonyManager().listen(secondaryListener, listenEvents);



      // Check if we're in flightmode.
      updateFlightMode(DeviceServices.getApplication());

      started=true;
   }

   @Override
   public void stop()    {
      // LISTEN_NONE unregisters both listeners. The flight-mode receiver stays registered.
      if (!started) return;

      if (DeviceServices.getTelephonyManager() != null && primaryListener != null)
         DeviceServices.getTelephonyManager().listen(primaryListener, PhoneStateListener.LISTEN_NONE);
      if (DeviceServices.getSecondTelephonyManager() != null && secondaryListener != null)
         DeviceServices.getSecondTelephonyManager().listen(secondaryListener, PhoneStateListener.LISTEN_NONE);

      started=false;
   }






   /**
    *
    * Gets service, call and data connection state updates. For dual sim phones we
    * get such updates for the primary and secondary sim slot.
    *
    */
   public final class PhoneListener extends PhoneStateListener {
      /**
       * 0 is the primary slot and 1 the secondary.
       */
      public final   int   slot;
      /**
       * Null until the first callback, or after a platform value that is outside the table.
       */
      public ServiceState2           serviceStatus;
      public PhoneCallState          callState;
      public DataConnectionState     dataConnectionState;
      public DataActivity            dataActivity;
      public ServiceState serviceState;

      public PhoneListener(int slot) {
         this.slot = slot;
         this.serviceStatus = null;
         this.callState = null;
         this.dataConnectionState = null;
         this.dataActivity = null;
      }


      /*** Fetch the device information related to the voice and data state.
       *
       */
      public void readInitialState(TelephonyManager telephonyManager) {
         // Only the primary listener is polled; buildSample() calls this on single sim phones
         // only.
         assert(slot == 0);                        // Slot 0 (primary) only.

         // Needs READ_PHONE_STATE permission.
         try {
            // getCallState() may throw without READ_PHONE_STATE; callState then keeps its previous
            // value.
            onCallStateChanged(telephonyManager.getCallState(), null);
         } catch (SecurityException securityException) {
            Logger.debug("NCsysState", "TelephonyManager.getCallState() - no READ_PHONE_STATE permission");
            // OK. Just ignore ...
         }
         onDataActivity(telephonyManager.getDataActivity());
         onDataConnectionStateChanged(telephonyManager.getDataState());
      }

      /**
       * Sets the outer roaming field to whether any ServiceState has been received yet, not to the
       * roaming result.
       */
      public boolean isRoamingNow() {
         if (serviceState == null){
            roaming = false;
            return false;
         } else roaming = true;
         Logger.debug("NCsysState","ServiceState roaming flag: " + serviceState.getRoaming());
         return serviceState.getRoaming() || isDataRoaming(serviceState);
      }

      /**
       * Matches text such as "mIsDataRoamingFromRegistration = true" in ServiceState.toString(),
       * captured in a named group.
       */
      private static final String patternDataRoamingFromRegistration = "(mIsDataRoamingFromRegistration\\s*?\\=\\s*?(?<mIsDataRoamingFromRegistration>true|false))";
      private static final String groupDataRoamingFromRegistration = "mIsDataRoamingFromRegistration";
      public final boolean isDataRoaming(ServiceState serviceState) {
         return matchRoaming(serviceState.toString(), patternDataRoamingFromRegistration, groupDataRoamingFromRegistration);
      }

      public final boolean matchRoaming(String serviceState, String pattern, String group) {
         try {
            // Matcher.group(String) exists from API 26, so older versions always report false.
            if (Build.VERSION.SDK_INT < 26) return false;

            Pattern regex = Pattern.compile(pattern);
            Matcher matcher = regex.matcher(serviceState);

            // Only the first match counts; parseBoolean yields false for anything other than
            // "true".
            if (matcher.find())
               return Boolean.parseBoolean(matcher.group(group));

            return false;
         } catch (Exception e) {
            Logger.debug("NCsysState","Error on checking the ServiceState for roaming");
            Logger.debug("NCsysState",e.getLocalizedMessage());
            return false;
         }
      }

      @Override
      public void onServiceStateChanged(ServiceState serviceState) {
         this.serviceState = serviceState;
         // Translate service state.
         if (isFlightMode()) {
                   this.serviceStatus = ServiceState2.FLIGHT_MODE;
         } else {
            ImmutableArray<ServiceState2> table = ServiceState2.getTable();
            int index = serviceState.getState();

            // The platform state is used as an index into the table. Out of range values give null
            // plus a warning.
            if (index >= 0 && index < table.size()) {
               this.serviceStatus = table.get(index);
            } else {
               Logger.warnFormat("NCsysState", "service state %d not defined!",  index);
               this.serviceStatus = null;
            }
         }
      }

      @Override
      public void onCallStateChanged(int state, String callNumber) {
         PhoneCallState[]        table = PhoneCallState.values();

         // The platform integer is used as an ordinal, so the enum's declaration order must match
         // the platform constants. The same holds for the two tables below.
         this.callState = (state >= 0 && state < table.length) ?
                  table[state] : null;
      }

      /**
       * Left empty; the state is taken from the one-argument overload.
       */
      @Override
      public void onDataConnectionStateChanged(int state, int networkType) {
      }

      @Override
      public void onDataActivity(int dataActivity) {
         DataActivity[]       table = DataActivity.values();

         this.dataActivity = (dataActivity >= 0 && dataActivity < table.length) ?
                  table[dataActivity] : null;
      }

      @Override
      public void onDataConnectionStateChanged(int state) {
         DataConnectionState[]   table = DataConnectionState.values();

         this.dataConnectionState = (state >= 0 && state < table.length) ?
               table[state] : null;
      }

      /**
       * Requested in listenEvents only on P and later; no state is kept.
       */
      @Override
      public void onUserMobileDataStateChanged(boolean enabled) {
      }
   }




}
