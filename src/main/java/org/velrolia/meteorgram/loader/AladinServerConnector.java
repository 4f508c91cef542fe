/*
 * Retrofit interface issuing GET getWeatherInfo under BASE_URL with latitude and longitude query
 * parameters and emitting one ForecastDataTO; RxLoader's client rewrites the host per request.
 */
package org.velrolia.meteorgram.loader;

import io.reactivex.Single;

import org.velrolia.meteorgram.common.ForecastDataTO;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AladinServerConnector {

    String BASE_URL = "https://aladin.forecast-host.example/meteorgram/endpoint-v2/";

    @GET("getWeatherInfo")
    Single<ForecastDataTO> loadForecast(@Query("latitude") double lat, @Query("longitude") double lon);

}
