/*
 * Click handler for a list of other apps and an About entry. Item ids select either the About
 * screen or one of four apps, each defined by matching entries in two string arrays holding the
 * package name and the activity class. If an app cannot be started, a dialog offers its store page
 * instead. Each click is then forwarded to the optional SelectionListener.
 */
package org.velrolia.meteorgram;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import org.velrolia.meteorlib.About;

public class MoreAppsClickListener implements AdapterView.OnItemClickListener {

    Context context;
    SelectionListener selectionListener;

    public MoreAppsClickListener(Context context, SelectionListener selectionListener) {
        this.context = context;
        this.selectionListener = selectionListener;
    }

    /**
     * position indexes both arrays in parallel, so each needs an entry there. The component is the
     * package, then ".", then the activity name: "com.example.app" with "MainActivity" gives
     * "com.example.app.MainActivity". The app's own package, compared case-insensitively, is never
     * launched.
     */
    private void launchAppAt(int position) {
        String packageName = getContext().getResources().getStringArray(R.array.appDialogPackages)[position];
        String activityclass = getContext().getResources().getStringArray(R.array.appDialogActivities)[position];
        String myPackageName = getContext().getApplicationContext().getPackageName();
        if (packageName != null && myPackageName != null && !myPackageName.equalsIgnoreCase(packageName)) {
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName(packageName, packageName + "." + activityclass));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(intent);
            } catch (Exception e) {
                showMarketPreview(packageName);
            }

        }
    }

    private void openAboutScreen() {
        Intent intent = new Intent(context, About.class);
        context.startActivity(intent);
    }

    private void showMarketPreview(final String packageId) {
        View dialogContent = LayoutInflater.from(getContext()).inflate(R.layout.market_preview, null);
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.market_preview_title)
                .setView(dialogContent)
                .setNeutralButton(R.string.mp_btn_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId));
                        try {
                            getContext().startActivity(linkIntent);
                        } catch (Throwable e) {
                            Toast.makeText(getContext(), R.string.noplay, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .create().show();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Dispatch uses the row id, not the adapter position: 21 opens About, 10 to 13 launch array
     * entries 0 to 3, and other ids do nothing here.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        switch ((int) id) {
            case 21:
                openAboutScreen();
                break;
            case 10:
                launchAppAt(0);
                break;
            case 11:
                launchAppAt(1);
                break;
            case 12:
                launchAppAt(2);
                break;
            case 13:
                launchAppAt(3);
                break;

            default:
                break;
        }

        // Runs for every click, including ids the switch ignores.
        if (selectionListener != null) {
            selectionListener.onItemPicked((int) id, position);
        }
    }

    public interface SelectionListener {
        void onItemPicked(int itemId, int position);
    }
}
