/*
 * Draws the wind section of the meteogram on top of what NewChartView provides. drawChart first
 * places the weather icons, then works out the vertical bands for the direction arrows and the
 * speed chart from cloudsTotalBottom, density and numbersTop. It stores those bands in fields that
 * drawWindDirection and drawWindSpeed read, so the fields must be set before either draw method
 * runs. Direction is drawn as a row of green arrows, one per arrow-width slot. Speed is drawn as a
 * filled green chart with the gust values overlaid as a red rounded line.
 */
package org.velrolia.meteorgram;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;

import java.util.Map;

import org.velrolia.meteorgram.common.MeteogramParameter;

public class WindChartView extends NewChartView {

    /**
     * Pixel bounds that are recomputed on every drawChart call and are valid only once that call
     * has set them.
     */
    private int windDirectionTop;
    private int windDirectionBottom;
    private int windSpeedTop;
    private int windSpeedBottom;
    private int windDirectionArrowSize;

    public WindChartView(Context context, AttributeSet attrs, Map<String, Bitmap> cloudImages) {
        super(context, attrs, cloudImages);
    }

    @Override
    protected void drawChart(Canvas canvas) {
        drawWeatherIcons(canvas, 0, cloudsTotalBottom);
        // With density 2 and cloudsTotalBottom 100, the direction band spans 110 to 150 and the
        // arrow size is min(41, 30) = 30. The speed band starts at 190 and ends one pixel above
        // numbersTop.
        windDirectionTop = (int) (cloudsTotalBottom + 5 * density);
        windDirectionBottom = (int) (windDirectionTop + 20 * density);
        windDirectionArrowSize = Math.min(windDirectionBottom - windDirectionTop + 1, (int) (15 * density));
        windSpeedTop = (int) (windDirectionBottom + 20 * density);
        windSpeedBottom = numbersTop - 1;
        drawWindDirection(canvas);
        drawWindSpeed(canvas);
    }

    private void drawWindDirection(Canvas canvas) {
        // Holds the chart width in pixels, which the arrow slots divide up.
        int ySize = chartRight - chartLeft + 1;
        // The loop below fills one slot for each whole arrow that fits. With width 90 and size 30
        // it runs for offsets 0, 30 and 60.
        int pointCount = ySize / windDirectionArrowSize;
        Point[] point1s = new Point[pointCount];
        Point[] point2s = new Point[pointCount];
        Point[] point3s = new Point[pointCount];
        Point[] point4s = new Point[pointCount];
        // Distance from the slot centre to each shaft end, and also the length of each head
        // stroke; a size of 30 gives 10.
        int half = windDirectionArrowSize / 3;
        float[] windDirections = (float[]) forecast.getParameterValues().get(MeteogramParameter.WIND_DIRECTION);
        for (int x = chartLeft; x <= chartRight - windDirectionArrowSize + 1; x += windDirectionArrowSize) {
            int i = (x - chartLeft) / windDirectionArrowSize;
            // Index of the forecast step at the slot's left edge, since dx is the pixel step
            // between data points. Arrows therefore sample the direction array rather than average
            // it.
            int dp = (int) ((x - chartLeft) / dx);
            int centerX = x + windDirectionArrowSize / 2;
            int centerY = (windDirectionTop + windDirectionBottom) / 2;
            double radians = windDirections[dp] * Math.PI / 180;
            // The shaft runs through the centre along the angle, with point2 as the head end. At 0
            // degrees with centre (45,50), point1 is (45,60) and point2 is (45,40), so the head is
            // at the top.
            point1s[i] = new Point((int) (centerX - half * Math.sin(radians)), (int) (centerY + half * Math.cos(radians)));
            point2s[i] = new Point((int) (centerX + half * Math.sin(radians)), (int) (centerY - half * Math.cos(radians)));
            // Turning by half a turn makes the head strokes point back from point2 toward the
            // tail, splayed 30 degrees to either side. In the example above this gives point3
            // (40,48) and point4 (50,48).
            radians += Math.PI;
            double arrowAngle = radians + Math.PI / 6;
            point3s[i] = new Point((int) (point2s[i].x + half * Math.sin(arrowAngle)), (int) (point2s[i].y - half * Math.cos(arrowAngle)));
            arrowAngle = radians - Math.PI / 6;
            point4s[i] = new Point((int) (point2s[i].x + half * Math.sin(arrowAngle)), (int) (point2s[i].y - half * Math.cos(arrowAngle)));
        }


        Paint p = new Paint();
        p.setColor(0xff00bc00);
        p.setAntiAlias(true);
        for (int i = 0; i < pointCount; ++i) {
            // A guard only: the loop above fills every slot.
            if (point1s[i] == null) {
                break;
            }
            // Three strokes per arrow: the shaft, then both head strokes from point2.
            canvas.drawLine(point1s[i].x, point1s[i].y, point2s[i].x, point2s[i].y, p);
            canvas.drawLine(point2s[i].x, point2s[i].y, point3s[i].x, point3s[i].y, p);
            canvas.drawLine(point2s[i].x, point2s[i].y, point4s[i].x, point4s[i].y, p);
        }
    }

    private void drawWindSpeed(Canvas canvas) {
        final float[] parW = (float[]) forecast.getParameterValues().get(MeteogramParameter.WIND_SPEED);
        final float[] parG = (float[]) forecast.getParameterValues().get(MeteogramParameter.WIND_GUST_SPEED);
        Point[] windSpeed = new Point[forecastLength];
        Point[] windGust = new Point[forecastLength];
        int ySize = windSpeedBottom - windSpeedTop + 1;
        // Speed and gusts share one scale so that the gust line sits on the same axis as the
        // filled speed area.
        float maxValue = Math.max(forecast.max(MeteogramParameter.WIND_SPEED), forecast.max(MeteogramParameter.WIND_GUST_SPEED));
        // Floors the scale at 10 so that calm forecasts do not fill the whole band; with a maximum
        // of 4, the tallest value reaches 40 percent of the height.
        if (maxValue < 10) {
            maxValue = 10;
        }
        maxValue = Math.max(1, maxValue);
        // Pixels per unit. A 201-pixel band with a maximum gust of 15 gives k = 13.4, so a speed
        // of 5 is drawn 67 pixels above the band bottom.
        float k = ySize / maxValue;
        for (int i = 0; i < forecastLength; ++i) {
            windSpeed[i] = new Point((int) (chartLeft + i * dx), (int) (windSpeedBottom - parW[i] * k));
            windGust[i] = new Point((int) (chartLeft + i * dx), (int) (windSpeedBottom - parG[i] * k));
        }
        Path path = new Path();
        // Needs at least one forecast step, since the path starts at index 0.
        path.moveTo(windGust[0].x, windGust[0].y);
        for (int i = 1; i < forecastLength; ++i) {
            path.lineTo(windGust[i].x, windGust[i].y);
        }
        Paint p = new Paint();
        p.setColor(0xffff0000);
        p.setStrokeWidth(5);
        p.setAntiAlias(true);
        // Rounds each vertex with radius 20 so the gust line looks smooth without resampling the
        // data.
        p.setPathEffect(new CornerPathEffect(20));
        p.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, p);
        Paint p2 = new Paint();
        // The gradient runs from opaque green at the band's middle to translucent green at its
        // bottom; CLAMP keeps the upper half fully opaque.
        p2.setShader(new LinearGradient(0, (windSpeedTop + windSpeedBottom) / 2, 0, windSpeedBottom, 0xff00bc00, 0x5000bc00, Shader.TileMode.CLAMP));
        p2.setStyle(Paint.Style.FILL);
        // Both branches pass the same pixel data; only the unit label and the displayed peak value
        // differ.
        if (appState.isSpeedInKmh()) {
            drawFilledChart(canvas, windSpeedTop, windSpeedBottom, windSpeedBottom, windSpeed, MeteogramParameter.WIND_SPEED, p2, null, true, "km/h", new PeakFunction() {
                @Override
                public String getDisplayValue(float value) {
                    // Values are in m/s, as the other branch's label shows; multiplying by 3.6
                    // gives km/h, so 10 m/s is shown as 36.
                    return NumberFormatter.formatFloat(value * 3.6f);
                }
            });
        } else {
            drawFilledChart(canvas, windSpeedTop, windSpeedBottom, windSpeedBottom, windSpeed, MeteogramParameter.WIND_SPEED, p2, null, true, "m/s", null);
        }
    }
}
