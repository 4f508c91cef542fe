/*
 * Holds one throughput entry: a NetworkType3, a start time, a duration, wifi and mobile receive
 * and transmit counts, and a second start time. write emits the eight ThroughputField keys in
 * declaration order. The reading constructor, called by reduce, reads them back in the same order
 * and adjusts for the archive version. INSTANCE is built once from Settings2.helper at class load
 * and is null if that read throws.
 */
package de.sellemex.data.impl;

import de.zenrevan.ArchiveException;
import de.zenrevan.ImmutableArray;
import de.zenrevan.NetworkType3;
import de.zenrevan.Settings2;
import de.zenrevan.TypedValueReader;
import de.zenrevan.ValueWriter;

public final class Throughput extends DeviceState.StateBase {
    
    public static final Throughput INSTANCE;
    
    public final NetworkType3 network;
    
    public final long startTime;
    
    public final int duration;
    
    public final int wifiRxKBytes;
    
    public final int wifiTxKBytes;
    
    public final int mobileRxKBytes;
    
    public final int mobileTxKBytes;
    
    public final long throughputStartTime;
    
    @Override
    public void write(final ValueWriter h) throws ArchiveException.WriteException {
        h.writeEnum(ThroughputField.NETWORK, this.network);
        h.writeLong(ThroughputField.START_TIME, this.startTime);
        h.writeInt(ThroughputField.DURATION, this.duration);
        h.writeInt(ThroughputField.WIFI_RX_KBytes, this.wifiRxKBytes);
        h.writeInt(ThroughputField.WIFI_TX_KBytes, this.wifiTxKBytes);
        h.writeInt(ThroughputField.MOBILE_RX_KBytes, this.mobileRxKBytes);
        h.writeInt(ThroughputField.MOBILE_TX_KBytes, this.mobileTxKBytes);
        h.writeTimestamp(ThroughputField.THROUGHPUT_START_TIME, this.throughputStartTime);
    }
    
    @Override
    public String render() {
        return "throughput";
    }
    
    @Override
    public String getText() {
        return "trpt";
    }
    
    @Override
    public Throughput reduce(final TypedValueReader reader) throws ArchiveException.ReadException {
        final Throughput result = new Throughput(reader);
        return result;
    }
    
    public Throughput(final TypedValueReader reader) throws ArchiveException.ReadException {
        // Passes KeyMode.NONE and true to the base, the same arguments the value constructor
        // passes, with the reader in place of null.
        super(reader, Settings2.KeyMode.NONE, true);
        this.network = reader.readEnum(ThroughputField.NETWORK, NetworkType3.class);
        // The cut-off is strict: version 24 takes the long branch and version 23 takes the else
        // branch, so a version-20 record always reports startTime 0.
        if (reader.version() > 23) {
            this.startTime = reader.readLongValue(ThroughputField.START_TIME);
        }
        else {
            // older versions stored the start time as int; the value is skipped
            this.startTime = 0L;
            reader.readInt(ThroughputField.START_TIME);
        }
        this.duration = reader.readInt(ThroughputField.DURATION);
        this.wifiRxKBytes = reader.readInt(ThroughputField.WIFI_RX_KBytes);
        this.wifiTxKBytes = reader.readInt(ThroughputField.WIFI_TX_KBytes);
        this.mobileRxKBytes = reader.readInt(ThroughputField.MOBILE_RX_KBytes);
        this.mobileTxKBytes = reader.readInt(ThroughputField.MOBILE_TX_KBytes);
        // Before version 37 nothing is read and throughputStartTime is set to Long.MIN_VALUE. A
        // version-30 record therefore has a startTime read from the archive but
        // throughputStartTime equal to Long.MIN_VALUE.
        this.throughputStartTime = ((reader.version() > 36) ? reader.readLongOrZero(ThroughputField.THROUGHPUT_START_TIME) : Long.MIN_VALUE);
    }
    
    /**
     * Stores each argument as given with no range checks; zero or negative counts pass straight
     * through to write.
     */
    public Throughput(final NetworkType3 network, final long startTime, final int duration, final int wifiRxKB, final int wifiTxKB, final int mobileRxKB, final int mobileTxKB, final long throughputStartTime) {
        super(null, Settings2.KeyMode.NONE, true);
        this.network = network;
        this.startTime = startTime;
        this.duration = duration;
        this.wifiRxKBytes = wifiRxKB;
        this.wifiTxKBytes = wifiTxKB;
        this.mobileRxKBytes = mobileRxKB;
        this.mobileTxKBytes = mobileTxKB;
        this.throughputStartTime = throughputStartTime;
    }
    
    static {
        Throughput instance;
        try {
            instance = new Throughput(Settings2.helper);
        }
        catch (ArchiveException readExc) {
            assert true;
            instance = null;
        }
        INSTANCE = instance;
    }
    
    /**
     * Keys shared by write and the reading constructor, which both walk them in declaration order.
     * A new field needs a constant here, a write call and a read; as with START_TIME and
     * THROUGHPUT_START_TIME, reads of later keys sit behind version checks. Every key reports size
     * 0.
     */
    public enum ThroughputField implements Settings2.Sized {
        NETWORK, 
        START_TIME, 
        DURATION, 
        WIFI_RX_KBytes, 
        WIFI_TX_KBytes, 
        MOBILE_RX_KBytes, 
        MOBILE_TX_KBytes, 
        THROUGHPUT_START_TIME;
        
        public static final ImmutableArray TABLE;
        
        public final int size;
        
        public static final ThroughputField[] allValues() {
            return new ThroughputField[] { ThroughputField.NETWORK, ThroughputField.START_TIME, ThroughputField.DURATION, ThroughputField.WIFI_RX_KBytes, ThroughputField.WIFI_TX_KBytes, ThroughputField.MOBILE_RX_KBytes, ThroughputField.MOBILE_TX_KBytes, ThroughputField.THROUGHPUT_START_TIME };
        }
        
        ThroughputField() {
            this.size = 0;
        }
        
        @Override
        public int size() {
            return this.size;
        }
        
        static {
            TABLE = ImmutableArray.of(values());
        }
    }
}
