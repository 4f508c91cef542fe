/*
 * Writes every ApiRequest value into a new JsonObject under a fixed snake_case key.
 */
package de.pellatec.truth;

import com.google.gson.JsonObject;

public abstract class SnapshotJsonKt {
    public static final JsonObject toJsonObject(ApiRequest apiRequest) {
        JsonObject json = new JsonObject();
        json.addProperty("latitude_coarse", Double.valueOf(apiRequest.getLatitudeCoarse()));
        json.addProperty("longitude_coarse", Double.valueOf(apiRequest.getLongitudeCoarse()));
        json.addProperty("vpn_status", Integer.valueOf(apiRequest.getVpnStatus()));
        json.addProperty("connection_status", Integer.valueOf(apiRequest.getConnectionStatus()));
        // addProperty stores a null string as JsonNull, so the postal_code, country and app keys
        // are always present even when their values are null.
        json.addProperty("postal_code", apiRequest.getPostalCode());
        json.addProperty("country", apiRequest.getCountry());
        json.addProperty("app", apiRequest.getApp());
        return json;
    }
}
