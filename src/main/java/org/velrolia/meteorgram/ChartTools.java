/*
 * Drawing helpers bound to one Canvas and a display density. drawFilledChart renders an area fill
 * under a polyline: it paints full-height bands into an offscreen bitmap, erases everything above
 * the line with a closed path in CLEAR mode, then copies the bitmap onto the bound canvas.
 * drawPeaks finds the turning points of a point array and draws their formatted values as outlined
 * labels. It skips labels that leave the horizontal range or overlap one already placed.
 */
package org.velrolia.meteorgram;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;

public class ChartTools {
    private static MLogger logger = MLog.getInstance(ChartTools.class);
    private Canvas canvas;
    /**
     * Scales the label outline in drawPeaks, so a stroke of 2 becomes 2 * density pixels.
     */
    float density;
    private Paint paintPeaks;
    private Paint paintPeaksBorder;

    public ChartTools(Canvas canvas, float density) {
        this.canvas = canvas;
        this.density = density;
    }



    protected void drawFilledChart(int top, int bottom, int left, final int right, int y0, Point[] points, float[] temperature, Paint darkPaint, @Nullable Paint lightPaint) {

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        int x0 = left;
        int y1 = bottom;
        int d = (width - x0 + 1);
        int pointsCount = points.length;

        // Spreads the points from left to the canvas edge: with width 400, left 20 and 5 points, d
        // is 381, step is 95.25 and x1 is 401.
        float step = (d / (pointsCount - 1f));
        int x1 = (int) (x0 + ((pointsCount - 1) * step));

        Path path = new Path();
        for (int i = 0; i < points.length; i++) {
            if (i == 0)
                path.moveTo(points[i].x, points[i].y);
            else
                path.lineTo(points[i].x, points[i].y);
        }

        // Clear the area above the chart line so that only the fill below it remains
        Path extendedPath = new Path(path);

        int last = points.length - 1;
        // Runs past the last point along its final segment, climbs above the canvas top, crosses
        // to before the first point and comes back down. Filling closes this shape, so it covers
        // everything above the line. At least two points are needed.
        extendedPath.lineTo(points[last].x + (int) step * (points[last].x - points[last - 1].x), points[last].y + (int) step * (points[last].y - points[last - 1].y));
        extendedPath.lineTo(points[last].x + (int) step * (points[last].x - points[last - 1].x), -step);
        extendedPath.lineTo(points[0].x - (int) step * (points[1].x - points[0].x), -(int) step);
        extendedPath.lineTo(points[0].x - (int) step * (points[1].x - points[0].x), points[0].y + (int) step * (points[1].y - points[0].y));

        Paint paint = new Paint();
        // CLEAR mode makes the path erase pixels in the bitmap rather than paint them.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setColor(Color.RED);

        paint.setStyle(Paint.Style.FILL);

        paint.setAntiAlias(true);
        paint.setPathEffect(new CornerPathEffect(20));

        // A canvas-sized bitmap is allocated on each call, so the erase never touches the target
        // canvas.
        Bitmap bitmapOut = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas tempCanvas = new Canvas(bitmapOut);
        if (lightPaint == null)
            tempCanvas.drawRect(x0, top, x1, y1, darkPaint);
        else {
            // Each band runs from the previous x to x0 + i * step and is light when temperature[i]
            // is below zero. With step 95.25, band 1 spans 20 to 115. temperature[0] is never
            // read, and left is reused as the band cursor.
            for (int i = 1; i < pointsCount; i++) {
                int x = (int) (x0 + i * step);
                if (temperature[i] < 0)
                    tempCanvas.drawRect(left, top, x, y1, lightPaint);
                else
                    tempCanvas.drawRect(left, top, x, y1, darkPaint);
                left = x;
            }
        }

        tempCanvas.drawPath(extendedPath, paint);

        logger.debug("drawing bitmap");
        canvas.drawBitmap(bitmapOut, 0, 0, null);

    }

    /**
     * Draws on the canvas argument, not the bound one, and needs at least two points and one value
     * for each point.
     */
    public void drawPeaks(Canvas canvas, Point[] points, float[] values, int minX, int maxX, String unit, PeakFunction peakFunction, float fontSize) {
        Point point;

        List<Point> listPeaks = new ArrayList<>();
        List<String> listPeakValues = new ArrayList<>();
        List<Rect> listRects = new ArrayList<>();

        paintPeaks = new Paint();
        paintPeaks.setColor(Color.WHITE);
        paintPeaks.setTextSize(fontSize);
        paintPeaks.setAntiAlias(true);
        paintPeaks.setTextAlign(Paint.Align.CENTER);

        paintPeaksBorder = new Paint();
        paintPeaksBorder.setStyle(Paint.Style.STROKE);
        paintPeaksBorder.setStrokeWidth(2 * density);
        paintPeaksBorder.setColor(0xa0000000);
        paintPeaksBorder.setTextSize(fontSize);
        paintPeaksBorder.setAntiAlias(true);
        paintPeaksBorder.setTextAlign(Paint.Align.CENTER);


        boolean up = false;
        boolean peak;
        for (int i = 0, n = points.length; i < n; i++) {
            point = points[i];

            peak = false;
            if (i == 0) {
                // up records whether y is increasing between neighbours, and the first and last
                // points are never labeled.
                up = points[1].y > point.y;
            } else if (i != n - 1) {
                // A peak is where y changes direction. For y values 50, 40, 60, index 0 sets up to
                // false, and index 1 becomes a peak because 40 < 60.
                if (up && point.y > points[i + 1].y) {
                    up = false;
                    peak = true;
                } else if (!up && point.y < points[i + 1].y) {
                    up = true;
                    peak = true;
                }
            } else {
                peak = false;
            }

            if (peak) {

                String maxTemperatureValue;

                if (peakFunction != null)
                    maxTemperatureValue = peakFunction.getDisplayValue(values[i]);
                else
                    maxTemperatureValue = String.format(Locale.US, "%.1f", values[i]);

                if (unit != null)
                    maxTemperatureValue += " " + unit;

                Rect bounds = new Rect();
                paintPeaks.getTextBounds(maxTemperatureValue, 0, maxTemperatureValue.length(), bounds);

                int border = 10;
                // The collision box spans the text width plus 10 px to the left, and rises from
                // the point by the text height plus 20 px.
                Rect r1 = new Rect(point.x - (bounds.width() / 2) - border, point.y - bounds.height() - (int) (border * 2), point.x + (bounds.width() / 2), point.y);

                if (r1.left < minX || r1.right > maxX) {
                    // label would not fit into the visible range
                } else {
                    boolean intersects = false;
                    for (Rect r : listRects)  {
                        // Edges that only touch do not count, and labels accepted earlier in the
                        // array win any overlap.
                        if (Rect.intersects(r, r1)) {
                            intersects = true;
                            break;
                        }
                    }
                    if (!intersects) {
                        listRects.add(r1);
                        // Copied so that raising the label leaves the caller's point unchanged.
                        point = new Point(point);
                        point.y -= border;
                        listPeaks.add(point);
                        listPeakValues.add(maxTemperatureValue);
                    }
                }
            }
        }


        // Each label is stroked in translucent black first and then filled white on top.
        for (int i = 0; i < listPeaks.size(); i++) {
            canvas.drawText(listPeakValues.get(i), listPeaks.get(i).x, listPeaks.get(i).y, paintPeaksBorder);
            canvas.drawText(listPeakValues.get(i), listPeaks.get(i).x, listPeaks.get(i).y, paintPeaks);
        }

    }

}
