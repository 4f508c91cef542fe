/*
 * Holds the ad video and starts it on the first layout pass, when this view's width can size a new
 * VideoView. The completion and error listeners reach this view's ad data and activity to swap in
 * images.
 */
package org.velrolia.lib.ads;

import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.io.File;

class VideoAdView extends FrameLayout {

    /**
     * Stops later layout passes from adding a second VideoView.
     */
    boolean started = false;

    final AdData data;
    final File file;
    
    final AdActivity activity;

    VideoAdView(AdActivity activity, Context context, AdData data, File file) {
        super(context);
        this.activity = activity;
        this.data = data;
        this.file = file;
    }

    public void startVideo() {
        if (started) {
            return;
        }
        started = true;
        
        VideoView videoView = new VideoView(getContext());
        FrameLayout.LayoutParams p;
        // The width is fixed to this view's width in pixels at the first layout.
        p = new FrameLayout.LayoutParams(getWidth(), LayoutParams.WRAP_CONTENT);
        this.addView(videoView, p);
        videoView.setOnErrorListener(new ErrorListener(this, p));
        
        videoView.setOnCompletionListener(new CompletionListener(this, videoView));
        videoView.setVideoURI(Uri.fromFile(file));
        videoView.start();        
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The video is started once the view's width is known
        startVideo();
    }
}
