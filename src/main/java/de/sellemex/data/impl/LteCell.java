/*
 * Reads eight numeric values (six shorts and two ints) from a TypedValueReader into final fields
 * and writes them back to a ValueWriter, each value keyed by an LteField constant. The constructor
 * and write visit the keys in one shared order, RSRP through TIMING_ADV, so a new value has to be
 * added to the enum, the constructor and write together. A shared INSTANCE is built once from
 * Settings2.helper, and reduce builds a fresh record from any reader.
 */
package de.sellemex.data.impl;

import de.zenrevan.ArchiveException;
import de.zenrevan.ImmutableArray;
import de.zenrevan.Settings2;
import de.zenrevan.TypedValueReader;
import de.zenrevan.ValueWriter;

public final class LteCell extends CellRecord.RecordBase {
   
    public final short rsrp;
    public final short rsrq;
    public final short rssnr;
    public final short cqi;
    public final int tac;
    public final int earfcn;
    public final short pci;
    public final short timingAdvance;
   
    @Override
    public LteCell reduce(final TypedValueReader reader) throws ArchiveException.ReadException {
        return new LteCell(reader);
    }
   
   public static enum LteField implements Settings2.Sized {
       
        RSRP,
        RSRQ,
        RSSNR,
        CQI,
        TAC,
        EARFCN,
        PCI,
        TIMING_ADV;
       
        /**
         * Built from values(), so it follows declaration order; reordering the constants changes
         * this array as well as the ordinals.
         */
        public static final ImmutableArray LOOKUP = ImmutableArray.of(values());
       
        public final boolean enabled;    
        private LteField(){ this(true); } 
        private LteField(final boolean enabled){ this.enabled = enabled; }
       
        public static LteField[] all()
        {
            return new LteField[]{
                RSRP,
                RSRQ,
                RSSNR,
                CQI,
                TAC,
                EARFCN,
                PCI,
                TIMING_ADV
           };
        }
        /**
         * Every LteField reports size zero, since none is declared with a length.
         */
        @Override
        public int size() { return 0; }
    }
   

   
    @Override
    public void write(final ValueWriter writer) throws ArchiveException.WriteException
    {
        // Writes in the same order the reader constructor reads; TAC and EARFCN are the only int
        // values, and all the others are shorts.
        writer.writeShort(LteField.RSRP, rsrp);
        writer.writeShort(LteField.RSRQ, rsrq);
        writer.writeShort(LteField.RSSNR, rssnr);
        writer.writeShort(LteField.CQI, cqi);
        writer.writeInt(LteField.TAC, tac);
        writer.writeInt(LteField.EARFCN, earfcn);
        writer.writeShort(LteField.PCI, pci);
        writer.writeShort(LteField.TIMING_ADV, timingAdvance);
    }
   
    public LteCell(final TypedValueReader reader) throws ArchiveException.ReadException
    {
        super(reader);
        this.rsrp = reader.readShort(LteField.RSRP);
        this.rsrq = reader.readShort(LteField.RSRQ);
        this.rssnr = reader.readShort(LteField.RSSNR);
        this.cqi = reader.readShort(LteField.CQI);
        this.tac = reader.readInt(LteField.TAC);
        this.earfcn = reader.readInt(LteField.EARFCN);
        this.pci = reader.readShort(LteField.PCI);
        this.timingAdvance = reader.readShort(LteField.TIMING_ADV);
    }
    
    @Override
    public String getDetail()
    {
        return render();
    }

    @Override
    public String getText()
    {
        return "lte";
    }
   
    @Override
    public String render()
    {
        return "cell_lte";
    }
   
    @Override
    public boolean isConstant()
    {
        return true;
    }

   public static final LteCell INSTANCE;
   static {
       // A thrown ArchiveException leaves g null, so INSTANCE is null unless assertions are on, in
       // which case an AssertionError stops class initialisation.
       LteCell g = null; try{ g = new LteCell(Settings2.helper);}catch(ArchiveException el) {assert(false);}
       INSTANCE = g;
   }
}
