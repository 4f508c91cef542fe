/*
 * Extends the base meteogram view with a cloud-layer layout: weather icons on top, three stacked
 * cloud bands (high, medium, low) with altitude labels, and precipitation bars over the lower
 * third. onLayoutReady derives every band coordinate from inherited layout values. These fields
 * stay zero until it runs, so drawMainLayers and drawGridLines rely on it having run first.
 */
package org.velrolia.meteorgram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;

import java.util.Calendar;
import java.util.Map;

import org.velrolia.meteorgram.common.MeteogramParameter;

public class MeteogramView2 extends MeteogramView {

    private int highCloudTop;
    private int mediumCloudTop;
    private int lowCloudTop;
    private int highCloudBottom;
    private int mediumCloudBottom;
    private int lowCloudBottom;
    private int rowSpacing;
    private int ground0kmY;
    private int altitude2kmY;
    private int altitude6kmY;
    private int plotBottom2;
    private int plotTop;
    private int tickSize;

    public MeteogramView2(Context context, AttributeSet attrs, Map meteogramData) {
        super(context, attrs, meteogramData);
    }

    /**
     * Draws a shape mirrored around the band's middle, where a value of 0 collapses to the middle
     * line and 1 reaches the band edges. Example: top 100 and bottom 140 give mid 120, so a value
     * of 0.5 spans 110 to 130. Both halves run 10 pixels past the plot at each end.
     */
    private void drawCloudLayer(Canvas canvas, float[] values, int top, int bottom, int color) {
        Path path = new Path();
        int mid = (bottom + top)/2;
        path.moveTo(-10, mid - values[0] * (mid-top));
        for (int i=0; i<values.length;i++){
            path.lineTo(plotLeft + stepX * i, mid- values[i] * (mid-top));
        }
        path.lineTo(plotRight + 10, mid- values[values.length-1] * (mid-top));
        path.lineTo(plotRight + 10, mid );
        path.lineTo(plotLeft - 10, mid);
        path.close();
        Path path2 = new Path();
        path2.moveTo(-10, mid + values[0] * (mid-top));
        for (int i=0; i<values.length;i++){
            path2.lineTo(plotLeft + stepX * i, mid+ values[i] * (mid-top));
        }
        path2.lineTo(plotRight + 10, mid+ values[values.length-1] * (mid-top));
        path2.lineTo(plotRight + 10, mid );
        path2.lineTo(plotLeft - 10, mid);
        path2.close();

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setPathEffect(new CornerPathEffect( 20 ));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        canvas.drawPath(path2, paint);
    }

    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();
        plotTop = (int)(tempTop + 10 * density);
        plotBottom2 = rowBottom - 1;
        tickSize = (int) (10 * density);
        // Uses five rows per plot height minus a tick gap, or four rows when five leave under 10
        // pixels. Example: density 2, plotTop 100 and plotBottom2 600 give 500/5 - 20 = 80. The
        // bands then lie at 120-200, 220-300 and 320-400, with the 6.5, 2 and 0 km lines at 210,
        // 310 and 410.
        rowSpacing = ((plotBottom2 - plotTop) / 5) - tickSize;
        if (rowSpacing <10){
            rowSpacing = ((plotBottom2 - plotTop) / 4) - tickSize;
        }

        highCloudTop = plotTop + tickSize;
        highCloudBottom = highCloudTop + rowSpacing;
        mediumCloudTop = highCloudBottom + tickSize;
        mediumCloudBottom = mediumCloudTop + rowSpacing;
        lowCloudTop = mediumCloudBottom + tickSize;
        lowCloudBottom = lowCloudTop + rowSpacing;
        ground0kmY = lowCloudBottom + tickSize /2;
        altitude2kmY = mediumCloudBottom + tickSize /2;
        altitude6kmY = highCloudBottom + tickSize /2;
    }

    @Override
    protected void drawMainLayers(Canvas canvas) {
        drawWeatherIcons(canvas, 0, tempTop);
        drawCloudsAndLabels(canvas, plotTop, plotBottom2);
        // Bars fill the lowest third of the span from tempTop to rowBottom and are drawn after the
        // clouds, so they cover them. Example: tempTop 100 and rowBottom 601 give a top of 434.
        drawPrecipitationBars(canvas, rowBottom - (rowBottom - tempTop)/3, rowBottom-1);
    }

    private void drawCloudsAndLabels(Canvas canvas, int plotTop, int plotBottom) {
        float[] highClouds = forecast.getParameterValues().get(MeteogramParameter.CLOUDS_HIGH);
        float[] lowClouds = forecast.getParameterValues().get(MeteogramParameter.CLOUDS_LOW);
        float[] mediumClouds = forecast.getParameterValues().get(MeteogramParameter.CLOUDS_MEDIUM);
        drawCloudLayer(canvas, highClouds, highCloudTop, highCloudBottom, 0xFFE0E0E0);
        drawCloudLayer(canvas, mediumClouds, mediumCloudTop, mediumCloudBottom, 0xFFA0A0A0);
        drawCloudLayer(canvas, lowClouds, lowCloudTop, lowCloudBottom, 0xFF707070);
        Paint paint2 = new Paint();
        paint2.setColor(Color.WHITE);
        paint2.setTextSize(10*density);
        paint2.setAntiAlias(true);
        Paint paint3 = new Paint();
        paint3.setColor(0x80000000);
        paint3.setStyle(Paint.Style.FILL);
        paint3.setAntiAlias(true);
        // Dark translucent boxes sit behind the white labels. Each is 12 density units tall and
        // ends one pixel above its altitude line.
        canvas.drawRect(plotLeft, ground0kmY -12 * density,33* density, ground0kmY -1, paint3);
        canvas.drawRect(plotLeft, altitude2kmY -12 * density,33* density, altitude2kmY -1, paint3);
        canvas.drawRect(plotLeft, altitude6kmY -12 * density,33* density, altitude6kmY -1, paint3);
        canvas.drawText("0 km", 2*density, ground0kmY -3*density, paint2);
        canvas.drawText("2 km", 2*density, altitude2kmY -3*density, paint2);
        canvas.drawText("6.5 km", 2*density, altitude6kmY -3*density, paint2);
    }

    @Override
    protected void drawGridLines(Canvas canvas) {
        Calendar c = Calendar.getInstance();
        c.setTime(forecast.getForecastTime());
        int y = c.get(Calendar.HOUR_OF_DAY);
        Paint linePaint = new Paint();
        // The gradient is opaque at tempTop + iconBandHeight and transparent at tempTop. CLAMP
        // keeps it opaque below, so lines fade only toward tempTop.
        Shader shader = new LinearGradient(0, tempTop + iconBandHeight, 0, tempTop, 0xFF303030, 0x00303030, Shader.TileMode.CLAMP);
        linePaint.setShader(shader);
        canvas.drawLine(plotLeft, ground0kmY, plotRight, ground0kmY, linePaint);
        canvas.drawLine(plotLeft, altitude2kmY, plotRight, altitude2kmY, linePaint);
        canvas.drawLine(plotLeft, altitude6kmY, plotRight, altitude6kmY, linePaint);
        // Top boundary line, half a tick above the high band.
        canvas.drawLine(plotLeft, highCloudTop -tickSize /2, plotRight, highCloudTop -tickSize /2, linePaint);
        // Each column step counts as one hour from the forecast time, and y is incremented before
        // the test. It is never wrapped, which still works because 24 is a multiple of 6. Example:
        // a forecast at hour 4 reaches hour 6 at i = 2, giving a line at plotLeft + 2*stepX.
        for (int i=1; i<forecastLength-1;i++) {
            if (++y % 6 == 0) {
                int time = (int)(plotLeft + i*stepX);
                canvas.drawLine(time, tempTop, time, lowCloudBottom + tickSize /2, linePaint);
            }
        }
    }

}
