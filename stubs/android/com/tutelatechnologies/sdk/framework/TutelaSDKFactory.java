// Stand-in for the Tutela SDK's TutelaSDKFactory (com.tutelatechnologies.sdk.framework), which no
// registry serves: only the members partners/Tutela calls. The SDK it hands out keeps whether data
// collection is started; nothing is collected or sent.
package com.tutelatechnologies.sdk.framework;

import android.content.Context;

public final class TutelaSDKFactory {

    private static final TutelaSDK SDK = new TutelaSDK();

    public static TutelaSDK getTheSDK() {
        return SDK;
    }

    public static final class TutelaSDK {

        /** Whether data collection is started (startDataCollection, until stopDataCollection). */
        public volatile boolean started;

        public void initialize(Context context, String apiKey) {
        }

        public void startDataCollection(Context context) {
            started = true;
        }

        public void stopDataCollection(Context context) throws TUException {
            started = false;
        }
    }
}
