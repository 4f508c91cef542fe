/*
 * Reads five numeric values (three shorts and two ints) from a TypedValueReader into final fields
 * and writes them back to a ValueWriter, each value keyed by a WcdmaField constant. The
 * constructor and write share one key order, RSCP, BER, LAC, PSC, UARFCN, so a new value has to be
 * added to the enum, the constructor and write together. A shared INSTANCE is built once from
 * Settings2.helper, and reduce builds a fresh record from any reader.
 */
package de.sellemex.data.impl;

import de.zenrevan.ArchiveException;
import de.zenrevan.ImmutableArray;
import de.zenrevan.Settings2;
import de.zenrevan.TypedValueReader;
import de.zenrevan.ValueWriter;

public final class WcdmaCell extends CellRecord.RecordBase {
   
    public final short rscp;
    public final short ber;
    public final int lac;
    public final short psc;
    public final int uarfcn;
   
    @Override
    public WcdmaCell reduce(final TypedValueReader reader) throws ArchiveException.ReadException {
        return new WcdmaCell(reader);
    }
   
    public static enum WcdmaField implements Settings2.Sized {
       
        RSCP,
        BER,
        LAC,
        PSC,
        UARFCN;
       
        /**
         * Declaration order from values(), which the constructor and write follow as well.
         */
        public static final ImmutableArray LOOKUP = ImmutableArray.of(values());
       
        public final boolean enabled;    
        private WcdmaField(){ this(true); } 
        private WcdmaField(final boolean enabled){ this.enabled = enabled; }
       
        public static WcdmaField[] all()
        {
            return new WcdmaField[]{
                RSCP,
                BER,
                LAC,
                PSC,
               UARFCN
           };
        }
        /**
         * No WcdmaField has a length, so size is zero for each key.
         */
        @Override
        public int size() { return 0; }
    }
   

   
    @Override
    public void write(final ValueWriter writer) throws ArchiveException.WriteException
    {
        // LAC and UARFCN are the int values; the other three are shorts, matching the read calls
        // in the constructor.
        writer.writeShort(WcdmaField.RSCP, rscp);
        writer.writeShort(WcdmaField.BER, ber);
        writer.writeInt(WcdmaField.LAC, lac);
        writer.writeShort(WcdmaField.PSC, psc);
        writer.writeInt(WcdmaField.UARFCN, uarfcn);
    }
   
    public WcdmaCell(final TypedValueReader reader) throws ArchiveException.ReadException
    {
        super(reader);
        this.rscp = reader.readShort(WcdmaField.RSCP);
        this.ber = reader.readShort(WcdmaField.BER);
        this.lac = reader.readInt(WcdmaField.LAC);
        this.psc = reader.readShort(WcdmaField.PSC);
        this.uarfcn = reader.readInt(WcdmaField.UARFCN);
    }
    
    @Override
    public String getDetail()
    {
        return render();
    }

    @Override
    public String getText()
    {
        return "wcdma";
    }
   
    @Override
    public String render()
    {
        return "cell_wcdma";
    }
   
    @Override
    public boolean isConstant()
    {
        return true;
    }

   public static final WcdmaCell INSTANCE;
   static {
       // A thrown ArchiveException leaves g null and so INSTANCE null, unless assertions are
       // enabled, in which case an AssertionError stops class initialisation.
       WcdmaCell g = null; try{ g = new WcdmaCell(Settings2.helper);}catch(ArchiveException el) {assert(false);}
       INSTANCE = g;
   }
}
