/*
 * Holds four color ints passed in together, read directly as package-visible fields with no logic
 * of their own.
 */
package org.velrolia.meteorgram;

public class GradientColors {
	int colorMax;
	int colorPositiveZero;
	int colorMin;
	int colorNegativeZero;
	
	public GradientColors(int colorMax, int colorPositiveZero, int colorMin, int colorNegativeZero) {
		this.colorMax=colorMax;
		this.colorPositiveZero=colorPositiveZero;
		this.colorMin=colorMin;
		this.colorNegativeZero=colorNegativeZero;
	}
}
