/*
 * Mutable holder for device sensor readings, tagged "sensors". Each setter takes a primitive and
 * stores null when it equals that type's MIN_VALUE, so a getter returns null when there is no
 * reading. The fields are package-private, so code in this package can assign them directly.
 */
package de.garrotec.data.tool.model;

public class NCmqAppToolSensorsData extends NCmqAppToolData {
	Byte humidity;
	Short light;
	Float magnetX;
	Float magnetY;
	Float magnetZ;
	Short pressure;
	Byte proximity;

	public NCmqAppToolSensorsData() {
		super("sensors");
	}

	public Byte getHumidity() {
		return humidity;
	}

	public Short getLight() {
		return light;
	}

	public Float getMagnetX() {
		return magnetX;
	}

	public Float getMagnetY() {
		return magnetY;
	}

	public Float getMagnetZ() {
		return magnetZ;
	}

	public Short getPressure() {
		return pressure;
	}

	public Byte getProximity() {
		return proximity;
	}

	public void setHumidity(byte humidity) {
		// Byte.MIN_VALUE is -128, so only that exact value becomes null.
		this.humidity = humidity == Byte.MIN_VALUE ? null : humidity;
	}

	public void setLight(short light) {
		this.light = light == Short.MIN_VALUE ? null : light;
	}

	public void setMagnetX(float magnetX) {
		// Float.MIN_VALUE is the smallest positive float (about 1.4e-45), not the most negative
		// one, so only that tiny value becomes null; -5.0f and 0.0f are both kept.
		this.magnetX = magnetX == Float.MIN_VALUE ? null : magnetX;
	}

	public void setMagnetY(float magnetY) {
		this.magnetY = magnetY == Float.MIN_VALUE ? null : magnetY;
	}

	public void setMagnetZ(float magnetZ) {
		this.magnetZ = magnetZ == Float.MIN_VALUE ? null : magnetZ;
	}

	public void setPressure(short pressure) {
		this.pressure = pressure == Short.MIN_VALUE ? null : pressure;
	}

	public void setProximity(byte proximity) {
		this.proximity = proximity == Byte.MIN_VALUE ? null : proximity;
	}
}
