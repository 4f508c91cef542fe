/*
 * Draws an hourly meteogram: a filled temperature curve, weather icons across the top,
 * precipitation bars, a time axis with hour and date labels, and value labels at the curve's
 * turning points. updateLayout derives all pixel geometry and paints from the view size, the
 * forecast length and the first cached icon bitmap. It runs from a pre-draw listener or from
 * onDraw, and it sets ready once a forecast and a nonzero size are both present. onDraw clears the
 * canvas and then draws grid lines, the main layers and the time axis, in that order. reload
 * clears ready so the geometry is computed again on the next draw.
 */
package org.velrolia.meteorgram;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.velrolia.meteorgram.common.MeteogramParameter;

public class MeteogramView extends View {

    /**
     * Set only by a successful updateLayout and cleared by reload; onDraw draws nothing while it
     * is false.
     */
    private boolean ready;
    int width;
    int height;

    AppSettings theme;
    protected ForecastData forecast;
    /**
     * Time of the latest draw, passed to DateFormatter as the reference for the day labels under
     * midnight ticks.
     */
    private Date referenceTime;
    /**
     * Column of the current hour within the forecast, or null when no forecast hour matches the
     * current time truncated to the hour; it drives the triangle marker.
     */
    private Integer nowIndex;
    protected float density;

    int forecastLength;    // # of hours in forecast

    // layout boundaries, calculated in updateLayout
    int topEdge;
    int plotLeft;            // where plot starts horizontally
    int plotRight;
    int plotBottom;

    int viewHeight;
    private int iconWidth;
    private int iconHeight;
    protected int iconBandHeight;
    int rowBottom;

    int tempTop;             // temperature area top
    int tempAreaTop;         // where temperature area starts vertically
    int tempLow;             // 80 % of plot
    /**
     * Horizontal distance in pixels between consecutive forecast hours, computed as width /
     * (forecastLength - 1), so column i sits at plotLeft + i * stepX.
     */
    float stepX;
    private int textHeight;
    private int labelGap;
    private int tickGap;
    private Paint textPaint;
    private Paint textStrokePaint;
    private Paint rainPaint;
    private Paint rainMaxPaint;
    private Paint snowPaint;
    private Paint markerPaint;

    int pressureY;
    int pressureTop;
    int pressureBottom;

    int midY;
    int midLow;

    int pressureLow;
    /**
     * Maps weather icon names to bitmaps. updateLayout takes the size of its first entry as the
     * size of every icon, so it must hold at least one bitmap before layout.
     */
    private final Map bitmapCache;
    private Paint clearPaint;

    /**
     * Kept in a field so that reload can register the same listener again.
     */
    private final ViewTreeObserver.OnPreDrawListener preDrawListener;

    AppState settings;

    // Fills the plot area below the curve; with paint2 set, hours with negative values use paint2.
    protected void fillBetweenCurve(Canvas c, int top, int bottom, int zeroY, Point[] points,
                                    MeteogramParameter param, Paint paint1, Paint paint2, boolean textUseVertical, String suffix, FloatFormatter formatter) {

        // The values only choose the fill colour for each hour; the curve's shape comes from
        // points, which must hold at least two entries because the mask reads the first two and
        // the last two.
        float[] values = (float[]) forecast.getParameterValues().get(param);

        // Traces the curve through every point in array order, which is left to right as
        // drawTemperatureCurve builds them.
        Path mask = new Path();
        Point p;
        for (int i = 0; i < points.length; i++) {
            if (i == 0) {
                p = points[i];
                mask.moveTo(p.x, p.y);
            } else {
                p = points[i];
                mask.lineTo(p.x, p.y);
            }
        }
        // closes the curve over the area above it, which is cleared afterwards
        Path mask2 = new Path(mask);
        // Extends the last segment outward by stepX times its own length, so the closing edges
        // land far outside the plot. For example, a last step of 40 px with stepX 40 puts this
        // corner 1600 px further right.
        mask2.lineTo(points[points.length - 1].x + (int) stepX * (points[points.length - 1].x - points[points.length - 2].x),
                points[points.length - 1].y + (int) stepX * (points[points.length - 1].y - points[points.length - 2].y));

        // Goes straight up to just above the top edge (y = -stepX); with the next two edges and
        // the implicit close, this encloses everything above the curve.
        mask2.lineTo(points[points.length - 1].x + (int) stepX * (points[points.length - 1].x - points[points.length - 2].x),
                -stepX);
        mask2.lineTo(points[0].x - (int) stepX * (points[1].x - points[0].x),
                -(int) stepX);
        mask2.lineTo(points[0].x - (int) stepX * (points[1].x - points[0].x),
                points[0].y + (int) stepX * (points[1].y - points[0].y));

        // CLEAR erases pixels instead of colouring them, and CornerPathEffect rounds the joints of
        // the curve with a 20 px radius.
        Paint mPaint = new Paint();
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setPathEffect(new CornerPathEffect(20.0f));

        // The fill and the erase happen on an offscreen bitmap the size of the view, so CLEAR
        // removes only the fill above the curve and leaves what is already drawn on c intact.
        Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);

        if (paint2 == null) {
            mCanvas.drawRect(plotLeft, top, plotRight, bottom, paint1);
        } else {
            // Column strips: the strip ending at column i uses paint2 when values[i] is negative
            // and paint1 otherwise. For example, with stepX 50 the strip from x 1 to 51 follows
            // values[1]; values[0] never chooses a colour.
            int currX = plotLeft;
            for (int i = 1; i < forecastLength; i++) {
                int nextX = (int) (plotLeft + i * stepX);
                if (values[i] < 0) {
                    mCanvas.drawRect(currX, top, nextX, bottom, paint2);
                } else {
                    mCanvas.drawRect(currX, top, nextX, bottom, paint1);
                }
                currX = nextX;
            }
        }
        mCanvas.drawPath(mask2, mPaint);
        c.drawBitmap(mBitmap, 0, 0, null);
        // Released right away because every call creates a new full-size bitmap.
        mBitmap.recycle();
        if (textUseVertical) {
            drawValueLabels(c, values, points, suffix, formatter);
        }
    }

    /**
     * Walks a calendar from the forecast start, one hour per column. Every hour gets a short tick
     * down to dsy1. Hours divisible by 6 get a long tick to dsy2 with the hour number, and
     * midnight also gets a date label and a line down to dateY. Finally, a triangle marks nowIndex
     * if it is set.
     */
    private void drawTimeAxis(Canvas canvas) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(forecast.getForecastTime());
        Paint paint = new Paint();
        paint.setColor(0xffB8D6F5);
        Paint textPaint2 = new Paint();
        textPaint2.setColor(0xffB8D6F5);
        textPaint2.setTextSize(density * 16);
        textPaint2.setTextAlign(Paint.Align.LEFT);
        textPaint2.setAntiAlias(true);

        Paint textPaint3 = new Paint();
        textPaint3.setColor(0xffB8D6F5);
        textPaint3.setTextSize(density * 16);
        textPaint3.setTextAlign(Paint.Align.LEFT);
        textPaint3.setAntiAlias(true);

        Paint tickPaint = new Paint();

        // dsy1 to dsy3 stack downward from rowBottom: first labelGap below it, then each next row
        // textHeight + tickGap lower.
        int vb = rowBottom;
        int dsy1 = vb + labelGap;
        int dsy2 = dsy1 + textHeight + tickGap;
        int dsy3 = dsy2 + textHeight + tickGap;

        // Date labels sit 45 dp below the axis, inside the 55 dp strip that updateLayout leaves
        // below rowBottom.
        int dateY = (int) (vb + 45 * density);
        int hour = 0;
        for (int i = 0; i < forecastLength; i++) {
            hour = c1.get(Calendar.HOUR_OF_DAY);
            tickPaint.setColor(0xffB8D6F5);
            textPaint3.setColor(0xffB8D6F5);
            textPaint2.setColor(0xffB8D6F5);

            float x = (int) (plotLeft + i * stepX);
            // Horizontal axis segment spanning this column.
            canvas.drawLine(x, rowBottom, x + stepX, rowBottom, tickPaint);
            if (hour % 6 == 0) {
                // long tick with hour number
                canvas.drawLine(x, rowBottom, x, dsy2, tickPaint);
                canvas.drawText(String.valueOf(hour), x + tickGap,
                        rowBottom + 25 * density, textPaint2);
                // text under 00:00
                if (hour == 0 && dsy3 >= 0) {
                    String s = DateFormatter.formatDay(this.getContext(), referenceTime, c1.getTime());
                    canvas.drawText(s, x + tickGap,
                            dateY, textPaint3);
                    canvas.drawLine(x, rowBottom, x, dateY, tickPaint);
                }
            } else {
                canvas.drawLine(x, rowBottom, x, dsy1, tickPaint);
            }
            // Advancing after drawing keeps hour in step with column i, and the calendar rolls
            // over midnight into the next day.
            c1.add(Calendar.HOUR, 1);
        }
        if (nowIndex != null) {
            int ix = nowIndex;
            int x = (int) (plotLeft + ix * stepX);
            // draw a triangle pointing at 'now' hour
            int h = textHeight + tickGap;   // triangle height
            Path triangle = new Path();
            triangle.moveTo(x, vb);
            triangle.lineTo(x + (h / 2), vb + h);
            triangle.lineTo(x - (h / 2), vb + h);
            triangle.close();
            canvas.drawPath(triangle, markerPaint);
        }
    }

    protected void drawGridLines(Canvas canvas) {

        Calendar c1 = Calendar.getInstance();
        c1.setTime(forecast.getForecastTime());
        int hour = c1.get(Calendar.HOUR_OF_DAY);

        // light lines in air temp area
        Paint gridPaint = new Paint();
        // The gradient runs from opaque grey at tempTop + iconBandHeight to zero alpha at tempTop.
        // With CLAMP, lines above tempTop are invisible and lines below the icon band are fully
        // grey.
        gridPaint.setShader(new LinearGradient(
                0, tempTop + iconBandHeight, 0, tempTop,
                0xff303030,
                0x303030,
                Shader.TileMode.CLAMP));
        // Horizontal lines every 20 dp, going upward from just above the axis while y stays above
        // 0.
        for (int y = rowBottom - 1; y > 0; y = (int) (y - 20 * density)) {
            canvas.drawLine(plotLeft, y, plotRight, y, gridPaint);
        }
        // h tracks the hour of column i as hour + i and is never wrapped to 24. That does not
        // affect the % 6 test, because 24 is a multiple of 6. Columns 0 and forecastLength - 1 get
        // no vertical line.
        for (int i = 1, h = hour + 1; i < forecastLength - 1; i++) {
            if ((h % 6) == 0) {
                // every 6 hours
                float x = (int) (plotLeft + i * stepX);
                canvas.drawLine(x, tempTop, x, rowBottom - 1, gridPaint);
            }
            h++;
        }
    }

    protected void drawPrecipitationBars(Canvas c, int areaTop, int areaBottom) {
        float px;
        float px2;
        float y1;
        float y2;
        int areaHeight = areaBottom - areaTop;
        // Floor for the scale, so that small amounts do not fill the whole area.
        float maxPrecipAmount = 1.2f;

        if (forecast.max(MeteogramParameter.PRECIPITATION_TOTAL) > maxPrecipAmount) {
            maxPrecipAmount = forecast.max(MeteogramParameter.PRECIPITATION_TOTAL);
        }
        float barHeightScale;
        // Each enabled surroundings series can only raise the scale, which keeps every drawn bar
        // inside the area.
        if (settings.surroundingPrecipitationMax) {
            if (forecast.max(MeteogramParameter.PRECIPITATION_TOTAL_SURROUNDINGS_MAX) > maxPrecipAmount) {
                maxPrecipAmount = forecast.max(MeteogramParameter.PRECIPITATION_TOTAL_SURROUNDINGS_MAX);
            }
        }

        if (settings.surroundingPrecipitationAvg) {
            if (forecast.max(MeteogramParameter.PRECIPITATION_TOTAL_SURROUNDINGS_AVG) > maxPrecipAmount) {
                maxPrecipAmount = forecast.max(MeteogramParameter.PRECIPITATION_TOTAL_SURROUNDINGS_AVG);
            }
        }

        // Pixels per unit of precipitation. For example, an area 90 px high with a largest amount
        // of 3.0 gives 30 px per unit, so 1.5 draws 45 px tall.
        barHeightScale = areaHeight / maxPrecipAmount;

        float[] precip = (float[]) forecast.getParameterValues().get(MeteogramParameter.PRECIPITATION_TOTAL);
        float[] snow = (float[]) forecast.getParameterValues().get(MeteogramParameter.PRECIPITATION_SNOW);

        // Only this array is null-checked; precip and snow must be present.
        float[] precipMax = (float[]) forecast.getParameterValues().get(MeteogramParameter.PRECIPITATION_TOTAL_SURROUNDINGS_MAX);

        // One bar per column except the last, each stepX - 2 px wide so that neighbouring bars
        // keep a gap.
        for (int i = 0; i < forecastLength - 1; i++) {
            px = (int) (plotLeft + i * stepX);
            px2 = (int) (px + stepX - 2);
            float barValue = precip[i] * barHeightScale;
            float sbarValue = snow[i] * barHeightScale;
            // Draw order is the surroundings maximum as a backdrop, then the total, then snow on
            // top, all rising from areaBottom, so snow covers the lower part of the rain bar.
            if (settings.surroundingPrecipitationMax && precipMax != null) {
                float maxBarValue = precipMax[i] * barHeightScale;
                y2 = areaBottom;
                y1 = y2 - maxBarValue;
                c.drawRect(px, y1, px2, y2, rainMaxPaint);
            }
            y1 = areaBottom - barValue;
            y2 = areaBottom;
            c.drawRect(px, y1, px2, y2, rainPaint);

            y1 = areaBottom - sbarValue;
            c.drawRect(px, y1, px2, y2, snowPaint);
        }
    }

    protected void drawWeatherIcons(Canvas canvas, int iconTop, int textTop) {
        int icons = forecast.getWeatherIconNames().length;

        if (icons == 0) {
            return;
        }
        icons = forecast.getWeatherIconNames().length;
        int labels = (icons + 1) / 2;
        int i = 0;
        int x;

        // A single row is used when all icons fit at their natural width, and each icon then gets
        // an equal slot of width / icons pixels. Names missing from the cache are skipped.
        if (icons * iconWidth <= width) {
            int slotWidth = width / icons;

            for (i = 0; i < icons; i++) {
                x = i * slotWidth;
                String iconName = forecast.getWeatherIconNames()[i];
                Bitmap iconBitmap = (Bitmap) bitmapCache.get(iconName);
                if (iconBitmap != null) {
                    if ((x + slotWidth) <= width) {
                        canvas.drawBitmap(iconBitmap, x, iconTop, null);
                    }
                }
            }
        } else {
            // two rows: even icons on top, odd icons below and shifted by half a slot
            int slotWidth = width / labels; // twice the space for one icon
            // Example: 24 icons 40 px wide in 720 px need 960 px, so labels is 12 and slotWidth
            // 60. Even icons go at x 0, 60, 120 and so on, and odd icons at 30, 90 and so on, one
            // icon height lower. lx and rx advance only when a cached bitmap is found.
            int rx = slotWidth / 2, lx = 0;
            for (i = 0; i < icons; i++) {
                String iconName = forecast.getWeatherIconNames()[i];
                Bitmap iconBitmap = (Bitmap) bitmapCache.get(iconName);
                if (iconBitmap != null) {
                    if (i % 2 == 0) {
                        x = lx;
                        lx += slotWidth;
                    } else {
                        x = rx;
                        rx += slotWidth;
                    }
                    int iconY = i % 2 == 1 ? iconTop + iconHeight : iconTop;
                    if ((x + slotWidth / 2) <= width) {
                        canvas.drawBitmap(iconBitmap, x, iconY, null);
                    }
                }
            }
        }
    }

    public MeteogramView(Context context, AttributeSet attrs, Map bitmapCache) {
        super(context, attrs);
        // Renders this view in a software layer, where drawPaint with the CLEAR paint in onDraw
        // leaves transparent pixels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        this.bitmapCache = bitmapCache;

        settings = AppState.getInstance(context);

        // execute when view is ready to be measured
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (updateLayout()) {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        };

        this.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

        theme = settings.dataStore;
    }

    /**
     * Clears ready and registers the pre-draw listener again, so the geometry is recomputed from
     * the current size and forecast on the next draw.
     */
    public void reload() {
        ready = false;
        this.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        invalidate();
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    /**
     * Empty hook that updateLayout calls after the geometry and text paints are set, but before
     * markerPaint and nowIndex.
     */
    protected void onLayoutReady() {
    }

    protected void drawMainLayers(Canvas canvas) {
        if (forecast == null) {
            return;
        }
        // points of the temperature curve, reused for the value labels
        Point[] pts = new Point[forecastLength];
        // Must run before drawValueLabels, because it fills pts.
        drawTemperatureCurve(canvas, pts);
        drawWeatherIcons(canvas, topEdge, tempTop);
        // Precipitation gets the lower third between tempTop and rowBottom. For example, tempTop
        // 100 and rowBottom 400 give bars from y 300 down to 399.
        int ly = rowBottom - (rowBottom - tempTop) / 3;
        drawPrecipitationBars(canvas, ly, rowBottom - 1);
        drawValueLabels(canvas, (float[]) forecast.getParameterValues().get(MeteogramParameter.TEMPERATURE), pts, "\u00b0C", null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Covers a draw that arrives before the pre-draw listener has succeeded; if there is still
        // no forecast or no size, nothing is drawn.
        if (!ready) {
            updateLayout();
        }
        if (!ready) return;
        // Refreshed on every draw so that day labels are relative to the moment of drawing.
        referenceTime = new Date();
        // Wipes the whole canvas to transparent before any layer is drawn.
        canvas.drawPaint(clearPaint);
        if (forecast != null) {
            drawGridLines(canvas);
            drawMainLayers(canvas);
        } else {
            return;
        }
        // The axis is drawn last, over the plot layers.
        drawTimeAxis(canvas);
    }

    /**
     * Labels only the turning points of the curve in screen coordinates, never the first or the
     * last point. A label is dropped if its box leaves the plot or hits a box accepted earlier, so
     * labels further left take precedence.
     */
    protected void drawValueLabels(Canvas canvas, float[] values, Point[] pts, String label, FloatFormatter formatter) {
        List<Point> visiblePoints = new ArrayList<>();
        List<String> visibleValues = new ArrayList<>();
        List<Rect> bboxes = new ArrayList<Rect>();

        String s;
        boolean direction = false;
        boolean visible;
        for (int i = 0; i < forecastLength; i++) {
            Point p = pts[i];
            visible = false;
            s = null;
            // direction is true when the next point lies lower on screen. A label goes where the
            // curve turns: y values 50, 60, 55 mark index 1. Runs of equal y never flip the
            // direction.
            if (i == 0) {
                direction = pts[1].y > p.y ? true : false;
            } else if (i != forecastLength - 1 && direction && p.y > pts[i + 1].y) {
                visible = true;
                direction = false;
            } else if (i != forecastLength - 1 && !direction && p.y < pts[i + 1].y) {
                visible = true;
                direction = true;
            }
            if (visible) {
                String trunc;

                if (formatter != null) {
                    trunc = formatter.format(values[i]);
                } else {
                    // Without a formatter the value gets one decimal with a dot separator, so
                    // 3.14159 with label "°C" becomes "3.1 °C".
                    trunc = String.format(Locale.US, "%.1f", values[i]);
                }

                if (label != null) {
                    s = trunc + " " + label;
                } else {
                    s = trunc;
                }


                Rect rt = new Rect();
                textPaint.getTextBounds(s, 0, s.length(), rt);
                // The box covers the text width around p.x plus 10 px on the left, and reaches
                // text height plus 20 px above the point.
                Rect box = new Rect(p.x - (rt.width() / 2) - 10, p.y - rt.height() - 20,
                        p.x + (rt.width() / 2), p.y);

                if (box.left >= plotLeft && box.right <= plotRight) {
                    boolean overlap = false;
                    for (int j = 0, cnt = bboxes.size(); j < cnt; j++) {
                        if (Rect.intersects(bboxes.get(j), box)) {
                            overlap = true;
                            break;
                        }
                    }
                    if (!overlap) {
                        bboxes.add(box);
                        Point p2 = new Point(p);
                        // Baseline 10 px above the point; textPaint is centre-aligned, so the text
                        // is centred on p.x.
                        p2.y -= 10;
                        visiblePoints.add(p2);
                        visibleValues.add(s);
                    }
                }
            }
        }

        for (int i = 0; i < visiblePoints.size(); i++) {
            s = visibleValues.get(i);
            // The black stroke pass comes first and the white fill second, giving an outline that
            // stays readable over any fill.
            canvas.drawText(s, visiblePoints.get(i).x, visiblePoints.get(i).y, textStrokePaint);
            canvas.drawText(s, visiblePoints.get(i).x, visiblePoints.get(i).y, textPaint);
        }
    }


    private void drawTemperatureCurve(Canvas canvas, Point[] pts) {

        // The scale always covers at least 0 to 20 degrees, so r is positive and step never
        // divides by zero.
        float hy = forecast.max(MeteogramParameter.TEMPERATURE);
        if (hy < 20) {
            hy = 20.0f;
        }
        float ly = forecast.min(MeteogramParameter.TEMPERATURE);

        if (ly > 0) {
            ly = 0.0f;
        }

        float r = hy - ly;

        // Example: temperatures from -5 to 12 give hy 20, ly -5 and r 25. With tempAreaTop 100 and
        // tempLow 340, valH is 225 and step is 9 px per degree. zeroLine is then 295, and 12
        // degrees lands at y 187.
        float valH = tempLow - tempAreaTop - 15; // allow some space above max
        float step = valH / r;
        // zeroLine is the y of 0 degrees, while the minimum ly maps to tempLow.
        int zeroLine = (int) (tempLow + ly * step);

        float[] temp = (float[]) forecast.getParameterValues().get(MeteogramParameter.TEMPERATURE);

        for (int i = 0; i < forecastLength; i++) {
            int x = (int) (plotLeft + i * stepX);
            int y = (int) (tempLow - (temp[i] - ly) * step);
            pts[i] = new Point(x, y);
        }

        Paint mPaint3 = new Paint();
        mPaint3.setShader(new LinearGradient(0, (plotBottom + tempAreaTop) / 2, 0, plotBottom,
                0xffFF6600, 0x50FF6600,
                Shader.TileMode.CLAMP));
        mPaint3.setStyle(Paint.Style.FILL);
        Paint mPaint4 = new Paint();
        // The blue fill starts at the zero line; fillBetweenCurve uses it for hours with negative
        // temperatures and the orange fill for the rest.
        mPaint4.setShader(new LinearGradient(0, zeroLine, 0, plotBottom,
                0xff70CBFF, 0x5070CBFF,
                Shader.TileMode.CLAMP));
        mPaint4.setStyle(Paint.Style.FILL);
        fillBetweenCurve(canvas, tempAreaTop, plotBottom, zeroLine, pts, MeteogramParameter.TEMPERATURE, mPaint3, mPaint4, false, "\u00b0C", null);
    }


    /**
     * Returns false, leaving ready unchanged, while there is no forecast or the view has no size
     * yet. Otherwise it computes geometry and paints and sets ready.
     */
    private boolean updateLayout() {
        width = getWidth();
        height = getHeight();
        density = getResources().getDisplayMetrics().density;

        if (forecast == null || width == 0 || height == 0) {
            return false;
        }
        forecastLength = forecast.getForecastLength();
        plotLeft = 1;
        // Spreads the columns so the last one reaches the right edge. For example, width 1000 and
        // 25 hours give stepX 41.67 and plotRight 1001. This needs at least two hours.
        stepX = (width / (float) (forecastLength - 1));
        plotRight = (int) (1 + (forecastLength - 1) * stepX);

        // bitmapCache must be non-empty at this point.
        Bitmap dummyWeatherIcon = (Bitmap) ((Map.Entry) bitmapCache.entrySet().iterator().next()).getValue();
        iconWidth = dummyWeatherIcon.getWidth();
        iconHeight = dummyWeatherIcon.getHeight();
        topEdge = 1;

        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setColor(Color.RED);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.LEFT);
        Rect bounds = new Rect();
        textPaint.getTextBounds("X", 0, 1, bounds);
        textHeight = bounds.height();
        labelGap = (int) (6.0f * density);
        tickGap = (int) (4.0f * density);
        // Leaves 55 dp below the axis for hour labels at 25 dp and date labels at 45 dp.
        rowBottom = height - (int) (55.0f * density);
        viewHeight = height;

        // Room for two rows of icons, matching the two-row layout in drawWeatherIcons.
        iconBandHeight = iconHeight * 2;
        int tempTopY = iconBandHeight + 1;

        tempTop = tempTopY;
        tempAreaTop = (int) (tempTopY + density * 20.0f);

        plotBottom = rowBottom - 1;
        int plotHeight = plotBottom - tempAreaTop;

        // plotHeight spans tempAreaTop to plotBottom, and tempLow sits 80 % of the way down it.
        tempLow = (int) (tempAreaTop + plotHeight * 0.8);
        pressureY = (int) (plotBottom - plotHeight * 0.25);
        pressureBottom = plotBottom;
        pressureTop = tempAreaTop;
        midY = (pressureTop + tempLow) / 2;
        midLow = midY + 1;

        pressureLow = tempLow;
        rainPaint = new Paint();
        Paint paint3 = new Paint();
        paint3.setStyle(Paint.Style.FILL);
        paint3.setColor(0xFF505090);

        Paint mPaint3 = new Paint();
        mPaint3.setStyle(Paint.Style.FILL);
        mPaint3.setColor(0xFF202050);

        rainPaint.setStyle(Paint.Style.FILL);
        snowPaint = new Paint();
        snowPaint.setStyle(Paint.Style.FILL);
        rainMaxPaint = new Paint();
        rainMaxPaint.setStyle(Paint.Style.FILL);
        snowPaint.setColor(0xffFFFFFF);
        rainPaint.setColor(getResources().getColor(R.color.rain));
        rainMaxPaint.setColor(getResources().getColor(R.color.rain_surroundings_max));
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(10 * density);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        textStrokePaint = new Paint();
        textStrokePaint.setStyle(Paint.Style.STROKE);
        textStrokePaint.setStrokeWidth(2f);
        textStrokePaint.setColor(Color.BLACK);
        textStrokePaint.setTextSize(10 * density);
        textStrokePaint.setAntiAlias(false);
        textStrokePaint.setTextAlign(Paint.Align.CENTER);

        onLayoutReady();
        Paint texpaint11 = new Paint();
        texpaint11.setTextAlign(Paint.Align.LEFT);
        texpaint11.setColor(Color.WHITE);
        texpaint11.setAntiAlias(true);
        texpaint11.setTextSize(12 * density);
        markerPaint = new Paint();
        markerPaint.setColor(0x8000FF00);
        markerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        markerPaint.setAntiAlias(true);
        nowIndex = null;

        // cal1 is the current time truncated to the hour. A column matches only when forecast time
        // plus i hours equals it exactly, so a forecast start with nonzero minutes never sets
        // nowIndex.
        Calendar cal1 = Calendar.getInstance();
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);
        Calendar cal2 = Calendar.getInstance();
        for (int i = 0; i < forecastLength; i++) {
            cal2.setTime(forecast.getForecastTime());
            cal2.add(Calendar.HOUR_OF_DAY, i);
            if (cal2.equals(cal1)) {
                nowIndex = i;
                break;
            }
        }
        // initialize render time before first view draw
        referenceTime = new Date();
        ready = true;
        return true;
    }

    /**
     * Leaves ready untouched, so after a first successful layout, forecastLength and the rest of
     * the geometry stay as computed until reload clears ready.
     */
    public void setForecastData(ForecastData forecast) {
        this.forecast = forecast;
        invalidate();
    }

}
