/*
 * Draws the air-pressure chart: weather icons along the top, a yellow gradient-filled pressure
 * curve in the band below them, and precipitation over the lower third of the chart area. Raw
 * pressures are divided by 100 to get hPa, and the vertical scale always spans at least 980 to
 * 1050 hPa, so small changes stay visually modest. Peak labels come from an inline PeakFunction
 * that rounds the value after dividing by 100.
 */
package org.velrolia.meteorgram;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;

import java.util.Map;

import org.velrolia.meteorgram.common.MeteogramParameter;

public class PressureChartView extends NewChartView {

	public PressureChartView(Context context, AttributeSet attrs, Map<String, Bitmap> weatherIconBitmaps) {
		super(context, attrs, weatherIconBitmaps);
	}

	@Override
	protected void drawChart(Canvas canvas) {
		int y = cloudsTotalBottom;
		int chartBottom = numbersTop - 1;

		drawWeatherIcons(canvas, 0, y);

		float[] pressures = forecast.getParameterValues().get(MeteogramParameter.PRESSURE);
		
		//conversion to hPa
		float[] pressuresHpa = new float[forecastLength];
		// Assumes the PRESSURE array holds at least forecastLength values.
		for (int i = 0; i < forecastLength; i++) {
			pressuresHpa[i] = pressures[i] / 100;
		}

		Point[] points = new Point[forecastLength];

		// The curve starts 20 px below the icon row.
		int top = cloudsTotalBottom + 20;
		int bottom = chartBottom;
		int height = bottom - top + 1;

		float maxPressure = forecast.max(MeteogramParameter.PRESSURE) / 100;
		float minPressure = forecast.min(MeteogramParameter.PRESSURE) / 100;
		// make sure boundaries at least between 980 and 1050
		if (maxPressure < 1050) {
			maxPressure = 1050;
		}

		// The range can only widen, never shrink, so a forecast of 990 to 1030 hPa is still
		// plotted on the 980 to 1050 scale.
		if (minPressure > 980) {
			minPressure = 980;
		}

		// scale to height
		float factor = height / Math.max(1, maxPressure - minPressure);

		// calculate actual points
		for (int i = 0; i < forecastLength; i++) {
			// Higher pressure gives a smaller y. For example, with height 200 and range 70, factor
			// is about 2.857, and 1015 hPa lands 100 px above bottom.
			float yPos = bottom - (pressuresHpa[i] - minPressure) * factor;
			float xPos = chartLeft + i * dx;
			points[i] = new Point((int)xPos, (int)yPos);
		}

		Paint paint = new Paint();

		LinearGradient linearGradient = new LinearGradient(0, top, 0, bottom, 0xFFFFFF00, 0x50FFFF00,
				Shader.TileMode.CLAMP);
		paint.setShader(linearGradient);
		paint.setStyle(Paint.Style.FILL);

		drawFilledChart(canvas, top, bottom, chartBottom, points, MeteogramParameter.PRESSURE, paint, null, true, "hPa",
				new PeakFunction() {
					@Override
					public String getDisplayValue(float value) {
						// Turns a raw value into a whole-hPa label, e.g. 101325 becomes "1013".
						return String.valueOf(Math.round(value / 100));
					}
				});

		// y1 is one third of the way up from numbersTop toward cloudsTotalBottom.
		int y1 = numbersTop - (numbersTop - cloudsTotalBottom) / 3;
		int y2 = numbersTop - 1;

		drawPrecipitation(canvas, y1, y2);
	}
}
