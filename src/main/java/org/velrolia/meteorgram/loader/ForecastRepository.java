/*
 * Holds a singleton that builds two Retrofit services and turns their replies into app objects.
 * Forecast calls go through an OkHttp client with host failover, logging and SslConfigurer; IP
 * geolocation uses a separate plain-HTTP client. loadForecast and loadGeoLocation return Singles
 * that subscribe on the RxJava io scheduler and, with no observeOn, also emit there.
 */
package org.velrolia.meteorgram.loader;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.velrolia.lib.SslConfigurer;
import org.velrolia.meteorgram.ForecastData;
import org.velrolia.meteorgram.JsonDeserializer;
import org.velrolia.meteorgram.UserLocation;
import org.velrolia.meteorgram.common.ForecastDataTO;
import org.velrolia.meteorgram.common.aladin.LonLatPoint;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ForecastRepository {
    private static ForecastRepository instance;
    private final ForecastConnector forecastService;
    private final IpToGeoConnector geoConnector;
    private OkHttpClient httpClient;

    private ForecastRepository() {
        try {
            // Any failure while building the services is rethrown unchecked, so initialize fails
            // instead of leaving half-built fields.
            forecastService = createForecastService();
            geoConnector = createGeoService();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The base URL ends with a slash, which Retrofit requires, and getWeatherInfo resolves beneath
     * it; with the property set, the failover interceptor also takes its only host from the same
     * value.
     */
    private ForecastConnector createForecastService() {
        return new Retrofit.Builder()
                .client(createHttpClient())
                // -Dmeteorgram.forecastUrl (scheme://host[:port]) replaces the forecast host (README)
                .baseUrl(System.getProperty("meteorgram.forecastUrl", "https://weather.example") + "/meteorgram/endpoint-v2/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(JsonDeserializer.createGson()))
                .build()
                .create(ForecastConnector.class);
    }

    private IpToGeoConnector createGeoService() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // ConnectionSpec.CLEARTEXT alone lets this client make only http requests, so an https
        // ipGeoUrl fails; BODY logging prints full responses.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .connectionSpecs(Collections.singletonList(ConnectionSpec.CLEARTEXT))
                .build();
        // IpToGeoConnector's path "/json" starts with a slash, so it replaces any path in ipGeoUrl
        // and only its scheme, host and port are used.
        return new Retrofit.Builder()
                .client(httpClient)
                // -Dmeteorgram.ipGeoUrl replaces the IP-location service (README)
                .baseUrl(System.getProperty("meteorgram.ipGeoUrl", "http://ip-api.com/"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(IpToGeoConnector.class);
    }

    private OkHttpClient createHttpClient() {
        // Cached in httpClient so repeated calls share one client.
        if (httpClient != null) return httpClient;
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // The failover interceptor is added first, so its chain.proceed passes through the logger
        // and each host attempt is logged with its rewritten URL.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .addInterceptor(new DomainFailoverInterceptor())
                .addInterceptor(loggingInterceptor)
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        SslConfigurer.configure(httpClientBuilder);
        return httpClient = httpClientBuilder.build();
    }


    /**
     * Returns null until initialize has run; each initialize call replaces the instance.
     */
    public static ForecastRepository getInstance() { return instance; }

    public static void initialize() { instance = new ForecastRepository();}

    public Single loadForecast(UserLocation location) {
        // Arguments go latitude first to match getForecast's parameter order.
        return forecastService.getForecast(
                location.getLonLatPoint().getLat(),
                location.getLonLatPoint().getLon())
                .map(response -> ForecastData.loadFromServerResponse((ForecastDataTO) response))
                .subscribeOn(Schedulers.io());
    }

    public Single loadGeoLocation() {
        return geoConnector.getGeoData()
                .map(response -> {
                    IpToGeoConnector.GeoDataJson data = (IpToGeoConnector.GeoDataJson)response;
                    // LonLatPoint takes longitude before latitude, as in the projection code.
                    return new LonLatPoint(data.lon, data.lat);
                })
                .subscribeOn(Schedulers.io());
    }
}
