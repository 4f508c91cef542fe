/*
 * Draws a meteogram onto a view. The output is a temperature curve with a coloured fill below it,
 * weather icons in a top band, precipitation bars, value labels at turning points and an hourly
 * time axis. Layout fields are computed in initialize(), which runs from a pre-draw listener and
 * from onDraw until it succeeds. It needs a forecast and a non-zero size, and it reads the icon
 * size from the bitmap map. onDraw clears the canvas, then calls drawGrid, drawChart and
 * drawTimeAxis in that order. drawChart hands one Point array from drawTemperatureChart on to
 * drawPeaks. Subclasses can hook initializeChart and override drawChart.
 */
package org.velrolia.meteorgram;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;
import org.velrolia.meteorgram.common.MeteogramParameter;

/**
 * Only a constructor taking an icon bitmap map exists, so the view is built in code; layout
 * inflation would need the standard (Context, AttributeSet) constructor.
 */
@SuppressLint("ViewConstructor")
public class NewChartView extends View
{
    private static MLogger logger = MLog.getInstance(NewChartView.class);

    AppState appState;
    AppSettings config;

    /**
     * Set only by a successful initialize(). onDraw draws nothing while it is false, and
     * forceReinitialization clears it.
     */
    private boolean initialized;
    /**
     * View size in pixels, captured in initialize(). Every band below is derived from it, so it
     * goes stale if the view is resized without reinitialization.
     */
    int w;
    int h;

    /**
     * The time axis takes the bottom 55 dp of the view, from numbersTop down to h.
     */
    int numbersTop;
    int numbersBottom;

    /**
     * The icon band starts at y = 1 and is two icon heights tall, so drawWeatherIcons can stagger
     * icons over two rows.
     */
    int cloudsTotalTop;
    int cloudsTotalBottom;
    protected int cloudsTotalHeight;
    /**
     * Sub-bands of the temperature area, set in initialize(): falls is its bottom quarter,
     * pressure the upper half above temperatureMinValue, and humidity the part below that down to
     * temperatureMinValue.
     */
    int fallsTop;
    int fallsBottom;
    int pressureTop;
    int pressureBottom;
    int humidityTop;
    int humidityBottom;

    /**
     * Horizontal extent of the samples. chartRight is the x of the last sample, and drawPeaks
     * drops labels that would reach outside chartLeft..chartRight.
     */
    int chartLeft;
    int chartRight;
    private Paint totalFallsPaint;
    private Paint snowFallsPaint;

    private Paint surroundingsMaxFallsPaint;

    /**
     * Each peak label is drawn twice, first with the black stroked border paint and then with the
     * white fill, which gives the text an outline.
     */
    private Paint paintPeaks;
    private Paint paintPeaksBorder;

    private Paint paintCurrentTime;
    /**
     * Uses the CLEAR transfer mode, so onDraw can wipe the whole canvas to transparent before each
     * frame.
     */
    private Paint cleanPaint;

    /**
     * Pixel spacing between consecutive hourly samples. For example, a width of 600 with 25
     * samples gives dx = 600 / 24 = 25.
     */
    float dx;
    int forecastLength;

    /**
     * Null until setForecastData is called. While it is null, initialize() fails and onDraw skips
     * all drawing.
     */
    protected ForecastData forecast;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    protected float density;
    private Date currentTime;
    /**
     * Index of the sample whose time equals the current hour, found once per initialization, or
     * null when no sample matches. It places the pointer on the time axis.
     */
    private Integer currentTimeIndex;

    private int chartTextHeight;
    private int chartTextMargin;
    private int simpleLineHeight;

    /**
     * The y of the temperature scale's lower bound, 80% of the way down the temperature band. This
     * leaves the lowest fifth of the band below the coldest value.
     */
    int temperatureMinValue;
    int temperatureTop;
    int temperatureBottom;
    /**
     * Taken from the first bitmap in the icon map and used as the size of every icon when laying
     * out the icon band.
     */
    private int weatherIconHeight, weatherIconWidth;
    private Map<String, Bitmap> weatherIconBitmaps;

    /**
     * The icon map must hold at least one bitmap, because initialize() reads the icon size from
     * its first entry.
     */
    public NewChartView(Context context, AttributeSet attrs, Map<String, Bitmap> weatherIconBitmaps)
    {
        super(context, attrs);

        // A software layer makes all drawing, including the CLEAR transfer mode used to wipe the
        // canvas, happen in the view's own off-screen bitmap.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        this.weatherIconBitmaps = weatherIconBitmaps;

        appState = AppState.getInstance(context);
        config = appState.dataStore;

        // Retries initialize() before each frame until it succeeds, then removes itself. Returning
        // true lets the frame proceed either way.
        preDrawListener = new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                if (initialize())
                {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        };
        this.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Only requests a redraw. forecastLength, dx and the bands are recomputed only in
     * initialize(), so a forecast of a different length set after initialization needs
     * forceReinitialization.
     */
    public void setForecastData(ForecastData forecast)
    {
        this.forecast = forecast;

        invalidate();
    }

    /**
     * Maps temperature to y on a scale that always covers at least 0..20 °C, so temp_range is at
     * least 20 and never zero. The top of the scale sits 15 px below temperatureTop.
     */
    private void drawTemperatureChart(Canvas canvas, Point[] points)
    {
        float temp_max = forecast.max(MeteogramParameter.TEMPERATURE);
        if (temp_max < 20) {
            temp_max = 20;
        }
        float temp_min = forecast.min(MeteogramParameter.TEMPERATURE);
        if (temp_min > 0)
        {
            temp_min = 0;
        }
        float temp_range = temp_max - temp_min;
        // Example: values from -5 to 12 give temp_max 20 and temp_min -5, so the range is 25. With
        // temperatureMinValue 400 px below temperatureTop, coeff = (400 - 15) / 25 = 15.4 px per
        // degree, and yNull lies 77 px above temperatureMinValue.
        float coeff = (temperatureMinValue - temperatureTop - 15) / temp_range;

        // The y of 0 °C, where the fill changes colour.
        int yNull = (int)(temperatureMinValue + temp_min * coeff);
        // Fills the caller's points array with one point per hourly sample; drawChart later passes
        // the same array to drawPeaks.
        float[] temperature = forecast.getParameterValues().get(MeteogramParameter.TEMPERATURE);
        for (int i = 0; i < forecastLength; i++)
        {
            int x = (int) (chartLeft + dx * i);
            // The scale's lower bound sits at temperatureMinValue, and warmer values rise by coeff
            // pixels per degree.
            int y = (int) (temperatureMinValue + (temperature[i] - temp_min) * (-coeff));
            points[i] = new Point(x, y);
        }

        // The warm fill fades from opaque at mid-band to translucent at the bottom. The cold fill
        // starts its fade at the 0 °C line instead.
        Paint fillPaintHighTemperature = new Paint();
        fillPaintHighTemperature.setShader(new LinearGradient(0, (temperatureTop + temperatureBottom)/2, 0, temperatureBottom,
                0xffff6600,  0x50ff6600, android.graphics.Shader.TileMode.CLAMP));
        fillPaintHighTemperature.setStyle(Paint.Style.FILL);

        Paint fillPaintLowTemperature = new Paint();
        fillPaintLowTemperature.setShader(new LinearGradient(0, yNull, 0, temperatureBottom,
                0xff70cbff,  0x5070cbff, android.graphics.Shader.TileMode.CLAMP));
        fillPaintLowTemperature.setStyle(Paint.Style.FILL);

        // truncate is false, so no labels are drawn here; drawChart adds them afterwards with
        // drawPeaks.
        drawFilledChart(canvas, temperatureTop, temperatureBottom, yNull, points, MeteogramParameter.TEMPERATURE,
                fillPaintHighTemperature, fillPaintLowTemperature, false, "°C", null);
    }

    /**
     * Labels turning points of the curve, both maxima and minima, so it needs at least two points.
     * isplus records whether y was growing. A point is a peak where the direction flips, judged
     * against the next point, so the first and last samples are never labelled.
     */
    protected void drawPeaks(Canvas canvas, float[] vals, Point[] points, String unitName,
                             PeakFunction functionToShowPeaks)
    {
        List<Point> peaksPoints = new ArrayList<>();
        List<String> peaksStrings = new ArrayList<>();
        List<Rect> peaksRects = new ArrayList<>();

        // direction of the curve carried over from the previous point
        boolean isplus = false;
        for (int idx = 0; idx < forecastLength; idx++)
        {
            Point p = points[idx];
            boolean isPeak = false;
            if (idx == 0)
            {
                isplus = points[1].y > p.y;
            }
            else if (idx != forecastLength-1)
            {
                // A flat run keeps the earlier direction. For y = 100, 90, 90, 95, the flip is
                // found at the third point, so a plateau is labelled at its last sample.
                if (isplus && p.y > points[idx + 1].y)
                {
                    isplus = false;
                    isPeak = true;
                }
                else if (!isplus && p.y < points[idx + 1].y)
                {
                    isplus = true;
                    isPeak = true;
                }
            }

            if (isPeak)
            {
                String strval;
                if (functionToShowPeaks != null)
                {
                    strval = functionToShowPeaks.getDisplayValue(vals[idx]);
                }
                else
                {
                    // Locale.US keeps a dot as the decimal separator whatever the device locale
                    // is.
                    strval = String.format(Locale.US, "%.1f", vals[idx]);
                }
                if (unitName != null)
                {
                    strval += " " + unitName;
                }
                Rect rect = new Rect();
                paintPeaks.getTextBounds(strval, 0, strval.length(), rect);
                // The label box is centred on the point's x, with an extra 10 px on its left and
                // 20 px above the text height, and it ends at the point's y.
                Rect newRect = new Rect(p.x - rect.width() / 2 - 10, p.y - rect.height() - 20, p.x + rect.width() / 2, p.y);
                if (newRect.left >= chartLeft && newRect.right <= chartRight)
                {
                    boolean intersection = false;
                    // Labels are accepted greedily from left to right, so one that overlaps an
                    // earlier accepted box is dropped rather than moved.
                    for (Rect r : peaksRects)
                    {
                        if (Rect.intersects(r, newRect))
                        {
                            intersection = true;
                            break;
                        }
                    }

                    if (!intersection)
                    {
                        peaksRects.add(newRect);
                        Point pp = new Point(p);
                        // The text baseline is raised 10 px above the curve point, and the paints
                        // centre the text on x.
                        pp.y -= 10;
                        peaksPoints.add(pp);
                        peaksStrings.add(strval);
                    }
                }
            }
        }

        for (int i = 0; i < peaksPoints.size(); i++)
        {
            String str = peaksStrings.get(i);
            canvas.drawText(str, peaksPoints.get(i).x, peaksPoints.get(i).y, paintPeaksBorder);
            canvas.drawText(str, peaksPoints.get(i).x, peaksPoints.get(i).y, paintPeaks);
        }
    }

    /**
     * The bar scale tops out at the largest total, but never below 1.2. It is raised to the
     * surroundings maximum or average when those options are on and their values are larger, so
     * fall_range is never zero.
     */
    protected void drawPrecipitation(Canvas canvas, int top, int bottom)
    {
        float fall_max = forecast.max(MeteogramParameter.PRECIPITATION_TOTAL);
        if (fall_max <= 1.2)
        {
            fall_max = 1.2f;
        }
        if (appState.surroundingPrecipitationMax && forecast.max(MeteogramParameter.PRECIPITATION_TOTAL_SURROUNDINGS_MAX) > fall_max)
        {
            fall_max = forecast.max(MeteogramParameter.PRECIPITATION_TOTAL_SURROUNDINGS_MAX);
        }
        if (appState.surroundingPrecipitationAvg && forecast.max(MeteogramParameter.PRECIPITATION_TOTAL_SURROUNDINGS_AVG) > fall_max)
        {
            fall_max = forecast.max(MeteogramParameter.PRECIPITATION_TOTAL_SURROUNDINGS_AVG);
        }
        float fall_range = fall_max - 0;
        // Example: a 120 px band with fall_max 1.2 gives 100 px per unit, so a value of 0.6 draws
        // a 60 px bar.
        float fall_coeff = (bottom - top)/ fall_range;

        float[] f_total = forecast.getParameterValues().get(MeteogramParameter.PRECIPITATION_TOTAL);
        float[] f_snow = forecast.getParameterValues().get(MeteogramParameter.PRECIPITATION_SNOW);
        float[] f_surr_max = forecast.getParameterValues().get(MeteogramParameter.PRECIPITATION_TOTAL_SURROUNDINGS_MAX);
        // One bar per interval between samples, so the last sample gets no bar. Each bar is dx - 2
        // px wide, which leaves a 2 px gap.
        for (int i = 0; i < forecastLength-1; i++)
        {
            float falls_left = (int) (chartLeft + dx * i);
            float falls_right = (int) (falls_left + dx - 2);

            float f = f_total[i];
            float falls_y_total = f * fall_coeff;

            f = f_snow[i];
            float falls_y_snow = f * fall_coeff;

            if (appState.surroundingPrecipitationMax && f_surr_max != null)
            {
                float falls_y_surr = f_surr_max[i] * fall_coeff;
                canvas.drawRect(falls_left, bottom - falls_y_surr, falls_right, bottom, surroundingsMaxFallsPaint);
            }
            // Draw order puts the surroundings maximum behind, then the total, then snow on top,
            // so snow covers the lower part of each bar.
            canvas.drawRect(falls_left, bottom - falls_y_total, falls_right, bottom, totalFallsPaint);
            canvas.drawRect(falls_left, bottom - falls_y_snow, falls_right, bottom, snowFallsPaint);
        }
    }

    protected void drawWeatherIcons(Canvas canvas, int top, int bottom)
    {
        if (forecast.getWeatherIconNames().length == 0)
        {
            return;
        }
        int l = forecast.getWeatherIconNames().length;
        // midPos is half the icon count rounded up, which is the number of segments per row when
        // icons are staggered.
        int midPos = (l + 1) / 2;
        if (weatherIconWidth * l > w)
        {
            // icons don't fit in one row: alternate them between two rows
            int segmentWidth = w / midPos;
            // Example: w = 400 with nine icons 60 px wide (540 > 400) gives midPos 5 and segments
            // 80 px wide. Even icons go on the top row at 0, 80, ..., 320; odd icons go on the
            // lower row at 40, 120, ..., 280.
            int xLeft = segmentWidth / 2;
            int xRight = 0;
            for (int i = 0; i < l; i++)
            {
                String iconName = forecast.getWeatherIconNames()[i];
                Bitmap bitmap = weatherIconBitmaps.get(iconName);
                if (bitmap != null)
                {
                    int x;
                    int y = top;
                    if (i % 2 == 0)
                    {
                        x = xRight;
                        xRight += segmentWidth;
                    }
                    else
                    {
                        x = xLeft;
                        xLeft += segmentWidth;
                        y += weatherIconHeight;
                    }

                    // Icons that would cross the right edge are skipped, as are names with no
                    // bitmap. A segment holds two icons, one per row.
                    if (x + segmentWidth / 2 <= w)
                    {
                        canvas.drawBitmap(bitmap, x, y, null);
                    }
                }
            }
        }
        else
        {
            // Single-row mode gives each icon an equal segment of the width, starting at the
            // segment's left edge.
            int segmentWidth = w / l;
            for (int i = 0; i < l; i++)
            {
                int x = i * segmentWidth;

                String iconName = forecast.getWeatherIconNames()[i];
                Bitmap bitmap = weatherIconBitmaps.get(iconName);
                if (bitmap != null)
                {
                    if (x + segmentWidth <= w)
                    {
                        canvas.drawBitmap(bitmap, x, top, null);
                    }
                }
            }
        }
    }

    /**
     * Steps an hour at a time from the forecast start. It draws a baseline segment and a short
     * tick for each sample. Every sixth hour it draws a longer tick with the hour number, and at
     * midnight it adds a day label 45 dp below numbersTop. For example, a start at 22:00 gives
     * short ticks at 22 and 23 and a labelled long tick with a date at 0.
     */
    private void drawTimeAxis(Canvas canvas)
    {
        Calendar calendarToStep = Calendar.getInstance();
        calendarToStep.setTime(forecast.getForecastTime());
        Paint widePaint = new Paint();
        widePaint.setColor(0xffb8d6f5);

        Paint paintText = new Paint();
        paintText.setColor(0xffb8d6f5);
        paintText.setTextSize(16.0f * density);
        paintText.setTextAlign(Paint.Align.LEFT);
        paintText.setAntiAlias(true);

        Paint paintDate = new Paint();
        paintDate.setColor(0xffb8d6f5);
        paintDate.setTextSize(16.0f * density);
        paintDate.setTextAlign(Paint.Align.LEFT);
        paintDate.setAntiAlias(true);

        Paint linePaint = new Paint();
        int yline1 = numbersTop + simpleLineHeight;
        int yline2 = yline1 + chartTextHeight + chartTextMargin;
        int ydate = yline2 + chartTextHeight + chartTextMargin;
        int datey = (int)(numbersTop + 45 * density);
        for (int i = 0; i < forecastLength; i++)
        {
            int hour = calendarToStep.get(Calendar.HOUR_OF_DAY);
            linePaint.setColor(0xffb8d6f5);
            paintText.setColor(0xffb8d6f5);
            paintDate.setColor(0xffb8d6f5);

            int x1 = (int) (chartLeft + dx * i);

            canvas.drawLine(x1, numbersTop, x1 + dx, numbersTop, linePaint);

            if ((hour % 6) == 0)
            {
                canvas.drawLine(x1, numbersTop, x1, yline2, linePaint);
                canvas.drawText(String.valueOf(hour), x1 + chartTextMargin, numbersTop + 25 * density, paintText);

                if (hour == 0)
                {
                    if (ydate >= 0)
                    {
                        // The day text is formatted relative to currentTime, which onDraw
                        // refreshes on every frame.
                        String strdate = DateFormatter.formatDay(getContext(), currentTime, calendarToStep.getTime());
                        canvas.drawText(strdate, x1 + chartTextMargin, datey, paintDate);
                        canvas.drawLine(x1, numbersTop, x1, datey, linePaint);
                    }
                }
            }
            else
            {
                canvas.drawLine(x1, numbersTop, x1, yline1, linePaint);
            }
            calendarToStep.add(Calendar.HOUR, 1);
        }

        // Draws a filled triangle whose apex touches the axis line at the current hour and whose
        // base lies one text height plus margin below it.
        if (currentTimeIndex != null)
        {
            int x = (int) (chartLeft + dx * currentTimeIndex);
            //pointer
            Path path = new Path();
            int pointerMinHeight = chartTextHeight + chartTextMargin;
            path.moveTo(x, numbersTop);
            path.lineTo(x + pointerMinHeight / 2, numbersTop + pointerMinHeight);
            path.lineTo(x - pointerMinHeight / 2, numbersTop + pointerMinHeight);
            path.close();
            canvas.drawPath(path, paintCurrentTime);
        }
    }

    /**
     * Returns false, leaving layout untouched, while the forecast is missing or the view has no
     * size; otherwise it recomputes every band and paint. Example at density 2 with h = 800 and 50
     * px icons: numbersTop 690, cloudsTotalBottom 101, temperatureTop 141, temperatureBottom 689
     * and temperatureMinValue 579.
     */
    @SuppressLint("DrawAllocation")
    private boolean initialize()
    {
        logger.debug("initialize");

        w = getWidth();
        h = getHeight();
        density = getResources().getDisplayMetrics().density;

        boolean result = true;
        if (forecast == null || w == 0 || h == 0)
        {
            result = false;
        }
        else
        {
            logger.debug("w=" + w + ", h=" + h);

            forecastLength = forecast.getForecastLength();
            chartLeft = 1;
            // The width is split into forecastLength - 1 intervals, so the last sample lands on
            // the right edge.
            dx = w / ((float) forecastLength - 1);
            chartRight = (int) (chartLeft + (forecastLength - 1) * dx);
            Map.Entry<String, Bitmap> mapEntry = weatherIconBitmaps.entrySet().iterator().next();
            Bitmap b = mapEntry.getValue();

            weatherIconWidth = b.getWidth();
            weatherIconHeight = b.getHeight();

            cleanPaint = new Paint();
            cleanPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            cleanPaint.setColor(0xffff0000);
            cleanPaint.setStyle(Paint.Style.FILL);
            cleanPaint.setAntiAlias(true);

            Paint textPaint = new Paint();
            textPaint.setColor(0xffffffff);
            textPaint.setTextSize(10 * density);
            textPaint.setTextAlign(Paint.Align.LEFT);
            Rect rect = new Rect();
            String xSample = "X";
            textPaint.getTextBounds(xSample, 0, xSample.length(), rect);
            // The height of a capital X at 10 dp is the reference text height for the time axis
            // spacing.
            chartTextHeight = rect.height();

            simpleLineHeight = (int) (6 * density);
            chartTextMargin = (int)(4 * density);

            int h_numbers = (int) (55 * density);

            numbersTop = h - h_numbers;
            numbersBottom = h;

            int h_clouds = weatherIconHeight * 2;
            cloudsTotalTop = 1;
            cloudsTotalHeight = h_clouds;
            cloudsTotalBottom = 1 + h_clouds;

            temperatureTop = (int)(cloudsTotalBottom + 20 * density);
            temperatureBottom = numbersTop - 1;
            temperatureMinValue = (int) (temperatureTop + (temperatureBottom - temperatureTop) * 0.8);

            fallsTop = (int) (temperatureBottom - (temperatureBottom - temperatureTop) * 0.25);
            fallsBottom = temperatureBottom;

            pressureTop = temperatureTop;
            pressureBottom = (temperatureTop + temperatureMinValue) / 2;
            humidityTop = pressureBottom + 1;
            humidityBottom = temperatureMinValue;

            Paint fillPaintPressure = new Paint();
            fillPaintPressure.setStyle(Paint.Style.FILL);
            fillPaintPressure.setColor(0xff505090);

            Paint fillPaintHumidity = new Paint();
            fillPaintHumidity.setStyle(Paint.Style.FILL);
            fillPaintHumidity.setColor(0xff202050);

            totalFallsPaint = new Paint();
            totalFallsPaint.setStyle(Paint.Style.FILL);
            totalFallsPaint.setColor(getResources().getColor(R.color.rain));

            snowFallsPaint = new Paint();
            snowFallsPaint.setStyle(Paint.Style.FILL);
            snowFallsPaint.setColor(0xffffffff);

            surroundingsMaxFallsPaint = new Paint();
            surroundingsMaxFallsPaint.setStyle(Paint.Style.FILL);
            surroundingsMaxFallsPaint.setColor(getResources().getColor(R.color.rain_surroundings_max));

            paintPeaks = new Paint();
            paintPeaks.setColor(0xffffffff);
            paintPeaks.setTextSize(10 * density);
            paintPeaks.setAntiAlias(true);
            paintPeaks.setTextAlign(Paint.Align.CENTER);

            paintPeaksBorder = new Paint();
            paintPeaksBorder.setStyle(Paint.Style.STROKE);
            paintPeaksBorder.setStrokeWidth(2);
            paintPeaksBorder.setColor(0xff000000);
            paintPeaksBorder.setTextSize(10 * density);
            paintPeaksBorder.setAntiAlias(false);
            paintPeaksBorder.setTextAlign(Paint.Align.CENTER);

            // Subclasses' setup runs here, after the bands and base paints exist.
            initializeChart();

            Paint paintCurrentDate = new Paint();
            paintCurrentDate.setTextAlign(Paint.Align.LEFT);
            paintCurrentDate.setColor(0xffffffff);
            paintCurrentDate.setAntiAlias(true);
            paintCurrentDate.setTextSize(12 * density);

            paintCurrentTime = new Paint();
            paintCurrentTime.setColor(0x8000ff00);
            paintCurrentTime.setStyle(Paint.Style.FILL_AND_STROKE);
            paintCurrentTime.setAntiAlias(true);

            // find current time index
            currentTimeIndex = null;
            // The current time is truncated to the hour, so a sample matches only if the forecast
            // start itself has zero minutes, seconds and milliseconds. The index then stays fixed
            // until the next initialization.
            Calendar calendarNow = Calendar.getInstance();
            calendarNow.set(Calendar.MINUTE, 0);
            calendarNow.set(Calendar.SECOND, 0);
            calendarNow.set(Calendar.MILLISECOND, 0);

            Calendar calendarToIterate = Calendar.getInstance();
            for (int i = 0; i < forecastLength; i++)
            {
                calendarToIterate.setTime(forecast.getForecastTime());
                calendarToIterate.add(Calendar.HOUR_OF_DAY, i);
                if (calendarToIterate.equals(calendarNow))
                {
                    currentTimeIndex = i;
                    break;
                }
            }

            currentTime = new Date();
            initialized = true;
        }

        return result;
    }

    /**
     * Horizontal lines are drawn every 20 dp upward from just above the axis. Vertical lines mark
     * hours divisible by six, skipping the first and last samples. The gradient is transparent at
     * cloudsTotalBottom and opaque one icon-band height lower, so the lines fade out into the icon
     * area.
     */
    protected void drawGrid(Canvas canvas)
    {
        Calendar calendarToStep = Calendar.getInstance();
        calendarToStep.setTime(forecast.getForecastTime());
        int hour = calendarToStep.get(Calendar.HOUR_OF_DAY);
        Paint linePaint = new Paint();
        linePaint.setShader(new LinearGradient(0, cloudsTotalBottom + cloudsTotalHeight,
                0, cloudsTotalBottom,
                0xff303030,  0x00303030, android.graphics.Shader.TileMode.CLAMP));

        for (int y = numbersTop - 1; y > 0; y -= 20 * density)
        {
            canvas.drawLine(chartLeft, y, chartRight, y, linePaint);
        }

        // The vertical loop starts at sample 1, so the hour is advanced once to match it.
        hour++;
        for (int i = 1; i < forecastLength-1 ; i++)
        {
            if (hour % 6 == 0)
            {
                int x1 = (int) (chartLeft + dx * i);
                canvas.drawLine(x1, cloudsTotalBottom, x1, numbersTop - 1, linePaint);
            }
            hour++;
        }
    }

    /**
     * drawTemperatureChart must run before drawPeaks because it fills the points array. The labels
     * go last so they sit on top. The precipitation band is the lower third of the space between
     * the icons and the axis.
     */
    protected void drawChart(Canvas canvas)
    {
        if (forecast == null)
        {
            return;
        }
        Point[] points = new Point[forecastLength];
        drawTemperatureChart(canvas, points);
        drawWeatherIcons(canvas, cloudsTotalTop, cloudsTotalBottom);
        drawPrecipitation(canvas, numbersTop - (numbersTop - cloudsTotalBottom) / 3, numbersTop - 1);
        drawPeaks(canvas, forecast.getParameterValues().get(MeteogramParameter.TEMPERATURE), points, "°C", null);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        logger.debug("onDraw: " + getClass().getSimpleName());

        if (!initialized)
        {
            initialize();
        }

        if (initialized)
        {
            // Refreshed each frame so the date labels follow the clock, while currentTimeIndex
            // keeps its value from the last initialization.
            currentTime = new Date();
            canvas.drawPaint(cleanPaint);
            if (forecast != null)
            {
                drawGrid(canvas);
                drawChart(canvas);
                drawTimeAxis(canvas);
            }
        }
    }

    @Override
    public void invalidate()
    {
        logger.debug(this.getClass().getSimpleName() + ": invalidate");
        super.invalidate();
    }

    /**
     * The listener removes itself after a successful initialization, so it is re-added here to
     * recompute the layout before the next frame.
     */
    public void forceReinitialization()
    {
        this.initialized = false;
        this.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        invalidate();
    }

    /**
     * Paints the fill into a full-size off-screen bitmap, erases everything above the curve with a
     * CLEAR path, then composites the result. This clips the fill to the area under the curve. It
     * needs at least two points.
     */
    protected void drawFilledChart(Canvas canvas, int top, int bottom, int zeroLineY, Point[] points,
                                   MeteogramParameter parameter, Paint positivePaint, Paint negativePaint,
                                   boolean truncate, String postfix, PeakFunction function)
    {
        float[] vals = forecast.getParameterValues().get(parameter);
        Path path = new Path();

        for (int i = 0; i < points.length; i++)
        {
            if (i == 0)
            {
                path.moveTo(points[i].x, points[i].y);
            }
            else
            {
                path.lineTo(points[i].x, points[i].y);
            }
        }

        Path pathClear = new Path(path);

        // The curve is extended past each end along the slope of its end segment, scaled by dx.
        // Example: last points (575, 300) and (600, 310) with dx 25 give (1225, 560). From there
        // the path rises above the view to y = -dx and closes, covering everything above the
        // curve.
        pathClear.lineTo(points[points.length-1].x
                        + (int)(dx)*(points[points.length-1].x - points[points.length-2].x),
                points[points.length-1].y
                        + (int)(dx)*(points[points.length-1].y - points[points.length-2].y));

        pathClear.lineTo(points[points.length-1].x
                        + (int)(dx)*(points[points.length-1].x - points[points.length-2].x),
                - dx);

        pathClear.lineTo(points[0].x
                        - (int)(dx)*(points[1].x - points[0].x),
                - (int)(dx));

        pathClear.lineTo(points[0].x
                        - (int)(dx)*(points[1].x - points[0].x),
                points[0].y
                        + (int)(dx)*(points[1].y - points[0].y));

        Paint paintClear = new Paint();
        paintClear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paintClear.setColor(0xffff0000);
        paintClear.setStyle(Paint.Style.FILL);
        paintClear.setAntiAlias(true);
        // CornerPathEffect rounds the corners of the erased region, which softens the top of the
        // fill.
        paintClear.setPathEffect(new CornerPathEffect(20));

        Bitmap imLightning = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvasLightning = new Canvas(imLightning);

        if (negativePaint == null)
        {
            // just draw filled rect
            canvasLightning.drawRect(chartLeft, top, chartRight, bottom, positivePaint);
        }
        else
        {
            int left = chartLeft;
            // draw separate rects
            for (int i = 1; i < forecastLength; i++)
            {
                int right = (int)(chartLeft + i*(dx));
                if (vals[i] < .0f)
                {
                    canvasLightning.drawRect(left, top, right, bottom, negativePaint);
                    left = right;
                }
                else
                {
                    canvasLightning.drawRect(left, top, right, bottom, positivePaint);
                    left = right;
                }
            }
        }

        canvasLightning.drawPath(pathClear, paintClear);
        canvas.drawBitmap(imLightning, 0, 0, null);
        // The bitmap is created per call and recycled once it has been drawn onto the view's
        // canvas.
        imLightning.recycle();

        if (truncate)
        {
            drawPeaks(canvas, vals, points, postfix, function);
        }
    }

    /**
     * Hook for subclasses, called from initialize() once the bands and base paints are set; it
     * does nothing here.
     */
    protected void initializeChart()
    {
    }
}
