package org.velrolia.meteorgram;

/**
 * Implementation of {@link PeakFunction} which appends unit to the value.
 */
public class UnitPeakFunction implements PeakFunction {

	private String unit;
	
	public UnitPeakFunction(String unit) {
		this.unit = unit;
	}
	
	@Override
	public String getDisplayValue(float value) {
		// Uses float string conversion, e.g. 3 with "mm" gives "3.0 mm".
		return value + " " + unit;
	}

}
