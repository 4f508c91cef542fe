package io.draderia.sdk;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import kotlin.ResultKt;
import kotlin.io.CloseableKt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class GeoIpClient {
   public static final GeoIpClient INSTANCE = new GeoIpClient();
   private static final OkHttpClient httpClient;

   static {
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      TimeUnit unit = TimeUnit.MILLISECONDS;
      // The 3000 ms connect and read limits bound how long the blocking lookup below can hold the
      // calling thread.
      httpClient = builder.connectTimeout(3000L, unit).readTimeout(3000L, unit).build();
   }

   private GeoIpClient() {
   }

   // Geo-IP endpoint from the remote config, falling back to the built-in default.
   private final String endpointUrl() {
      RemoteConfig config = ConfigManager.INSTANCE.getConfig();
      if (config != null) {
         String url = config.getGeoipUrl();
         if (url != null) {
            return url;
         }
      }

      // The setting meteorgram.draderiaGeoipUrl replaces the default (README, Settings).
      return System.getProperty("meteorgram.draderiaGeoipUrl", "https://geoip.vendor.example/");
   }

   public final GeoipResult fetchGeo() throws IOException {
      Request request = new Request.Builder().url(this.endpointUrl()).build();
      // This is a synchronous call that blocks the current thread until a response arrives or a
      // timeout occurs.
      Response response = httpClient.newCall(request).execute();
      Throwable failure = null;

      GeoipResult result;
      try {
         if (!response.isSuccessful()) {
            throw new IOException("Unexpected HTTP status " + response.code());
         }
         ResponseBody body = response.body();
         String json;
         if (body != null) {
            json = body.string();
         } else {
            json = null;
         }

         // Only a successful HTTP status reaches this point. A missing or empty body parses
         // to null and ends in the exception below.
         result = GsonProvider.INSTANCE.getGson().fromJson(json, GeoipResult.class);
      } catch (Throwable e) {
         failure = e;
         throw e;
      } finally {
         // Closes the response. If closing fails during an earlier error, that failure is attached
         // as suppressed.
         CloseableKt.closeFinally(response, failure);
      }

      if (result != null) {
         return result;
      } else {
         throw new IllegalArgumentException("Required value was null.");
      }
   }

   // Result-encoded value: the GeoipResult on success, a Result failure otherwise.
   public final Object fetchGeoSafely() {
      try {
         return this.fetchGeo();
      } catch (Throwable e) {
         // Failures are returned, not thrown, so callers must unwrap the Result.
         return ResultKt.createFailure(e);
      }
   }
}
