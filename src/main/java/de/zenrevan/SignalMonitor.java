package de.zenrevan;

import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrength;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import de.sellemex.data.impl.BatteryRecord;
import de.sellemex.data.impl.CellRecord;
import de.sellemex.data.impl.DeviceConstants.CallType;
import de.sellemex.data.impl.DeviceConstants.TaskTrigger;
import de.garrotec.resources.StringIds;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import unnamed.AppConfig;

/**
 * Watches service state and signal strength per SIM slot and asks the recorder for samples. It
 * also manages the boost window, which is persisted in storage.
 */
public final class SignalMonitor {

    public static final Format TIME_FORMAT = new SimpleDateFormat( "HH:mm:ss", Locale.ROOT );

    /**
     * Every per-slot array below is indexed by slot, from 0 to MAX_SLOTS - 1.
     */
    private static final int MAX_SLOTS     = 2;

    public final SerialStore        storage;

    public final BoostConfig        limits;

    public final ImmutableArray boostVectors;

    public final long[]             lastSignalTime = new long[ MAX_SLOTS ];

    public final long[]             lastServiceTime = new long[ MAX_SLOTS ];

    public final TrackingController recorder;

    public final SlotState[]        slotStates     = new SlotState[ MAX_SLOTS ];

    public final ServiceState[]     serviceStates  = new ServiceState[ MAX_SLOTS ];

    public boolean                  locationKnown;

    public long                     nextLocationCheck;

    public long                     callActiveUntil;

    public long                     boostUntil;

    public boolean                  boostAllowed;

    public CallType                 boostState     = CallType.NONE;

    public Boolean                  cachedCoverage;

    public long                     cachedCoverageTime;

    public SignalMonitor( TrackingController logger ) {
        this.recorder = logger;

        final AppConfig prefs = logger.getPrefs();

        this.limits = new BoostConfig( prefs );

        this.storage = new SerialStore( "MCsrvMonitor" );

        LteCoverageCheck[] array = { new LteCoverageCheck() };
        this.boostVectors = new ImmutableArray( array );

        // Primes the permission cache.
        hasLocationPermission();

        // Restoring boostUntil keeps the active and blocked windows in force across a restart.
        Long input = (Long) this.storage.read( Long.class );
        if( input != null ) {
            this.boostUntil = input;
        }

        // Starting the cache as FALSE with the current time makes getCachedCoverage return FALSE
        // for the first minute.
        this.cachedCoverage = Boolean.FALSE;
        this.cachedCoverageTime = System.currentTimeMillis();
    }

    public void setStateFromCode( int code ) {
        this.boostState = CallType.fromValue( code );
    }

    public void onServiceStateChanged( int slot, ServiceState state ) {
        assert slot >= 0 && slot < MAX_SLOTS;
        if( callActiveUntil > java.lang.System.currentTimeMillis() ) {
                // Clearing the stored state means the first change after a call has nothing to
                // compare with and does not trigger.
                serviceStates[ slot ] = null;
                return;
        }

        long now = java.lang.System.currentTimeMillis();

        // The timestamp is refreshed on every call, so a burst keeps itself suppressed. For
        // example, with changes at 0, 600 and 1200 ms, the second is 600 ms after the first and
        // the third 600 ms after the second, so neither triggers.
        boolean noTooOften = serviceStates[ slot ] != null && !serviceStates[ slot ].equals( state ) && now - lastServiceTime[ slot ] >= 1000;
        // only a change away from normal service triggers a sample
        boolean notInService = noTooOften && state.getState() != ServiceState.STATE_IN_SERVICE;

        lastServiceTime[ slot ] = now;
        serviceStates[ slot ] = state;

        if( notInService ) {
            this.recorder.trigger( now, TaskTrigger.NF_SERVICE );
        }
    }

    public void onSignalStrength( int slot, SignalStrength signal ) {
        assert slot >= 0 && slot < MAX_SLOTS;

        final long current = java.lang.System.currentTimeMillis();

        // At most one reading per slot per second is processed.
        if( current - lastSignalTime[ slot ] < 1000 ) {
            return;
        }

        lastSignalTime[ slot ] = current;

        // Inside the call window, each accepted reading records a call sample instead of running
        // the boost checks.
        if( callActiveUntil > current ) {
            Logger.debug( "MCsrvMonitor", "add call sample" );

            this.recorder.trigger( current, TaskTrigger.CALL_ACTIVE );

            return;
        }

        doBoostInfo( current, slot, signal );
    }

    public final void doBoostInfo( long current, int slot, SignalStrength signal ) {

        assert slot >= 0 && slot < MAX_SLOTS;

        if( !this.limits.enabled.value ) return;

        Logger.debug( "MCsrvMonitor", "_doBoostInfo called" );

        CellSignalStrength target = null;

        // From API 29 the first strength from the signal itself is used. Older levels read cell
        // info, which requires fine location.
        if( Build.VERSION.SDK_INT >= 29 ) {
            List<CellSignalStrength> strengthList = signal.getCellSignalStrengths();

            if( !strengthList.isEmpty() ) {
                target = strengthList.get( 0 );
            }
        } else {
            if( !DeviceServices.hasPermission( DeviceServices.Permission.ACCESS_FINE_LOCATION ) ) {
                return;
            }

            List<CellInfo> infos = DeviceServices.getTelephonyManager().getAllCellInfo();

            if( infos == null || infos.isEmpty() ) {
                return;
            }

            int count = 0;

            // registered cells from the slot's position on are checked; the last LTE one wins
            for( CellInfo info : infos ) {
                if( !info.isRegistered() ) {
                    continue;
                }

                if( count != slot ) {
                    count++;
                    continue;
                }

                if( info instanceof CellInfoLte ) {
                    target = ((CellInfoLte) info).getCellSignalStrength();
                }
            }
        }

        if( target == null ) {
            return;
        }

        Logger.debug( "MCsrvMonitor", "CSS: si = " + slot + "; " + target );

        SlotState state = slotStates[ slot ];

        // The first reading for a slot only seeds its state.
        if( state == null ) {
            Logger.debug( "MCsrvMonitor", "Slot was null" );

            slotStates[ slot ] = new SlotState( slot, current, target );

            return;
        }

        // If the last reading is more than 60,000 ms old, no comparison is made. The finally block
        // still stores this reading, so the next one compares against it.
        try {
            long skipTime = current - state.lastTime;

            if( skipTime > 1 * 60 * 1000 ) {
                return;
            }

            doBoostSignal( current, state, target );
        } finally {
            state.update( current, target );
        }
    }

    /**
     * A change of technology triggers its own sample and skips the coverage check.
     */
    public final void doBoostSignal( long current, SlotState state, CellSignalStrength target ) {
        Logger.debug( "MCsrvMonitor", "_doBoostSignalStrength called" );

        if( !state.sameType( target ) ) {
            Logger.debugFormat( "MCsrvMonitor", "CSS: type changed %s", target.getClass().getSimpleName() );

            this.recorder.trigger( current, TaskTrigger.NF_BOOST_TECHNOLOGY );

            return;
        }

        if( !state.checkCoverage( this.limits, target, current ) ) return;

        Logger.debug( "MCsrvMonitor", "boost sample" );

        this.recorder.trigger( current, TaskTrigger.NF_BOOST_COVERAGE );
    }

    public void setState( CallType state ) {
        this.boostState = state;
    }

    public void setBoostEnabled( boolean state ) {
        this.boostAllowed = state;
    }

    /**
     * Starts a boost window only for TIMER or EXTERNAL triggers, with permission, boosting
     * enabled, no active call, LTE or NR serving, enough battery and a sampler firing.
     */
    public void checkBoost( TaskTrigger type, CellRecord site, CellSignalStrength last ) {
        if( site == null ) return;

        if( !hasLocationPermission() ) return;

        if( !this.limits.enabled.value ) {
            return;// boost sample recording is disabled
        }

        if( callActiveUntil > java.lang.System.currentTimeMillis() ) {
            return; // no boost samples while a call is active
        }

        switch( type ) {
            case TIMER:
            case EXTERNAL:
                // ok
                break;
            default:
                return;
        }

        long current = java.lang.System.currentTimeMillis();

        if( current < this.boostUntil ) {
            if( SdkApplication.isDebugFlagSet() ) {
                Logger.debugFormat( "MCsrvMonitor", "checkBoost active -> %s", TIME_FORMAT.format( this.boostUntil ) );
            }

            return;
        }

        if( !ActivityTracker.getInstance().isActiveSince( current ) ) {
            return;
        }

        // After a window ends, new boosts are blocked for timeBlockedMin. With 30 active and 720
        // blocked, a boost starting at t ends at t + 30 min, and the next cannot start before t +
        // 30 min + 12 h.
        if( current < this.boostUntil + this.limits.timeBlockedMin.value * 60000L ) {
            if( SdkApplication.isDebugFlagSet() ) {
                Logger.debugFormat( "MCsrvMonitor", "checkBoost blocked -> %s", TIME_FORMAT.format( this.boostUntil + this.limits.timeBlockedMin.value * 60000L ) );
            }

            return;
        }

        switch( site.getType() ) {
            case LTE:
            case NR:
                break;
            default:
                return;
        }

        int limitLevel = this.limits.limitBattery.value;

        BatteryRecord battery = BatteryMonitor.getInstance().getLast();

        // -32768 is treated as an unknown battery level.
        if( battery == null || battery.getBattLevel() == Short.MIN_VALUE || battery.getBattLevel() < limitLevel ) {
            return; // too less power for boosting..
        }

        ImmutableArray vectors = this.boostVectors;

        if( vectors == null ) {
            return; // error
        }

        boolean triggered = false;

        for( Iterator<? extends CellSignalSampler> i = vectors.iterator(); i.hasNext(); ) {
            CellSignalSampler vector = i.next();

            if( vector.onEvent( this.limits, site ) ) {
                // found trigger..
                triggered = true;
                break;
            }
        }

        if( !triggered ) {
            return;
        }

        List<CellInfo> infos = DeviceServices.getTelephonyManager( 0 ).getAllCellInfo();

        if( infos != null ) {
            int count = 0;

            for( int i = 0; i < infos.size(); i++ ) {
                if( !infos.get( i ).isRegistered() ) {
                    continue;
                }

                CellInfo info = infos.get( i );

                // Each registered cell gets a fresh state, numbered in list order and seeded with
                // the passed strength.
                this.slotStates[ count ] = new SlotState( count, current, last );

                count++;
            }

            // The window starts, and is persisted, only if cell info was available.
            this.boostUntil = current + this.limits.timeActiveMin.value * 60000L;

            // store selected time in case of app reset..
            this.storage.write( this.boostUntil );

            Logger.debugFormat( "MCsrvMonitor", "boost started: -> %s", TIME_FORMAT.format( this.boostUntil ) );
        }
    }

    /**
     * Returns null once the cached value is 60 s or more old; setCachedCoverage resets its age.
     */
    public Boolean getCachedCoverage() {
        long current = java.lang.System.currentTimeMillis();

        if( current - this.cachedCoverageTime < 1000 * 60 ) {
            return this.cachedCoverage;
        }

        return null;
    }

    public void setCachedCoverage( Boolean value ) {
        this.cachedCoverage = value;
        this.cachedCoverageTime = java.lang.System.currentTimeMillis();
    }

    public void setCallActive( boolean b ) {
        // 60 * 30 * 1000 = 1,800,000 ms, so a call window lasts 30 minutes. Passing false ends it
        // at once.
        this.callActiveUntil = b ? java.lang.System.currentTimeMillis() + 60 * 30 * 1000 : 0;

        Logger.debugFormat( "MCsrvMonitor", "Call: %b (%s)", b, new Date( this.callActiveUntil ) );
    }

    /**
     * A granted permission stays cached for the life of this object; only a denial is checked
     * again.
     */
    public final boolean hasLocationPermission() {
        if( locationKnown ) return true;

        // re-check the permission at most once per minute
        if( nextLocationCheck < java.lang.System.currentTimeMillis() ) {
            locationKnown=DeviceServices.hasPermission( DeviceServices.Permission.ACCESS_COARSE_LOCATION );
            nextLocationCheck = java.lang.System.currentTimeMillis() + 60 * 1000;
        }

        return locationKnown;
    }

    public CallType getState() {
        return boostState;
    }

    public boolean isBoostEnabled() {
        return boostAllowed;
    }

    public static enum BoostFlag implements ConfigStore.Key {
        ENABLED( StringIds.BOOST_ENABLED ), /* default false */
        LIMIT_LTE_RSSI( StringIds.BOOST_LIMIT_LTE_RSSI ), /* default -115 */
        LIMIT_BATTERY( StringIds.BOOST_LIMIT_BATTERY ), /* default 50 */
        TIME_ACTIVE_MIN( StringIds.BOOST_TIME_ACTIVE_MIN ), /* default 30 */
        TIME_BLOCKED_MIN( StringIds.BOOST_TIME_BLOCKED_MIN );

        public final int code;

        private BoostFlag( int code ) {
            this.code = code;
        }

        @Override
        public String getGroup() {
            return StringResources.getString( code );
        }

        public static BoostFlag[] allValues() {
            return new BoostFlag[] { ENABLED, LIMIT_LTE_RSSI, LIMIT_BATTERY, TIME_ACTIVE_MIN, TIME_BLOCKED_MIN };
        }
    }

    /**
     * Last strength and time for one slot, with its own coverage sampler for that slot.
     */
    public final static class SlotState {

        public final ImmutableArray vectors;

        public final int            slot;

        public CellSignalStrength   strength;

        public long                 lastTime;

        public SlotState( int slot, long lastTime, CellSignalStrength strength ) {
            this.slot = slot;
            this.vectors = ImmutableArray.of( new LteCoverageCheck[] { new LteCoverageCheck( slot ) } );
            this.lastTime = lastTime;
            this.strength = strength;
        }

        public void update( long current, CellSignalStrength target ) {
            this.lastTime = current;
            this.strength = target;
        }

        public boolean sameType( CellSignalStrength target ) {
            // With no earlier strength, any type counts as the same.
            if( strength == null ) return true;

            return target.getClass() == strength.getClass();
        }

        /**
         * True if any sampler fires, or if the signal has dropped by 10 dB or more. For example,
         * -90 before and -101 now gives -90 >= -91. The |= operator runs every sampler on every
         * reading.
         */
        public boolean checkCoverage( BoostConfig limits, CellSignalStrength target, long now ) {
            Logger.debug( "MCsrvMonitor", "checkCov with css" );

            if( this.strength == null ) return false;

            boolean goodLevel = false;

            if( this.vectors != null ) {
                for( int i = 0; i < this.vectors.size(); i++ ) {
                    CellSignalSampler vector = (CellSignalSampler) this.vectors.get( i );

                    goodLevel |= vector.sample( limits, target, now );
                }
            }

            Logger.debug( "MCsrvMonitor", "Check after vectors: " + goodLevel );

            Logger.debug( "MCsrvMonitor", "Current slot level = " + strength.getDbm() );

            goodLevel |= (this.strength.getDbm() >= target.getDbm() + 10);

            Logger.debug( "MCsrvMonitor", "Check after slot: " + goodLevel );

            return goodLevel;
        }
    }

    /**
     * The defaults shown are replaced by bound settings, clamped to: RSSI -140 to -80, battery 5
     * to 80, active 1 to 60 min, blocked 1 to 1440 min.
     */
    public final static class BoostConfig {

        public final BooleanSetting enabled         = new BooleanSetting( false );

        public final IntSetting     limitLteRssi    = new IntSetting( -115 );

        public final IntSetting     limitBattery    = new IntSetting( 50 );

        public final IntSetting     timeActiveMin   = new IntSetting( 30 );

        public final IntSetting     timeBlockedMin  = new IntSetting( 720 );

        public BoostConfig( AppConfig config ) {
            BooleanPreference.create( config.getSettings(), this.enabled, BoostFlag.ENABLED );
            DoubleRangeSetting.create( config.getSettings(), this.limitLteRssi, BoostFlag.LIMIT_LTE_RSSI, -140, -80 );
            DoubleRangeSetting.create( config.getSettings(), this.limitBattery, BoostFlag.LIMIT_BATTERY, 5, 80 );
            DoubleRangeSetting.create( config.getSettings(), this.timeActiveMin, BoostFlag.TIME_ACTIVE_MIN, 1, 60 );
            DoubleRangeSetting.create( config.getSettings(), this.timeBlockedMin, BoostFlag.TIME_BLOCKED_MIN, 1, 24 * 60 );

            // Applied once, after all bindings are in place.
            config.getSettings().loadFromPrefs();
        }
    }
}
