/*
 * Relays process-wide lifecycle changes to a Listener: register attaches a new observer to
 * ProcessLifecycleOwner, whose onStart runs when the app's first activity starts and whose onStop
 * runs after its last activity stops, mapped to onForeground and onBackground.
 */
package org.velrolia.lib;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

public class ForegroundObserver implements DefaultLifecycleObserver {

    private Listener listener;

    public interface Listener {

        void onForeground();

        void onBackground();
    }

    public ForegroundObserver(Listener listener) {
        this.listener = listener;
    }

    public static void register(Listener listener) {
        // addObserver must run on the main thread; if the process is already started, the new
        // observer is brought up to date at once, so onForeground fires during this call.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ForegroundObserver(listener));
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        listener.onForeground();
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        listener.onBackground();
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {

    }
}
