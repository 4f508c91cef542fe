/*
 * Retrofit interface: a GET to getWeatherInfo, relative to the repository's base URL, with
 * latitude and longitude query parameters, emitting one ForecastDataTO.
 */
package org.velrolia.meteorgram.loader;

import io.reactivex.Single;

import org.velrolia.meteorgram.common.ForecastDataTO;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ForecastConnector {
    @GET("getWeatherInfo")
    Single<ForecastDataTO> getForecast(@Query("latitude") double lat, @Query("longitude") double lon);
}
