/*
 * Builds a table from IpVersion ordinals to case numbers: V4 gives 1, V6 gives 2, and any other
 * constant stays 0.
 */
package sdk.network;

import sdk.network.data.remote.doh.IpVersion;

public abstract class IpVersionMapping
{
    public static final int[] $SwitchMap$sdk$network$data$remote$doh$IpVersion;

    static {
        int[] mapping = new int[IpVersion.values().length];
        // Each store is guarded, so a constant missing at runtime leaves its slot at 0.
        try {
            mapping[IpVersion.V4.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[IpVersion.V6.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$sdk$network$data$remote$doh$IpVersion = mapping;
    }
}
