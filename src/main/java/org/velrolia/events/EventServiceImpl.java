/*
 * Queues analytics events and uploads them as JSON batches with basic authentication. Each event
 * is built on a single-thread process executor, stamped with the time, an optional location and
 * the current Wi-Fi and connection details, then appended to a synchronized in-memory list. A
 * second single-thread executor posts a snapshot of the whole list; on success or a 400 the sent
 * entries are removed, otherwise they stay queued and a unique WorkManager job running
 * UploadWorker is enqueued. The user id starts as the install id and switches to the advertising
 * id once that lookup succeeds.
 */
package org.velrolia.events;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.velrolia.R;
import org.velrolia.events.model.EventType;
import org.velrolia.events.model.out.Event;
import org.velrolia.events.model.out.EventConnectionInfo;
import org.velrolia.events.model.out.EventConnectionType;
import org.velrolia.events.model.out.EventDeviceInfo;
import org.velrolia.events.model.out.EventDeviceType;
import org.velrolia.events.model.out.EventLocation;
import org.velrolia.events.model.out.EventUserIdType;
import org.velrolia.events.model.out.Events;
import org.velrolia.lib.HttpUtils;
import org.velrolia.lib.Security;
import org.velrolia.lib.analytics.Analytics;
import org.velrolia.lib.analytics.CommonParams;

import timber.log.Timber;

public class EventServiceImpl implements EventService {
    private static final String WORK_NAME = "events-upload";
    private static final String URL_EVENTS = "https://1.events.example/api/v1/events";
    /**
     * One thread, so uploads never overlap and each one sees the list as the previous upload left
     * it.
     */
    ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
    /**
     * One thread keeps event creation in submission order and makes the ad id lookup queued by the
     * constructor finish before any event queued later is built.
     */
    ExecutorService processExecutor = Executors.newSingleThreadExecutor();
    /**
     * Guarded by this object's monitor through the synchronized helpers; events from failed
     * uploads stay here and go out with the next batch.
     */
    private final LinkedList<Event> toSend = new LinkedList<>();
    private final Gson gson;
    private final Context ctx;
    private final String instanceId;
    private final String appId;
    private final EventDeviceInfo cachedDeviceInfo;
    private final OkHttpClient client;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private final TelephonyManager telephonyManager;
    /**
     * Written by getAdId on processExecutor; uploads started from sendEventInternal are submitted
     * from that same executor after the lookup, so they see its result.
     */
    private String userId;
    private EventUserIdType userIdType = EventUserIdType.INSTANCE;

    public EventServiceImpl(Context ctx) {
        this.ctx = ctx;
        this.gson = new GsonBuilder().create();
        appId = ctx.getString(R.string.app_name);
        instanceId = HttpUtils.getInstallId(ctx);
        userId = instanceId;
        // Device details are computed once here and reused for every batch.
        cachedDeviceInfo = getDeviceInfo(ctx.getResources().getBoolean(R.bool.isTablet));
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10L, TimeUnit.SECONDS);
        builder.writeTimeout(10L, TimeUnit.SECONDS);
        builder.readTimeout(10L, TimeUnit.SECONDS);
        Security.applyTrust(builder);
        client = builder.build();
        wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Called last so the lookup runs after the fields it writes are set; it is queued, not
        // awaited, so the constructor does not block.
        getAdId(ctx);
    }

    private EventDeviceInfo getDeviceInfo(boolean isTablet) {
        return new EventDeviceInfo(
                Build.VERSION.RELEASE,
                Build.MANUFACTURER,
                Build.BRAND,
                Build.MODEL,
                isTablet ? EventDeviceType.TABLET : EventDeviceType.PHONE);
    }

    @Override
    public void sendEvent(EventType type, Map<String, Object> params) {
        sendEventInternal(type, null, params);
    }

    @Override
    public void sendLocationEvent(EventType type, Location loc, Map<String, Object> params) {
        // Location events need a location; plain events go through sendEvent with none.
        if (loc == null) {
            Timber.d("Null location of event...rejecting");
            return;
        }
        sendEventInternal(type, loc, params);
    }

    private void sendEventInternal(EventType type, Location loc, Map<String, Object> params) {
        // A null type is dropped before anything is queued or uploaded.
        if (type == null) {
            Timber.d("Null type of event...rejecting");
            return;
        }
        // Creation runs on processExecutor, so the event timestamp and the Wi-Fi state are taken
        // when the task runs, not when this method is called.
        processExecutor.execute(
                () -> {
                    Event event = createEvent(type, loc, params);
                    addToSend(event);
                    // Every event triggers an upload of the whole queue; a later attempt that
                    // finds the list already emptied returns at once.
                    sendDataToServerAsync();
                });
    }

    private synchronized void addToSend(Event event) {
        Analytics.logEvent(EventApiAnalyticsEvents.eventapi_queued);
        toSend.add(event);
    }

    private synchronized List<Event> getEventsToSend() {
        // The copy is taken under the lock so the upload can serialize it while new events are
        // still being appended.
        return new ArrayList<>(toSend);
    }

    private synchronized void clearSentEvents(int size) {
        // Removes only the first size entries; because addToSend only appends, events queued
        // during the upload stay for the next one. Example: 3 sent while 2 arrived gives a list of
        // 5 that shrinks to the 2 new ones.
        toSend.subList(0, size).clear();
    }

    private void sendDataToServerAsync() {
        sendExecutor.execute(
                () -> {
                    // false means the events are still queued, so the retry is handed to
                    // WorkManager.
                    if (!sendDataToServer()) {
                        scheduleSend();
                    }
                });
    }

    private void scheduleSend() {
        // Backoff is exponential starting at 10 seconds, and the job waits for any connected
        // network.
        OneTimeWorkRequest workRequest =
                new OneTimeWorkRequest.Builder(UploadWorker.class)
                        .setBackoffCriteria(
                                BackoffPolicy.EXPONENTIAL, 10000L, TimeUnit.MILLISECONDS)
                        .setConstraints(
                                new Constraints.Builder()
                                        .setRequiredNetworkType(NetworkType.CONNECTED)
                                        .build())
                        .build();
        // KEEP leaves an already pending job in place, so repeated failures keep at most one job
        // under WORK_NAME.
        WorkManager.getInstance(ctx)
                .enqueueUniqueWork(
                        WORK_NAME, ExistingWorkPolicy.KEEP, workRequest);
        Timber.d("Scheduled deferred event upload");
    }

    /**
     * Returns true when nothing needs a retry: an empty queue, a 2xx or a 400; any other status or
     * an exception returns false and keeps the events.
     */
    boolean sendDataToServer() {
        List<Event> events = getEventsToSend();
        if (events.isEmpty()) return true;
        // The batch carries the user id and type current at send time, not at event creation, plus
        // the network country from the telephony manager.
        Events evs = new Events(userId,
                userIdType,
                instanceId,
                appId, telephonyManager.getNetworkCountryIso(), cachedDeviceInfo, events
        );
        String json = gson.toJson(evs);
        MediaType JSON = MediaType.parse("application/json");
        RequestBody requestBody = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                // -Dmeteorgram.eventsUrl points the upload at another events server (README)
                .url(System.getProperty("meteorgram.eventsUrl", URL_EVENTS))
                .post(requestBody)
                .addHeader("Authorization", Credentials.basic("client", "CLIENT_PASSWORD_PLACEHOLDER"))
                .build();
        Analytics.logEvent(EventApiAnalyticsEvents.eventapi_sending);
        try (Response response = client.newCall(request).execute()) {
            // A 400 response also drops the sent batch instead of retrying it
            if (response.isSuccessful() || response.code() == 400) {
                if (response.isSuccessful())
                    Analytics.logEvent(EventApiAnalyticsEvents.eventapi_sending_ok);
                else Analytics.logEvent(EventApiAnalyticsEvents.eventapi_sending_error,
                        CommonParams.message, "got status 400");
                // Clears by the snapshot size, not by the list's current size.
                clearSentEvents(events.size());
                return true;
            } else {
                Analytics.logEvent(EventApiAnalyticsEvents.eventapi_sending_error,
                        CommonParams.message, "got status " + response.code());
                Timber.d("Bad sending events response");
            }
        } catch (Exception e) {
            Timber.e(e, "Error sending events");
            Analytics.logEvent(EventApiAnalyticsEvents.eventapi_sending_error,
                    CommonParams.message, "got exception: " + e.getMessage());
        }
        return false;
    }


    /**
     * Wi-Fi reports the address as an int with the first octet in the lowest byte; for example
     * 0x0100A8C0 splits into C0, A8, 00, 01 and prints 192.168.0.1.
     */
    private static String getIpAddress(WifiInfo wifiInfo) {
        int ip = wifiInfo.getIpAddress();
        byte[] ipAddress = new byte[]{(byte) (ip & 0xFF), (byte) ((ip >> 8) & 0xFF), (byte) ((ip >> 16) & 0xFF), (byte) ((ip >> 24) & 0xFF)};

        // The & 0xFF undoes Java's signed byte, so 192 prints as 192 rather than -64.
        return String.format("%d.%d.%d.%d", ipAddress[0] & 0xFF,
                ipAddress[1] & 0xFF, ipAddress[2] & 0xFF,
                ipAddress[3] & 0xFF);
    }

    private EventConnectionInfo getConnectionInfo() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ipAddress = getIpAddress(wifiInfo);
        String ssid = fixEssidString(wifiInfo.getSSID());
        String bssid = wifiInfo.getBSSID();
        EventConnectionType type = getConnectionType();
        // Only type, IP, SSID and BSSID are filled, and the other two fields are null; IP and SSID
        // come from the Wi-Fi info even when the active network is mobile.
        return new EventConnectionInfo(type, ipAddress, null, ssid, bssid, null);
    }

    private EventConnectionType getConnectionType() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // With no active network the connection type is null rather than OTHER.
        if (activeNetwork == null) return null;
        switch (activeNetwork.getType()) {
            case ConnectivityManager.TYPE_BLUETOOTH:
                return EventConnectionType.BLUETOOTH;
            case ConnectivityManager.TYPE_ETHERNET:
                return EventConnectionType.ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                return EventConnectionType.MOBILE;
            case ConnectivityManager.TYPE_WIFI:
                return EventConnectionType.WIFI;
            case ConnectivityManager.TYPE_VPN:
                return EventConnectionType.VPN;
            default:
                return EventConnectionType.OTHER;
        }
    }

    private String fixEssidString(String ssid) {
        // A null or empty SSID becomes null; otherwise every double quote is removed, so "\"lab\""
        // becomes lab.
        if (ssid == null || ssid.isEmpty()) return null;
        return ssid.replaceAll("\"", "");
    }

    private Event createEvent(EventType type, Location loc, Map<String, Object> params) {
        return new Event(type, System.currentTimeMillis(),
                loc != null ? buildLocation(loc) : null,
                getConnectionInfo(),
                params);
    }

    private EventLocation buildLocation(Location loc) {
        return new EventLocation(
                loc.getLatitude(),
                loc.getLongitude(),
                loc.getAltitude(),
                loc.getAccuracy(),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? loc.getVerticalAccuracyMeters() : null,
                loc.getBearing(),
                loc.getSpeed(),
                loc.getTime()
        );
    }

    private void getAdId(Context context) {
        processExecutor.execute(() -> {
                    // On failure userId stays the install id and the type stays INSTANCE.
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        userId = adInfo.getId();
                        userIdType = EventUserIdType.ADID;
                    } catch (Exception e) {
                        Timber.d(e, "Error getting ad id");
                    }
                }
        );
    }

    /**
     * Cancels only the deferred upload job; the executors and queued events are kept, and any
     * error from WorkManager is logged and swallowed.
     */
    public void stop() {
        try {
            WorkManager.getInstance(ctx).cancelUniqueWork(WORK_NAME);
        } catch (Throwable e) {
            Timber.w("Error stopping event service");
        }
    }
}
