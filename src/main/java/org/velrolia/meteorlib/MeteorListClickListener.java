/*
 * Handles drawer row clicks by the row id rather than its position. The about id opens the About
 * activity, and the four module ids each pick a package from appDialogPackages to launch or
 * preview in the store; other ids get no built-in action. After any built-in handling, the
 * optional MenuListener is called with the id and position, so apps can add their own handling.
 */
package org.velrolia.meteorlib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

/**
 * Meteor apps drawer click listener.
 * Client applications may provide an additional MenuListener to handle application specific events.
 *
 */
public class MeteorListClickListener implements AdapterView.OnItemClickListener, MeteorGlobalConstants {

    public interface MenuListener {

        public void menuItemClicked(int id, int position);
    }

    /**
     * Used for resources, package lookups, starting activities and building the preview dialog.
     */
    Context context;

    MenuListener listener;

    public MeteorListClickListener(Context context, MenuListener listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    public Context getContext() {

        return context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The long id is narrowed to int. Ids come from DrawerListAdapter items, which default to
        // 0 when not set.
        int idx = (int) id;

        switch (idx) {
            case MENU_ITEM_ABOUT:
                launchAbout();
                break;
            // Module ids map to fixed indexes 0 to 3, so appDialogPackages must list those apps in
            // that order and hold at least four entries.
            case MENU_MODULE_METEORADAR:
                doAppDialogAction(0);
                break;
            case MENU_MODULE_ALADIN:
                doAppDialogAction(1);
                break;
            case MENU_MODULE_SNIH:
                doAppDialogAction(2);
                break;
            case MENU_MODULE_KLARA:
                doAppDialogAction(3);
                break;
        }

        // Called for every click, including ones already handled above; for example,
        // MENU_ITEM_ABOUT (21) both starts About and reaches the listener with id 21.
        if (listener != null) {
            listener.menuItemClicked(idx, position);
        }

    }

    private void launchAbout() {

        // About reads its icon and name from its own manifest meta-data.
        Intent intent = new Intent(context, About.class);
        context.startActivity(intent);
    }

    /**
     * The running app, compared ignoring case, is ignored. An installed app is launched with
     * CLEAR_TOP if it has a launch intent, and any other opens the store preview.
     */
    private void doAppDialogAction(int which) {

        String[] apps = getContext().getResources().getStringArray(R.array.appDialogPackages);

        String clickedPackage = apps[which];
        String currentPackage = (getContext().getApplicationContext()).getPackageName();

        if (clickedPackage == null || currentPackage == null || currentPackage.equalsIgnoreCase(clickedPackage)) {
            return;
        }

        if (checkAppPresent(clickedPackage)) {

            // getLaunchIntentForPackage can return null for an installed package without a
            // launcher entry, and then nothing happens.
            Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage(clickedPackage);
            if (launchIntent != null) {
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                getContext().startActivity(launchIntent);
            }

        } else {

            openMarketPreview(clickedPackage);

        }

    }

    private boolean checkAppPresent(String packageName) {

        try {
            // Presence is judged only by whether this lookup throws NameNotFoundException.
            getContext().getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

    private void openMarketPreview(final String pack) {

        View preview = LayoutInflater.from(getContext()).inflate(R.layout.market_preview, null);

        new AlertDialog.Builder(getContext()).setTitle(R.string.market_preview_title).setView(preview).setNeutralButton(R.string.mp_btn_download,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // This is the same store preview as in MeteorActionBar: the download
                        // button opens the package's store page and shows the noplay toast if
                        // starting the activity throws.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack));

                        try {
                            getContext().startActivity(intent);
                        } catch (Throwable ex) {

                            Toast.makeText(getContext(), R.string.noplay, Toast.LENGTH_SHORT).show();
                        }

                    }
                }).create().show();

    }

}
