/*
 * Forwards to SdkChecksKt.isFeatureEnabled, whose body returns true unconditionally.
 */
package de.pellatec.truth;

public abstract class FeatureFlagsKt {
    public static final boolean isEnabled() {
        return SdkChecksKt.isFeatureEnabled();
    }
}
