/*
 * Shared entry point for sending events: a static holder keeps one real service and one no-op
 * Dummy, and getInstance hands out the real one only between init and stop. Callers may therefore
 * send at any time; events sent before init or after stop are discarded without error.
 */
package org.velrolia.events;

import android.content.Context;
import android.location.Location;

import java.util.Map;

import org.velrolia.events.model.EventType;

import timber.log.Timber;

public interface EventService {
    InstanceHolder HOLDER = new InstanceHolder();

    class Dummy implements EventService {

        @Override
        public void sendEvent(EventType type, Map<String, Object> map) {

        }

        @Override
        public void sendLocationEvent(EventType type, Location location, Map<String, Object> map) {

        }
    }

    class InstanceHolder {
        private final EventService.Dummy DUMMY = new Dummy();
        private EventServiceImpl INSTANCE;
        /**
         * Set by init and cleared by stop; INSTANCE survives stop, so a later init reuses the same
         * EventServiceImpl instead of building another.
         */
        private boolean started;

        public EventService getInstance() {
            // When either condition fails the no-op is returned, so callers need no null check.
            if (!started || INSTANCE == null) return DUMMY;
            return INSTANCE;
        }

        public void init(Context context) {
            if (INSTANCE == null) {
                INSTANCE = new EventServiceImpl(context);
            }
            started = true;
            Timber.d("Event api initiated");
        }

        /**
         * Cancels pending deferred uploads but keeps INSTANCE, so a restart through init resumes
         * with it.
         */
        public void stop() {
            started = false;
            if (INSTANCE != null) {
                INSTANCE.stop();
            }
            Timber.d("Event api stopped");
        }
    }

    static EventService getInstance() {
        return HOLDER.getInstance();
    }

    static void init(Context context) {
        HOLDER.init(context);
    }

    static void stop() {
        HOLDER.stop();
    }

    void sendEvent(EventType type, Map<String, Object> params);

    void sendLocationEvent(EventType type, Location loc, Map<String, Object> params);
}
