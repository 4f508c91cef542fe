/*
 * Enumerates three location trust states, separating a location trusted earlier from one trusted
 * right after a sync; getEntries returns them in declaration order.
 */
package sdk.data.enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Represents the trust status of a location.
 */
public enum Trusted {
    ALREADY_TRUSTED,

    JUST_SYNCED_AND_TRUSTED,

    NOT_TRUSTED;

    private static final EnumEntries<Trusted> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<Trusted> getEntries() {
        return $ENTRIES;
    }
}
