package de.garrotec.data.tool.model;

import de.sellemex.data.impl.DeviceState;

/**
 * A sample waiting to be added to the next device state (SampleFilter.pending).
 */
public final class PendingSample {

    private final DeviceState.StateRoot sample;

    public PendingSample(DeviceState.StateRoot sample) {
        this.sample = sample;
    }

    public DeviceState.StateRoot getSample() {
        return sample;
    }
}
