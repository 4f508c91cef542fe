/*
 * Meteogram panel that draws weather icons, a filled air-pressure curve in hPa, and precipitation
 * bars in the lower third of the plot. Stored values are in Pa and are divided by 100. The
 * vertical scale always covers at least 980 to 1050 hPa, so ordinary pressure swings stay visually
 * modest.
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

public class PressureChart extends MeteogramView {
    public PressureChart(Context context, AttributeSet attributeSet, Map groups) {
        super(context, attributeSet, groups);
    }

    @Override
    protected void drawMainLayers(Canvas canvas) {
        int iconAreaHeight = tempTop - 0;
        drawWeatherIcons(canvas, 0, iconAreaHeight);

        // values are stored in Pa, the chart works in hPa
        float[] hpa = forecast.getParameterValues().get(MeteogramParameter.PRESSURE);
        float[] values = new float[forecastLength];
        for (int i = 0; i < forecastLength; i++) {
            values[i] = hpa[i] / 100;
        }

        Point[] points = new Point[forecastLength];

        int top = tempTop + 20;
        int height = rowBottom - top;

        float max = forecast.max(MeteogramParameter.PRESSURE) / 100;
        float min = forecast.min(MeteogramParameter.PRESSURE) / 100;
        // The range is widened to include 980 to 1050 hPa. Data from 1000 to 1020 therefore still
        // plots against 980 to 1050, a span of 70.
        max = max < 1050 ? 1050 : max;
        min = min > 980 ? 980 : min;
        // With height 200 and a span of 70, scale is about 2.86 pixels per hPa, so 1015 hPa sits
        // about 100 pixels above rowBottom-1. The Math.max guard keeps the divisor at least 1.
        float scale = (height) / (Math.max(1, max - min));
        for (int i = 0; i < forecastLength; i++) {
            float y = rowBottom - 1 - (values[i] - min) * scale;
            points[i] = new Point((int) (plotLeft + i * stepX), (int) y);
        }

        Paint fillPaint = new Paint();
        fillPaint.setShader(new LinearGradient(0, top, 0, rowBottom - 1, 0xFFFFFF00, 0x50FFFF00, Shader.TileMode.CLAMP));
        fillPaint.setStyle(Paint.Style.FILL);

        fillBetweenCurve(canvas, top, rowBottom - 1, rowBottom - 1,
                points, MeteogramParameter.PRESSURE, fillPaint, null, true,
                "hPa",
                new FloatFormatter() {public String format(float value) {
                    // The formatter rounds the value divided by 100, so 101325 prints as 1013.
                    return String.valueOf(Math.round(value / 100));
                };
                });

        // The precipitation bars share the bottom third of the plot below tempTop, drawn over the
        // pressure fill.
        int top2 = rowBottom - (rowBottom - tempTop) / 3;
        drawPrecipitationBars(canvas, top2, rowBottom - 1);
    }
}
