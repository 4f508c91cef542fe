package de.zenrevan;

/**
 * One throughput frame: the traffic deltas in KB of one sampling step (offset/size = Wi-Fi rx/tx,
 * count/limit = mobile rx/tx), its network, start time, duration (index, ms) and the start of the
 * collection run (endTime). ThroughputSampler turns it into a Throughput record.
 */
public class FrameStats {

    public NetworkType3 source;
    public long startTime;
    public int index;
    public int offset;
    public int size;
    public int count;
    public int limit;
    public long endTime;

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
