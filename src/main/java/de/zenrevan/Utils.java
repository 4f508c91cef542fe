package de.zenrevan;

/**
 * Network look-up for the performance tests.
 */
public abstract class Utils {

    /**
     * The kind of the default network (WIFI, CELLULAR or UNKNOWN), as Connectivity.currentNetwork.
     */
    public static NetworkType4 getNetworkType() {
        return Connectivity.currentNetwork();
    }
}
