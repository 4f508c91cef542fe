/*
 * Holds a slot byte and twenty arrays, one per value (network types, MCCs, MNCs, levels, channel
 * and area numbers, per-technology shorts and a NetworkPriority array), and moves them between
 * memory and the archive. One constructor takes the arrays directly, the other decodes them from a
 * TypedValueReader, and write encodes them keyed by NbListField. Unlike NbCell there is only one
 * layout: every array is read in one fixed order, and the NetworkPriority array is added only
 * above version 60. INSTANCE is declared first but assigned by the static block at the end, from
 * Settings2.helper.
 */
package de.sellemex.data.impl;

import de.zenrevan.ArchiveException;
import de.zenrevan.ImmutableArray;
import de.zenrevan.NetworkPriority;
import de.zenrevan.NetworkType2;
import de.zenrevan.Settings2;
import de.zenrevan.TypedValueReader;
import de.zenrevan.ValueWriter;

public final class NbCellList extends DeviceState.StateBase {

    /**
     * Final but assigned only in the static block at the end of the class, which runs after every
     * other static initialiser above it.
     */
    public static final NbCellList INSTANCE;

    public final byte slot;
    public final NetworkType2[] types;
    public final String[] mccs;
    public final String[] mncs;
    public final short[] levels;
    public final short[] quals;
    public final long[] cids;
    public final int[] xarfcns;
    public final int[] tacLacs;
    public final short[] gsmBers;
    public final short[] gsmBsics;
    public final short[] wcdmaPscs;
    public final short[] ltePcis;
    public final short[] lteRssnrs;
    public final short[] lteCqis;
    public final short[] lteTas;
    public final short[] lteBwidths;
    public final short[] nrSinrs;
    public final short[] nrSsRsrps;
    public final short[] nrSsRsrqs;
    /**
     * Null when the record was read from a version of 60 or below.
     */
    public final NetworkPriority[] connStatuses;

    /**
     * Stores each array reference as given, with no copy and no length check, so a caller that
     * keeps changing an array also changes this record; the base receives a null reader.
     */
    public NbCellList(final NetworkType2[] types,
            final byte slot,
            final String[] mccs,
            final String[] mncs,
            final short[] levels,
            final short[] quals,
            final long[] cids,
            final int[] xarfcns,
            final int[] tacLacs,
            final short[] gsmBers,
            final short[] gsmBsics,
            final short[] wcdmaPscs,
            final short[] ltePcis,
            final short[] lteRssnrs,
            final short[] lteCqis,
            final short[] lteTas,
            final short[] lteBwidths,
            final short[] nrSinrs,
            final short[] nrSsRsrps,
            final short[] nrSsRsrqs,
            final NetworkPriority[] connStatuses) {
        super(null, Settings2.KeyMode.NONE, false);

        this.slot = slot;

        this.types = types;
        this.mccs = mccs;
        this.mncs = mncs;
        this.levels = levels;
        this.quals = quals;
        this.cids = cids;
        this.xarfcns = xarfcns;
        this.tacLacs = tacLacs;
        this.gsmBers = gsmBers;
        this.gsmBsics = gsmBsics;
        this.wcdmaPscs = wcdmaPscs;

        this.ltePcis = ltePcis;
        this.lteRssnrs = lteRssnrs;
        this.lteCqis = lteCqis;
        this.lteTas = lteTas;
        this.lteBwidths = lteBwidths;
        this.nrSinrs = nrSinrs;
        this.nrSsRsrps = nrSsRsrps;
        this.nrSsRsrqs = nrSsRsrqs;
        this.connStatuses = connStatuses;
    }

    /**
     * Writes every array in the same order the reader constructor reads it. types and connStatuses
     * go through writeEnumWithDefault, with UNKNOWN of their enum as the default.
     */
    @Override
    public void write(final ValueWriter writer) throws ArchiveException.WriteException {
        writer.writeByte(NbListField.SLOT, slot);

        writer.writeEnumWithDefault(NbListField.TYPE, types, NetworkType2.UNKNOWN);
        writer.writeStringArray(NbListField.MCC, mccs);
        writer.writeStringArray(NbListField.MNC, mncs);

        writer.writeShortArray(NbListField.LEVEL, levels);
        writer.writeShortArray(NbListField.QUAL, quals);
        writer.writeLongArray(NbListField.CID, cids);
        writer.writeIntArray(NbListField.XARFCN, xarfcns);
        writer.writeIntArray(NbListField.TAC_LAC, tacLacs);
        writer.writeShortArray(NbListField.GSM_BER, gsmBers);
        writer.writeShortArray(NbListField.GSM_BSIC, gsmBsics);
        writer.writeShortArray(NbListField.WCDMA_PSC, wcdmaPscs);
        writer.writeShortArray(NbListField.LTE_PCI, ltePcis);
        writer.writeShortArray(NbListField.LTE_RSSNR, lteRssnrs);
        writer.writeShortArray(NbListField.LTE_CQI, lteCqis);
        writer.writeShortArray(NbListField.LTE_TA, lteTas);
        writer.writeShortArray(NbListField.LTE_BWIDTH, lteBwidths);
        writer.writeShortArray(NbListField.NR_SINR, nrSinrs);
        writer.writeShortArray(NbListField.NR_SS_RSRP, nrSsRsrps);
        writer.writeShortArray(NbListField.NR_SS_RSRQ, nrSsRsrqs);
        writer.writeEnumWithDefault(NbListField.CONN_STATUS, connStatuses, NetworkPriority.UNKNOWN);
    }

    @Override
    public String render() {
        return "cell_nb";
    }

    @Override
    public NbCellList reduce(final TypedValueReader reader) throws ArchiveException.ReadException {
        return new NbCellList(reader);
    }

    public NbCellList(final TypedValueReader reader) throws ArchiveException.ReadException {
        // Same base arguments as NbCell, but the reader is passed on here rather than null.
        super(reader, Settings2.KeyMode.NONE, false);

        final int version = reader.readVersion();
        // The version check is an assert, so it is enforced only when assertions are enabled.
        assert (version > 38);

        this.slot = reader.readByte(NbListField.SLOT);

        // readEnumArray is called with the enum class, and its result is cast to the concrete
        // array type.
        this.types = (NetworkType2[]) reader.readEnumArray(NbListField.TYPE, NetworkType2.class);
        this.mccs = reader.readStringArray(NbListField.MCC);
        this.mncs = reader.readStringArray(NbListField.MNC);

        this.levels = reader.readShortArray(NbListField.LEVEL);
        this.quals = reader.readShortArray(NbListField.QUAL);
        this.cids = reader.readLongArray(NbListField.CID);
        this.xarfcns = reader.readIntArray(NbListField.XARFCN);
        this.tacLacs = reader.readIntArray(NbListField.TAC_LAC);
        this.gsmBers = reader.readShortArray(NbListField.GSM_BER);
        this.gsmBsics = reader.readShortArray(NbListField.GSM_BSIC);
        this.wcdmaPscs = reader.readShortArray(NbListField.WCDMA_PSC);
        this.ltePcis = reader.readShortArray(NbListField.LTE_PCI);
        this.lteRssnrs = reader.readShortArray(NbListField.LTE_RSSNR);
        this.lteCqis = reader.readShortArray(NbListField.LTE_CQI);
        this.lteTas = reader.readShortArray(NbListField.LTE_TA);
        this.lteBwidths = reader.readShortArray(NbListField.LTE_BWIDTH);
        this.nrSinrs = reader.readShortArray(NbListField.NR_SINR);
        this.nrSsRsrps = reader.readShortArray(NbListField.NR_SS_RSRP);
        this.nrSsRsrqs = reader.readShortArray(NbListField.NR_SS_RSRQ);
        // For example, version 60 leaves connStatuses null and reads nothing for CONN_STATUS,
        // while version 61 reads it; write passes the field to writeEnumWithDefault either way.
        this.connStatuses = version > 60 ? (NetworkPriority[]) reader.readEnumArray(NbListField.CONN_STATUS, NetworkPriority.class)
                : null;
    }

    /**
     * SLOT and TYPE are built with present false, and MCC and MNC have length 3, reported by
     * size(); the rest are present with length 0. Unlike NbField there is no TIDX key, and
     * CONN_STATUS comes last.
     */
    public static enum NbListField implements Settings2.Sized {

        SLOT(false),
        TYPE(false),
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
        NR_SS_RSRQ,
        CONN_STATUS;

        /**
         * Built from values(), so it follows declaration order; reordering the constants changes
         * this array and the ordinals.
         */
        public static final ImmutableArray LOOKUP = ImmutableArray.of(values());

        public final int length;
        public final boolean present;

        private NbListField() {
            this(true);
        }

        private NbListField(final boolean present) {
            this.length = 0;
            this.present = present;
        }

        private NbListField(final int length) {
            this.length = length;
            this.present = true;
        }

        /**
         * Returns a new array on each call, in declaration order, so callers may modify it freely.
         */
        public static NbListField[] all() {
            return new NbListField[]{
                SLOT,
                TYPE,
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
                NR_SS_RSRQ,
                CONN_STATUS
            };
        }

        @Override
        public int size() {
            return length;
        }
    }

    static {
        // If the reader constructor throws, g stays null and INSTANCE is null; with assertions
        // enabled, the assert raises an AssertionError instead.
        NbCellList g = null;
        try {
            g = new NbCellList(Settings2.helper);
        } catch (ArchiveException el) {
            assert (false);
        }
        INSTANCE = g;
    }
}
