/*
 * Draws a cloud chart: weather icons across the top, then three horizontal bands showing high,
 * medium and low cloud values, with altitude labels and grid lines, and precipitation along the
 * bottom. initializeChart derives every band position from the base-class fields
 * cloudsTotalBottom, numbersTop and density. drawChart and drawGrid only read those positions, so
 * initializeChart must run before either draws. Each band is a filled shape mirrored about its own
 * centre line, so a larger value gives a thicker band.
 */
package org.velrolia.meteorgram;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;

import java.util.Calendar;
import java.util.Map;

import org.velrolia.meteorgram.common.MeteogramParameter;

public class CloudsChartView extends NewChartView {
	private int cloudsTop;
	private int cloudsBottom;
	private int cloudsHighTop;
	private int cloudsHighBottom;
	private int cloudsMiddleTop;
	private int cloudsMiddleBottom;
	private int cloudsLowTop;
	private int cloudsLowBottom;
	private int layerHeight;
	private int margin;
	private int km0LineY;
	private int km2LineY;
	private int km65LineY;
	
	public CloudsChartView(Context context, AttributeSet attrs, Map<String, Bitmap> weatherSymbols) {
		super(context, attrs, weatherSymbols);
	}
	@Override
	protected void initializeChart() {
		super.initializeChart();

		// The bands fill the space between this top and the row of numbers. Example with density
		// 2, cloudsTop 100 and cloudsBottom 400: margin is 20 and layerHeight is 300/5-20 = 40.
		cloudsTop=(int)(cloudsTotalBottom+density*10);
		cloudsBottom=numbersTop-1;
		margin=(int)(density*10);
		layerHeight=(cloudsBottom-cloudsTop)/5-margin;
		// When fifths are too thin, the space is split into quarters instead. The three bands
		// still use only three of those parts.
		if(layerHeight<10) {
			layerHeight=(cloudsBottom-cloudsTop)/4-margin;
		}
		
		// Continuing the example: high is 120–160, middle 180–220 and low 240–280.
		cloudsHighTop=cloudsTop+margin;
		cloudsHighBottom=cloudsHighTop+layerHeight;
		cloudsMiddleTop=cloudsHighBottom+margin;
		cloudsMiddleBottom=cloudsMiddleTop+layerHeight;
		cloudsLowTop=cloudsMiddleBottom+margin;
		cloudsLowBottom=cloudsLowTop+layerHeight;
		
		// Each altitude line sits half a margin below its band. In the example that puts the 0 km
		// line at 290, 2 km at 230 and 6.5 km at 170.
		km0LineY=cloudsLowBottom+margin/2;
		km2LineY=cloudsMiddleBottom+margin/2;
		km65LineY=cloudsHighBottom+margin/2;
	}
	
	private void drawCloudLayers(Canvas canvas, int top, int bottom) {
		float[] values;
		
		// Values are indexed per forecast step. In drawCloudLayer a value of 1 reaches the band
		// edge and 0 collapses the band onto its centre line.
		values=forecast.getParameterValues().get(MeteogramParameter.CLOUDS_HIGH);
		drawCloudLayer(canvas, values, cloudsHighTop, cloudsHighBottom, 0xffe0e0e0);
		values=forecast.getParameterValues().get(MeteogramParameter.CLOUDS_MEDIUM);
		drawCloudLayer(canvas, values, cloudsMiddleTop, cloudsMiddleBottom, 0xffa0a0a0);
		values=forecast.getParameterValues().get(MeteogramParameter.CLOUDS_LOW);
		drawCloudLayer(canvas, values, cloudsLowTop, cloudsLowBottom, 0xff707070);
		
		Paint p=new Paint();
		p.setColor(0xffffffff);
		p.setTextSize(density*10);
		p.setAntiAlias(true);
		Paint bkg=new Paint();
		bkg.setColor(0x80000000);
		bkg.setStyle(Paint.Style.FILL);
		bkg.setAntiAlias(true);
		// Each translucent dark box ends one pixel above its line so the white label stays
		// readable over the cloud fill.
		canvas.drawRect(chartLeft, km0LineY-density*12, density*33, km0LineY-1, bkg);
		canvas.drawRect(chartLeft, km2LineY-density*12, density*33, km2LineY-1, bkg);
		canvas.drawRect(chartLeft, km65LineY-density*12, density*33, km65LineY-1, bkg);
		canvas.drawText("0 km", density*2, km0LineY-density*3, p);
		canvas.drawText("2 km", density*2, km2LineY-density*3, p);
		canvas.drawText("6.5 km", density*2, km65LineY-density*3, p);
	}
	
	@Override
	protected void drawGrid(Canvas canvas) {
		Calendar c=Calendar.getInstance();
		c.setTime(forecast.getForecastTime());
		int forecastHour=c.get(Calendar.HOUR_OF_DAY);
		
		Paint pText=new Paint();
		// The gradient runs from opaque grey at cloudsTotalHeight+cloudsTotalBottom to fully
		// transparent at cloudsTotalBottom. It clamps beyond those points.
		pText.setShader(new LinearGradient(0, cloudsTotalHeight+cloudsTotalBottom, 0, cloudsTotalBottom,
				0xff303030, 0x00303030, Shader.TileMode.CLAMP));
		
		canvas.drawLine(chartLeft, km0LineY, chartRight, km0LineY, pText);
		canvas.drawLine(chartLeft, km2LineY, chartRight, km2LineY, pText);
		canvas.drawLine(chartLeft, km65LineY, chartRight, km65LineY, pText);
		
		canvas.drawLine(chartLeft, cloudsHighTop-margin/2, chartRight, cloudsHighTop-margin/2, pText);

		// dayHour is the clock hour of step i, and a vertical line is drawn every six hours. It is
		// never wrapped at 24, but 24 is a multiple of 6, so the test still holds. Example:
		// forecastHour 4 gives hour 6 at i=2, so a line is drawn at chartLeft+2*dx. The first and
		// last steps are never marked.
		int dayHour=forecastHour+1;
		for(int i=1;i<this.forecastLength-1;i++,dayHour++) {
			if(dayHour%6==0) {
				int x=(int)(chartLeft+i*dx);
				canvas.drawLine(x, cloudsTotalBottom, x, cloudsLowBottom+margin/2, pText);
			}
		}
	}
	
	/**
	 * Builds two closed shapes, one above the centre line and its mirror below it. Each point is
	 * offset by value times half the band height. The outline runs 10 px past both chart edges,
	 * using the first and last values, so the band does not end abruptly. The corner effect rounds
	 * the joints with radius 20.
	 */
	private void drawCloudLayer(Canvas canvas, float[] values, int top, int bottom, int color) {
		
		float center=(bottom+top)/2;
		
		Path topShape=new Path();
		topShape.moveTo(-10, center-values[0]*(center-top));
		for(int i=0;i<values.length;i++) {
			topShape.lineTo(chartLeft+i*dx, center-values[i]*(center-top));
		}
		topShape.lineTo(chartRight+10, center-values[values.length-1]*(center-top));
		topShape.lineTo(chartRight+10, center);
		topShape.lineTo(chartLeft-10, center);
		topShape.close();

		Path bottomShape=new Path();
		bottomShape.moveTo(-10, center+values[0]*(center-top));
		for(int i=0;i<values.length;i++) {
			bottomShape.lineTo(chartLeft+i*dx, center+values[i]*(center-top));
		}
		bottomShape.lineTo(chartRight+10, center+values[values.length-1]*(center-top));
		bottomShape.lineTo(chartRight+10, center);
		bottomShape.lineTo(chartLeft-10, center);
		bottomShape.close();
		
		Paint p=new Paint();
		p.setColor(color);
		p.setPathEffect(new CornerPathEffect(20));
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);
		
		canvas.drawPath(topShape, p);
		canvas.drawPath(bottomShape, p);
	}
	
	@Override
	protected void drawChart(Canvas canvas) {
		drawWeatherIcons(canvas, 0, cloudsTotalBottom);
		drawCloudLayers(canvas, cloudsTop, cloudsBottom);
		// Precipitation takes the lowest third of the space between cloudsTotalBottom and
		// numbersTop.
		drawPrecipitation(canvas, numbersTop-(numbersTop-cloudsTotalBottom)/3, numbersTop-1);
	}
}
