/*
 * Runs when the ad video finishes. If the showImgOnFinish parameter is "true", ignoring case, and
 * img1 loads, the video view is hidden and img1 becomes the VideoAdView's background.
 */
package org.velrolia.lib.ads;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

class CompletionListener implements MediaPlayer.OnCompletionListener {

    final VideoAdView outer;
    final VideoView view;

    CompletionListener(VideoAdView outer, VideoView view) {
        this.outer = outer;
        this.view = view;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        String s = outer.data.getParams().get("showImgOnFinish");
        if (s != null && s.equalsIgnoreCase("true")) {
            Drawable d = outer.activity.loadImage(outer.data, "img1");
            if (d != null) {
                // INVISIBLE rather than GONE keeps the video's space, so the background image
                // fills the same area.
                view.setVisibility(View.INVISIBLE);
                outer.setBackgroundDrawable(d);
            }
        }
    }
}
