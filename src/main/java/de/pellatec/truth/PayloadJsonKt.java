/*
 * Picks the JSON converter by the payload's runtime type.
 */
package de.pellatec.truth;

import com.google.gson.JsonObject;

/**
 * JSON conversions for payload types.
 */
public abstract class PayloadJsonKt {
    public static final JsonObject toJson(Payload payload) {
        if (payload instanceof ThrottleSettings) {
            return ThrottleJsonKt.toJsonObject((ThrottleSettings) payload);
        }
        if (payload instanceof ApiRequest) {
            return SnapshotJsonKt.toJsonObject((ApiRequest) payload);
        }
        if (payload instanceof PlaceRecord) {
            return GeoInfoMapperKt.toJsonObject((PlaceRecord) payload);
        }
        // Any other Payload, and null, throws NoWhenBranchMatchedException, so a new payload type
        // needs its own branch here.
        throw new kotlin.NoWhenBranchMatchedException();
    }
}
