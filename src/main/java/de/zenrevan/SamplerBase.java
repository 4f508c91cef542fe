package de.zenrevan;

/**
 * Base of the Kotlin sampler objects (LatencySampler, TrainPortalSampler): a SampleListener whose
 * prepare/finish/no-sample/closing hooks do nothing, so a sampler implements only start, stop
 * and stAddSample.
 */
public abstract class SamplerBase extends BaseStateListener {
}
