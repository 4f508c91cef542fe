/*
 * Stacks a meteogram chart and a ForecastChartView overlay in one frame, both stretched to the
 * frame's full size. The overlay is added second, so it draws on top. Redraws and new forecast
 * data are passed to both children, so callers can treat the pair as one view.
 */
package org.velrolia.meteorgram;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MeteogramFrameLayout extends FrameLayout {

    private final ValueHolder source;
    private final MeteogramView chartView;
    private final ForecastChartView overlayView;

    public MeteogramFrameLayout(Context context, MeteogramView mgv, ValueHolder source, IntCallback onSelectCallback) {
        super(context);
        this.source = source;
        chartView = mgv;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(chartView, params);
        overlayView = new ForecastChartView(context, source, onSelectCallback);
        addView(overlayView, params);
    }

    /**
     * reload makes the chart redo its layout on the next draw, while the overlay is only redrawn.
     */
    public void refresh() {
        if (chartView != null) {
            chartView.reload();
        }
        redrawOverlay();
    }

    public void redrawChart() {
        if (chartView != null) {
            chartView.invalidate();
        }
    }

    public void redrawOverlay() {
        if (overlayView != null) {
            overlayView.invalidate();
        }
    }

    /**
     * Overridden so that invalidating the frame also invalidates each child separately.
     */
    @Override
    public void invalidate() {
        redrawChart();
        redrawOverlay();
    }

    public void setForecastData(ForecastData forecast) {
        if (chartView != null) {
            chartView.setForecastData(forecast);
        }
        if (overlayView != null) {
            overlayView.setForecastData(forecast);
        }
    }

}
