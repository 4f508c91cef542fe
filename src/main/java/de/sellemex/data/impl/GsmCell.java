/*
 * Reads five numeric values (three shorts and two ints) from a TypedValueReader into final fields
 * and writes them back to a ValueWriter, each value keyed by a WcdmaField… no, by a GsmField
 * constant. The constructor and write visit the keys in the same order, so a new value has to be
 * added to the enum, the constructor and write together. A shared INSTANCE is built once from
 * Settings2.helper, and reduce builds a fresh record from whatever reader it is given.
 */
package de.sellemex.data.impl;

import de.zenrevan.ArchiveException;
import de.zenrevan.ImmutableArray;
import de.zenrevan.Settings2;
import de.zenrevan.TypedValueReader;
import de.zenrevan.ValueWriter;

public final class GsmCell extends CellRecord.RecordBase {
   
    public final short rssi;
    public final short ber;
    public final int lac;
    public final int arfcn;
    public final short bsic;
   
    @Override
    public GsmCell reduce(final TypedValueReader reader) throws ArchiveException.ReadException {
        return new GsmCell(reader);
    }
   
    public static enum GsmField implements Settings2.Sized {
       
        RSSI,
        BER,
        LAC,
        ARFCN,
        BSIC;
       
        public static final ImmutableArray LOOKUP = ImmutableArray.of(values());
       
        public final boolean enabled;    
        private GsmField(){ this(true); } 
        private GsmField(final boolean enabled){ this.enabled = enabled; }
       
        public static GsmField[] all()
        {
            return new GsmField[]{
                RSSI,
                BER,
               LAC,
               ARFCN,
               BSIC
           };
        }
        /**
         * No GsmField carries a length, so every key reports size zero.
         */
        @Override
        public int size() { return 0; }
    }
   
   

   
    @Override
    public void write(final ValueWriter writer) throws ArchiveException.WriteException
    {
        // Same key order as the reader constructor: RSSI, BER, LAC, ARFCN, BSIC.
        writer.writeShort(GsmField.RSSI, rssi);
        writer.writeShort(GsmField.BER, ber);
        writer.writeInt(GsmField.LAC, lac);
        writer.writeInt(GsmField.ARFCN, arfcn);
        writer.writeShort(GsmField.BSIC, bsic);
    }
   
    public GsmCell(final TypedValueReader reader) throws ArchiveException.ReadException
    {
        super(reader);
        this.rssi = reader.readShort(GsmField.RSSI);
        this.ber = reader.readShort(GsmField.BER);
        this.lac = reader.readInt(GsmField.LAC);
        this.arfcn = reader.readInt(GsmField.ARFCN);
        this.bsic = reader.readShort(GsmField.BSIC);
    }
    
    @Override
    public String getDetail()
    {
        return render();
    }

    @Override
    public String getText()
    {
        return "gsm";
    }
   
    @Override
    public String render()
    {
        return "cell_gsm";
    }
   
    @Override
    public boolean isConstant()
    {
        return true;
    }

   public static final GsmCell INSTANCE;
   static {
       // If the constructor throws, g stays null and INSTANCE is left null; with assertions
       // enabled the catch raises an AssertionError during class initialisation instead.
       GsmCell g = null; try{ g = new GsmCell(Settings2.helper);}catch(ArchiveException el) {assert(false);}
       INSTANCE = g;
   }
}
