package org.velrolia.lib.ads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Shared Gson for ad JSON. Dates are ISO 8601 with an offset, e.g. "2024-05-01T12:00:00+02:00".
 */
public class GsonProvider {
    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").create();

    public static Gson getGson() {
        return gson;
    }
}
