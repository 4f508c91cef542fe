/*
 * Draws a dashed vertical cursor at the selected forecast step and lets the user drag it along a
 * band at the bottom of the view. The selected step index lives in a shared ValueHolder as an
 * Integer, so other views holding the same holder see the change. The listener is told only when
 * the index actually changes. Layout values are computed lazily by prepare on the first draw after
 * setForecastData. While a drag is active, the cursor carries a rounded box showing the step's day
 * and time.
 */
package org.velrolia.meteorgram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

public class ForecastChartView extends View {

    private final ValueHolder selection;
    private IntCallback listener;
    int width;
    int height;
    private boolean prepared;
    private Paint linePaint;
    private Paint textPaint;
    int originX;
    int forecastLength;
    float stepX;
    private ForecastData forecast;
    private Date lastUpdate;
    private float downX;
    private float downY;
    private int bottomBandHeight;
    private int plotHeight;
    private float density;
    boolean dragging;
    private int textHeight;

    public ForecastChartView(Context context, ValueHolder selection, IntCallback listener) {
        super(context);
        this.selection = selection;
        this.listener = listener;
    }

    private void notifyListener(int selection) {
        if (listener != null) {
            listener.accept(selection);
        }
    }

    protected void drawContent(Canvas canvas) {
        // The cursor x is originX plus index times stepX. With width 480 and forecastLength 49,
        // stepX is 10, so index 12 lands at x 121.
        int left = (int) (originX + ((Integer)selection.getValue()) * stepX);
        if (dragging) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(forecast.getForecastTime());
            // The selected index is treated as a number of hours after the forecast start time.
            cal.add(Calendar.HOUR_OF_DAY, ((int) selection.getValue()));
            String day = DateFormatter.formatDay(getContext(), lastUpdate, cal.getTime());
            String time = DateFormatter.formatTime(cal.getTime());
            int padding = (int) (10 * density);
            int boxHeight = textHeight *2 + padding * 3;
            // The box is centred on the plot area, which excludes the 55dp bottom strip. Two text
            // rows take three paddings, one above, one between and one below.
            int boxTop = plotHeight / 2 - boxHeight / 2;
            int boxBottom = boxTop + boxHeight;

            Rect bounds = new Rect();
            textPaint.getTextBounds(time,0, time.length(), bounds);
            int w = bounds.width();
            textPaint.getTextBounds(day,0, day.length(), bounds);
            // The box is sized to the wider of the two strings, plus padding on each side.
            int w2 = Math.max(w, bounds.width());

            // line before box
            canvas.drawLine(left, 0, left, boxTop, linePaint);
            // line after box
            canvas.drawLine(left, boxBottom, left, height, linePaint);

            Paint outlinePaint = new Paint();
            outlinePaint.setColor(0x80000000);
            outlinePaint.setStyle(Paint.Style.FILL);
            outlinePaint.setAntiAlias(true);
            RectF rect = new RectF(left - w2/2 - padding, boxTop + 1, left + w2 / 2 + padding, boxBottom - 1);
            canvas.drawRoundRect(rect, 10 * density, 10 * density, outlinePaint);

            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setColor(textPaint.getColor());
            canvas.drawRoundRect(rect, 10 * density, 10 * density, outlinePaint);

            canvas.drawText(day, left, boxTop + padding + textHeight, textPaint);
            canvas.drawText(time, left, boxTop + padding * 2 + textHeight * 2, textPaint);
        } else {
            canvas.drawLine(left, 0, left, height, linePaint);
        }
    }

    public void prepare() {
        width = getWidth();
        height = getHeight();
        density = getResources().getDisplayMetrics().density;
        // Without data or a measured size, prepared stays false and onDraw tries again on the next
        // draw.
        if (forecast == null || width == 0 || height == 0) {
            return;
        }
        forecastLength = forecast.getForecastLength();
        originX = 1;
        // The steps are spread over forecastLength-1 intervals, so the first and last steps sit at
        // the two edges of the view.
        stepX = width / (float) (forecastLength - 1);
        lastUpdate = new Date();
        {
            linePaint = new Paint();
            linePaint.setColor(0xFFFFFFFF);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setPathEffect(new DashPathEffect(new float[]{5 * density, 5 * density}, 0));
        }
        {
            textPaint = new Paint();
            textPaint.setColor(0xA0FFFFFF);
            textPaint.setTextSize(16 * density);
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
            Rect r = new Rect();
            textPaint.getTextBounds("X", 0, 1, r);
            // The height of a capital X serves as the line height for positioning the label rows.
            textHeight = r.height();
        }
        // Only touches that begin in this bottom band move the selection.
        bottomBandHeight = (int) (80 * density);
        plotHeight = height - (int)(55 * density);

        prepared = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!prepared) {
            prepare();
        }
        if (!prepared) {
            return;
        }
        lastUpdate = new Date();
        drawContent(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        float x = event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;
            // touches in the bottom band drag the selection
            if (y >= height - bottomBandHeight) {
                // Stops a scrolling parent from taking over the gesture while the user drags
                // horizontally.
                getParent().requestDisallowInterceptTouchEvent(true);
                dragging = true;
                invalidate();
            }
        }
        // Releasing or cancelling always restores the parent's interception and ends the drag
        // state.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            getParent().requestDisallowInterceptTouchEvent(false);
            if (dragging) {
                dragging = false;
                invalidate();
            }
            return true;
        }
        // A gesture that began above the band is not consumed, so the parent can still scroll.
        if (downY < height - bottomBandHeight) {
            return false;
        }

        // Finds the step nearest to x by a linear scan. Ties keep the lower index because the test
        // is strict, so with stepX 10 and x 126, step 12 (at 121) wins over step 13 (at 131).
        // ACTION_DOWN also reaches this point, so a tap in the band selects at once.
        int selected = 0;
        for (int i = 1; i < forecastLength; i++) {
            if (Math.abs(originX + i * stepX - x) < Math.abs(originX + selected * stepX - x)) {
                selected = i;
            }
        }

        if (selected != ((Integer) selection.getValue())) {
            selection.setValue(selected);
            notifyListener(selected);
            invalidate();
        }

        return true;
    }

    public void setChartEventListener(IntCallback listener) {
        this.listener = listener;
    }

    public void setForecastData(ForecastData forecast) {
        this.forecast = forecast;
        // Clearing prepared forces the geometry to be recomputed for the new forecast length.
        prepared = false;
        invalidate();
    }

}
