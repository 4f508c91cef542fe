/*
 * Holds one traffic sample: a dtimeSec int, four float amounts for all and mobile receive and
 * transmit, and four long cnt…Bytes values. Unlike the other entries it extends
 * DeviceState.ListStateBase, whose constructor takes only the reader. write emits all nine
 * TrafficField keys. The reading constructor, called by reduce, reads them back in the same order
 * and skips the long values for old archives. INSTANCE is built at class load from
 * Settings2.helper and is null if that read throws.
 */
package de.sellemex.data.impl;

import de.zenrevan.ArchiveException;
import de.zenrevan.ImmutableArray;
import de.zenrevan.Settings2;
import de.zenrevan.TypedValueReader;
import de.zenrevan.ValueWriter;

public final class Traffic extends DeviceState.ListStateBase {
    
    public static final Traffic INSTANCE;
    
    public final int dtimeSec;
    
    public final float allRxKb;
    
    public final float allTxKb;
    
    public final float mobileRxKb;
    
    public final float mobileTxKb;
    
    public final long cntAllRxBytes;
    
    public final long cntAllTxBytes;
    
    public final long cntMobileRxBytes;
    
    public final long cntMobileTxBytes;
    
    @Override
    public void write(final ValueWriter h) throws ArchiveException.WriteException {
        h.writeInt(TrafficField.DTIME_SEC, this.dtimeSec);
        h.writeFloat(TrafficField.ALL_RX_KB, this.allRxKb);
        h.writeFloat(TrafficField.ALL_TX_KB, this.allTxKb);
        h.writeFloat(TrafficField.MOBILE_RX_KB, this.mobileRxKb);
        h.writeFloat(TrafficField.MOBILE_TX_KB, this.mobileTxKb);
        // The four long values go through writeTimestamp, the same writer Throughput uses for
        // THROUGHPUT_START_TIME, while the float amounts use writeFloat.
        h.writeTimestamp(TrafficField.CNT_ALL_RX_B, this.cntAllRxBytes);
        h.writeTimestamp(TrafficField.CNT_ALL_TX_B, this.cntAllTxBytes);
        h.writeTimestamp(TrafficField.CNT_MOBILE_RX_B, this.cntMobileRxBytes);
        h.writeTimestamp(TrafficField.CNT_MOBILE_TX_B, this.cntMobileTxBytes);
    }
    
    @Override
    public String render() {
        return "traffic";
    }
    
    @Override
    public String getText() {
        return "trx";
    }
    
    @Override
    public Traffic reduce(final TypedValueReader reader) throws ArchiveException.ReadException {
        final Traffic result = new Traffic(reader);
        return result;
    }
    
    public Traffic(final TypedValueReader reader) throws ArchiveException.ReadException {
        super(reader);
        this.dtimeSec = reader.readInt(TrafficField.DTIME_SEC);
        this.allRxKb = reader.readFloat(TrafficField.ALL_RX_KB);
        this.allTxKb = reader.readFloat(TrafficField.ALL_TX_KB);
        this.mobileRxKb = reader.readFloat(TrafficField.MOBILE_RX_KB);
        this.mobileTxKb = reader.readFloat(TrafficField.MOBILE_TX_KB);
        // byte counters are only present after version 13
        final boolean hasCounters = reader.version() > 13;
        // From version 14 on, all four longs are read. At version 13 or lower none are read and
        // each is set to Long.MIN_VALUE, so a version-10 record has cntAllRxBytes equal to
        // Long.MIN_VALUE.
        this.cntAllRxBytes = (hasCounters ? reader.readLongOrZero(TrafficField.CNT_ALL_RX_B) : Long.MIN_VALUE);
        this.cntAllTxBytes = (hasCounters ? reader.readLongOrZero(TrafficField.CNT_ALL_TX_B) : Long.MIN_VALUE);
        this.cntMobileRxBytes = (hasCounters ? reader.readLongOrZero(TrafficField.CNT_MOBILE_RX_B) : Long.MIN_VALUE);
        this.cntMobileTxBytes = (hasCounters ? reader.readLongOrZero(TrafficField.CNT_MOBILE_TX_B) : Long.MIN_VALUE);
    }
    
    /**
     * Takes values as given. Passing Long.MIN_VALUE for the four longs matches what the reading
     * constructor stores for archives of version 13 or lower.
     */
    public Traffic(final int dtimeSec, final float allRxKb, final float allTxKb, final float mobileRxKb, final float mobileTxKb, final long cntAllRxBytes, final long cntAllTxBytes, final long cntMobileRxBytes, final long cntMobileTxBytes) {
        // Passes null to the base in place of a reader.
        super(null);
        this.dtimeSec = dtimeSec;
        this.allRxKb = allRxKb;
        this.allTxKb = allTxKb;
        this.mobileRxKb = mobileRxKb;
        this.mobileTxKb = mobileTxKb;
        this.cntAllRxBytes = cntAllRxBytes;
        this.cntAllTxBytes = cntAllTxBytes;
        this.cntMobileRxBytes = cntMobileRxBytes;
        this.cntMobileTxBytes = cntMobileTxBytes;
    }
    
    static {
        Traffic instance;
        try {
            instance = new Traffic(Settings2.helper);
        }
        catch (ArchiveException readExc) {
            assert true;
            instance = null;
        }
        INSTANCE = instance;
    }
    
    /**
     * Here the no-argument constructor marks a key optional, the reverse of TracerouteField, so
     * DTIME_SEC is the only key with optional false. Every key reports size 0.
     */
    public enum TrafficField implements Settings2.Sized {
        DTIME_SEC(false), 
        ALL_RX_KB, 
        ALL_TX_KB, 
        MOBILE_RX_KB, 
        MOBILE_TX_KB, 
        CNT_ALL_RX_B, 
        CNT_ALL_TX_B, 
        CNT_MOBILE_RX_B, 
        CNT_MOBILE_TX_B;
        
        public static final ImmutableArray TABLE;
        
        public final boolean optional;
        
        public static final TrafficField[] allValues() {
            return new TrafficField[] { TrafficField.DTIME_SEC, TrafficField.ALL_RX_KB, TrafficField.ALL_TX_KB, TrafficField.MOBILE_RX_KB, TrafficField.MOBILE_TX_KB, TrafficField.CNT_ALL_RX_B, TrafficField.CNT_ALL_TX_B, TrafficField.CNT_MOBILE_RX_B, TrafficField.CNT_MOBILE_TX_B };
        }
        
        private TrafficField() {
            this.optional = true;
        }
        
        private TrafficField(final boolean optional) {
            this.optional = optional;
        }
        
        @Override
        public int size() {
            return 0;
        }
        
        static {
            TABLE = ImmutableArray.of(values());
        }
    }
}
