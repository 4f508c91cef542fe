/*
 * Static event logger: a single event or an EventBatch is collected into a list by dispatchBatch,
 * and dispatchEvents forwards each event to the EventSink set by init, turning its parameter map
 * into a Bundle. init must run first, because it sets both the sink and the SharedPreferences that
 * back one-time events. In one-time mode, any event type already recorded in those preferences is
 * skipped. Failures anywhere in a dispatch are swallowed, so logging never throws into the caller.
 */
package org.velrolia.lib.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Keep;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class Analytics {


    static Gson gson = new Gson();
    private static EventSink sink;
    private static SharedPreferences prefs;

    /**
     * once marks each event type as sent at most once per install; logBatch always passes false.
     */
    private static void dispatchBatch(final EventBatch b, boolean once) {

        // Any Throwable from populate, the Bundle conversion or the sink is dropped here, which
        // silently ends the rest of the batch.
        try {
            List<Event> events = new ArrayList<Event>();

            b.populate(events);
            dispatchEvents(events, once);
        } catch (Throwable err) {

        }
    }

    /**
     * Call before logging: until then sink is null, and events are lost in dispatchBatch's catch.
     */
    public static void init(Context context, EventSink sink) {
        Analytics.sink = sink;
        prefs = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);

    }

    @Keep
    static class InernalMessage {
        String eventName;
        Map<String, Object> params;

        public InernalMessage(String eventName, Map<String, Object> params) {
            this.eventName = eventName;
            this.params = params;
        }
    }

    private static void sendJson(String eventName, Map params) {
        InernalMessage m = new InernalMessage(eventName, params == null || params.isEmpty() ? null : params);
        gson.toJson(m);
    }

    private static void dispatchEvents(List<Event> logEvents, boolean once) {

        for (Event event : logEvents) {
            String name = event.getType().name();
            // one-time events are remembered in prefs and skipped once sent
            if (once) {
                // The key is written before the send, so an event whose send fails still counts as
                // sent. Without preferences, the whole remaining list is abandoned rather than
                // risking repeats.
                if (prefs != null) {
                    if (prefs.contains("SETTING_SENT_EVENT-" + name)) {
                        continue;
                    }
                    prefs.edit().putBoolean("SETTING_SENT_EVENT-" + name, true).apply();
                } else {
                    return;
                }
            }

            Map params = event.getParams();

            // Empty maps, such as one from an Event built with a null param or value, reach the
            // sink as a null Bundle.
            if (params == null || params.isEmpty()) {
                sink.send(name, null);
            } else {

                Bundle params2 = toBundle(params);

                sink.send(name, params2);
            }
            sendJson(name, params);
        }

    }


    public static void logEvent(EventType type) {
        logEvent(type, (Map) null);
    }

    /**
     * params may be null; it becomes the Event's map as is, and the event is sent with a null
     * Bundle.
     */
    public static void logEvent(final EventType type, final Map params) {
        logBatch(new EventBatch() {
            @Override
            public void populate(List<Event> list) {
                list.add(new Event(type, params));
            }
        });
    }

    public static void logEvent(final EventType type, final EventParam param, final Object value) {
        logBatch(new EventBatch() {
            @Override
            public void populate(List<Event> list) {
                list.add(new Event(type, param, value));
            }
        });
    }

    public static void logBatch(EventBatch batch) {
        dispatchBatch(batch, false);
    }

    /**
     * Long values keep their type; every other value, Integer included, is stored as its
     * toString(), so an Integer 5 arrives as the string "5".
     */
    private static Bundle toBundle(Map params) {
        Bundle bundle = new Bundle();
        Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> next = iterator.next();
            String key = next.getKey();
            Object value = next.getValue();

            if(value instanceof Long){
                bundle.putLong(key,(Long)value);
            }else {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }

}
