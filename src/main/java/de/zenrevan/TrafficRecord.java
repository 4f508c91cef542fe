/*
 * Immutable record of one package's traffic over a time span: begin and end times, a derived
 * duration in seconds, and four float amounts split into Wi-Fi and mobile, received and sent.
 * write stores each field to a ValueWriter under its TrafficField. The reader constructor, which
 * reduce calls, reads the fields back in the same order. DEFAULT is built once in the static
 * initializer by reading from Settings2.helper. TrafficField gives each field a size: 50 for
 * PACKAGE and 0 for the rest.
 */
package de.zenrevan;

// ------------------------------------------------------------------------------------------------
public final    class   TrafficRecord
             extends    AbstractListNode
// ================================================================================================
{
    // ---------- Const attribs -----------------------------------------------------------
    public static final TrafficRecord DEFAULT;

    // ---------- Instance attribs --------------------------------------------------------
    public final String         packageName;
    public final long           beginTime;
    public final long           endTime;
    public final int            durationSec;
    public final float          wifiRxKb;
    public final float          wifiTxKb;
    public final float          mobileRxKb;
    public final float          mobileTxKb;

    static {
        TrafficRecord defaults;
        try {
            defaults = new TrafficRecord(Settings2.helper);
        } catch (ArchiveException e) {
            // If reading throws ArchiveException, the assert fails only when assertions are
            // enabled; otherwise DEFAULT is left null.
            assert false;
            defaults = null;
        }
        DEFAULT = defaults;
    }

    public TrafficRecord(
        final String    packageName,
        long            beginTime,
        long            endTime,
        float           wifiRxKb,
        float           wifiTxKb,
        float           mobileRxKb,
        float           mobileTxKb
    ) {
        // No reader is passed to the base constructor, unlike in the reader-based constructor.
        super(null);
        this.packageName = packageName;
        this.beginTime = beginTime;
        this.endTime = endTime;
        // The time difference is divided by 1000 and truncated toward zero, so begin 1000 and end
        // 62500 give 61. An end before the begin gives a negative value.
        this.durationSec = (int)((endTime - beginTime) / 1000);
        this.wifiRxKb = wifiRxKb;
        this.wifiTxKb = wifiTxKb;
        this.mobileRxKb = mobileRxKb;
        this.mobileTxKb = mobileTxKb;
    }

    @Override
    public void write(final ValueWriter writer)
        throws ArchiveException.WriteException
    {
      // The write order must match the read order in the reader constructor. durationSec is stored
      // as computed, and reading takes it back as stored rather than recomputing it.
      writer.writeText(TrafficField.PACKAGE, packageName);
      writer.writeLong(TrafficField.BTIME_START, beginTime);
      writer.writeLong(TrafficField.BTIME_END, endTime);
      writer.writeInt(TrafficField.BDTIME_SEC, durationSec);
      writer.writeFloat(TrafficField.WIFI_RX_KB, wifiRxKb);
      writer.writeFloat(TrafficField.WIFI_TX_KB, wifiTxKb);
      writer.writeFloat(TrafficField.MOBILE_RX_KB, mobileRxKb);
      writer.writeFloat(TrafficField.MOBILE_TX_KB, mobileTxKb);
    }

    @Override
    public String render() {
        return "traffic";
    }

    /**
     * The boolean constructor sets code to 0, so size() is 50 for PACKAGE and 0 for every other
     * field. fNestedIsEnd is false for all eight constants.
     */
    public static enum TrafficField implements Settings2.Sized {
        PACKAGE(50), BTIME_START(false), BTIME_END(false), BDTIME_SEC(false),
        WIFI_RX_KB(false), WIFI_TX_KB(false), MOBILE_RX_KB(false), MOBILE_TX_KB(false);
    
        public static final       ImmutableArray       all         = ImmutableArray.of(TrafficField.values());
        public final    boolean fNestedIsEnd;
        public final int   code;
    
        TrafficField(boolean nestedIsEnd) {
            this.fNestedIsEnd = nestedIsEnd;
            this.code = 0;
        }
    
        TrafficField(int size) {
            this.fNestedIsEnd = false;
            this.code = size;
        }

        @Override
        public int size() {
            return code;
        }

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static TrafficField[]   allFields() {
            return new TrafficField[] {
                PACKAGE, BTIME_START, BTIME_END, BDTIME_SEC, WIFI_RX_KB, WIFI_TX_KB, MOBILE_RX_KB, MOBILE_TX_KB
            };
        }
    }

    @Override
    public String getText() {
        return "tbx";
    }

    @Override
    public TrafficRecord reduce(final TypedValueReader reader)
            throws ArchiveException.ReadException
    {
        // Builds a fresh record from the reader; the receiving instance contributes nothing to it.
        return new TrafficRecord(reader);
    }

    public TrafficRecord(final TypedValueReader reader)
                throws ArchiveException.ReadException
    {
        super(reader);
        packageName = reader.readRawString(TrafficField.PACKAGE);
        beginTime   = reader.readLongValue(TrafficField.BTIME_START);
        endTime     = reader.readLongValue(TrafficField.BTIME_END);
        durationSec = reader.readInt(TrafficField.BDTIME_SEC);
        wifiRxKb    = reader.readFloat(TrafficField.WIFI_RX_KB);
        wifiTxKb    = reader.readFloat(TrafficField.WIFI_TX_KB);
        mobileRxKb  = reader.readFloat(TrafficField.MOBILE_RX_KB);
        mobileTxKb  = reader.readFloat(TrafficField.MOBILE_TX_KB);
    }
}
// ================================================================================================
// end class TrafficRecord
