/*
 * Reads one cell measurement from a TypedValueReader and hides differences between record format
 * versions. Each getter checks the reader's version and either reads the field by its CellField
 * key or returns a sentinel: Short.MIN_VALUE, Integer.MIN_VALUE, Long.MIN_VALUE, null, or an
 * UNKNOWN or NONE enum value. getType stores the radio type that getLteRssnr, getNrSinr and
 * getLevel consult for some versions. getLteRssnr stores the value that getNrSinr may return, so
 * call getType, then getLteRssnr, before the others.
 */
package de.zenrevan;

import de.sellemex.data.impl.CellRecord.CellField;

public class CellRecord {

    public final TypedValueReader reader;
    public final int version;
    /**
     * Set only by getType and null until then. getLteRssnr and getNrSinr dereference it for
     * version 20 records, so getType has to come first.
     */
    public NetworkType2 ratType;
    /**
     * Last RSSNR read by getLteRssnr; for NR cells in version 20 records, getNrSinr returns this
     * instead of its own field.
     */
    public short lastRssnr;

    public CellRecord(TypedValueReader reader) {
        this.reader = reader;
        this.version = reader.getVersion();
    }

    public short getLtePci() throws ArchiveException.ReadException {
        if (version < 20) {
            return Short.MIN_VALUE;
        } else {
            return this.reader.readShort(CellField.LTE_PCI);
        }
    }

    public short getLteRssnr() throws ArchiveException.ReadException {
        if (version < 20) {
            return Short.MIN_VALUE;
        } else {
            lastRssnr = this.reader.readShort(CellField.LTE_RSSNR);
            // For version 20 NR cells, RSSNR is reported as absent, while the value read stays in
            // lastRssnr for getNrSinr.
            return (version <= 20 && ratType.equals(NetworkType2.NR)) ? Short.MIN_VALUE : lastRssnr;
        }
    }

    public short getLteTa() throws ArchiveException.ReadException {
        if (version < 20) {
            return Short.MIN_VALUE;
        } else {
            return this.reader.readShort(CellField.LTE_TA);
        }
    }

    public String getMcc() throws ArchiveException.ReadException {
        if (version < 20) {
            // Before version 20 the MCC was stored as a short. Short.MIN_VALUE marks it missing
            // and becomes null; any other value is turned into code text by NetworkCodes.
            final short short1 = this.reader.readShort(CellField.MCC);
            return (short1 == Short.MIN_VALUE) ? null : NetworkCodes.intToCode(short1);
        } else {
            return this.reader.readRawString(CellField.MCC);
        }
    }

    public String getMnc() throws ArchiveException.ReadException {
        if (version < 20) {
            final short short1 = this.reader.readShort(CellField.MNC);
            return (short1 == Short.MIN_VALUE) ? null : NetworkCodes.intToCode(short1);
        } else {
            return this.reader.readRawString(CellField.MNC);
        }
    }

    public NetworkRestriction getNrStatus() throws ArchiveException.ReadException {
        // Version 29 and later store the status as an enum. Versions 25 to 28 read the enum too,
        // and for 27 and 28 that value is replaced by NetworkRestriction.fromStatus applied to the
        // field read as a short. Earlier versions report NONE.
        if (this.version >= 29) {
            return reader.readEnum(CellField.NR_STATUS, NetworkRestriction.class);
        } else if (this.version >= 25) {
            final NetworkRestriction networkRestriction = reader.readEnum(CellField.NR_STATUS, NetworkRestriction.class);
            return (version >= 27) ? NetworkRestriction.fromStatus((int) this.reader.readShort(CellField.NR_STATUS)) : networkRestriction;
        }
        return NetworkRestriction.NONE;
    }

    public TriState getNrAvail() throws ArchiveException.ReadException {
        if (this.version > 29) {
            return this.reader.readEnum(CellField.NR_AVAIL, TriState.class);
        }
        // Versions 25 to 29 stored only a flag, mapped to TRUE or FALSE; before 25 the result is
        // UNKNOWN; after 29 the stored TriState is read directly.
        return (this.version >= 25) ? (this.reader.readFlag(CellField.NR_AVAIL) ? TriState.TRUE : TriState.FALSE) : TriState.UNKNOWN;
    }

    public int getNrBand() throws ArchiveException.ReadException {
        return (version < 61) ? Integer.MIN_VALUE : this.reader.readInt(CellField.NR_BAND);
    }

    public Boolean getNrNsa() throws ArchiveException.ReadException {
        return (version < 53) ? null : this.reader.readBoolean(CellField.NR_NSA);
    }

    public short getNrSinr() throws ArchiveException.ReadException {
        if (version < 20) {
            return Short.MIN_VALUE;
        } else {
            short sarn = this.reader.readShort(CellField.NR_SINR);
            // Version 20 NR cells take their SINR from lastRssnr, so getLteRssnr must already have
            // run on this record; otherwise the field just read is returned.
            return (version <= 20 && ratType.equals(NetworkType2.NR)) ? this.lastRssnr : sarn;
        }
    }

    public short getNrSsRsrp() throws ArchiveException.ReadException {
        return (version < 21) ? Short.MIN_VALUE : this.reader.readShort(CellField.NR_SS_RSRP);
    }

    public short getNrSsRsrq() throws ArchiveException.ReadException {
        return (version < 21) ? Short.MIN_VALUE : this.reader.readShort(CellField.NR_SS_RSRQ);
    }

    public NetworkGeneration getOverType() throws ArchiveException.ReadException {
        // The field exists only in versions 45 to 50; outside that range UNKNOWN is returned
        // without touching the reader.
        return (version < 45 || version > 50) ? NetworkGeneration.UNKNOWN : this.reader.readEnum(CellField.OVER_TYPE, NetworkGeneration.class);
    }

    public SignalKind getSampleType() throws ArchiveException.ReadException {
        return (version < 35) ? SignalKind.UNKNOWN : this.reader.readEnum(CellField.SAMPLE_TYPE, SignalKind.class);
    }

    public short getLevel() throws ArchiveException.ReadException {
        final short short1 = this.reader.readShort(CellField.LEVEL);
        // Version 30 NR cells report no level. This depends on getType having set ratType; while
        // ratType is null, the value read is returned.
        return (version == 30 && ratType == NetworkType2.NR) ? Short.MIN_VALUE : short1;
    }

    public short getQual() throws ArchiveException.ReadException {
        return this.reader.readShort(CellField.QUAL);
    }

    public byte getSlot() throws ArchiveException.ReadException {
        // Versions before 15 have no slot and give 0. A stored Byte.MIN_VALUE also becomes 0, so
        // callers never see that sentinel here.
        final byte b = (this.version < 15) ? 0 : this.reader.readByte(CellField.SLOT);
        return (b == Byte.MIN_VALUE) ? 0 : b;
    }

    public int getTacLac() throws ArchiveException.ReadException {
        return (version < 20) ? Integer.MIN_VALUE : this.reader.readInt(CellField.TAC_LAC);
    }

    public NetworkType3 getTechnology() throws ArchiveException.ReadException {
        return this.reader.readEnum(CellField.TECHN, NetworkType3.class);
    }

    public short getWcdmaPsc() throws ArchiveException.ReadException {
        return (version < 20) ? Short.MIN_VALUE : this.reader.readShort(CellField.WCDMA_PSC);
    }

    public String[] getAddPlmns() throws ArchiveException.ReadException {
        return (version < 35) ? null : this.reader.readStringArray(CellField.ADD_PLMNS);
    }

    public int getXarfcn() throws ArchiveException.ReadException {
        return (version < 20) ? Integer.MIN_VALUE : this.reader.readInt(CellField.XARFCN);
    }

    public int[] getBands() throws ArchiveException.ReadException {
        return (this.version >= 40) ? this.reader.readIntArray(CellField.BANDWIDTHS) : ((this.version >= 35) ? this.reader.readIntArray(CellField.BANDS) : null);
    }

    public String getCarrier() throws ArchiveException.ReadException {
        return this.reader.readRawString(CellField.CARRIER);
    }

    public TriState getCarrierAggr() throws ArchiveException.ReadException {
        if (this.version > 29) {
            return this.reader.readEnum(CellField.CARRIER_AGGR, TriState.class);
        }
        return (this.version >= 28) ? (this.reader.readFlag(CellField.CARRIER_AGGR) ? TriState.TRUE : TriState.FALSE) : TriState.UNKNOWN;
    }

    public int getCellAge() throws ArchiveException.ReadException {
        if (this.version > 36) {
            return this.reader.readInt(CellField.CELL_AGE);
        }
        // Versions 35 and 36 stored the age as a long, read with readLongOrZero and narrowed to
        // int; later versions store an int.
        return (this.version >= 35) ? ((int) this.reader.readLongOrZero(CellField.CELL_AGE)) : Integer.MIN_VALUE;
    }

    public NetworkType2 getType() throws ArchiveException.ReadException {
        this.ratType = this.reader.readEnum(CellField.TYPE, NetworkType2.class);
        return this.ratType;
    }

    public long getCid() throws ArchiveException.ReadException {
        if (version < 20) {
            // Older records keep the CID as an int; its Integer.MIN_VALUE sentinel is widened to
            // Long.MIN_VALUE, so both formats share one absent marker.
            final int int1 = this.reader.readInt(CellField.CID);
            return (int1 == Integer.MIN_VALUE) ? Long.MIN_VALUE : ((long) int1);
        }
        return this.reader.readLongOrZero(CellField.CID);
    }

    public NetworkPriority getConnStatus() throws ArchiveException.ReadException {
        return (version < 61) ? NetworkPriority.UNKNOWN : this.reader.readEnum(CellField.CONN_STATUS, NetworkPriority.class);
    }

    public TriState getDcnrRestr() throws ArchiveException.ReadException {
        if (this.version > 29) {
            return this.reader.readEnum(CellField.DCNR_RESTR, TriState.class);
        }
        return (this.version >= 25) ? (this.reader.readFlag(CellField.DCNR_RESTR) ? TriState.TRUE : TriState.FALSE) : TriState.UNKNOWN;
    }

    public TriState getEndcAvail() throws ArchiveException.ReadException {
        if (this.version > 29) {
            return this.reader.readEnum(CellField.ENDC_AVAIL, TriState.class);
        }
        return (this.version >= 25) ? (this.reader.readFlag(CellField.ENDC_AVAIL) ? TriState.TRUE : TriState.FALSE) : TriState.UNKNOWN;
    }

    public short getGsmBer() throws ArchiveException.ReadException {
        return (version < 20) ? Short.MIN_VALUE : this.reader.readShort(CellField.GSM_BER);
    }

    public short getGsmBsic() throws ArchiveException.ReadException {
        return (version < 20) ? Short.MIN_VALUE : this.reader.readShort(CellField.GSM_BSIC);
    }

    public long getHlpCid() throws ArchiveException.ReadException {
        return (version > 38) ? this.reader.readLongOrZero(CellField.HLP_CID) : Long.MIN_VALUE;
    }

    public int getLteBwidth() throws ArchiveException.ReadException {
        // Although the result is an int, records before version 20 give Short.MIN_VALUE as the
        // absent marker; versions 20 to 56 store a short and 57 on an int.
        if (version < 20) {
            return Short.MIN_VALUE;
        } else if (version < 57) {
            return this.reader.readShort(CellField.LTE_BWIDTH);
        } else {
            return this.reader.readInt(CellField.LTE_BWIDTH);
        }
    }

    public short getLteCqi() throws ArchiveException.ReadException {
        return (version < 20) ? Short.MIN_VALUE : this.reader.readShort(CellField.LTE_CQI);
    }
}
