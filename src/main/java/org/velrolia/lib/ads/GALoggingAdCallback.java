/*
 * Forwards ad display and reaction events to the base logging callback and also posts each one as
 * an event hit to the Google Analytics collect endpoint through OkHttp. Each hit is a form-encoded
 * POST built from the tracking id, the inherited client id and application name, and the OS
 * release. Sends are asynchronous, and failures are only logged. The nested Builder keeps the
 * tracking id and application name until the ad manager supplies the HTTP client and client id.
 */
package org.velrolia.lib.ads;

import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import timber.log.Timber;

public class GALoggingAdCallback extends AdLoggingCallback {
    private OkHttpClient okHttpClient;
    protected String trackingId;


    public GALoggingAdCallback(OkHttpClient okHttpClient, String trackingId, String clientId, String application) {
        super(clientId, application);
        this.okHttpClient = okHttpClient;
        this.trackingId = trackingId;
    }


    @Override
    public void adDisplayed(String networkName) {
        super.adDisplayed(networkName);
        sendEvent("adDisplayed", "adDisplayed", networkName);
    }


    @Override
    public void adReaction(String networkName, Object... params) {
        super.adReaction(networkName, params);
        // The action is the params joined by commas. For example, params ("click", 2) give
        // "click,2", and with no params the action falls back to "adReaction".
        sendEvent("adReaction",
                params.length > 0 ? TextUtils.join(",", params) : "adReaction",
                networkName);
    }

    /**
     * Category is added as "ec" only when it is non-null; both callers in this class pass
     * literals.
     */
    private void sendEvent(String category, String eventAction, String eventLabel) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("t", "event")
                .add("v", "1")
                .add("tid", trackingId)
                .add("cid", clientId)
                .add("ds", "app")
                .add("aid", application)
                .add("an", application)
                .add("av", Build.VERSION.RELEASE)
                .add("ea", eventAction)
                .add("el", eventLabel);

        if (category != null) {
            builder.add("ec", category);
        }

        RequestBody formBody = builder.build();
        Request request = new Request.Builder()
                .url("http://www.google-analytics.com/collect")
                .post(formBody)
                .build();
        try {
            // Enqueue runs the request on OkHttp's dispatcher thread, so the ad callback never
            // waits on the network.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Timber.e("error while sending GA event: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Timber.d("GA response: " + response.code() + " - " + response.message());
                    // Closing the response releases its connection back to the client's pool.
                    response.close();
                }
            });
        } catch (Exception e) {
            //IGNORE
        }
    }


    /**
     * Used by AdManager, which calls build with its shared OkHttpClient and the client id to
     * create one callback.
     */
    public static class Builder implements AdManager.AdCallbackBuilder {
        private String trackingId;
        private String application;


        public Builder(String trackingId, String application) {
            this.trackingId = trackingId;
            this.application = application;
        }


        @Override
        public AdManager.AdCallback build(OkHttpClient okHttpClient, String clientId) {
            return new GALoggingAdCallback(okHttpClient, trackingId, clientId, application);
        }
    }
}
