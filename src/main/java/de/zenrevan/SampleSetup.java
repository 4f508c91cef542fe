package de.zenrevan;

/**
 * Readies the sample listeners before a triggered sample (SamplingCtrl's location boost): each
 * listener's stPrepare runs, as for a regular sample round.
 */
public final class SampleSetup {

    private SampleSetup() {
    }

    /** Does nothing while the TrackingController is not set up. */
    public static void prepare() {
        if (!TrackingController.isInitialized()) {
            return;
        }
        SampleSink.getInstance().prepareSamples(TrackingController.getSampler());
    }
}
