/*
 * Draws meteogram overlays: colored range bars that show only beneath a polyline, and value labels
 * at the polyline's turning points. drawRangeBars paints the bars on an offscreen bitmap, erases
 * the area above the curve, then composites the result onto the constructor's canvas.
 * drawValueLabels picks turning points, drops labels that leave the horizontal bounds or collide
 * with earlier ones, then draws an outline pass and a fill pass.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChartRenderer {

    private Paint strokePaint;
    private Paint textPaint;

    private Canvas canvas;
    float strokeWidth;

    public ChartRenderer(Canvas canvas, float strokeWidth) {
        this.canvas = canvas;
        this.strokeWidth = strokeWidth;
    }

    /**
     * Needs at least two values, because the erase shape reads the second and second-to-last
     * points and stepX divides by length - 1. When negativePaint is set, dy needs as many entries
     * as values. Example: width 1001, left 0 and 11 values give stepX 100.2 and totalRight 1002.
     */
    protected void drawRangeBars(int top, int bottom, int left, int right, int prec, Point[] values, float[] dy, Paint positivePaint, Paint negativePaint) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        float stepX = (width - left + 1)/(values.length - 1f);
        int originalLeft = left;

        int totalRight = (int) (left + (values.length - 1) * stepX);


        Path path = new Path();
        for (int i=0; i< values.length; i++){
            if (i==0){
                path.moveTo(values[i].x, values[i].y);
            } else {
                path.lineTo(values[i].x, values[i].y);
            }
        }
        // area above the curve, extended past both ends, is cleared from the bars
        Path clipPath = new Path(path);

        // The last segment's offset, scaled by stepX, pushes the end rightwards. The shape then
        // rises to y = -stepX above the top edge, crosses to a point pushed left of the first
        // value, and drops back down.
        int endX = values[values.length - 1].x + (values[values.length - 1].x - values[values.length - 2].x )*(int)stepX;
        int endY = values[values.length - 1].y + (values[values.length - 1].y - values[values.length - 2].y )*(int)stepX;
        clipPath.lineTo(endX, endY);
        clipPath.lineTo(endX, -stepX);
        int startX = values[0].x - (values[1].x - values[0].x ) * (int) stepX;
        int startY = values[0].y + (values[1].y - values[0].y ) * (int) stepX;
        clipPath.lineTo(startX, -(int) stepX);
        clipPath.lineTo(startX, startY);

        Paint clipPaint = new Paint();
        // CLEAR makes the filled shape transparent rather than colored. The corner effect rounds
        // its vertices with radius 20.
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clipPaint.setColor(Color.RED);
        clipPaint.setStyle(Paint.Style.FILL);
        clipPaint.setAntiAlias(true);

        clipPaint.setPathEffect(new CornerPathEffect( 20 ));

        // Working on an offscreen bitmap keeps CLEAR from erasing what is already on the target
        // canvas.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas normalizedCanvas = new Canvas(bitmap);
        if (negativePaint == null){
            normalizedCanvas.drawRect(originalLeft, top, totalRight, bottom, positivePaint);
        } else {
            // Interval i, from column i-1 to column i, takes its color from the sign of dy[i], so
            // dy[0] is never read. With stepX 100.2 and dy[1] = -2, pixels 0 to 100 get
            // negativePaint.
            for (int i=1; i<values.length; i++) {
                int x = (int) (originalLeft + stepX * i);
                if (dy[i] < 0) {
                    normalizedCanvas.drawRect(left, top, x, bottom, negativePaint);
                } else {
                    normalizedCanvas.drawRect(left, top, x, bottom, positivePaint);
                }
                left = x;
            }
        }
        normalizedCanvas.drawPath(clipPath, clipPaint);
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    /**
     * Draws to its canvas argument, not the constructor's canvas. Needs at least two points, and
     * the first and last points are never labelled. The text is dy[i], not the point's y,
     * formatted by formatter or with one decimal and a dot.
     */
    public void drawValueLabels(Canvas canvas, Point[] points, float[] dy, int left, int right, String labelSuffix, FloatFormatter formatter, float textSize) {
        List<Point> centers = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        ArrayList<Rect> labelRects = new ArrayList<>();
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth*2);
        strokePaint.setColor(0xA0000000);
        strokePaint.setTextSize(textSize);
        strokePaint.setAntiAlias(true);
        strokePaint.setTextAlign(Paint.Align.CENTER);

        // A turning point is where the direction of y flips. Example: with y values 50, 40, 60 the
        // flag starts false, and at index 1 the test 40 < 60 flips it, so point 1 is labelled.
        boolean going_up_edge = false;
        for (int i=0; i< points.length; i++){
            boolean isExtreme = false;
            Point p = points[i];
            if (i==0) {
                going_up_edge = points[1].y > p.y;
                continue;
            } else if ( i== points.length-1){
                continue;
            } else {
                if (going_up_edge  && p.y > points[i+1].y ){
                    going_up_edge = false;
                    isExtreme = true;
                } else if (going_up_edge == false && p.y < points[i+1].y){
                    going_up_edge = true;
                    isExtreme = true;
                }
            }

            if (isExtreme) {
                String text;
                if (formatter !=null){
                    text = formatter.format(dy[i]);
                } else {
                    text = String.format(Locale.US, "%.1f", dy[i]);
                }
                if (labelSuffix!=null) {
                    text += " " +labelSuffix;
                }
                Rect textRect = new Rect();
                textPaint.getTextBounds(text, 0, text.length(), textRect);

                int rectHeight = 20;
                int rectWidth = 10;


                // The box adds 10 pixels left of the text and 20 pixels above it, and it ends at
                // the point's y.
                Rect labelRect = new Rect(p.x - textRect.width() / 2 - rectWidth, p.y - textRect.height() - rectHeight, p.x + textRect.width() / 2, p.y);

                boolean fitsInView = true;
                if (labelRect.left < left || labelRect.right > right) {
                    fitsInView = false;
                }

                // Points are scanned left to right, so an earlier accepted label wins any overlap.
                boolean overlapsWithOthers = false;
                for (Rect lbl : labelRects) {
                    if (Rect.intersects(lbl, labelRect)) {
                        overlapsWithOthers = true;
                        break;
                    }
                }
                if (fitsInView && !overlapsWithOthers) {
                    labelRects.add(labelRect);
                    centers.add(new Point(p.x, p.y - 10));
                    labels.add(text);
                }
            }
        }

        // The outline is drawn first so the white fill covers it.
        for (int i=0; i<labels.size(); i++){
            String text = labels.get(i);
            canvas.drawText(text, centers.get(i).x, centers.get(i).y, strokePaint);
            canvas.drawText(text, centers.get(i).x, centers.get(i).y, textPaint);
        }
    }


}
