package de.zenrevan;

/**
 * Base of the samplers that turn radio readings into records (CellStateSampler,
 * WifiStateSampler): a SampleListener whose prepare/finish/no-sample/closing hooks do nothing.
 */
public abstract class ByteCodec extends BaseStateListener {
}
