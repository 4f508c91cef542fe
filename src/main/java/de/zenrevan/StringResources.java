package de.zenrevan;

import android.content.Context;
import android.content.res.Resources;

public abstract class StringResources {

    public static Resources resources() {
        // makes sure an instance exists
        SdkApplication.getInstance();

        Context ctx = DeviceServices.getApplication();
        return ctx.getResources();
    }

    /**
     * Ids of zero or below return null without touching resources.
     */
    public static String getString(int id) {
        if (id <= 0) {
            return null;
        } else {
            return resources().getString(id);
        }
    }
    public static String getFormattedString(int id, Object... vals) {
        if (id <= 0) {
            return null;
        } else {
            return resources().getString(id, vals);
        }
    }
}
