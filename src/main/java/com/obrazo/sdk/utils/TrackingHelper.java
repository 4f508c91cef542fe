package com.obrazo.sdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class TrackingHelper {
    private static final TrackingHelper INSTANCE = new TrackingHelper();

    public static TrackingHelper getInstance() {
        return INSTANCE;
    }

    public TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    // The phone id is the zero-based SIM slot of the default data subscription.
    public int getPhoneId(Context context) {
        return SimUtils.getSimSlotIndex(context);
    }
}
