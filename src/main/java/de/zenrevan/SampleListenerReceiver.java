package de.zenrevan;

import android.content.BroadcastReceiver;

/**
 * Receiver base with empty SampleListener callbacks, so subclasses override only the hooks they
 * need.
 */
public abstract class SampleListenerReceiver extends BroadcastReceiver implements SampleListener {
    @Override
    public void stNoSample() {
        // hook
    }

    @Override
    public void stSampleFinish( boolean localized ) {
        // hook
    }

    @Override
    public void closingFile( ValueWriter writer, long writePositionOld, long writePositionNew ) {
        // hook
    }

    @Override
    public void stPrepare() {
        // hook
    }
}
