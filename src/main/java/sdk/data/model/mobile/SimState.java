/*
 * Mixes service states and SIM card states in one enum, and keeps a general UNKNOWN beside
 * SIM_STATE_UNKNOWN; getEntries returns all eight constants in declaration order.
 */
package sdk.data.model.mobile;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * The state of the SIM card.
 */
public enum SimState {
    STATE_IN_SERVICE,
    STATE_POWER_OFF,
    STATE_OUT_OF_SERVICE,
    STATE_EMERGENCY_ONLY,
    SIM_STATE_ABSENT,
    SIM_STATE_UNKNOWN,
    SIM_STATE_PRESENT_AIRPLANE_MODE_ON,
    UNKNOWN;

    private static final EnumEntries<SimState> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<SimState> getEntries() {
        return $ENTRIES;
    }
}
