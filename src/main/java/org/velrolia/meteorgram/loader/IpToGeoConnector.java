/*
 * Retrofit interface for the IP geolocation lookup; GeoDataJson receives its JSON fields.
 */
package org.velrolia.meteorgram.loader;

import io.reactivex.Single;

import retrofit2.http.GET;

public interface IpToGeoConnector {
    @GET("/json")
    Single<GeoDataJson> getGeoData();

    static class GeoDataJson {
        public String country;
        public String region;
        public String city;
        public Double lon;
        public Double lat;

        /**
         * False when either coordinate is missing or exactly 0, e.g. lat 0.0.
         */
        boolean isValid() {
            return lat != null && lon != null && lat != 0 && lon != 0;
        }
    }
}
