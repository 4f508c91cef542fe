/*
 * Converts between geo-info JSON text and PlaceRecord. parseGeoInfo reads six optional members
 * into the record's constructor and fills a missing timestamp with the current time. It returns
 * null when the record's five other values are all null. toJsonObject writes only the non-null
 * values under those keys and always writes the timestamp.
 */
package de.pellatec.truth;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public abstract class GeoInfoMapperKt {
    public static final PlaceRecord parseGeoInfo(String json) {
        JsonObject parsed = JsonHelper.parseJsonObject(json);
        // When JsonHelper yields no object, null is returned instead of an empty record.
        if (parsed == null) {
            return null;
        }
        JsonElement country;
        JsonElement region;
        JsonElement city;
        JsonElement postalCode;
        JsonElement vpnStatus;
        JsonElement timestamp;
        PlaceRecord value = new PlaceRecord(
                (country = JsonHelper.getMember(parsed, "country")) != null ? country.getAsString() : null,
                (region = JsonHelper.getMember(parsed, "region")) != null ? region.getAsString() : null,
                (city = JsonHelper.getMember(parsed, "city")) != null ? city.getAsString() : null,
                (postalCode = JsonHelper.getMember(parsed, "postal_code")) != null ? postalCode.getAsString() : null,
                (vpnStatus = JsonHelper.getMember(parsed, "vpn_status")) != null ? Integer.valueOf(vpnStatus.getAsInt()) : null,
                (timestamp = JsonHelper.getMember(parsed, "timestamp")) != null ? timestamp.getAsLong() : System.currentTimeMillis()
        );
        // Example: the text {"timestamp":5} gives a record with only its timestamp set; isEmpty
        // ignores the timestamp, so the result is null.
        return isNotEmpty(value) ? value : null;
    }

    /**
     * The timestamp is left out, so a record holding only a timestamp counts as empty.
     */
    public static final boolean isEmpty(PlaceRecord placeRecord) {
        return placeRecord.getName() == null
                && placeRecord.getCountry() == null
                && placeRecord.getCity() == null
                && placeRecord.getDistrict() == null
                && placeRecord.getRank() == null;
    }

    public static final boolean isNotEmpty(PlaceRecord placeRecord) {
        return isEmpty(placeRecord) ^ true;
    }

    /**
     * Writes name under country, country under region, rank under vpn_status and district under
     * postal_code, and omits each null value.
     */
    public static final JsonObject toJsonObject(PlaceRecord placeRecord) {
        JsonObject json = new JsonObject();
        if (placeRecord.getName() != null) {
            json.addProperty("country", placeRecord.getName());
        }
        if (placeRecord.getCountry() != null) {
            json.addProperty("region", placeRecord.getCountry());
        }
        if (placeRecord.getCity() != null) {
            json.addProperty("city", placeRecord.getCity());
        }
        if (placeRecord.getRank() != null) {
            json.addProperty("vpn_status", placeRecord.getRank());
        }
        if (placeRecord.getDistrict() != null) {
            json.addProperty("postal_code", placeRecord.getDistrict());
        }
        json.addProperty("timestamp", Long.valueOf(placeRecord.getTimestamp()));
        return json;
    }
}
