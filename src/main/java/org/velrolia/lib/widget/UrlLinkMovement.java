/*
 * Link movement for TextViews that offers a URLSpan touched on finger-up to a UrlHandler first. If
 * the handler returns false or no span is hit, LinkMovementMethod's own handling runs.
 */
package org.velrolia.lib.widget;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class UrlLinkMovement extends LinkMovementMethod {
    private UrlHandler urlHandler;

    public UrlLinkMovement(UrlHandler handler) {
        this.urlHandler = handler;
    }

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent motionEvent) {
        // 1 is MotionEvent.ACTION_UP; other actions go straight to the default handling.
        if (motionEvent.getAction() == 1) {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            // Turns the touch point into a layout position by subtracting padding and adding
            // scroll, then looks up the line and the character offset.
            int scrollY = (y - textView.getTotalPaddingTop()) + textView.getScrollY();
            Layout layout = textView.getLayout();
            int offsetForHorizontal = layout.getOffsetForHorizontal(layout.getLineForVertical(scrollY), (x - textView.getTotalPaddingLeft()) + textView.getScrollX());
            URLSpan[] spans = spannable.getSpans(offsetForHorizontal, offsetForHorizontal, URLSpan.class);
            if (spans.length != 0) {
                // Only the first span at that offset is offered; returning true consumes the tap,
                // so the default link click does not fire.
                if (this.urlHandler.handle(spans[0].getURL())) {
                    return true;
                }
                return super.onTouchEvent(textView, spannable, motionEvent);
            }
        }
        return super.onTouchEvent(textView, spannable, motionEvent);
    }

    public interface UrlHandler {
        boolean handle(String url);
    }
}
