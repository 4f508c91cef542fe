/*
 * Stacks a supplied chart view and a time-line view, both filling the frame, and passes forecast
 * data, reinitialization and redraw requests on to both. The selected-index model and the event
 * listener go to the TimeLineView. Because it is added second, it draws above the chart and
 * receives touches first.
 */
package org.velrolia.meteorgram;

import android.content.Context;
import android.widget.FrameLayout;

public class ChartLayout extends FrameLayout {

    private final TimeLineView timeLineView;
    private final NewChartView chartView;
    private final Model<Integer> selectedIndexModel;

    public ChartLayout(Context context, NewChartView chartView, Model<Integer> selectedIndexModel, ChartEventListener listener) {
        super(context);
        this.selectedIndexModel = selectedIndexModel;
        this.chartView = chartView;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(chartView, layoutParams);
        timeLineView = new TimeLineView(context, selectedIndexModel, listener);
        addView(timeLineView, layoutParams);
    }

    public void setForecastData(ForecastData forecastData) {
        // Forecast data goes to both views so the chart and the time line show the same data.
        if (chartView != null)
            chartView.setForecastData(forecastData);
        if (timeLineView != null)
            timeLineView.setForecastData(forecastData);
    }

    /**
     * Forces reinitialization of the chart view and redraws the time line.
     */
    public void forceReinitialization() {
        if (chartView != null)
            chartView.forceReinitialization();
        invalidateTimeLineView();
    }

    public void invalidateChartView() {
        if (chartView != null)
            chartView.invalidate();
    }

    public void invalidateTimeLineView() {
        if (timeLineView != null)
            timeLineView.invalidate();
    }

    /**
     * Forwards to both children instead of calling super.invalidate.
     */
    @Override
    public void invalidate() {
        invalidateChartView();
        invalidateTimeLineView();
    }
}
