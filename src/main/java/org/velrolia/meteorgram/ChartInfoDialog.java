/*
 * Shows an information dialog for one meteogram chart, chosen by an integer id stored in the
 * fragment arguments. newInstance puts the id into the arguments Bundle. onCreateDialog reads it
 * back and maps it to an icon, a title and a text resource. buildInfoDialog then inflates the
 * chart_info layout, fills it with those resources and wraps it in an AlertDialog. Only ids 3 to 7
 * are mapped, and any other id throws when the dialog is created.
 */
package org.velrolia.meteorgram;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Objects;

public class ChartInfoDialog extends DialogFragment {

    /**
     * Fills the three views of the inflated chart_info layout from resource ids. Passing null as
     * the inflate root means the layout's own root layout parameters are not applied. The OK
     * button has no listener, so pressing it only closes the dialog.
     */
    private AlertDialog buildInfoDialog(int iconId, int titleId, int textId) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(requireContext());
        View contentView =
                Objects.requireNonNull(getActivity()).getLayoutInflater().inflate(R.layout.chart_info, null);
        contentView.setBackgroundColor(0x40000000); // 25% translucent
        contentView.setBackgroundResource(0);  // removes the background again
        ((ImageView) contentView.findViewById(R.id.chartInfoIcon)).setImageResource(iconId);
        ((TextView) contentView.findViewById(R.id.chartInfoTitle)).setText(titleId);
        ((TextView) contentView.findViewById(R.id.chartInfoText)).setText(textId);
        builder.setView(contentView);
        builder.setPositiveButton(R.string.ok, null);
        return builder.create();
    }

    /**
     * The id goes into the arguments rather than a field because the framework restores fragment
     * arguments when it recreates the fragment.
     */
    public static ChartInfoDialog newInstance(int id) {

        ChartInfoDialog frag = new ChartInfoDialog();
        Bundle args = new Bundle();
        args.putInt("id", id);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int id = Objects.requireNonNull(getArguments()).getInt("id");
        switch (id) {
            case 3:
                return buildInfoDialog(
                        R.drawable.values_big_temp,
                        R.string.charttitle_temperature, R.string.chartinfo_temperature);
            case 4:
                return buildInfoDialog(R.drawable.values_big_wind,
                        R.string.charttitle_wind, R.string.chartinfo_wind);
            case 5:
                return buildInfoDialog(R.drawable.values_big_cloud,
                        R.string.charttitle_clouds, R.string.chartinfo_clouds);
            case 6:
                return buildInfoDialog(R.drawable.values_big_press,
                        R.string.charttitle_pressure, R.string.chartinfo_pressure);
            case 7:
                return buildInfoDialog(R.drawable.values_big_humi,
                        R.string.charttitle_humidity, R.string.chartinfo_humidity);
            default:
                throw new IllegalArgumentException("unknown id " + id);
        }
    }

}
