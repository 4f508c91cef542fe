/*
 * Link movement method that lets a listener intercept taps on URL spans. On finger release, it
 * maps the touch point to a character offset in the text. If a URLSpan covers that offset, its URL
 * goes to the listener. Returning true consumes the event; otherwise, the standard
 * LinkMovementMethod handling runs.
 */
package org.velrolia.lib.widget;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class InternalLinkMovementMethod extends LinkMovementMethod {
    private OnLinkClickedListener mOnLinkClickedListener;


    public interface OnLinkClickedListener {
        boolean onLinkClicked(String link);
    }


    public InternalLinkMovementMethod(OnLinkClickedListener onLinkClickedListener) {
        mOnLinkClickedListener = onLinkClickedListener;
    }


    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // These lines convert view coordinates to layout coordinates by removing padding and
            // then adding scroll. For example, a tap at x=50 with 16 px left padding and 10 px
            // horizontal scroll maps to layout x=44.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            if (link.length != 0) {
                // Where spans overlap, only the first one returned is used.
                String url = link[0].getURL();

                // The constructor stores the listener without a null check, so a null listener
                // throws here on the first link tap.
                if (mOnLinkClickedListener.onLinkClicked(url)) {
                    return true;
                }

                return super.onTouchEvent(widget, buffer, event);
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }
}
