package com.obrazo.sdk.utils;

import android.content.Context;

public final class Utils {
    private static final String SDK_VERSION = "1.0.0";

    // Returns the SDK's version.
    public static String sdkVersion(Context context) {
        return SDK_VERSION;
    }
}
