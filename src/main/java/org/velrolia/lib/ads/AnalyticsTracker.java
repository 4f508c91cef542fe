/*
 * Sends ad events as hits to an analytics collection endpoint while still passing them to the
 * AdEventReporter base class. Each override calls super first, then posts a form-encoded event
 * asynchronously; response codes and failures are read and ignored. adId is sent as the client id
 * and adTag as both app id and app name.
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
import okhttp3.Response;

public class AnalyticsTracker extends AdEventReporter {

    private OkHttpClient client;
    protected String trackingId;

    public AnalyticsTracker(OkHttpClient client, String trackingId, String adId, String adTag) {
        super(adId, adTag);
        this.client = client;
        this.trackingId = trackingId;
    }

    /**
     * Builds one event hit; the category field is added only when non-null, though both callers
     * pass a fixed category.
     */
    private void sendHit(String category, String action, String label) {
        FormBody.Builder builder = new FormBody.Builder()
                .add("t", "event")
                .add("v", "1")
                .add("tid", trackingId) // id google analytics
                .add("cid", adId)
                .add("ds", "app")
                .add("aid", adTag)
                .add("an", adTag)
                .add("av", android.os.Build.VERSION.RELEASE)
                .add("ea", action) // akce co se stala
                .add("el", label); // label
        if (category != null) {
            builder.add("ec", category);
        }

        Request request = new Request.Builder()
                .url("http://www.google-analytics.com/collect")
                .post(builder.build())
                .build();

        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    String message = e.getMessage();
                }
                @Override
                public void onResponse(Call call, Response response) {
                    int code = response.code();
                    String message = response.message();
                    response.close();
                }
            });
        }catch (Exception err){
        }
    }

    /**
     * Example: logEvent("click", "a", 1) sends action "a,1" with label "click"; with no parameters
     * the action is "adReaction".
     */
    @Override
    public void logEvent(String message, Object... parms) {
        super.logEvent(message, parms);
        String strParms = "adReaction";
        if (parms.length > 0) {
            strParms = TextUtils.join(",", parms);
        }
        sendHit("adReaction", strParms, message);
    }

    /**
     * Each info message becomes a hit with category and action "adDisplayed" and the message as
     * label.
     */
    @Override
    public void logInfo(String message) {
        super.logInfo(message);
        sendHit("adDisplayed", "adDisplayed", message);
    }
}
