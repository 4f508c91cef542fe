/*
 * Empty SampleListener callbacks for sample preparation, sample end, no sample and file closing,
 * so subclasses override only what they need.
 */
package de.zenrevan;

public abstract class BaseStateListener implements SampleListener {
    @Override
    public void stPrepare() {
    }

    @Override
    public void stSampleFinish(boolean b) {
    }

    @Override
    public void stNoSample() {
    }

    @Override
    public void closingFile(ValueWriter valueWriter, long min, long max) throws ArchiveException.IoError {
    }
}
