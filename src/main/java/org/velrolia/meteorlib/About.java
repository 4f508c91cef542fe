/*
 * Shows the about screen with the version name and build number from the package info, and a large
 * icon and app name read from this activity's manifest meta-data. The options menu adds a feedback
 * item that opens an email chooser, and the home arrow goes back.
 */
package org.velrolia.meteorlib;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

public class About extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // These fallbacks are used only if the package lookup below throws. On success both are
        // overwritten.
        String versionName = "1.0";
        int buildNumber = 1;

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            buildNumber = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            buildNumber = 1;
        }

        TextView versionTextView = (TextView) findViewById(R.id.TextAboutVersion);

        CharSequence build = getText(R.string.about_version);

        // With version name 2.3 and version code 17, the text is the about_version string followed
        // by " 2.3 (build 17)".
        versionTextView.setText(build + " " + versionName + " (build " + buildNumber + ")");

        ImageView iconImage = (ImageView) findViewById(R.id.aboutIconImage);
        TextView titleText = (TextView) findViewById(R.id.aboutAppName);

        try {
            // GET_META_DATA is needed for metaData to be filled. The manifest entry for this
            // activity must supply an int iconBig drawable and a string appName.
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            Bundle meteorBundle = info.metaData;
            iconImage.setImageResource(meteorBundle.getInt("iconBig"));
            titleText.setText(meteorBundle.getString("appName"));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(">>>", "Error readin about metadata", e);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.about_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // The home id comes from the up arrow enabled in onCreate.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (itemId == R.id.action_feedback) {

            // ACTION_SENDTO with a mailto URI limits the chooser to email apps, and the subject is
            // prefilled.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "feedback@app.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Meteor feedback");
            startActivity(Intent.createChooser(intent, "Send Email"));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
