package de.zenrevan;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * The mobile-data switch as the platform reports it. refresh() (after each written sample)
 * reads it again; when it changed since the previous reading, a sample is requested, so the next
 * trigger is not skipped and the change gets recorded.
 */
public final class ApiRequest {

    private static final String TAG = "NCmqApiRequest";
    private static final ApiRequest INSTANCE = new ApiRequest();

    private Boolean dataEnabled;
    private volatile boolean sampleRequested;

    private ApiRequest() {
    }

    public static ApiRequest getInstance() {
        return INSTANCE;
    }

    public synchronized void refresh() {
        final Boolean previous = dataEnabled;
        dataEnabled = readDataEnabled();
        sampleRequested = previous != null && !previous.equals(dataEnabled);
    }

    public boolean isSampleRequested() {
        return sampleRequested;
    }

    /** Mobile data is switched on; true where the platform cannot tell. */
    public synchronized boolean isDataEnabled() {
        if (dataEnabled == null) {
            dataEnabled = readDataEnabled();
        }
        return dataEnabled;
    }

    private static boolean readDataEnabled() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && DeviceServices.hasApplication()) {
                final TelephonyManager tm = (TelephonyManager) DeviceServices.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    return tm.isDataEnabled();
                }
            }
        } catch (Throwable t) {
            Logger.debug(TAG, t);
        }
        return true;
    }
}
