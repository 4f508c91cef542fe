package de.zenrevan;

import de.sellemex.data.impl.DeviceState;

/**
 * One part of a sample round, as SampleController and SampleSink drive it: start/stop with the
 * controller, stPrepare before a sample, stAddSample to put its records into the DeviceState,
 * then stSampleFinish (or stNoSample when no sample was taken), and closingFile when a daily
 * file is closed.
 */
public interface SampleListener {

    void start();

    void stop();

    void stPrepare();

    void stAddSample(SampleSink sink, DeviceState state);

    void stSampleFinish(boolean sampleAdded);

    void stNoSample();

    void closingFile(ValueWriter writer, long minTime, long maxTime) throws ArchiveException.IoError;
}
