/*
 * Draws a forecast widget onto a canvas supplied by the caller. The constructor works out the
 * whole layout from the canvas size and the density: text size, chart edges, point spacing, icon
 * size and the first displayed hour. When the data is empty or the space is too small, it clears
 * the forecast instead. draw() then paints a translucent background and stacks the grid,
 * temperature fill, precipitation bars, peak labels, time axis, icon row, place name and current
 * weather in that order, so later layers cover earlier ones. The fields set in the constructor are
 * the shared geometry that every drawing method reads.
 */
package org.velrolia.meteorgram;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

import java.util.Calendar;
import java.util.Map;

import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;
import org.velrolia.meteorgram.common.MeteogramParameter;

/**
 * Geometry is computed once from the canvas width and height at construction, so an instance
 * belongs to that one canvas.
 */
public class WidgetChart {

    public static final String TAG = "WidgetChart";
    private static MLogger logger = MLog.getInstance(WidgetChart.class);

    private Canvas canvas;
    private float density;
    private ForecastData forecast;
    private Map<String, Bitmap> weatherIconBitmaps;
    private int w, h;
    /**
     * Also the y of the time-axis line and the bottom edge of the temperature and grid areas.
     */
    private int numbersTop; //top of time and precipitation numbers
    private int chartLeft;

    private int iconsTop; //top of row of weather icons
    /**
     * Index into the full forecast arrays, not the displayed slice. Null when no forecast hour
     * equals the current full hour.
     */
    private Integer currentTimeIndex;
    private int forecastLength;
    /**
     * Displayed point i reads data index i + startIndex.
     */
    private int startIndex; //index of first displayed data (up to 14 hours back from now)
    /**
     * Number of points actually drawn. It can be cut down when dx is clamped to its minimum.
     */
    private int displayedForecastLength;
    private float dx; //pixels between 2 forecast points
    private int chartRight;
    private int chartWidth;
    private int iconCount; //number of drawn icons
    private int iconWidth, iconHeight;
    private int temperatureTop; //top of temperature scale


    private int simpleLineHeight; //height of simple line on time axis
    private int majorHourLineHeight; //height of major lines on time axis

    private UserLocation userLocation;

    private Paint paintCurrentTime; //paint for arrow indicating current time; green with alpha
    private int timeAxisColor;
    private Paint paintLine;
    private AppState appState;
    private Context context;
    private int precipitationBottom; //y-coordinate of bottom of precipitation rect
    /**
     * Set to half of precipitationBottom, so bars can reach at most the lower half of the widget.
     */
    private int precipitationTop;
    /**
     * Copy of the temperatures for the displayed slice only, used for the fill and the peak
     * labels.
     */
    private float[] displayTemperature;
    private float textSize; // displayed text height


    /**
     * The constructor returns early when fewer than five points remain or no icon fits. That skips
     * the tick and paint setup below, which is only read on paths guarded by forecast != null.
     */
    public WidgetChart(Context context, Canvas canvas, float density, ForecastData forecast,
                       Map<String, Bitmap> weatherIconBitmaps, UserLocation userLocation
            , AppState appState) {
        this.canvas = canvas;
        this.density = density;
        this.forecast = forecast;
        this.weatherIconBitmaps = weatherIconBitmaps;
        this.userLocation = userLocation;
        this.appState = appState;
        this.context= context;

        //calculate all derived data
        w = canvas.getWidth();
        h = canvas.getHeight();

        textSize = 10 * density;
        float defaultTextSize = textSize;
        // Height is compared in raw pixels, so the smaller 8dp text applies to any canvas under
        // 250 px tall.
        if (h < 250) {
            textSize = 8 * density;
        }
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        Rect textBounds = new Rect();
        paint.getTextBounds("X", 0, 1, textBounds);
        // Reserves a bottom band one "X" tall plus the default 10dp, so the band keeps the same
        // size even with the smaller text. Example: h=300, density 2, X 14 px tall gives
        // numbersTop = 300-14-20 = 266.
        numbersTop = (int) (h - textBounds.height() - defaultTextSize);
        // A 50dp left column for the current temperature and icon exists only on canvases wider
        // than 250dp. drawActualWeather draws nothing when chartLeft is 0.
        if (w > 250 * density) {
            chartLeft = (int) (50 * density);
        } else {
            chartLeft = 0;
        }
        iconsTop = (int) (2 * density);
        currentTimeIndex = null;
        // Without forecast hours or icon names there is nothing to plot, so the field is cleared
        // and the chart-drawing methods skip.
        if ((forecast != null) && (forecast.getForecastLength() == 0 || forecast.getWeatherIconNames() == null || forecast.getWeatherIconNames().length == 0)) {
            this.forecast = null;
        }
        if (forecast != null) {
            forecastLength = forecast.getForecastLength();
            Calendar now = Calendar.getInstance();
            // Truncating to the full hour lets equals match a forecast hour exactly. Both
            // calendars come from getInstance with the same default settings, so Calendar.equals
            // compares only the instant.
            now.set(Calendar.MINUTE, 0); //chart data points are set to full hours
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
            Calendar forecastTime = Calendar.getInstance();
            //find current time index
            for (int i = 0; i < forecastLength; i++) {
                // add() changes the calendar, so it is reset to the forecast start on each pass.
                // Hour i is start + i hours.
                forecastTime.setTime(forecast.getForecastTime());
                forecastTime.add(Calendar.HOUR_OF_DAY, i);
                if (forecastTime.equals(now)) {
                    currentTimeIndex = i;
                    break;
                }
            }

            startIndex = 0;
            if (currentTimeIndex != null) {
                // Example: current index 20 gives startIndex 14, hiding six past hours. Index 5
                // gives startIndex 5, so all past hours are shown.
                startIndex = Math.min(currentTimeIndex, 14);   //show up to 14 hours back
            }
            displayedForecastLength = forecastLength - startIndex;
            // Five points is the minimum chart. It also keeps the divisor in dx above zero.
            if (displayedForecastLength < 5) {
                this.forecast = null;
                return;
            }
            // Spreads the points across the whole width to the right of chartLeft. Example: w=400,
            // chartLeft=100, 31 points gives dx = 301/30 ≈ 10.03 px.
            dx = (float) (w - chartLeft + 1) / (float) (displayedForecastLength - 1);
            // In practice this fires when there are too many points, not too few. Spacing is
            // clamped to 4dp and the later hours are dropped. Example: density 1, 301 px, 100
            // points gives dx 3.01, clamped to 4, so 75 points are shown.
            if (dx < 4 * density) {  //if too few forecasts, increase distance
                dx = 4 * density;
                displayedForecastLength = (int) ((w - chartLeft + 1) / dx);
            }
            chartRight = (int) (chartLeft + (displayedForecastLength - 1) * dx);
            chartWidth = chartRight - chartLeft + 1;
            iconWidth = (int) (15 * density);
            // Icons sit edge to edge in 15dp slots, independent of dx. Example: 301 px at density
            // 2 gives 10 slots.
            iconCount = (int) ((w - chartLeft + 1) / (15 * density));
            if (iconCount == 0) { //too narrow screen, no room for icons yet
                this.forecast = null;
                return;
            }
            // The aspect ratio comes from the first bitmap the map yields, and every icon is drawn
            // into a box of that shape. The map must not be empty here.
            Bitmap bitmap = weatherIconBitmaps.values().iterator().next();
            iconHeight = (int) (iconWidth * bitmap.getHeight() / (float) bitmap.getWidth());
            // The temperature area begins 4dp below the icon row.
            temperatureTop = (int) (iconsTop + (int) (iconHeight) + (4 * density));
            precipitationBottom = numbersTop - 1;
            // Example: numbersTop 266 gives bars between y 265 and y 132.
            precipitationTop = precipitationBottom / 2;

            //pre-calculations for temperature chart
            displayTemperature = new float[displayedForecastLength];
            // displayedForecastLength never exceeds forecastLength - startIndex. The copy
            // therefore stays in range as long as the temperature array holds forecastLength
            // values.
            System.arraycopy(forecast.getParameterValues().get(MeteogramParameter.TEMPERATURE), startIndex, displayTemperature, 0, displayedForecastLength);
        }

        simpleLineHeight = (int) (4 * density);
        majorHourLineHeight = (int) (12 * density);

        paintCurrentTime = new Paint();
        paintCurrentTime.setColor(0x8000FF00);
        paintCurrentTime.setStyle(Paint.Style.FILL_AND_STROKE);
        paintCurrentTime.setAntiAlias(true);

        timeAxisColor = Color.rgb(184, 214, 245);
        paintLine = new Paint();
        paintLine.setColor(timeAxisColor);
        paintLine.setAntiAlias(true);
        paintLine.setStrokeCap(Paint.Cap.ROUND);
        // A stroke width of 0 draws hairlines, one pixel wide whatever the density.
        paintLine.setStrokeWidth(0);
    }

    public void draw() {
        Paint blackPaint = new Paint();
        blackPaint.setColor(Color.argb(128, 0, 0, 0));
        blackPaint.setStyle(Paint.Style.FILL);
        // The half-transparent black background is drawn even when there is no forecast.
        canvas.drawRect(0, 0, w, h, blackPaint);

        drawGrid();
        Point[] tempPoints = drawTemperatureChart();
        drawPrecipitation();
        // Null means no forecast, so there are no peaks to label.
        if (tempPoints != null) {
            drawPeaks(tempPoints, displayTemperature);
        }
        drawTimeAxis();
        drawIcons();
        drawPlace();
        drawActualWeather();
    }

    /**
     * ChartTools places the labels. Each value is rounded to whole degrees, so 21.6 becomes "22".
     */
    private void drawPeaks(Point[] tempPoints, float[] tempValues) {
        ChartTools chartTools = new ChartTools(canvas, density);
        chartTools.drawPeaks(canvas, tempPoints, tempValues, chartLeft, chartRight, null, new PeakFunction() {
            @Override
            public String getDisplayValue(float value) {
                return String.valueOf(Math.round(value));
            }
        }, textSize);
    }

    /**
     * Draws a vertical line at each midnight, fading from half-opaque at the axis to transparent
     * at temperatureTop. The calendar moves one hour per displayed point, starting at forecast
     * start + startIndex.
     */
    private void drawGrid() {
        if (forecast != null) {
            Paint p = new Paint();
            p.setShader(new LinearGradient(0, numbersTop, 0, temperatureTop, Color.argb(128, 184, 214, 245), Color.argb(0, 184, 214, 245), Shader.TileMode.CLAMP));
            Calendar time = Calendar.getInstance();
            time.setTime(forecast.getForecastTime());
            time.add(Calendar.HOUR, +startIndex);
            for (int i = 0; i < displayedForecastLength; i++) {
                int chartHour = time.get(Calendar.HOUR_OF_DAY);
                int x = (int) (chartLeft + (i * dx));
                if (chartHour == 0) {
                    canvas.drawLine(x, temperatureTop, x, numbersTop, p);
                }
                time.add(Calendar.HOUR, 1);
            }
        }
    }

    /**
     * Runs whether or not a forecast exists. The text is right-aligned just above the axis.
     */
    private void drawPlace() {
        if (userLocation == null) {
            return;
        }
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setColor(Color.WHITE);

        Paint bgTextPaint = new Paint();
        bgTextPaint.setStyle(Paint.Style.STROKE);
        bgTextPaint.setStrokeWidth(2 * density);
        bgTextPaint.setTextSize(textSize);
        bgTextPaint.setAntiAlias(true);
        bgTextPaint.setTextAlign(Paint.Align.RIGHT);
        bgTextPaint.setColor(0xA0000000);

        String text = userLocation.getLocationText();

        Rect textBounds = new Rect();
        bgTextPaint.getTextBounds(text, 0, text.length(), textBounds);
        //check if text fits. Otherwise display only the name, or nothing
        if (textBounds.width() > (w - chartLeft)) {
            text = userLocation.getName();
            bgTextPaint.getTextBounds(text, 0, text.length(), textBounds);
            if (textBounds.width() > (w - chartLeft)) {
                text = "";
            }
        }
        // The dark outline is drawn first so the white fill sits on top and stays readable on any
        // background.
        canvas.drawText(text, w - 4 * density, numbersTop - 4 * density, bgTextPaint);
        canvas.drawText(text, w - 4 * density, numbersTop - 4 * density, textPaint);
    }


    private Point[] drawTemperatureChart() {
        if (forecast == null) {
            return null;
        }
        Point[] tempPoints;
        // The chart bottom sits one pixel above the axis.
        int tempMaxY = numbersTop - 1;
        //tempMinValue is fixed at 80% of the chart height, so that all points are consistent.
        int tempMinValue = (int) (temperatureTop + (tempMaxY - temperatureTop) * 0.8);
        tempPoints = new Point[displayedForecastLength];
        float maxTemp = forecast.max(MeteogramParameter.TEMPERATURE);
        // Forcing the scale to cover at least 0..20 keeps small ranges from being stretched.
        // Example: min 5 and max 12 become a 0..20 scale.
        if (maxTemp < 20) {
            maxTemp = 20;
        }
        float minTemp = forecast.min(MeteogramParameter.TEMPERATURE);
        if (minTemp > 0) {
            minTemp = 0;
        }
        // coef is pixels per degree, chosen so maxTemp lands 20dp below temperatureTop. Example:
        // temperatureTop 40, tempMinValue 220, density 2, range 0..20 gives coef (220-40-40)/20 =
        // 7, so 10° plots at y 150.
        float coef = (float) (tempMinValue - temperatureTop - 20 * density) / (float) (maxTemp - minTemp);
        // The y of 0°C. Example: min -5, coef 7, tempMinValue 220 gives zeroY 185.
        int zeroY = (int) (tempMinValue + minTemp * coef);
        float[] tempValues = forecast.getParameterValues().get(MeteogramParameter.TEMPERATURE);
        //tempMinValue defines position of min. value in graph

        logger.debug("min=" + minTemp + ", max=" + maxTemp + ", coef=" + coef + ", zeroY=" + zeroY + ", temperatureTop="
                + temperatureTop
                + ", tempMinValue=" + tempMinValue);
        for (int i = 0; i < displayedForecastLength; i++) {
            int index = i + startIndex;
            int x = (int) (chartLeft + i * dx);
            // Reads the full array at the offset index, which is the same value as
            // displayTemperature[i].
            int y = (int) (tempMinValue - (tempValues[index] - minTemp) * coef);
            tempPoints[i] = new Point(x, y);
        }
        Paint pFill = new Paint();
        // Orange fill for values above zero and blue fill starting at zeroY for values below. The
        // fill's right edge is w - 1 rather than chartRight.
        pFill.setShader(new LinearGradient(0, (temperatureTop + tempMaxY) / 2, 0, tempMaxY, 0xFFFF6600, 0x50FF6600, Shader.TileMode.CLAMP));
        pFill.setStyle(Paint.Style.FILL);

        Paint pFillNegative = new Paint();
        pFillNegative.setShader(new LinearGradient(0, zeroY, 0, tempMaxY, 0xFF70CBFF, 0x5070CBFF, Shader.TileMode.CLAMP));
        pFillNegative.setStyle(Paint.Style.FILL);

        ChartTools chartTools = new ChartTools(canvas, density);

        chartTools.drawFilledChart(temperatureTop, tempMaxY, chartLeft, w - 1, zeroY, tempPoints, displayTemperature, pFill, pFillNegative);

        return tempPoints;
    }

    private void drawActualWeather() {
        // The left column is needed for this block, so it is skipped when chartLeft is 0.
        if (forecast == null || chartLeft == 0) {
            return; //not enough space for icon drawing
        }
        // Placeholder used when the current hour is not in the forecast.
        String temperature = "-- \u00B0C";
        Paint paint;
        if (currentTimeIndex != null) {
            int actualTemperature = Math.round(forecast.getParamValue(currentTimeIndex, MeteogramParameter.TEMPERATURE));
            temperature = Math.round(actualTemperature) + " \u00B0C";
        }
        paint = new Paint();
        paint.setTextSize(12 * density);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);

        canvas.drawText(temperature, chartLeft / 2, numbersTop / 2 + 20 * density, paint);

        if (currentTimeIndex != null) {
            // There can be fewer icon names than hours, so the index is scaled proportionally.
            // Example: 48 hours, 16 names, current 10 gives 10*16/48 = 3.33, which becomes index
            // 3.
            int weatherIconIndex = (int) (currentTimeIndex * forecast.getWeatherIconNames().length / (float) forecastLength);
            String weatherIconName = forecast.getWeatherIconNames()[weatherIconIndex];
            Bitmap bitmap = weatherIconBitmaps.get(weatherIconName);
            Rect iconSrcRect = new Rect(0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1);
            float iconHeight = 16 * density;
            float iconWidth = bitmap.getWidth() * iconHeight / bitmap.getHeight();
            // Centres the icon iconHeight/2 above the vertical middle of the upper area, above the
            // temperature text.
            int iconCenterY = (int) (numbersTop / 2 - iconHeight / 2);
            Rect iconRect = new Rect(
                    (int) (chartLeft / 2 - iconWidth / 2),
                    (int) (iconCenterY - iconHeight / 2),
                    (int) (chartLeft / 2 + iconWidth / 2),
                    (int) (iconCenterY + iconHeight / 2));
            // Pushes the icon down so its top keeps a 2dp margin.
            if (iconRect.top < 2 * density) {
                iconRect.offset(0, -iconRect.top + (int) (2 * density));
            }
            canvas.drawBitmap(bitmap,
                    iconSrcRect,
                    iconRect, null);
        }
    }


    private void drawTimeAxis() {
        Paint paint;
        if (forecast != null) {
            Calendar time = Calendar.getInstance();
            time.setTime(forecast.getForecastTime());
            time.add(Calendar.HOUR, +startIndex);
            paint = new Paint();
            paint.setColor(timeAxisColor);

            paint = new Paint();
            paint.setColor(timeAxisColor);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setAntiAlias(true);

            paint.setColor(timeAxisColor);

            // Draws a green triangle below the axis at the current hour, with its tip on the axis.
            // It is left out when the current hour is the first displayed point, which happens
            // whenever the current index is 14 or less.
            if (currentTimeIndex != null && currentTimeIndex != startIndex) {
                int xCurrent = (int) (chartLeft + (currentTimeIndex - startIndex) * dx);
                int yBottom = numbersTop;
                Path currentTimePath = new Path();
                // Fills the band below the axis minus 4dp. The base is as wide as the triangle is
                // tall.
                int triangleHeight = (int) (h - numbersTop - density * 4);
                currentTimePath.moveTo(xCurrent, yBottom);
                currentTimePath.lineTo(xCurrent + triangleHeight / 2, yBottom + triangleHeight);
                currentTimePath.lineTo(xCurrent - triangleHeight / 2, yBottom + triangleHeight);
                currentTimePath.close();
                canvas.drawPath(currentTimePath, paintCurrentTime);
            }
            //draw axis
            canvas.drawLine(chartLeft, numbersTop, chartRight, numbersTop, paintLine);
            for (int i = 0; i < displayedForecastLength; i++) {
                int time24h = time.get(Calendar.HOUR_OF_DAY);
                int x = (int) (chartLeft + (i * dx));
                // Midnight ticks reach the bottom edge, 6-hourly ticks are 12dp and the rest are
                // 4dp. Only hours 0, 6, 12 and 18 get a label.
                if (time24h == 0) {
                    canvas.drawLine(x, numbersTop, x, h, paintLine);
                } else if (time24h % 6 == 0) {
                    canvas.drawLine(x, numbersTop, x, numbersTop + majorHourLineHeight, paintLine);
                } else {
                    canvas.drawLine(x, numbersTop, x, numbersTop + simpleLineHeight, paintLine);
                }
                if (time24h % 6 == 0) {
                    canvas.drawText(String.valueOf(time24h), x + 2 * density, numbersTop + simpleLineHeight + textSize, paint);
                }
                time.add(Calendar.HOUR, 1);
            }
        }
    }

    private void drawIcons() {
        //step 1: calculate, step 2: draw
        if (forecast != null) {
            // This local is the number of icon names and shadows the field, which is the number of
            // on-screen slots.
            int iconCount = forecast.getWeatherIconNames().length;

            //step 1: calculate range of weather icons covering the displayed time span
            int weatherIconStart = (int) (startIndex / (float) forecastLength * iconCount);
            int weatherIconEndIndex = (int) ((startIndex + displayedForecastLength - 1) / (float) forecastLength * iconCount);
            int weatherIconDiff = weatherIconEndIndex - weatherIconStart + 1; //inclusive

            for (int i = 0; i < this.iconCount; i++) {
                int x = chartLeft + iconWidth * i;
                // Spreads diff names over the slots and caps at the last name. Example: with 20
                // slots, slot i takes name 4 + 0.6i.
                int weatherIconIndex = (int) Math.min(weatherIconStart + (float) weatherIconDiff / this.iconCount * i, iconCount - 1);
                String weatherIconName = forecast.getWeatherIconNames()[weatherIconIndex];
                Bitmap bitmap = weatherIconBitmaps.get(weatherIconName);
                Rect iconSrcRect = new Rect(0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1);
                Rect iconRect = new Rect(x, iconsTop, x + iconWidth - 1, iconsTop + iconHeight - 1);
                canvas.drawBitmap(bitmap,
                        iconSrcRect,
                        iconRect, null);
            }
        }
    }

    protected void drawPrecipitation() {
        if (forecast == null) {
            return;
        }
        Paint paintRain = new Paint();
        paintRain.setStyle(Paint.Style.FILL);
        paintRain.setColor(context.getResources().getColor(R.color.rain)); //TODO: the color can be loaded once and not needed each time to be loaded

        Paint paintSnow = new Paint();
        paintSnow.setStyle(Paint.Style.FILL);
        paintSnow.setColor(Color.WHITE);

        Paint paintRainSurroundingsMax = new Paint();
        paintRainSurroundingsMax.setStyle(Paint.Style.FILL);
        paintRainSurroundingsMax.setColor(context.getResources().getColor(R.color.rain_surroundings_max));

        // A 1.2 floor keeps light rain from filling the whole height. The scale also covers the
        // surroundings series that are switched on. The average series affects only this scale and
        // is never drawn here.
        float maxPrecipitation = 1.2F;
        if(forecast.max(MeteogramParameter.PRECIPITATION_TOTAL)>maxPrecipitation){
            maxPrecipitation = forecast.max(MeteogramParameter.PRECIPITATION_TOTAL);
        }
        if(appState.surroundingPrecipitationMax== true) {
            if(forecast.max(MeteogramParameter.PRECIPITATION_TOTAL_SURROUNDINGS_MAX)>maxPrecipitation){
                maxPrecipitation = forecast.max(MeteogramParameter.PRECIPITATION_TOTAL_SURROUNDINGS_MAX);
            }
        }
        if(appState.surroundingPrecipitationAvg == true) {
            if(forecast.max(MeteogramParameter.PRECIPITATION_TOTAL_SURROUNDINGS_AVG) > maxPrecipitation) {
                maxPrecipitation = forecast.max(MeteogramParameter.PRECIPITATION_TOTAL_SURROUNDINGS_AVG);
            }
        }

        float precipitationFactorHeight = precipitationBottom - precipitationTop; // height of drawing area
        // Example: a 133 px area with max 1.2 gives about 110.8 px per unit, so 0.6 becomes a 66
        // px bar.
        float precipitationFactor = precipitationFactorHeight / maxPrecipitation;

        // The total and snow arrays are read without null checks, so both must be present. The
        // surroundings max may be absent.
        float[] rain = forecast.getParameterValues().get(MeteogramParameter.PRECIPITATION_TOTAL);
        float[] snow = forecast.getParameterValues().get(MeteogramParameter.PRECIPITATION_SNOW);
        float[] rainSurroundingMax = forecast.getParameterValues().get(MeteogramParameter.PRECIPITATION_TOTAL_SURROUNDINGS_MAX);

        // One bar per gap between points, so the last point gets no bar. Each bar is dx-2 wide,
        // leaving a gap between bars.
        for (int i = 0; i < displayedForecastLength - 1; i++) {
            float xLeft = (int) (chartLeft + i * dx);
            float xLeft1 = (int) (chartLeft + i * dx);
            int xRight1 = (int) (xLeft1 + dx - 2);
            int index = i + startIndex;
            float precipitation = rain[index] * precipitationFactor;

            float precipitationSnow = snow[index] * precipitationFactor;

            // The surroundings maximum goes first so rain and then white snow are drawn over it.
            if(appState.surroundingPrecipitationMax == true && rainSurroundingMax != null){
                float surroundingPrecipitation = rainSurroundingMax[index] * precipitationFactor;
                canvas.drawRect(xLeft,precipitationBottom-surroundingPrecipitation, xRight1, precipitationBottom, paintRainSurroundingsMax);
            }

            canvas.drawRect(xLeft, precipitationBottom - precipitation, xRight1, precipitationBottom, paintRain);
            canvas.drawRect(xLeft1, precipitationBottom - precipitationSnow, xRight1, precipitationBottom, paintSnow);

        }

    }

    public void indicateLoading() {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Placed at the top right under the icon row. Without a forecast layout temperatureTop
        // stays 0, so the label sits near the top edge.
        canvas.drawText("Loading...", w - 4 * density, temperatureTop + textSize, paint);
    }

}
