/*
 * Adapts the process-wide lifecycle to a two-method Observer: onStart of ProcessLifecycleOwner
 * becomes onAppForeground and onStop becomes onAppBackground, so callers hear when the app as a
 * whole is shown or hidden rather than one activity.
 */
package org.velrolia.lib;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

public class VisibleState implements DefaultLifecycleObserver {

    public static void register(Observer observer) {
        LifecycleOwner owner = ProcessLifecycleOwner.get();
        VisibleState wrapped = new VisibleState(observer);
        // Each call adds a new wrapper, so registering one observer twice gives two callbacks per
        // event; if the process is already started, the lifecycle replays onStart at once and
        // onAppForeground fires immediately.
        owner.getLifecycle().addObserver(wrapped);
    }

    private Observer wrappedObserver;

    public VisibleState(Observer observer) {
        wrappedObserver = observer;
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        wrappedObserver.onAppForeground();
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        wrappedObserver.onAppBackground();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {

    }

    public interface Observer {
        void onAppForeground();
        void onAppBackground();
    }

}
