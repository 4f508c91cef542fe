/*
 * Gathers two IPv4 regular expressions and a set of enums that name device, network, call and task
 * states. Most enums offer allValues, which builds a new array in declaration order on each call.
 * Several also hold a TABLE, which their static block fills from values() once all constants
 * exist. ActivityType and TaskTrigger carry a time span per constant and compare it against times
 * in milliseconds. CallType and ImportanceLevel turn raw ints back into constants and fall back to
 * UNKNOWN. Nothing here holds mutable state, so the types need no call order.
 */
package de.sellemex.data.impl;

import de.zenrevan.ImmutableArray;

import java.util.regex.Pattern;

public interface DeviceConstants {
    
    public static final Pattern IPV4_FULL_PATTERN = Pattern.compile("^((25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$");
    public static final Pattern IPV4_PATTERN = Pattern.compile("((25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)");
    
    /**
     * Each activity carries the longest age, in milliseconds, that a reading of it may have.
     * IN_VEHICLE and ON_BICYCLE allow 20000, ON_FOOT, STILL, WALKING and RUNNING allow 40000, and
     * UNKNOWN and TILTING allow 60000.
     */
    public enum ActivityType {
        IN_VEHICLE(20000L), 
        ON_BICYCLE(20000L), 
        ON_FOOT(40000L), 
        STILL(40000L), 
        UNKNOWN(60000L), 
        TILTING(60000L), 
        WALKING(40000L), 
        RUNNING(40000L);
        
        /**
         * Snapshot of values() in declaration order, filled by the static block at the end of the
         * enum.
         */
        public static final ImmutableArray TABLE;
        
        public final long maxAgeMillis;
        
        /**
         * Builds a new array on each call, so a caller may change it without affecting other
         * callers; the order matches declaration.
         */
        public static final ActivityType[] allValues() {
            return new ActivityType[] { ActivityType.IN_VEHICLE, ActivityType.ON_BICYCLE, ActivityType.ON_FOOT, ActivityType.STILL, ActivityType.UNKNOWN, ActivityType.TILTING, ActivityType.WALKING, ActivityType.RUNNING };
        }
        
        private ActivityType(final long maxAgeMillis) {
            this.maxAgeMillis = maxAgeMillis;
        }
        
        public static final ImmutableArray getTable() {
            return ActivityType.TABLE;
        }
        
        // true if the given timestamp is not older than maxAgeMillis
        public boolean isWithin(final long timeMillis) {
            // Subtracts the limit from the current clock rather than adding it to timeMillis. For
            // WALKING (40000) with the clock at 100000, timeMillis 60000 gives 60000 <= 60000 and
            // passes, while 59999 fails. Timestamps ahead of the clock also pass.
            return System.currentTimeMillis() - this.maxAgeMillis <= timeMillis;
        }
        
        public long getMaxAgeMillis() {
            return this.maxAgeMillis;
        }
        
        public boolean isMoving() {
            // Every constant except STILL and UNKNOWN counts as moving, TILTING included.
            return this != ActivityType.STILL && this != ActivityType.UNKNOWN;
        }
        
        static {
            // Runs after every constant is constructed, so values() here returns the full set.
            TABLE = ImmutableArray.of(values());
        }
    }
    
    /**
     * Has no TABLE and no lookup; allValues and values() are the only ways to list it.
     */
    public enum BatteryHealth {
        UNKNOWN, 
        GOOD, 
        OVERHEAT, 
        DEAD, 
        OVER_VOLTAGE, 
        UNSPECIFIED_FAILURE, 
        COLD;
        
        public static final BatteryHealth[] allValues() {
            return new BatteryHealth[] { BatteryHealth.UNKNOWN, BatteryHealth.GOOD, BatteryHealth.OVERHEAT, BatteryHealth.DEAD, BatteryHealth.OVER_VOLTAGE, BatteryHealth.UNSPECIFIED_FAILURE, BatteryHealth.COLD };
        }
    }
    
    public enum BatteryStatus {
        UNKNOWN, 
        CHARGING, 
        UNCHARGING, 
        NOT_CHARGING, 
        FULL;
        
        public static final BatteryStatus[] allValues() {
            return new BatteryStatus[] { BatteryStatus.UNKNOWN, BatteryStatus.CHARGING, BatteryStatus.UNCHARGING, BatteryStatus.NOT_CHARGING, BatteryStatus.FULL };
        }
    }
    
    public enum CallType {
        NONE, 
        RINGTONE, 
        REGULAR_CALL, 
        OTT_CALL, 
        OTT_VIDEO_CALL, 
        UNKNOWN;
        
        /**
         * Maps 0 to 4 onto the first five constants in order, so each code equals that constant's
         * ordinal. Any other int, such as 5 or -1, returns UNKNOWN, which has no code of its own
         * here.
         */
        public static final CallType fromValue(final int value) {
            switch (value) {
                case 0: {
                    return CallType.NONE;
                }
                case 1: {
                    return CallType.RINGTONE;
                }
                case 2: {
                    return CallType.REGULAR_CALL;
                }
                case 3: {
                    return CallType.OTT_CALL;
                }
                case 4: {
                    return CallType.OTT_VIDEO_CALL;
                }
                default: {
                    return CallType.UNKNOWN;
                }
            }
        }
        
        public static final CallType[] allValues() {
            return new CallType[] { CallType.NONE, CallType.RINGTONE, CallType.REGULAR_CALL, CallType.OTT_CALL, CallType.OTT_VIDEO_CALL, CallType.UNKNOWN };
        }
    }
    
    public enum DataActivity {
        NONE, 
        IN, 
        OUT, 
        INOUT, 
        DORMANT;
        
        public static final DataActivity[] allValues() {
            return new DataActivity[] { DataActivity.NONE, DataActivity.IN, DataActivity.OUT, DataActivity.INOUT, DataActivity.DORMANT };
        }
    }
    
    public enum DataConnectionState {
        DISCONN, 
        CONNECTING, 
        CONNECTED, 
        SUSPENDED;
        
        public static final DataConnectionState[] allValues() {
            return new DataConnectionState[] { DataConnectionState.DISCONN, DataConnectionState.CONNECTING, DataConnectionState.CONNECTED, DataConnectionState.SUSPENDED };
        }
    }
    
    /**
     * Each level keeps an int code. Declaration order is not sorted by code, since
     * IMPORTANCE_TOP_SLEEPING (325) comes before IMPORTANCE_VISIBLE (200), so ordinal or TABLE
     * position cannot stand in for a comparison of codes.
     */
    public enum ImportanceLevel {
        IMPORTANCE_FOREGROUND(100), 
        IMPORTANCE_FOREGROUND_SERVICE(125), 
        IMPORTANCE_TOP_SLEEPING(325), 
        IMPORTANCE_VISIBLE(200), 
        IMPORTANCE_PERCEPTIBLE(230), 
        IMPORTANCE_CANT_SAVE_STATE(350), 
        IMPORTANCE_SERVICE(300), 
        IMPORTANCE_CACHED(400), 
        IMPORTANCE_GONE(1000), 
        /**
         * Holds -1 as its code, yet fromValue(-1) reaches the default branch and still returns
         * UNKNOWN.
         */
        UNKNOWN(-1);
        
        public static final ImmutableArray TABLE;
        
        public final int value;
        
        /**
         * Needs an exact code: 230 gives IMPORTANCE_PERCEPTIBLE, while 150 or 999 give UNKNOWN.
         * The switch does not read the value field, so a new constant needs its own case here.
         */
        public static final ImportanceLevel fromValue(final int value) {
            switch (value) {
                case 100: {
                    return ImportanceLevel.IMPORTANCE_FOREGROUND;
                }
                case 125: {
                    return ImportanceLevel.IMPORTANCE_FOREGROUND_SERVICE;
                }
                case 200: {
                    return ImportanceLevel.IMPORTANCE_VISIBLE;
                }
                case 230: {
                    return ImportanceLevel.IMPORTANCE_PERCEPTIBLE;
                }
                case 300: {
                    return ImportanceLevel.IMPORTANCE_SERVICE;
                }
                case 325: {
                    return ImportanceLevel.IMPORTANCE_TOP_SLEEPING;
                }
                case 350: {
                    return ImportanceLevel.IMPORTANCE_CANT_SAVE_STATE;
                }
                case 400: {
                    return ImportanceLevel.IMPORTANCE_CACHED;
                }
                case 1000: {
                    return ImportanceLevel.IMPORTANCE_GONE;
                }
                default: {
                    return ImportanceLevel.UNKNOWN;
                }
            }
        }
        
        public static final ImportanceLevel[] allValues() {
            return new ImportanceLevel[] { ImportanceLevel.IMPORTANCE_FOREGROUND, ImportanceLevel.IMPORTANCE_FOREGROUND_SERVICE, ImportanceLevel.IMPORTANCE_TOP_SLEEPING, ImportanceLevel.IMPORTANCE_VISIBLE, ImportanceLevel.IMPORTANCE_PERCEPTIBLE, ImportanceLevel.IMPORTANCE_CANT_SAVE_STATE, ImportanceLevel.IMPORTANCE_SERVICE, ImportanceLevel.IMPORTANCE_CACHED, ImportanceLevel.IMPORTANCE_GONE, ImportanceLevel.UNKNOWN };
        }
        
        private ImportanceLevel(final int value) {
            this.value = value;
        }
        
        static {
            TABLE = ImmutableArray.of(values());
        }
    }
    
    public enum PhoneCallState {
        IDLE, 
        RINGING, 
        OFFHOOK;
        
        public static final ImmutableArray TABLE;
        
        public static final PhoneCallState[] allValues() {
            return new PhoneCallState[] { PhoneCallState.IDLE, PhoneCallState.RINGING, PhoneCallState.OFFHOOK };
        }
        
        public static final ImmutableArray getTable() {
            return PhoneCallState.TABLE;
        }
        
        public boolean isOffhook() {
            return this == PhoneCallState.OFFHOOK;
        }
        
        public boolean isIdle() {
            return this == PhoneCallState.IDLE;
        }
        
        static {
            TABLE = ImmutableArray.of(values());
        }
    }
    
    /**
     * Keeps a TABLE like the other enums but has no getTable, so callers read the field directly.
     */
    public enum PlugType {
        AC, 
        USB, 
        WIRELESS;
        
        public static final ImmutableArray TABLE;
        
        public static final PlugType[] allValues() {
            return new PlugType[] { PlugType.AC, PlugType.USB, PlugType.WIRELESS };
        }
        
        static {
            TABLE = ImmutableArray.of(values());
        }
    }
    
    public enum ServiceState2 {
        IN_SERVICE, 
        OUT_OF_SERVICE, 
        EMERGENCY_ONLY, 
        POWER_OFF, 
        FLIGHT_MODE;
        
        public static final ImmutableArray TABLE;
        
        public static final ServiceState2[] allValues() {
            return new ServiceState2[] { ServiceState2.IN_SERVICE, ServiceState2.OUT_OF_SERVICE, ServiceState2.EMERGENCY_ONLY, ServiceState2.POWER_OFF, ServiceState2.FLIGHT_MODE };
        }
        
        public static final ImmutableArray getTable() {
            return ServiceState2.TABLE;
        }
        
        static {
            TABLE = ImmutableArray.of(values());
        }
    }
    
    /**
     * A trigger may carry a period in milliseconds. Only TIMER (1000), LOCATION (5000), WORKER
     * (10000) and WIFI_SCAN (30000) set one; the rest get -1 from the no-argument constructor.
     */
    public enum TaskTrigger {
        TIMER(1000), 
        EXTERNAL, 
        NF_SERVICE, 
        NF_BOOST_TECHNOLOGY, 
        NF_BOOST_COVERAGE, 
        CALL_RING, 
        CALL_HOOK, 
        CALL_ACTIVE, 
        CALL_FINISH, 
        WORKER(10000), 
        LOCATION(5000), 
        THROUGHPUT, 
        INTERNET_AVAILABILITY, 
        LATENCY, 
        WIFI_SCAN(30000), 
        GEOFENCE_ENTRY, 
        GEOFENCE_EXIT, 
        GEOFENCE_DWELL, 
        GEOFENCE_SAMPLE, 
        TOOL, 
        PERFORMANCE, 
        DB_TRAIN, 
        LOCATION_BOOST, 
        TRACEROUTE;
        
        public static final ImmutableArray TABLE;
        
        /**
         * -1 means no period, and both methods below test for it before using the value.
         */
        public final int periodMs;
        
        public static final TaskTrigger[] allValues() {
            return new TaskTrigger[] { TaskTrigger.TIMER, TaskTrigger.EXTERNAL, TaskTrigger.NF_SERVICE, TaskTrigger.NF_BOOST_TECHNOLOGY, TaskTrigger.NF_BOOST_COVERAGE, TaskTrigger.CALL_RING, TaskTrigger.CALL_HOOK, TaskTrigger.CALL_ACTIVE, TaskTrigger.CALL_FINISH, TaskTrigger.WORKER, TaskTrigger.LOCATION, TaskTrigger.THROUGHPUT, TaskTrigger.INTERNET_AVAILABILITY, TaskTrigger.LATENCY, TaskTrigger.WIFI_SCAN, TaskTrigger.GEOFENCE_ENTRY, TaskTrigger.GEOFENCE_EXIT, TaskTrigger.GEOFENCE_DWELL, TaskTrigger.GEOFENCE_SAMPLE, TaskTrigger.TOOL, TaskTrigger.PERFORMANCE, TaskTrigger.DB_TRAIN, TaskTrigger.LOCATION_BOOST, TaskTrigger.TRACEROUTE };
        }
        
        // true while nowMs is still inside the period started at lastMs
        public boolean isDue(final long lastMs, final long nowMs) {
            // For TIMER with lastMs 5000, nowMs 5500 gives 5500 < 6000 and returns true, while
            // nowMs 6000 returns false. The int period widens to long before the sum, and a
            // trigger with no period always returns false.
            return this.periodMs != -1 && nowMs < lastMs + this.periodMs;
        }
        
        public boolean hasPeriod() {
            return this.periodMs != -1;
        }
        
        private TaskTrigger() {
            this.periodMs = -1;
        }
        
        private TaskTrigger(final int periodMs) {
            this.periodMs = periodMs;
        }
        
        static {
            TABLE = ImmutableArray.of(values());
        }
    }
    
    public enum WifiSupplicantState {
        DISCONNECTED, 
        DISABLED, 
        INACTIVE, 
        SCANNING, 
        AUTHENTICATING, 
        ASSOCIATING, 
        ASSOCIATED, 
        FOUR_WAY_HANDSHAKE, 
        GROUP_HANDSHAKE, 
        COMPLETED, 
        DORMANT, 
        UNINITIALIZED, 
        INVALID;
        
        public static final ImmutableArray TABLE;
        
        public static final WifiSupplicantState[] allValues() {
            return new WifiSupplicantState[] { WifiSupplicantState.DISCONNECTED, WifiSupplicantState.DISABLED, WifiSupplicantState.INACTIVE, WifiSupplicantState.SCANNING, WifiSupplicantState.AUTHENTICATING, WifiSupplicantState.ASSOCIATING, WifiSupplicantState.ASSOCIATED, WifiSupplicantState.FOUR_WAY_HANDSHAKE, WifiSupplicantState.GROUP_HANDSHAKE, WifiSupplicantState.COMPLETED, WifiSupplicantState.DORMANT, WifiSupplicantState.UNINITIALIZED, WifiSupplicantState.INVALID };
        }
        
        public static final ImmutableArray getTable() {
            return WifiSupplicantState.TABLE;
        }
        
        static {
            TABLE = ImmutableArray.of(values());
        }
    }
}
