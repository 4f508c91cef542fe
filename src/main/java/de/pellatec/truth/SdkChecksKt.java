/*
 * Compares the running API level with fixed thresholds of 23, 26, 30, 31 and 33. The platform and
 * feature checks ignore the device and return true.
 */
package de.pellatec.truth;

import android.os.Build;

public abstract class SdkChecksKt {
    public static final boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= 26;
    }

    public static final boolean isSOrLater() {
        return Build.VERSION.SDK_INT >= 31;
    }

    public static final boolean isTiramisuOrLater() {
        return Build.VERSION.SDK_INT >= 33;
    }

    public static final boolean isROrLater() {
        return Build.VERSION.SDK_INT >= 30;
    }

    public static final boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public static final boolean isSupportedPlatform() {
        return true;
    }

    public static final boolean isFeatureEnabled() {
        return true;
    }
}
