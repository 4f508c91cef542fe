/*
 * Draws relative humidity as a filled area chart below the weather icons, with precipitation in
 * the lowest part. Each forecast step becomes one point, spaced dx apart from chartLeft.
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

public class HumidityChartView extends NewChartView {
	public HumidityChartView(Context context, AttributeSet attrs, Map<String, Bitmap> weatherSymbols) {
		super(context, attrs, weatherSymbols);
	}
	@Override
	protected void drawChart(Canvas canvas) {
		drawWeatherIcons(canvas, 0, cloudsTotalBottom);
		
		float[] data=forecast.getParameterValues().get(MeteogramParameter.HUMIDITY);
    	Point[] hvPoints=new Point[forecastLength];

    	// The chart starts 30 px below the icon area and ends just above the number row. A value
    	// of 0 maps to yMax and 1 maps to one pixel above yMin. Example: yMin 130 and yMax 429
    	// give ySize 300, so 0.5 maps to y = 279.
    	int yMin=cloudsTotalBottom+30;
    	int yMax=numbersTop-1;
    	int ySize=yMax-yMin+1;
    	
    	for(int i=0;i<forecastLength;i++) {
    		hvPoints[i]=new Point((int)(chartLeft+i*dx), (int)(yMax-(ySize*data[i])));
    	}
    	
    	Paint pFill=new Paint();
    	// The fill is opaque at the top of the range and fades to translucent at the bottom.
    	pFill.setShader(new LinearGradient(0, yMin, 0, yMax, 
    			0xff70cbaf, 0x5070cbaf, Shader.TileMode.CLAMP));
    	pFill.setStyle(Paint.Style.FILL);
    	drawFilledChart(canvas, yMin, yMax, yMax, hvPoints, MeteogramParameter.HUMIDITY, 
    			pFill, null, true, "%", 
    			new PeakFunction() {
					@Override
					public String getDisplayValue(float value) {
						// Peak labels show the fraction as a rounded percent: 0.734 becomes "73".
						return String.valueOf(Math.round(value*100));
					}
				});
    	
    	drawPrecipitation(canvas, numbersTop-(numbersTop-cloudsTotalBottom)/3, numbersTop-1);
	}
}
