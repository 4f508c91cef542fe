/*
 * Reports the mobile technology of the device's internet connection, or null when an
 * internet-capable Wi-Fi network exists, using connectivity and telephony services fetched once in
 * the constructor.
 */
package de.zenrevan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

public class NetworkTypeDetector extends StateCollector {

    public final TelephonyManager telephonyManager;
    public final ConnectivityManager connectivityManager;

    public List cells;

    public NetworkTypeDetector(Context context) {
        cells = new ArrayList();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Returns null when an internet-capable Wi-Fi network is present.
     */
    public NetworkType3 getNetworkType() {
        // Networks with null capabilities or without internet are skipped, Wi-Fi ends the scan
        // with null, and each cellular network overwrites the result, so the last one seen
        // decides.
        final Network[] networks = connectivityManager.getAllNetworks();

        NetworkType3 result = NetworkType3.unknown;

        for(Network n : networks) {
            final NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(n);

            if(networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {

                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return null;
                }
                else {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {

                        if (telephonyManager != null) {
                            // Uses index 0 for the technology lookup; without a telephony service
                            // the result stays unknown.
                            result = Connectivity.getTechnology(telephonyManager, 0);
                        }
                    }
                }
            }
        }

        // unknown also covers having no networks or internet only over other transports.
        return result;
    }
}
