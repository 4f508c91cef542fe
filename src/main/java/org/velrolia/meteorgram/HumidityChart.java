/*
 * Meteogram panel that draws weather icons, a filled humidity curve labelled in percent, and
 * precipitation bars in the lower third of the plot. It reuses the geometry and drawing helpers of
 * MeteogramView and only supplies the humidity-specific mapping.
 */
package org.velrolia.meteorgram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;

import java.util.Map;

import org.velrolia.meteorgram.common.MeteogramParameter;

public class HumidityChart extends MeteogramView {
    public HumidityChart(Context context, AttributeSet attributeSet, Map groups) {
        super(context, attributeSet, groups);
    }

    @Override
    protected void drawMainLayers(Canvas canvas) {
        int iconAreaHeight = tempTop - 0;
        drawWeatherIcons(canvas, 0, iconAreaHeight);

        // humidity is a fraction between 0 and 1
        float[] values = forecast.getParameterValues().get(MeteogramParameter.HUMIDITY);

        Point[] points = new Point[forecastLength];

        int top = tempTop + 30;
        int height = rowBottom - top;

        float scale = (height);
        for (int i = 0; i < forecastLength; i++) {
            // A fraction maps linearly onto the band from top to rowBottom-1. With tempTop 100 and
            // rowBottom 330, top is 130 and height is 200, so 0.5 gives y 229 and 1.0 gives y 129.
            float y = rowBottom - 1  - values[i] * scale;
            points[i] = new Point((int) (plotLeft + i * stepX), (int) y);
        }

        Paint fillPaint = new Paint();
        fillPaint.setShader(new LinearGradient(0, top, 0, rowBottom - 1, 0xFF70CBAF, 0x5070CBAF, Shader.TileMode.CLAMP));
        fillPaint.setStyle(Paint.Style.FILL);

        fillBetweenCurve(canvas, top, rowBottom - 1, rowBottom - 1,
                points, MeteogramParameter.HUMIDITY, fillPaint, null, true,
                "%",
                new FloatFormatter() {public String format(float value) {
                    // Turns the fraction into a whole percentage, so 0.734 prints as 73.
                    return String.valueOf(Math.round(value * 100));
                };
                });

        // The bars take the bottom third of the space below tempTop. With tempTop 100 and
        // rowBottom 330, they start at 254.
        int top2 = rowBottom - (rowBottom - tempTop) / 3;
        drawPrecipitationBars(canvas, top2, rowBottom - 1);
    }
}
