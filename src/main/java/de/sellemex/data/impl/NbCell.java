/*
 * Decodes a per-cell record from a TypedValueReader: a network type, slot and index bytes, MCC and
 * MNC strings, and a set of per-technology short, int and long values. It picks one of three
 * layouts by the stored version: below 15, 15 to 19, and 20 onward, with exactly 20 special-cased.
 * Values that an older layout does not read are filled with the MIN_VALUE of their type, or null
 * for the code strings. write always emits all twenty-one keys in one fixed order, whatever
 * version the record came from. INSTANCE is built once from Settings2.helper, and reduce creates
 * new records from a reader.
 */
package de.sellemex.data.impl;

import de.zenrevan.ArchiveException;
import de.zenrevan.ImmutableArray;
import de.zenrevan.NetworkCodes;
import de.zenrevan.NetworkType2;
import de.zenrevan.Settings2;
import de.zenrevan.TypedValueReader;
import de.zenrevan.ValueWriter;

public final class NbCell extends DeviceState.StateBase {
   
    public final NetworkType2 type;
    public final byte slot;
    public final byte tidx;
    public final String mcc;
    public final String mnc;
    public final short level;
    public final short qual;
    /**
     * A long, read directly from version 20 on; older layouts store an int that the constructor
     * widens.
     */
    public final long cid;
    public final int xarfcn;
    public final int tacLac;
    public final short gsmBer;
    public final short gsmBsic;
    public final short wcdmaPsc;
    public final short ltePci;
    public final short lteRssnr;
    public final short lteCqi;
    public final short lteTa;
    public final short lteBwidth;
    public final short nrSinr;
    public final short nrSsRsrp;
    public final short nrSsRsrq;

    @Override
    public NbCell reduce(final TypedValueReader reader) throws ArchiveException.ReadException {
        return new NbCell(reader);
    }
   
    /**
     * SLOT, TYPE and TIDX are built with present false; MCC and MNC carry a length of 3, which
     * size() reports; every other key is present with length 0.
     */
    public static enum NbField implements Settings2.Sized {
       
        SLOT(false),
        TYPE(false),
        TIDX(false),
        MCC(3),
        MNC(3),
        LEVEL,
        QUAL,
        CID,
        XARFCN,
        TAC_LAC,
        GSM_BER,
        GSM_BSIC,
        WCDMA_PSC,
        LTE_PCI,
        LTE_RSSNR,
        LTE_CQI,
        LTE_TA,
        LTE_BWIDTH,
        NR_SINR,
        NR_SS_RSRP,
        NR_SS_RSRQ;
       
        /**
         * Follows declaration order from values(), which is also the order write uses.
         */
        public static final ImmutableArray LOOKUP = ImmutableArray.of(values());
       
        public final int length;   
        public final boolean present;
        private NbField(){ this(true); }
        private NbField(final boolean present) { this.length = 0; this.present = present; }
        private NbField(final int length){ this.length = length; this.present = true; }
       
        /**
         * Returns a new array on each call, listing the constants in declaration order, so a
         * caller may change it without affecting others.
         */
        public static NbField[] all()
        {
            return new NbField[]{
                SLOT,
                TYPE,
                TIDX,
                MCC,
                MNC,
                LEVEL,
                QUAL,
                CID,
                XARFCN,
                TAC_LAC,
                GSM_BER,
                GSM_BSIC,
                WCDMA_PSC,
                LTE_PCI,
                LTE_RSSNR,
                LTE_CQI,
                LTE_TA,
                LTE_BWIDTH,
                NR_SINR,
                NR_SS_RSRP,
                NR_SS_RSRQ
           };
        }

        @Override
        public int size() { return length; }
    }
   
    public short getLevel(){ return level; }

    /**
     * Emits every field unconditionally in NbField declaration order, which matches the
     * version-20-onward read order, so a record read from an old layout is written with its
     * MIN_VALUE or null placeholders.
     */
    @Override
    public void write(final ValueWriter writer) throws ArchiveException.WriteException
    {
        writer.writeByte(NbField.SLOT, slot);
        writer.writeEnum(NbField.TYPE, type);
        writer.writeByte(NbField.TIDX, tidx);
        writer.writeText(NbField.MCC, mcc);
        writer.writeText(NbField.MNC, mnc);
        writer.writeShort(NbField.LEVEL, level);
        writer.writeShort(NbField.QUAL, qual);
        writer.writeTimestamp(NbField.CID, cid);
        writer.writeInt(NbField.XARFCN, xarfcn);
        writer.writeInt(NbField.TAC_LAC, tacLac);
        writer.writeShort(NbField.GSM_BER, gsmBer);
        writer.writeShort(NbField.GSM_BSIC, gsmBsic);
        writer.writeShort(NbField.WCDMA_PSC, wcdmaPsc);
        writer.writeShort(NbField.LTE_PCI, ltePci);
        writer.writeShort(NbField.LTE_RSSNR, lteRssnr);
        writer.writeShort(NbField.LTE_CQI, lteCqi);
        writer.writeShort(NbField.LTE_TA, lteTa);
        writer.writeShort(NbField.LTE_BWIDTH, lteBwidth);
        writer.writeShort(NbField.NR_SINR, nrSinr);
        writer.writeShort(NbField.NR_SS_RSRP, nrSsRsrp);
        writer.writeShort(NbField.NR_SS_RSRQ, nrSsRsrq);
    }

    @Override
    public String render()
    {
        return "nb";
    }
   
    public NbCell(final TypedValueReader reader) throws ArchiveException.ReadException
    {
        super(reader, Settings2.KeyMode.NONE, false);
       
       
        // Read after the base constructor has been given the reader; it alone chooses which of the
        // layouts below is decoded.
        final int version = reader.readVersion();
       
        if (version >= 20) {
            // For version 20 exactly, GSM_BER, GSM_BSIC, LTE_BWIDTH, NR_SS_RSRP and NR_SS_RSRQ are
            // not read and become Short.MIN_VALUE; every later version reads them.
            final boolean isV20 = version == 20;
            this.slot = reader.readByte(NbField.SLOT);
            this.type = (NetworkType2)reader.readEnum(NbField.TYPE, NetworkType2.class);
            this.tidx = reader.readByte(NbField.TIDX);
            this.mcc = reader.readRawString(NbField.MCC);
            // MNC is always read and only then possibly dropped; for example, version 30 with type
            // NR gives null, while version 36 NR or any non-NR type keeps the string.
            final String mncCode = reader.readRawString(NbField.MNC);
            // the MNC of NR cells is dropped up to version 35
            this.mnc = version > 35 || this.type != NetworkType2.NR ? mncCode : null;
            this.level = reader.readShort(NbField.LEVEL);
            this.qual = reader.readShort(NbField.QUAL);
            this.cid = reader.readLong(NbField.CID);
            this.xarfcn = reader.readInt(NbField.XARFCN);
            this.tacLac = reader.readInt(NbField.TAC_LAC);
            this.gsmBer = isV20 ? Short.MIN_VALUE : reader.readShort(NbField.GSM_BER);
            this.gsmBsic = isV20 ? Short.MIN_VALUE : reader.readShort(NbField.GSM_BSIC);
            this.wcdmaPsc = reader.readShort(NbField.WCDMA_PSC);
            this.ltePci = reader.readShort(NbField.LTE_PCI);
            // tmp is shared by two fields: it becomes lteRssnr normally, and nrSinr for a
            // version-20 NR cell.
            final short tmp = reader.readShort(NbField.LTE_RSSNR);
            // for NR cells of version 20 the RSSNR value is taken as the NR SINR
            this.lteRssnr = isV20 && this.type.equals(NetworkType2.NR) ? Short.MIN_VALUE : tmp;
            this.lteCqi = reader.readShort(NbField.LTE_CQI);
            this.lteTa = reader.readShort(NbField.LTE_TA);
            this.lteBwidth = isV20 ? Short.MIN_VALUE : reader.readShort(NbField.LTE_BWIDTH);
            // NR_SINR is read in every version-20-onward record. Worked case: version 20, type NR,
            // RSSNR read as 12 gives lteRssnr = Short.MIN_VALUE and nrSinr = 12, with the NR_SINR
            // value dropped; at version 21 each field keeps its own read value.
            final short tmpSinr = reader.readShort(NbField.NR_SINR);
            this.nrSinr = isV20 && this.type.equals(NetworkType2.NR) ? tmp : tmpSinr;
            this.nrSsRsrp = isV20 ? Short.MIN_VALUE : reader.readShort(NbField.NR_SS_RSRP);
            this.nrSsRsrq = isV20 ? Short.MIN_VALUE : reader.readShort(NbField.NR_SS_RSRQ);
        } else {
            // Versions 15 to 19 also carry the slot, MCC, MNC, TAC/LAC and the LTE RSSNR, CQI and
            // TA values. Below 15 these are not read: slot becomes 0 and the rest take MIN_VALUE,
            // or null for the codes.
            final boolean hasExt = version >= 15;
            this.slot = hasExt ? reader.readByte(NbField.SLOT) : 0;
            this.type = (NetworkType2)reader.readEnum(NbField.TYPE, NetworkType2.class);
            this.tidx = reader.readByte(NbField.TIDX);
            // Here the codes are stored as shorts. Short.MIN_VALUE means no value and maps to
            // null; any other value becomes its decimal text, so 5 becomes "5".
            final short tmpMcc = hasExt ? reader.readShort(NbField.MCC) : Short.MIN_VALUE;
            final short tmpMnc = hasExt ? reader.readShort(NbField.MNC) : Short.MIN_VALUE;
            this.mcc = tmpMcc == Short.MIN_VALUE ? null : Short.toString(tmpMcc);
            // Uses this.mcc, so mcc must be assigned first; a null mcc is passed to formatMnc as
            // it is.
            this.mnc = tmpMnc == Short.MIN_VALUE ? null : NetworkCodes.formatMnc(this.mcc, tmpMnc);
            this.level = reader.readShort(NbField.LEVEL);
            this.qual = reader.readShort(NbField.QUAL);
            final int tmpCid = reader.readInt(NbField.CID);
            // Old layouts store the CID as an int. Integer.MIN_VALUE maps to Long.MIN_VALUE so the
            // no-value marker carries over, and other values widen with their sign, so -7 stays
            // -7.
            this.cid = tmpCid == Integer.MIN_VALUE ? Long.MIN_VALUE : tmpCid;
            final int tmpXarfcn = reader.readInt(NbField.XARFCN);
            // Any negative channel number collapses to Integer.MIN_VALUE, for example -1; zero and
            // positive values pass through unchanged.
            this.xarfcn = tmpXarfcn < 0 ? Integer.MIN_VALUE : tmpXarfcn;
            this.tacLac = hasExt ? reader.readInt(NbField.TAC_LAC) : Integer.MIN_VALUE;
            // These values, together with the bandwidth and NR values below, are never read before
            // version 20 and always hold Short.MIN_VALUE.
            this.gsmBer = Short.MIN_VALUE;
            this.gsmBsic = Short.MIN_VALUE;
            this.wcdmaPsc = reader.readShort(NbField.WCDMA_PSC);
            this.ltePci = reader.readShort(NbField.LTE_PCI);
            this.lteRssnr = hasExt ? reader.readShort(NbField.LTE_RSSNR) : Short.MIN_VALUE;
            this.lteCqi = hasExt ? reader.readShort(NbField.LTE_CQI) : Short.MIN_VALUE;
            this.lteTa = hasExt ? reader.readShort(NbField.LTE_TA) : Short.MIN_VALUE;
            this.lteBwidth = Short.MIN_VALUE;
            this.nrSinr = Short.MIN_VALUE;
            this.nrSsRsrp = Short.MIN_VALUE;
            this.nrSsRsrq = Short.MIN_VALUE;
        }
    }

   public static final NbCell INSTANCE;
   static {
       // If the reader constructor throws, INSTANCE stays null; with assertions enabled, an
       // AssertionError is raised during class initialisation instead.
       NbCell g = null; try{ g = new NbCell(Settings2.helper);}catch(ArchiveException el) {assert(false);}
       INSTANCE = g;
   }
}
