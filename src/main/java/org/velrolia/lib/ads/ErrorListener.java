/*
 * Handles a video playback error by clearing the VideoAdView and, when imgFallback loads, showing
 * it with the same layout parameters the video had.
 */
package org.velrolia.lib.ads;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.widget.FrameLayout;
import android.widget.ImageView;

class ErrorListener implements MediaPlayer.OnErrorListener {

    final VideoAdView outer;
    final FrameLayout.LayoutParams params;

    ErrorListener(VideoAdView outer, FrameLayout.LayoutParams params) {
        this.outer = outer;
        this.params = params;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        outer.removeAllViews();
        Drawable d = outer.activity.loadImage(outer.data, "imgFallback");
        if (d != null) {
            ImageView iv = new ImageView(outer.getContext());
            iv.setImageDrawable(d);
            outer.addView(iv, params);
        }
        // Returning true marks the error as handled, so VideoView does not show its own error
        // dialog.
        return true;
    }
}
