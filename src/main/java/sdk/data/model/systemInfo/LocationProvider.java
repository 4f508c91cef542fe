package sdk.data.model.systemInfo;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Enum representing the location providers available on the device.
 */
public enum LocationProvider {
    GPS,
    NETWORK,
    /**
     * BOTH is a separate constant, so testing only for GPS or NETWORK misses it.
     */
    BOTH,
    NONE;

    private static final EnumEntries<LocationProvider> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<LocationProvider> getEntries() {
        return $ENTRIES;
    }
}
