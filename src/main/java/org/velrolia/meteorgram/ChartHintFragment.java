/*
 * Shows an information dialog for one of five chart kinds. create stores the kind id in the
 * fragment's arguments bundle, which Android keeps across recreation. onCreateDialog reads the id
 * back and picks the matching icon, title and text resources. buildChartInfoDialog then inflates
 * the chart_info layout, fills it and wraps it in an AlertDialog with an OK button.
 */
package org.velrolia.meteorgram;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

public class ChartHintFragment extends DialogFragment {

    /**
     * Accepted ids run from 3 to 7, and any other value makes onCreateDialog throw.
     */
    public static final int DIALOG_CHART_INFO_TEMPERATURE = 3;
    public static final int DIALOG_CHART_INFO_WIND = 4;
    public static final int DIALOG_CHART_INFO_CLOUDS = 5;
    public static final int DIALOG_CHART_INFO_PRESSURE = 6;
    public static final int DIALOG_CHART_INFO_HUMIDITY = 7;


    /**
     * Use this factory rather than the constructor, because onCreateDialog requires the id
     * argument set here.
     */
    public static ChartHintFragment create(int id) {
        ChartHintFragment chartHintFragment = new ChartHintFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        chartHintFragment.setArguments(args);
        return chartHintFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws if the fragment was built without create, since getArguments is then null.
        int id = Objects.requireNonNull(getArguments()).getInt("id");
        switch (id) {
            case DIALOG_CHART_INFO_TEMPERATURE:
                return buildChartInfoDialog(R.drawable.values_big_temp, R.string.charttitle_temperature, R.string.chartinfo_temperature);
            case DIALOG_CHART_INFO_WIND:
                return buildChartInfoDialog(R.drawable.values_big_wind, R.string.charttitle_wind, R.string.chartinfo_wind);
            case DIALOG_CHART_INFO_CLOUDS:
                return buildChartInfoDialog(R.drawable.values_big_cloud, R.string.charttitle_clouds, R.string.chartinfo_clouds);
            case DIALOG_CHART_INFO_PRESSURE:
                return buildChartInfoDialog(R.drawable.values_big_press, R.string.charttitle_pressure, R.string.chartinfo_pressure);
            case DIALOG_CHART_INFO_HUMIDITY:
                return buildChartInfoDialog(R.drawable.values_big_humi, R.string.charttitle_humidity, R.string.chartinfo_humidity);
            // For example, create(2) fails here with "unknown id 2" when the dialog is shown.
            default:
                throw new IllegalArgumentException("unknown id " + id);
        }
    }

    private AlertDialog buildChartInfoDialog(int iconResource, int titleResource, int textResource) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Requires an attached activity, and with no parent given the root's XML layout params are
        // dropped.
        View chartInfoLayout = Objects.requireNonNull(getActivity()).getLayoutInflater().inflate(R.layout.chart_info, null);
        chartInfoLayout.setBackgroundColor(0x00000000 | 0x40000000);
        chartInfoLayout.setBackgroundResource(0);
        ((ImageView)chartInfoLayout.findViewById(R.id.chartInfoIcon)).setImageResource(iconResource);
        ((TextView)chartInfoLayout.findViewById(R.id.chartInfoTitle)).setText(titleResource);
        ((TextView)chartInfoLayout.findViewById(R.id.chartInfoText)).setText(textResource);

        builder.setView(chartInfoLayout);
        // A null listener means the OK button only dismisses the dialog.
        builder.setPositiveButton(R.string.ok, null);
        return builder.create();
    }

}
