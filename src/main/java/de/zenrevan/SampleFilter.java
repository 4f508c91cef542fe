package de.zenrevan;

import de.sellemex.data.impl.BatteryRecord;
import de.sellemex.data.impl.CellRecord;
import de.sellemex.data.impl.DeviceState;
import de.sellemex.data.impl.LatencySample;
import de.sellemex.data.impl.SensorSample;
import de.sellemex.data.impl.Traffic;
import de.sellemex.data.impl.WifiInfo2;
import de.garrotec.data.tool.model.PendingSample;
import de.garrotec.tool.Interval;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class SampleFilter {

    /**
     * Static and shared; dispatchPending replaces it after sending the entries.
     */
    public static List pending = new ArrayList();

    /**
     * Returns null when any element is one of the listed types or is not a StateRoot, and also
     * when the list is null.
     */
    public static List filterSamples(List list, Interval startStop) {
        final List copy = new ArrayList();

        try {

            for (Iterator it = list.iterator(); it.hasNext(); ) {
                final DeviceState.StateRoot next = (DeviceState.StateRoot) it.next();

                // any of these sample types makes the filter fail
                if (next instanceof CellRecord) {
                    // throw null raises a NullPointerException, which the catch below turns into a
                    // null result.
                    throw null;
                }
                if (next instanceof LatencySample) {
                    throw null;
                }
                if (next instanceof WifiInfo2) {
                    throw null;
                }
                if (next instanceof Traffic) {
                    throw null;
                }
                if (next instanceof SensorSample) {
                    throw null;
                }
                if (next instanceof BatteryRecord) {
                    throw null;
                }
                copy.add(next);
            }
            return copy;
        } catch (Exception e) {
            return null ;
        }
    }

    public static void dispatchPending(SampleSink pw, DeviceState deviceState) {
        if (pending!=null && !pending.isEmpty()) {
            for (Iterator it=pending.iterator() ; it.hasNext() ; ) {
                DeviceState.StateRoot sample = ((PendingSample) it.next())
                                          .getSample();
                // Entries without a sample are dropped.
                if (sample!=null) {
                    pw.addSample(deviceState, sample);
                }
            }
            // A new list is assigned instead of clearing, so anyone still holding the old list
            // keeps its entries.
            SampleFilter.pending = new ArrayList();
        }
    }
}
