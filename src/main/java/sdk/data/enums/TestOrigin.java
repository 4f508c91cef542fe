/*
 * Records whether a test ran in the foreground or the background; getEntries lists both constants
 * in declaration order.
 */
package sdk.data.enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Source of test execution.
 */
public enum TestOrigin {
    FOREGROUND,
    BACKGROUND;

    private static final EnumEntries<TestOrigin> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<TestOrigin> getEntries() {
        return $ENTRIES;
    }
}
