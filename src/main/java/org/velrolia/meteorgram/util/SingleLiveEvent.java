package org.velrolia.meteorgram.util;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LiveData that delivers each set value to its observers only once.
 */
public class SingleLiveEvent extends MutableLiveData {

    /**
     * Raised by setValue and cleared by the first delivery, so a value already consumed is not
     * delivered again, for example on re-subscription.
     */
    private final AtomicBoolean pending = new AtomicBoolean(false);

    /**
     * Observer is notified only when a new value was set since the last delivery.
     *
     * @param owner
     * @param observer
     */
    @MainThread
    @Override
    public void observe(LifecycleOwner owner , final Observer observer) {
        hasActiveObservers();
        // compareAndSet lets only one wrapped observer see each value, so with several observers
        // only the first one notified receives it.
        super.observe(owner, t -> {
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t);
            }
        });
    }

    @MainThread
    @Override
    public void setValue(@Nullable Object t) {
        // Raised before the superclass call, so the flag is already set when any observer callback
        // runs.
        pending.set(true);
        super.setValue(t);
    }
}
