/*
 * Runs the shared permission flow for a home-screen widget. It remembers which widget launched it
 * and hands that id back as the activity result when the flow ends.
 */
package org.velrolia.meteorgram.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import org.velrolia.meteorgram.PermissionsActivity;

public class PermissionsActivityForWidget extends PermissionsActivity {
    int appWidgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void justAfterOnCreate() {
        // Falls back to INVALID_APPWIDGET_ID when the launching intent carries no widget id.
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void done(boolean granted) {
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The same result code and extras are returned whether or not permission was granted.
        setResult(RESULT_FIRST_USER, result);
        finish();
    }

    @Override
    public String getFrom() {
        return "widget";
    }

    @Override
    public boolean backgroundNeeded() {
        return true;
    }
}
