/*
 * Holds traffic for one package: a package name plus wifi and mobile receive and transmit floats.
 * write stores the five TrafficDetailsField keys in order. The reading constructor, called by
 * reduce, reads them back in that order with no version checks. INSTANCE is created from
 * Settings2.helper at class load and left null if that read throws ArchiveException.
 */
package de.sellemex.data.impl;

import de.zenrevan.ArchiveException;
import de.zenrevan.ImmutableArray;
import de.zenrevan.Settings2;
import de.zenrevan.TypedValueReader;
import de.zenrevan.ValueWriter;

public final class TrafficDetails extends DeviceState.StateBase {
    
    public static final TrafficDetails INSTANCE;
    
    public final String packageName;
    
    public final float wifiRxKb;
    
    public final float wifiTxKb;
    
    public final float mobileRxKb;
    
    public final float mobileTxKb;
    
    @Override
    public void write(final ValueWriter h) throws ArchiveException.WriteException {
        h.writeText(TrafficDetailsField.PACKAGE, this.packageName);
        h.writeFloat(TrafficDetailsField.WIFI_RX_KB, this.wifiRxKb);
        h.writeFloat(TrafficDetailsField.WIFI_TX_KB, this.wifiTxKb);
        h.writeFloat(TrafficDetailsField.MOBILE_RX_KB, this.mobileRxKb);
        h.writeFloat(TrafficDetailsField.MOBILE_TX_KB, this.mobileTxKb);
    }
    
    @Override
    public String render() {
        return "traffic_details";
    }
    
    @Override
    public String getText() {
        return "trxd";
    }
    
    @Override
    public TrafficDetails reduce(final TypedValueReader reader) throws ArchiveException.ReadException {
        final TrafficDetails result = new TrafficDetails(reader);
        return result;
    }
    
    public TrafficDetails(final TypedValueReader reader) throws ArchiveException.ReadException {
        // Passes the same KeyMode.NONE and true to the base as Throughput does, with the reader in
        // place of null.
        super(reader, Settings2.KeyMode.NONE, true);
        this.packageName = reader.readRawString(TrafficDetailsField.PACKAGE);
        this.wifiRxKb = reader.readFloat(TrafficDetailsField.WIFI_RX_KB);
        this.wifiTxKb = reader.readFloat(TrafficDetailsField.WIFI_TX_KB);
        this.mobileRxKb = reader.readFloat(TrafficDetailsField.MOBILE_RX_KB);
        this.mobileTxKb = reader.readFloat(TrafficDetailsField.MOBILE_TX_KB);
    }
    
    /**
     * Stores the arguments as given; nothing here trims packageName to the limit of 50 that
     * PACKAGE carries.
     */
    public TrafficDetails(final String packageName, final float wifiRxKb, final float wifiTxKb, final float mobileRxKb, final float mobileTxKb) {
        super(null, Settings2.KeyMode.NONE, true);
        this.packageName = packageName;
        this.wifiRxKb = wifiRxKb;
        this.wifiTxKb = wifiTxKb;
        this.mobileRxKb = mobileRxKb;
        this.mobileTxKb = mobileTxKb;
    }
    
    static {
        TrafficDetails instance;
        try {
            instance = new TrafficDetails(Settings2.helper);
        }
        catch (ArchiveException readExc) {
            assert true;
            instance = null;
        }
        INSTANCE = instance;
    }
    
    /**
     * size() reports each key's limit: 50 for PACKAGE, set through the int constructor, and 0 for
     * the four float keys, set by the no-argument one.
     */
    public enum TrafficDetailsField implements Settings2.Sized {
        PACKAGE(50), 
        WIFI_RX_KB, 
        WIFI_TX_KB, 
        MOBILE_RX_KB, 
        MOBILE_TX_KB;
        
        public static final ImmutableArray TABLE;
        
        /**
         * The only per-key data in this enum, read back through size().
         */
        public final int limit;
        
        public static final TrafficDetailsField[] allValues() {
            return new TrafficDetailsField[] { TrafficDetailsField.PACKAGE, TrafficDetailsField.WIFI_RX_KB, TrafficDetailsField.WIFI_TX_KB, TrafficDetailsField.MOBILE_RX_KB, TrafficDetailsField.MOBILE_TX_KB };
        }
        
        private TrafficDetailsField(final int limit) {
            this.limit = limit;
        }
        
        private TrafficDetailsField() {
            this.limit = 0;
        }
        
        @Override
        public int size() {
            return this.limit;
        }
        
        static {
            TABLE = ImmutableArray.of(values());
        }
    }
}
