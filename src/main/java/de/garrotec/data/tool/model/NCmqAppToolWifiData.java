/*
 * Mutable wifi reading tagged "wifi". The short setters store null for Short.MIN_VALUE, while ip4
 * and ssid are stored as given. Because the fields are private, the setters are the only way to
 * change them.
 */
package de.garrotec.data.tool.model;

public class NCmqAppToolWifiData extends NCmqAppToolData {

	private Short freq;
	private String ip4;
	private Short rssi;
	private Short speed;
	private String ssid;

	public NCmqAppToolWifiData() {
		super("wifi");
	}

	public Short getFreq() {
		return freq;
	}

	public String getIp4() {
		return ip4;
	}

	public Short getRssi() {
		return rssi;
	}

	public Short getSpeed() {
		return speed;
	}

	public String getSsid() {
		return ssid;
	}

	public void setFreq(short freq) {
		// For example, setFreq((short) -32768) leaves getFreq() returning null, while
		// setFreq((short) 2412) keeps 2412.
		this.freq = freq == Short.MIN_VALUE ? null : freq;
	}

	public void setIp4(String ip4) {
		this.ip4 = ip4;
	}

	public void setRssi(short rssi) {
		this.rssi = rssi == Short.MIN_VALUE ? null : rssi;
	}

	public void setSpeed(short speed) {
		this.speed = speed == Short.MIN_VALUE ? null : speed;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
}
