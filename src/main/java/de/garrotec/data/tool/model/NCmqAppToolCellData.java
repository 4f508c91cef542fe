/*
 * Mutable holder for one cell's radio readings, tagged "cell". The numeric setters take primitives
 * and store null when the argument equals its type's MIN_VALUE, so a getter returns null when
 * there is no value. setCid also maps Long.MAX_VALUE to null. The string setters and
 * setDefaultSlot store their argument as given. The fields are package-private, so code in this
 * package can assign them directly and skip the null mapping.
 */
package de.garrotec.data.tool.model;

public class NCmqAppToolCellData extends NCmqAppToolData {

	String bandwidths;
	Integer arfcn;
	String carrier;
	Long cid;
	Short cqi;
	/**
	 * This field is a primitive, so it defaults to false and, unlike the other fields, cannot be
	 * null.
	 */
	boolean defaultSlot;
	Short gsmBer;
	Integer lteBw;
	Short ltePci;
	Short lteTa;
	Short lvl;
	String mcc;
	String mnc;
	Short nrSSrsrp;
	Short nrSSrsrq;
	Short nrSinr;
	String overrideType;
	Short qual;
	Short rssnr;
	Short slot;
	Integer tac;
	String techn;
	String type;
	Short wcdmaPsc;

	public NCmqAppToolCellData() {
		super("cell");
	}

	public Integer getArfcn() {
		return arfcn;
	}

	public String getBandwidths() {
		return bandwidths;
	}

	public String getCarrier() {
		return carrier;
	}

	public Long getCid() {
		return cid;
	}

	public Short getCqi() {
		return cqi;
	}

	public Short getGsmBer() {
		return gsmBer;
	}

	public Integer getLteBw() {
		return lteBw;
	}

	public Short getLtePci() {
		return ltePci;
	}

	public Short getLteTa() {
		return lteTa;
	}

	public Short getLvl() {
		return lvl;
	}

	public String getMcc() {
		return mcc;
	}

	public String getMnc() {
		return mnc;
	}

	public Short getNrSSrsrp() {
		return nrSSrsrp;
	}

	public Short getNrSSrsrq() {
		return nrSSrsrq;
	}

	public Short getNrSinr() {
		return nrSinr;
	}

	public String getOverrideType() {
		return overrideType;
	}

	public Short getQual() {
		return qual;
	}

	public Short getRssnr() {
		return rssnr;
	}

	public Short getSlot() {
		return slot;
	}

	public Integer getTac() {
		return tac;
	}

	public String getTechn() {
		return techn;
	}

	public String getType() {
		return type;
	}

	public Short getWcdmaPsc() {
		return wcdmaPsc;
	}

	public boolean isDefaultSlot() {
		return defaultSlot;
	}

	public void setArfcn(int arfcn) {
		// For example, setArfcn(Integer.MIN_VALUE) leaves getArfcn() returning null, while
		// setArfcn(0) stores 0.
		this.arfcn = arfcn == Integer.MIN_VALUE ? null : arfcn;
	}

	public void setBandwidths(String bandwidths) {
		this.bandwidths = bandwidths;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public void setCid(long cid) {
		// Both extremes of long mean no value: setCid(Long.MAX_VALUE) and setCid(Long.MIN_VALUE)
		// both store null, and any other value, such as 12345, is boxed and kept.
		this.cid = cid == Long.MIN_VALUE || cid == Long.MAX_VALUE ? null : cid;
	}

	public void setCqi(short cqi) {
		// Short.MIN_VALUE (-32768) is the marker for no value; every other short, including
		// negatives such as -1, is stored.
		this.cqi = cqi == Short.MIN_VALUE ? null : cqi;
	}

	public void setDefaultSlot(boolean defaultSlot) {
		this.defaultSlot = defaultSlot;
	}

	public void setGsmBer(short gsmBer) {
		this.gsmBer = gsmBer == Short.MIN_VALUE ? null : gsmBer;
	}

	public void setLteBw(int lteBw) {
		this.lteBw = lteBw == Integer.MIN_VALUE ? null : lteBw;
	}

	public void setLtePci(short ltePci) {
		this.ltePci = ltePci == Short.MIN_VALUE ? null : ltePci;
	}

	public void setLteTa(short lteTa) {
		this.lteTa = lteTa == Short.MIN_VALUE ? null : lteTa;
	}

	public void setLvl(short lvl) {
		this.lvl = lvl == Short.MIN_VALUE ? null : lvl;
	}

	public void setMcc(String mcc) {
		this.mcc = mcc;
	}

	public void setMnc(String mnc) {
		this.mnc = mnc;
	}

	public void setNrSSrsrp(short nrSSrsrp) {
		this.nrSSrsrp = nrSSrsrp == Short.MIN_VALUE ? null : nrSSrsrp;
	}

	public void setNrSSrsrq(short nrSSrsrq) {
		this.nrSSrsrq = nrSSrsrq == Short.MIN_VALUE ? null : nrSSrsrq;
	}

	public void setNrSinr(short nrSinr) {
		this.nrSinr = nrSinr == Short.MIN_VALUE ? null : nrSinr;
	}

	public void setOverrideType(String overrideType) {
		this.overrideType = overrideType;
	}

	public void setQual(short qual) {
		this.qual = qual == Short.MIN_VALUE ? null : qual;
	}

	public void setRssnr(short rssnr) {
		this.rssnr = rssnr == Short.MIN_VALUE ? null : rssnr;
	}

	public void setSlot(short slot) {
		// Short.MIN_VALUE is turned into null, like the other numeric setters.
		this.slot = slot == Short.MIN_VALUE ? null : slot;
	}

	public void setTac(int tac) {
		this.tac = tac == Integer.MIN_VALUE ? null : tac;
	}

	public void setTechn(String techn) {
		this.techn = techn;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setWcdmaPsc(short wcdmaPsc) {
		// The same rule applies here: -32768 becomes null and the rest are kept.
		this.wcdmaPsc = wcdmaPsc == Short.MIN_VALUE ? null : wcdmaPsc;
	}
}
