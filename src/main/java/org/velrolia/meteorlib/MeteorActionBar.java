/*
 * A custom title bar view built from the meteor_action_bar layout and configured by XML attributes
 * for app icon, logo, two button icons and background color. Its center button opens a dialog of
 * action items that callers register with addActionMenuItem. The app icon opens a dialog listing
 * sibling apps from resource arrays, and the optional second button forwards to a
 * MeteorActionBarListener. Choosing a sibling app launches it when installed or shows a store
 * preview otherwise. Header text and color setters reveal a hidden header area.
 */
package org.velrolia.meteorlib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeteorActionBar extends FrameLayout {

    private Drawable appIconDrawable;

    private Drawable appLogoDrawable;

    private Drawable firstButtonIconDrawable;

    private Drawable secondButtonIconDrawable;

    /**
     * Read from bgColor with a default of 0, and 0 leaves the layout's own background in place.
     */
    private int bgcolor;

    private MeteorActionBarListener listener;

    /**
     * Keys and target view ids are paired by position for SimpleAdapter: theName fills
     * appDialogName, theDescription fills appDialogDescription, and theImage fills appDialogImage.
     */
    private static String[] appMenufrom = {
            "theName", "theDescription", "theImage"
    };

    private static int[] appMenuTo = {
            R.id.appDialogName, R.id.appDialogDescription, R.id.appDialogImage
    };

    /**
     * Parallel to fillActions: the listener at index i belongs to the row at index i, and the
     * dialog click position indexes this list.
     */
    private List<MeteorActionMenuListener> actionListeners = new ArrayList<MeteorActionBar.MeteorActionMenuListener>();

    private static String[] actionMenufrom = {
            "theActionIcon", "theActionDescription"
    };

    private static int[] actionMenuTo = {
            R.id.actionDialogImage, R.id.actionDialogName
    };

    public interface MeteorActionBarListener {

        void onSecondClicked();
    }

    /**
     * Only the attribute constructor below inflates the layout and wires the buttons; this one
     * leaves the view empty.
     */
    public MeteorActionBar(Context context) {
        super(context);
    }

    public MeteorActionBar(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attribute values must all be read before recycle at the end of the constructor.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MeteorActionBar);

        appIconDrawable = typedArray.getDrawable(R.styleable.MeteorActionBar_appIcon);
        appLogoDrawable = typedArray.getDrawable(R.styleable.MeteorActionBar_appLogo);
        firstButtonIconDrawable = typedArray.getDrawable(R.styleable.MeteorActionBar_firstButtonIcon);
        secondButtonIconDrawable = typedArray.getDrawable(R.styleable.MeteorActionBar_secondButtonIcon);
        bgcolor = typedArray.getColor(R.styleable.MeteorActionBar_bgColor, 0);

        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout as children of this FrameLayout, so the
        // findViewById calls below resolve.
        factory.inflate(R.layout.meteor_action_bar, this);

        getAppImage().setImageDrawable(appIconDrawable);
        getLogoImage().setImageDrawable(appLogoDrawable);

        // The center button and its separator are always shown and open the action menu.
        View btn = findViewById(R.id.ABMcenterMapImageWrapper);

        View separator = findViewById(R.id.ABMcenterMapImageSeparator);
        separator.setVisibility(View.VISIBLE);

        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openActionMenu();
            }
        });

        // Without a firstButtonIcon attribute, the center image falls back to title_menu_normal.
        if (firstButtonIconDrawable != null) {
            getFirstImage().setImageDrawable(firstButtonIconDrawable);
        } else {
            getFirstImage().setImageResource(R.drawable.title_menu_normal);
        }

        // The second button and its separator are shown and wired only when a secondButtonIcon is
        // given; otherwise they keep the layout's own visibility.
        if (secondButtonIconDrawable != null) {

            getSecondImage().setImageDrawable(secondButtonIconDrawable);

            btn = findViewById(R.id.ABMrefreshImageWrapper);
            separator = findViewById(R.id.ABMrefreshImageSeparator);
            separator.setVisibility(View.VISIBLE);

            btn.setVisibility(View.VISIBLE);

            // The listener is read at click time, so setListener may be called after construction.
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSecondClicked();
                    }
                }
            });

        }

        // The app icon area opens the sibling app chooser.
        btn = findViewById(R.id.ABMradarImageWrapper);

        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppMenu();
            }
        });

        if (bgcolor != 0) {
            RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.ABMmain);
            mainLayout.setBackgroundColor(bgcolor);
        }

        typedArray.recycle();

    }

    private void openAppMenu() {

        // The dialog click index is the row position in getAppMenuData, which is also the index
        // into appDialogPackages used by doAppDialogAction.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle(R.string.choose_app).setAdapter(new SimpleAdapter(getContext(), getAppMenuData(),
                R.layout.app_dialog_item, appMenufrom, appMenuTo),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        doAppDialogAction(item);
                    }
                });

        builder.show();

    }

    public void openActionMenu() {

        openActionMenuInternal();
    }

    public void openActionMenuInternal() {

        // Rows come from fillActions, so the dialog lists actions in the order addActionMenuItem
        // was called. With none added, the list is empty.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setAdapter(new SimpleAdapter(getContext(), getActionMenuData(),
                R.layout.action_dialog_item, actionMenufrom, actionMenuTo),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        doActionDialogAction(item);
                    }
                });

        builder.show();

    }

    private void openMarketPreview(final String pack) {

        View preview = LayoutInflater.from(getContext()).inflate(R.layout.market_preview, null);

        new AlertDialog.Builder(getContext()).setTitle(R.string.market_preview_title).setView(preview).setNeutralButton(R.string.mp_btn_download,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Opens the store details page for the package. If starting it throws, a
                        // short noplay toast is shown instead.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack));

                        try {
                            getContext().startActivity(intent);
                        } catch (Throwable ex) {

                            Toast.makeText(getContext(), R.string.noplay, Toast.LENGTH_SHORT).show();
                        }

                    }
                }).create().show();

    }

    /**
     * Add action menu item.
     *
     * @param resDescription description string resource
     * @param iconResource   icon resource
     * @param listener       menu action listener
     */
    public void addActionMenuItem(int resDescription, int iconResource, MeteorActionMenuListener listener) {

        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("theActionIcon", Integer.valueOf(iconResource));
        map.put("theActionDescription", getContext().getString(resDescription));
        // Both lists must grow together so that a dialog position maps to the right listener. A
        // null listener is allowed and makes the row do nothing.
        fillActions.add(map);
        actionListeners.add(listener);
    }

    private void doActionDialogAction(int which) {

        MeteorActionMenuListener listener = actionListeners.get(which);

        if (listener != null) {

            listener.menuActionClicked();

        }

    }

    /**
     * which indexes appDialogPackages, so that array must follow the order of appDialogNames.
     * Choosing the running app, compared ignoring case, does nothing. An installed app is
     * launched if it has a launch intent, and any other opens the store preview.
     */
    private void doAppDialogAction(int which) {

        String[] apps = getContext().getResources().getStringArray(R.array.appDialogPackages);

        String clickedPackage = apps[which];
        String currentPackage = (getContext().getApplicationContext()).getPackageName();

        if (clickedPackage == null || currentPackage == null || currentPackage.equalsIgnoreCase(clickedPackage)) {
            return;
        }

        if (checkAppPresent(clickedPackage)) {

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
            // Only the lookup's success matters, and NameNotFoundException means the package is
            // not installed.
            getContext().getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

    private List<? extends Map<String, ?>> getAppMenuData() {

        List<HashMap<String, Object>> apps = new ArrayList<HashMap<String, Object>>();
        String[] names = getContext().getResources().getStringArray(R.array.appDialogNames);
        String[] descriptions = getContext().getResources().getStringArray(R.array.appDialogDescriptions);

        TypedArray icons = getResources().obtainTypedArray(R.array.appDialogImages);

        // names drives the loop, so appDialogDescriptions and appDialogImages need at least as
        // many entries. An entry that is not a resource yields image id -1.
        for (int i = 0; i < names.length; i++) {

            HashMap<String, Object> map = new HashMap<String, Object>();

            map.put("theName", names[i]);
            map.put("theDescription", descriptions[i]);
            map.put("theImage", icons.getResourceId(i, -1));
            apps.add(map);
        }

        // Recycled once all ids have been copied into the maps.
        icons.recycle();

        return apps;

    }

    private List<? extends Map<String, ?>> getActionMenuData() {

        return fillActions;
    }

    /**
     * setHeaderText and setHeaderTextBG both make the header and its separator visible, so either
     * call alone reveals it.
     */
    public void setHeaderText(String text) {

        TextView textView = (TextView) findViewById(R.id.ABMDateTextView);
        textView.setText(text);
        setHeaderVisible();
    }

    public void setHeaderTextBG(int color) {

        View timeLayout = findViewById(R.id.ABMtimeLayout);
        timeLayout.setBackgroundColor(color);
        setHeaderVisible();

    }

    public void setHeaderVisible() {

        View timeLayout = findViewById(R.id.ABMtimeLayout);
        timeLayout.setVisibility(View.VISIBLE);

        View timeSeparator = findViewById(R.id.ABMtimeSeparator);
        timeSeparator.setVisibility(View.VISIBLE);

    }

    public void setListener(MeteorActionBarListener listener) {
        this.listener = listener;
    }

    public interface MeteorActionMenuListener {

        void menuActionClicked();
    }

    /**
     * Row maps for the action dialog, keyed by theActionIcon and theActionDescription to match
     * actionMenufrom. They are filled by addActionMenuItem, and getActionMenuData hands this same
     * list to the adapter.
     */
    List<HashMap<String, Object>> fillActions = new ArrayList<HashMap<String, Object>>();

    /**
     * Each image getter looks up its view by id on every call, so it depends on the inflated
     * layout. The id names differ from the getter names; for example, the first button image is
     * ABMcenterMapImage.
     */
    public ImageView getSecondImage() {

        return (ImageView) findViewById(R.id.ABMrefreshImage);
    }

    public ImageView getAppImage() {

        return (ImageView) findViewById(R.id.ABMradarImage);
    }

    public ImageView getLogoImage() {

        return (ImageView) findViewById(R.id.ABMmeteorLogoImage);
    }

    public ImageView getFirstImage() {

        return (ImageView) findViewById(R.id.ABMcenterMapImage);
    }

}
