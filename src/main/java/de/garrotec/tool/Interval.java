package de.garrotec.tool;

/**
 * A time span of an App-Tool run, start and stop in epoch ms.
 */
public final class Interval {

    public final long start;
    public final long stop;

    public Interval(long start, long stop) {
        this.start = start;
        this.stop = stop;
    }
}
