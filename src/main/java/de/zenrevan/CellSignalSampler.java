/*
 * Base for samplers that each handle one CellSignalStrength subclass. sample drops strengths of
 * other types by calling reset, and it throttles through shouldSkip before handing the cast value
 * to the subclass's onSample. nextSampleTime is persisted in a SerialStore so that a postponement
 * survives restarts. Once the due time has passed, up to 100 calls go through while failures
 * counts up. After that, sampling is pushed to the next UTC day boundary.
 */
package de.zenrevan;

import android.telephony.CellSignalStrength;
import android.text.format.DateUtils;

import de.sellemex.data.impl.CellRecord;

public abstract class CellSignalSampler implements BuildFlags {

    public final Class typeClass;
    public final Class strengthClass;
    public final SerialStore store;
    public boolean enabled;
    public int failures;
    public long nextSampleTime;
    public int count;

    /**
     * Restores a persisted nextSampleTime. With no stored value it stays 0, so the first call is
     * already due.
     */
    public CellSignalSampler(String storeName, Class maxClass, Class strengthClass) {
        this.typeClass = maxClass;
        this.strengthClass = strengthClass;
        this.store = new SerialStore(storeName);
        Long saved = (Long) store.read(Long.class);
        if (saved != null) {
            this.nextSampleTime = saved;
        }
    }
    /**
     * Leaves the class and store fields null. sample and shouldSkip assert that these are set, so
     * instances built this way are not meant to call them.
     */
    public CellSignalSampler() {
        this.typeClass = null;
        this.strengthClass = null;
        this.store = null;
    }
    public abstract boolean onSample(SignalMonitor.BoostConfig proximity, CellSignalStrength event);
    public abstract boolean onEvent(SignalMonitor.BoostConfig proximity, CellRecord mCellState);


    public final boolean sample(SignalMonitor.BoostConfig proximity, CellSignalStrength event, long now) {
        assert strengthClass != null;

        // isInstance is false for null too, so a null or foreign strength disables the sampler and
        // returns false.
        if (!strengthClass.isInstance(event)) {
            return reset();
        }

        // onSample runs only when shouldSkip returns false.
        if (shouldSkip(now)) {
            return false;
        }


        return onSample(proximity, (CellSignalStrength) strengthClass.cast(event));
    }

    /**
     * Returns false so that callers can return its result directly.
     */
    public final boolean reset() {
        enabled = false;
        count = 0;
        return false;
    }


    public final boolean shouldSkip(long now) {
        assert store != null;
        if (now >= this.nextSampleTime) {
            // Calls made while failures is 0 through 99 are let through, so 100 in all; the 101st
            // call reaches the postponement.
            if (failures++ < 100) {
                return false;
            }

            // postpone to the start of the next day and persist that time
            nextSampleTime = (now / DateUtils.DAY_IN_MILLIS + 1) * DateUtils.DAY_IN_MILLIS;
            store.write(nextSampleTime);
            return true;
        }

        return true;
    }

}
