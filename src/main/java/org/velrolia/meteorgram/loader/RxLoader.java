/*
 * Singleton that builds two Retrofit clients, one for forecasts and one for locating the device
 * from its IP address, and exposes each call as a Single running on the io scheduler. initialize
 * must run before getInstance, which otherwise returns null, and a second initialize replaces the
 * instance. Forecast traffic goes through AladinLoadBalancingInterceptor, so the host in BASE_URL
 * is swapped for a resolved domain on each call.
 */
package org.velrolia.meteorgram.loader;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.velrolia.lib.Security;
import org.velrolia.meteorgram.ForecastData;
import org.velrolia.meteorgram.JsonDeserializer;
import org.velrolia.meteorgram.UserLocation;
import org.velrolia.meteorgram.common.aladin.LonLatPoint;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RxLoader {

    /**
     * This is in seconds and sets the connect, write and read timeouts of both clients.
     */
    private static final long CONNECT_TIMEOUT = 10;

    private static RxLoader INSTANCE;

    private final AladinServerConnector aladinServerConnector;
    private OkHttpClient aladinServerClient;
    private final IpToGeoConnector ipToGeoConnector;

    public static void initialize() {
        INSTANCE = new RxLoader();
    }

    public static RxLoader getInstance() {
        return INSTANCE;
    }

    private RxLoader() {
        try {
            aladinServerConnector = createAladinServerConnector();
            ipToGeoConnector = createIpToGeoConnector();
        } catch (Exception e) {
            // Any setup failure surfaces as an unchecked exception from initialize.
            throw new RuntimeException(e);
        }
    }

    public Single<LonLatPoint> getGeoFromIp() {
        // The response's lon and lat are passed in LonLatPoint's longitude-first order.
        return ipToGeoConnector.getGeoData()
                .map(json -> new LonLatPoint(json.lon.doubleValue(), json.lat.doubleValue()))
                .subscribeOn(Schedulers.io());
    }

    public Single<ForecastData> fetchForecast(UserLocation location) {
        // loadForecast takes latitude first, the reverse of LonLatPoint's order.
        return aladinServerConnector.loadForecast(location.getLonLatPoint().getLat(), location.getLonLatPoint().getLon())
                .map(ForecastData::loadFromServerResponse)
                .subscribeOn(Schedulers.io());
    }

    private OkHttpClient getAladinServerOkHttpClient() throws Exception {
        // The client is built once and reused by later calls on the same RxLoader.
        if (aladinServerClient != null) {
            return aladinServerClient;
        }
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // This is added before the logging interceptor, so logging runs inside each chain.proceed
        // and records every attempt with its replaced host.
        builder.addInterceptor(new AladinLoadBalancingInterceptor());
        builder
                .addInterceptor(interceptor)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        // This runs on the builder before build, so whatever it configures ends up in the client.
        Security.applyTrust(builder);
        aladinServerClient = builder.build();
        return aladinServerClient;
    }

    private AladinServerConnector createAladinServerConnector() throws Exception {
        OkHttpClient client = getAladinServerOkHttpClient();
        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(AladinServerConnector.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(JsonDeserializer.createGson()))
                .build();
        return retrofit.create(AladinServerConnector.class);
    }

    private IpToGeoConnector createIpToGeoConnector() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // The IP lookup logs full request and response bodies, and its client below allows only
        // unencrypted connections, matching the http base URL.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .connectionSpecs(Collections.singletonList(ConnectionSpec.CLEARTEXT))
                .build();
        // This uses a default Gson converter, unlike the forecast client's
        // JsonDeserializer.createGson.
        Retrofit converterRetrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl("http://ip-api.com/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return converterRetrofit.create(IpToGeoConnector.class);
    }

}
