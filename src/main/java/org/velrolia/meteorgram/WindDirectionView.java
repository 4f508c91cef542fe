/*
 * Draws one green arrow through the centre of the view, pointing in the direction in degrees
 * passed to setAngle. setAngle stores the angle and invalidates the view so onDraw runs again.
 * onSizeChanged caches the size that onDraw uses for the centre and the arrow length.
 */
package org.velrolia.meteorgram;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WindDirectionView extends View {

    private int width;
    private int height;
    private double angle;

    public WindDirectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        this.width = width;
        this.height = height;
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    public void setAngle(double angle) {
        this.angle = angle;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the shorter side, so the shaft spans the view. For 100 by 60 this is 30, and
        // integer division drops odd halves.
        double length = Math.min(width/2, height/2);
        double angle = this.angle * (PI / 180d);
        // 0 degrees points up and 90 points right, since y grows downward. At 90 degrees in a 100
        // by 60 view, the shaft runs from (20, 30) to (80, 30).
        int startX = (int) Math.round(width/2 - sin(angle) * length);
        int endX = (int) Math.round(width/2 + sin(angle) * length);
        int startY = (int) Math.round(height/2 + cos(angle) * length);
        int endY = (int) Math.round(height/2 - cos(angle) * length);
        double lineLength = length;
        // arrow head: two strokes 30 degrees off the reversed direction
        angle = angle + Math.PI;
        // Each barb is as long as half the shaft.
        int arrow1X = (int) Math.round(endX + sin(angle + PI /6d) * lineLength);
        int arrow1Y = (int) Math.round(endY - cos(angle + PI /6d) * lineLength);
        int arrow2X = (int) Math.round(endX + sin(angle - PI /6d) * lineLength);
        int arrow2Y = (int) Math.round(endY - cos(angle - PI /6d) * lineLength);
        Paint paint = new Paint();
        paint.setColor(0xff00bc00);
        paint.setAntiAlias(true);

        canvas.drawLine(startX, startY, endX, endY, paint);
        canvas.drawLine(endX, endY, arrow1X, arrow1Y, paint);
        canvas.drawLine(endX, endY, arrow2X, arrow2Y, paint);
    }
}
