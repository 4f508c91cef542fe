/*
 * Collects screen activity between start and stop. start registers a receiver for screen on,
 * screen off and user present broadcasts and initializes ScreenCtrl. After that, each added sample
 * takes a drained summary from ScreenCtrl and each closing file gets a snapshot. The active flag
 * gates both, so nothing is added before start or after stop.
 */
package de.zenrevan;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import de.sellemex.data.impl.DeviceState;
import de.sellemex.data.impl.ScreenSample;

public class ScreenStateListener extends BaseStateListener {
    public BroadcastReceiver screenReceiver;
    public boolean active;

    @Override
    public void closingFile(ValueWriter valueWriter, long min, long max) throws ArchiveException.IoError {
        if (active) {
            final ScreenStats takeSnapshot;
            // Only a non-null snapshot is written; otherwise the file gets no screen entry.
            if ((takeSnapshot = ScreenCtrl.INSTANCE.takeSnapshot()) != null) {
                valueWriter.writeObject(takeSnapshot);
            }
        }
    }

    @Override
    public void stAddSample(final SampleSink sampleSink, final DeviceState deviceState) {
        if (active) {
            final ScreenSample drainSummary;
            if ((drainSummary = ScreenCtrl.INSTANCE.drainSummary()) != null) {
                sampleSink.addSample(deviceState, drainSummary);
            }
        }
    }

    @Override
    public void start() {
        this.screenReceiver = new ScreenReceiver();
        final IntentFilter intentFilter = new IntentFilter("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.USER_PRESENT");
        DeviceServices.getApplication().registerReceiver(this.screenReceiver, intentFilter);
        ScreenCtrl.INSTANCE.init();
        this.active = true;
    }

    @Override
    public void stop() {
        // stop has to follow start, since it unregisters the receiver that start created.
        DeviceServices.getApplication().unregisterReceiver(this.screenReceiver);
        this.active = false;
    }
}
