/*
 * Holds one cell measurement: slot, technology and type enums, operator strings, identifiers,
 * signal values for the radio families named in the fields, tri-state availability flags, a string
 * array, an int array and several status enums. Reading is delegated to a helper of the same
 * simple name in the de.zenrevan package, built on the same reader. Its getters are called in an
 * order that depends on whether the version is below 20. write emits the fields in one fixed order
 * for every record. This class extends ListStateBase, unlike the other records here, and
 * RecordBase gives nested state types a StateBase built with the flags false, true.
 */
package de.sellemex.data.impl;

import de.zenrevan.ArchiveException;
import de.zenrevan.ImmutableArray;
import de.zenrevan.NetworkPriority;
import de.zenrevan.NetworkRestriction;
import de.zenrevan.NetworkType2;
import de.zenrevan.NetworkType3;
import de.zenrevan.PacketBuffer;
import de.zenrevan.SignalKind;
import de.zenrevan.TriState;
import de.zenrevan.TypedValueReader;
import de.zenrevan.ValueWriter;

public final class CellRecord extends DeviceState.ListStateBase {
	
	/**
	 * Passes the reader to StateBase with false, true, whereas the other records in these files
	 * pass false, false.
	 */
	public static abstract class RecordBase extends DeviceState.StateBase {
		public RecordBase(TypedValueReader reader) {
			super(reader, false, true);
		}
	}
	
	/**
	 * The four constructor shapes set the flags as follows. No arguments means required and
	 * nullable with maxLength 0. One boolean sets required. Two booleans set required and
	 * nullable. An int sets maxLength, with required and nullable both true. So CARRIER gets 20,
	 * and MCC and MNC get 3. SLOT, TECHN and TYPE are not required. OVER_TYPE and BANDS are
	 * required but not nullable.
	 */
	public enum CellField implements PacketBuffer.Sink {
	
		SLOT(false),
		TECHN(false),
		TYPE(false),
		OVER_TYPE(true, false),
		CARRIER(20),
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
		NR_BAND,
		ENDC_AVAIL,
		NR_AVAIL,
		DCNR_RESTR,
		NR_STATUS,
		NR_NSA,
		CARRIER_AGGR,
		HLP_CID,
		ADD_PLMNS,
		BANDS(true, false),
		BANDWIDTHS,
		CELL_AGE,
		SAMPLE_TYPE,
		CONN_STATUS,
		;
		
		public final int maxLength;
		public final boolean required;
		public final boolean nullable;
		
		CellField() {
			maxLength = 0;
			required = true;
			nullable = true;
		}
		CellField(boolean required) {
			maxLength = 0;
			this.required = required;
			nullable = true;
		}
		CellField(boolean required, boolean nullable) {
			maxLength = 0;
			this.required = required;
			this.nullable = nullable;
		}
		CellField(int maxLength) {
			this.maxLength = maxLength;
			required = true;
			nullable = true;
		}
		
		/**
		 * Returns maxLength, so CARRIER reports 20, MCC and MNC report 3, and every other constant
		 * reports 0.
		 */
		@Override public int size() {
			return maxLength;
		}
		
		/**
		 * Enum static fields are initialized after all constants exist, so values() is complete
		 * when lookup is built.
		 */
		public static final ImmutableArray lookup = ImmutableArray.of(CellField.values());
		public static CellField[] all() {
			return CellField.values();
		}
	}
	
	public final byte slot;
	public final String mcc;
	public final String mnc;
	public final String carrier;
	public final NetworkType3 technology;
	public final NetworkType2 type;
	public final long cid;
	public final short qual;
	public final short level;
	public final int xarfcn;
	public final int tacLac;
	public final short gsmBer;
	public final short gsmBsic;
	public final short wcdmaPsc;
	
	public final short ltePci;
	public final short lteRssnr;
	public final short lteCqi;
	public final short lteTa;
	public final int lteBwidth;
	// nr data
	public final short nrSinr;
	public final short nrSsRsrp;
	public final short nrSsRsrq;
	public final int nrBand;
	public final TriState endcAvail;
	public final TriState nrAvail;
	public final TriState dcnrRestr;
	public final NetworkRestriction nrStatus;
	public final Boolean nrNsa;
	public final TriState carrierAggr;
	public final long hlpCid;
	/**
	 * Both arrays are stored as passed in or as the helper returns them; no copy is made here, so
	 * changing the array afterwards changes what this record holds and writes.
	 */
	public final String[] addPlmns;
	public final int[] bandwidths;
	public final int cellAge;
	public final SignalKind sampleType;
	public final NetworkPriority connStatus;
	
	/**
	 * The order matches the version-20 read order, except that OVER_TYPE is not written. Change it
	 * together with the reading constructor.
	 */
	@Override public void write(ValueWriter writer) throws ArchiveException.WriteException {
		writer.writeByte(CellField.SLOT, this.slot);
		writer.writeEnum(CellField.TECHN, this.technology);
		writer.writeEnum(CellField.TYPE, this.type);
		writer.writeText(CellField.CARRIER, this.carrier);
		writer.writeText(CellField.MCC, this.mcc);
		writer.writeText(CellField.MNC, this.mnc);
		writer.writeShort(CellField.LEVEL, this.level);
		writer.writeShort(CellField.QUAL, this.qual);
		writer.writeTimestamp(CellField.CID, this.cid);
		writer.writeInt(CellField.XARFCN, this.xarfcn);
		writer.writeInt(CellField.TAC_LAC, this.tacLac);
		writer.writeShort(CellField.GSM_BER, this.gsmBer);
		writer.writeShort(CellField.GSM_BSIC, this.gsmBsic);
		writer.writeShort(CellField.WCDMA_PSC, this.wcdmaPsc);
		writer.writeShort(CellField.LTE_PCI, this.ltePci);
		writer.writeShort(CellField.LTE_RSSNR, this.lteRssnr);
		writer.writeShort(CellField.LTE_CQI, this.lteCqi);
		writer.writeShort(CellField.LTE_TA, this.lteTa);
		writer.writeInt(CellField.LTE_BWIDTH, this.lteBwidth);
		writer.writeShort(CellField.NR_SINR, this.nrSinr);
		writer.writeShort(CellField.NR_SS_RSRP, this.nrSsRsrp);
		writer.writeShort(CellField.NR_SS_RSRQ, this.nrSsRsrq);
		writer.writeInt(CellField.NR_BAND, this.nrBand);
		writer.writeEnum(CellField.ENDC_AVAIL, this.endcAvail);
		writer.writeEnum(CellField.NR_AVAIL, this.nrAvail);
		writer.writeEnum(CellField.DCNR_RESTR, this.dcnrRestr);
		writer.writeEnum(CellField.NR_STATUS, this.nrStatus);
		writer.writeBoxedBoolean(CellField.NR_NSA, this.nrNsa);
		writer.writeEnum(CellField.CARRIER_AGGR, this.carrierAggr);
		writer.writeTimestamp(CellField.HLP_CID, this.hlpCid);
		writer.writeStringArray(CellField.ADD_PLMNS, this.addPlmns);
		writer.writeIntArray(CellField.BANDWIDTHS, this.bandwidths);
		writer.writeInt(CellField.CELL_AGE, this.cellAge);
		writer.writeEnum(CellField.SAMPLE_TYPE, this.sampleType);
		writer.writeEnum(CellField.CONN_STATUS, this.connStatus);
	}

	@Override public String render() {
		return "cell";
	}
	
	@Override public CellRecord reduce(TypedValueReader reader) throws ArchiveException.ReadException {
		return new CellRecord(reader);
	}
	
	public NetworkType2 getType() {
		return type;
	}
	
	public short getLevel() {
		return level;
	}
	
	/**
	 * The technologyType parameter fills the type field. Every value is stored as given, with no
	 * range or null check, and the base receives no reader.
	 */
	public CellRecord(byte slot, NetworkType3 technology, NetworkType2 technologyType, String carrier, String mcc, String mnc, short level, short qual, long cid, int xarfcn, int tacLac, short gsmBer, short gsmBsic, short wcdmaPsc, short ltePci, short lteRssnr, short lteCqi, short lteTa, int lteBwidth, short nrSinr, short nrSsRsrp, short nrSsRsrq, int nrBand, TriState endcAvail, TriState nrAvail, TriState dcnrRestr, NetworkRestriction nrStatus, Boolean nrNsa, TriState carrierAggr, long hlpCid, String[] addPlmns, int[] bandwidths, int cellAge, SignalKind sampleType, NetworkPriority connStatus) {
		super(null);
		this.slot = slot;
		this.mcc = mcc;
		this.mnc = mnc;
		this.carrier = carrier;
		this.technology = technology;
		this.type = technologyType;
		this.cid = cid;
		this.level = level;
		this.qual = qual;
		this.xarfcn = xarfcn;
		this.tacLac = tacLac;
		this.gsmBer = gsmBer;
		this.gsmBsic = gsmBsic;
		this.wcdmaPsc = wcdmaPsc;
		this.ltePci = ltePci;
		this.lteRssnr = lteRssnr;
		this.lteCqi = lteCqi;
		this.lteTa = lteTa;
		this.lteBwidth = lteBwidth;
		this.nrSinr = nrSinr;
		this.nrSsRsrp = nrSsRsrp;
		this.nrSsRsrq = nrSsRsrq;
		this.nrBand = nrBand;
		this.endcAvail = endcAvail;
		this.nrAvail = nrAvail;
		this.dcnrRestr = dcnrRestr;
		this.nrStatus = nrStatus;
		this.nrNsa = nrNsa;
		this.carrierAggr = carrierAggr;
		this.hlpCid = hlpCid;
		this.addPlmns = addPlmns;
		this.bandwidths = bandwidths;
		this.cellAge = cellAge;
		this.sampleType = sampleType;
		this.connStatus = connStatus;
	}
	
	/**
	 * The helper wraps the same reader after super(reader) has run. Which getter is called first
	 * varies by version, so treat the call order in this constructor as part of the stream layout.
	 */
	public CellRecord(TypedValueReader reader) throws ArchiveException.ReadException {
		super(reader);
		int version = reader.getVersion();
		// Fully qualified because this class has the same simple name as the helper type.
		de.zenrevan.CellRecord factory = new de.zenrevan.CellRecord(reader);
		// slot comes first in both layouts.
		this.slot = factory.getSlot();
		// the field order of the leading block changed with version 20
		if (version >= 20) {
			this.technology = factory.getTechnology();
			this.type = factory.getType();
			// OVER_TYPE is read but not kept
			factory.getOverType();
			this.carrier = factory.getCarrier();
			this.mcc = factory.getMcc();
			this.mnc = factory.getMnc();
			this.level = factory.getLevel();
			this.qual = factory.getQual();
			this.cid = factory.getCid();
		} else {
			this.mcc = factory.getMcc();
			this.mnc = factory.getMnc();
			this.carrier = factory.getCarrier();
			this.technology = factory.getTechnology();
			this.type = factory.getType();
			this.cid = factory.getCid();
			this.level = factory.getLevel();
			this.qual = factory.getQual();
		}
		// From here on the call order is the same for every version.
		this.xarfcn = factory.getXarfcn();
		this.tacLac = factory.getTacLac();
		this.gsmBer = factory.getGsmBer();
		this.gsmBsic = factory.getGsmBsic();
		this.wcdmaPsc = factory.getWcdmaPsc();
		this.ltePci = factory.getLtePci();
		this.lteRssnr = factory.getLteRssnr();
		this.lteCqi = factory.getLteCqi();
		this.lteTa = factory.getLteTa();
		this.lteBwidth = factory.getLteBwidth();
		this.nrSinr = factory.getNrSinr();
		this.nrSsRsrp = factory.getNrSsRsrp();
		this.nrSsRsrq = factory.getNrSsRsrq();
		this.nrBand = factory.getNrBand();
		this.endcAvail = factory.getEndcAvail();
		this.nrAvail = factory.getNrAvail();
		this.dcnrRestr = factory.getDcnrRestr();
		this.nrStatus = factory.getNrStatus();
		this.nrNsa = factory.getNrNsa();
		this.carrierAggr = factory.getCarrierAggr();
		this.hlpCid = factory.getHlpCid();
		this.addPlmns = factory.getAddPlmns();
		this.bandwidths = factory.getBands();
		this.cellAge = factory.getCellAge();
		this.sampleType = factory.getSampleType();
		this.connStatus = factory.getConnStatus();
	}
	
	// shared default instance, null if it cannot be built
	public static final CellRecord DEFAULT;
	static {
		// t starts as null so the final DEFAULT is assigned exactly once below, whether or not the
		// read succeeds.
		CellRecord t = null;
		try {
			t = new CellRecord(PacketBuffer.DEFAULT_READER);
		} catch (ArchiveException e) {
			// With assertions enabled this throws AssertionError and class initialization fails;
			// with them disabled the exception is dropped and DEFAULT stays null.
			assert false;
		}
		DEFAULT = t;
	}
	
}
