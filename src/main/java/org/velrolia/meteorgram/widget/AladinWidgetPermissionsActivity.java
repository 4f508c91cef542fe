/*
 * Permission screen for widgets, built on the library PermissionsActivity. It asks for background
 * location but not consent, and in onPreCreate it records the widget id and provider from the
 * launching intent. PermissionsContract lets a caller start it through the Activity Result API
 * with optional ConsentArguments. The result is always a newly constructed ConsentResult, whatever
 * the result code or returned intent.
 */
package org.velrolia.meteorgram.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.Nullable;

import org.velrolia.lib.PermissionsActivity;

public class AladinWidgetPermissionsActivity extends PermissionsActivity {
    int widgetId;
    String widgetProvider;
    @Override
    public boolean needsConsent() {
        return false;
    }

    @Override
    public boolean needsBackgroundLocation() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPreCreate()
    {
        Intent i = getIntent();
        // INVALID_APPWIDGET_ID is stored when the launching intent carries no widget id.
        widgetId = i.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        widgetProvider=i.getStringExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER);
    }



    public static class PermissionsContract extends ActivityResultContract {

        @Override
        public Intent createIntent( Context context, Object input) {
            // The input is cast to ConsentArguments, so any other type throws ClassCastException,
            // while null passes through and yields an intent with no extras.
            return buildIntent(context, (PermissionsActivity.ConsentArguments) input);
        }

        public Intent buildIntent(Context context, ConsentArguments args) {
            Intent i = new Intent(context, AladinWidgetPermissionsActivity.class);
            if (args != null) {
               // The arguments travel to the activity as intent extras via their bundle.
               i.putExtras(args.toBundle());
            }
            return i;
        }

        @Override
        public PermissionsActivity.ConsentResult parseResult( int resultCode, @Nullable Intent intent) {
            return new PermissionsActivity.ConsentResult();
        }
    }
}
