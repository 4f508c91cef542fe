/*
 * Draws the wind part of the meteogram: the weather icons, then a row of wind-direction arrows,
 * then a speed graph with a gust line over a filled wind-speed area. drawMainLayers works out the
 * vertical bands in pixels and stores them in fields, which drawWindDirections and drawWindSpeeds
 * then read, so both must run after it. Both map forecast index i to x as plotLeft + i * stepX,
 * using the inherited plot bounds and step.
 */
package org.velrolia.meteorgram;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;

import java.util.Map;

import org.velrolia.meteorgram.common.MeteogramParameter;

public class MeteogramWindLayer extends MeteogramView {

    private int arrowTop;
    private int arrowBottom;
    private int speedTop;
    private int graphBottom;
    /**
     * Horizontal distance between direction arrows in pixels, separate from the inherited stepX
     * that spaces forecast values.
     */
    private int arrowStep;

    public MeteogramWindLayer(Context context, AttributeSet attributeSet, Map resources) {
        super(context, attributeSet, resources);
    }

    private void drawWindDirections(Canvas canvas){
        int width = plotRight - plotLeft + 1;
        // This local stepX hides the inherited field: slots use arrowStep, while this.stepX below
        // turns a slot's pixel offset into a forecast index.
        int stepX = arrowStep;
        // There is one slot per arrow step, and the loop fills each slot that a whole arrow fits
        // in. With width 90 and step 15 there are 6 slots and 6 arrows.
        int items = width / stepX;
        Point[] tops = new Point[items];
        Point[] bottomLeft = new Point[items];
        Point[] bottomRight = new Point[items];
        Point[] green = new Point[items];

        // Half the shaft length, so a shaft spans about two thirds of a slot and leaves a gap
        // between neighbouring arrows.
        int length = stepX/3;

        float[] windDirections = (float[]) forecast.getParameterValues().get(MeteogramParameter.WIND_DIRECTION);
        // The bound keeps the last arrow's whole slot inside plotRight.
        for (int x = plotLeft; x <= plotRight - arrowStep + 1; x += arrowStep){
            int startIndex = (x - plotLeft)/stepX;
            int windX = (int) ((x - plotLeft)/this.stepX);
            int arrowX = x + stepX/2;
            int arrowY = (arrowTop + arrowBottom)/2;

            // Degrees become radians; since screen y grows downward, 0 degrees puts the head
            // straight above the centre and 90 degrees puts it to the right. With length 5 and 0
            // degrees, the tail is at (arrowX, arrowY + 5) and the head at (arrowX, arrowY - 5).
            double angle = windDirections[windX] * (PI / 180d);
            int topX = (int) (arrowX + sin(angle) * length);
            int topY = (int) (arrowY - cos(angle) * length);

            tops[startIndex] = new Point(
                (int) (arrowX - sin(angle) * length),
                (int) (arrowY + cos(angle) * length)
            );

            green[startIndex] = new Point(
                topX,
                topY
            );

            // arrow head: two strokes 30 degrees off the reversed direction
            angle = angle + Math.PI;
            // For 0 degrees the angle is now PI, so PI + PI/6 gives a barb end length/2 left of
            // the head and about 0.87 * length below it.
            bottomLeft[startIndex] = new Point(
                (int) (topX + sin(angle + PI /6d) * length),
                (int) (topY - cos(angle + PI /6d) * length)
            );

            bottomRight[startIndex] = new Point(
                (int) (topX + sin(angle - PI /6d) * length),
                (int) (topY - cos(angle - PI /6d) * length)
            );

        }

        Paint paint = new Paint();
        paint.setColor(0xff00bc00);
        paint.setAntiAlias(true);

        for (int i = 0; i < items; i++){
            // Stops at the first slot the first loop did not fill.
            if (tops[i] == null)
                break;
            canvas.drawLine(tops[i].x, tops[i].y, green[i].x, green[i].y, paint);
            canvas.drawLine(green[i].x, green[i].y, bottomLeft[i].x, bottomLeft[i].y, paint);
            canvas.drawLine(green[i].x, green[i].y, bottomRight[i].x, bottomRight[i].y, paint);
        }
    }


    private void drawWindSpeeds(Canvas canvas) {

        float[] windSpeeds = (float[]) forecast.getParameterValues().get(MeteogramParameter.WIND_SPEED);
        float[] gustSpeeds = (float[]) forecast.getParameterValues().get(MeteogramParameter.WIND_GUST_SPEED);

        Point[] windSpeedPoints = new Point[forecastLength];
        Point[] gustSpeedPoints = new Point[forecastLength];

        // The axis never tops out below 10, so calm forecasts are not stretched. With a height of
        // 101 and a top value of 20, yScale is 5.05, and a speed of 10 sits about 50 pixels above
        // graphBottom.
        int graphHeight = graphBottom - speedTop + 1;
        float yAxisMax = Math.max(forecast.max(MeteogramParameter.WIND_SPEED), forecast.max(MeteogramParameter.WIND_GUST_SPEED));
        yAxisMax = Math.max(yAxisMax, 10);
        float yScale = graphHeight / Math.max(1, yAxisMax);

        for (int i = 0; i < forecastLength; i++) {
            windSpeedPoints[i] = new Point(
                    (int) (plotLeft + i * stepX),
                    (int) (graphBottom - windSpeeds[i] * yScale)
            );
            gustSpeedPoints[i] = new Point(
                    (int) (plotLeft + i * stepX),
                    (int) (graphBottom - gustSpeeds[i] * yScale)
            );
        }

        // The gust line is a red 5-pixel stroke with corners rounded at radius 20. moveTo reads
        // index 0, so at least one forecast step is expected.
        Path path = new Path();
        path.moveTo(gustSpeedPoints[0].x, gustSpeedPoints[0].y);
        for (int i = 1; i < forecastLength; i++)
            path.lineTo(gustSpeedPoints[i].x, gustSpeedPoints[i].y);

        Paint paint = new Paint();
        paint.setColor(0xffff0000);
        paint.setStrokeWidth(5.0f);
        paint.setAntiAlias(true);
        paint.setPathEffect(new CornerPathEffect(20));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);

        int opaqueColor = Color.argb(255, 0, 188, 0);
        int transparentColor = Color.argb(80, 0, 188, 0);
        paint = new Paint();
        // The vertical gradient runs from opaque green at the middle of the graph to alpha 80 at
        // graphBottom. CLAMP keeps the area above the middle fully opaque.
        Shader shader = new LinearGradient(
            0, (speedTop + graphBottom)/2,
            0, graphBottom,
            opaqueColor, transparentColor,
            Shader.TileMode.CLAMP
        );
        paint.setShader(shader);
        paint.setStyle(Paint.Style.FILL);
        // Speeds stay in m/s for the curve. For km/h, only the formatter passed on multiplies by
        // 3.6, so 10 m/s is shown as 36.
        if (settings.isSpeedInKmh()) {
            fillBetweenCurve(canvas, speedTop, graphBottom, graphBottom, windSpeedPoints, MeteogramParameter.WIND_SPEED, paint, null, true, "km/h", new FloatFormatter(){
                @Override
                public String format(float value) {
                    // m/s to km/h
                    return NumberFormatter.formatFloat(value * 3.6f);
                }
            });
        } else {
            fillBetweenCurve(canvas, speedTop, graphBottom, graphBottom, windSpeedPoints, MeteogramParameter.WIND_SPEED, paint, null, true, "m/s", null);
        }

    }

    @Override
    protected void drawMainLayers(Canvas canvas) {
        drawWeatherIcons(canvas, 0, tempTop);

        arrowTop = (int) (tempTop + 5 * density);
        arrowBottom = (int) (arrowTop + 20 * density);
        // With density 2, arrowTop is tempTop + 10 and the band is 41 pixels inclusive, while 15 *
        // density is 30, so arrows are 30 pixels apart. speedTop then lies 40 pixels below
        // arrowBottom.
        arrowStep = Math.min(arrowBottom - arrowTop + 1, (int) (15 * density));
        speedTop = (int) (arrowBottom + 20 * density);
        graphBottom = rowBottom - 1;

        drawWindDirections(canvas);
        drawWindSpeeds(canvas);
    }
}
