/*
 * Dialog-style screen that obtains location permission and reports the outcome to its caller with
 * setResult and RESULT_OK or RESULT_NOK. onCreate finishes at once if allSet already holds;
 * otherwise it shows the prompt, and the go button requests foreground location, or background
 * location when foreground is already granted. onRequestPermissionsResult then finishes, asks for
 * background once more, gives up, or turns the dialog into a link to the app settings. Subclasses
 * can override backgroundNeeded to require background access and get the second set of texts.
 */
package org.velrolia.meteorgram;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;

public class PermissionsActivity extends AppCompatActivity {

  private static final MLogger logger = MLog.getInstance(PermissionsActivity.class);
  /**
   * These values differ from Activity.RESULT_OK, so callers must compare against the constants of
   * this class.
   */
  public static final int RESULT_OK = 1;
  public static final int RESULT_NOK = 2;

  /**
   * A result arriving within this many milliseconds of the request is taken as answered without
   * the user, which leads to the settings prompt.
   */
  public static final long MIN_DECISION_MS = 500L;

  private TextView header;
  private TextView message;
  private Button go;
  private Button close;

  /**
   * Stays null until the first request; while null, wasDecidedByUser returns true.
   */
  public Long buttonClickedMs;
  /**
   * Makes the follow-up background request happen at most once per activity instance.
   */
  private boolean backgroundAsked;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    justAfterOnCreate();

    // Checked before setContentView, so nothing is shown when the needed grants already exist.
    if (allSet()) {
      logger.debug("Permission already granted");
      done(true);
      return;
    }

    supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_permissions);

    // Outside taps must not dismiss the dialog, since every exit should pass through done or
    // goToSettings.
    setFinishOnTouchOutside(false);

    header = (TextView) findViewById(R.id.header);
    message = (TextView) findViewById(R.id.message);
    // If links cannot be made clickable, this is only logged and the dialog still works.
    try {
      message.setMovementMethod(LinkMovementMethod.getInstance());
    } catch (Exception e) {
      logger.debug("Not clickable link");
    }
    go = (Button) findViewById(R.id.go);
    close = (Button) findViewById(R.id.close);

    close.setOnClickListener(x -> close());
    go.setOnClickListener(x -> go());

    updatePermissionViewState();
  }

  public void justAfterOnCreate() {
  }

  public boolean allSet() {
    // A background grant is enough on its own; a foreground grant is enough only while
    // backgroundNeeded is false, so in this class fine location alone already finishes the screen.
    return PermissionHelper.hasPermissionLocationBackground(this) || (!backgroundNeeded() && PermissionHelper.hasPermissionLocation(this));
  }

  public boolean backgroundNeeded() {
    return false;
  }

  private void updatePermissionViewState() {
    if (backgroundNeeded()) {
      message.setText(R.string.permissions_text2);
      header.setText(R.string.permissions_title2);
      go.setText(R.string.permissions_ok2);
      close.setText(R.string.permissions_nok2);
    } else {
      message.setText(R.string.permissions_text);
      header.setText(R.string.permissions_title);
      go.setText(R.string.permissions_ok);
      close.setText(R.string.permissions_nok);
    }
  }

  public void done(boolean ok) {
    setResult(ok ? RESULT_OK : RESULT_NOK, new Intent());
    finish();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Read before any branch, because the background request below overwrites buttonClickedMs.
    boolean decisionByUser = wasDecidedByUser();
    logger.debug(String.format("Permision request result %s/%s - %s", Arrays.toString(permissions), Arrays.toString(grantResults), decisionByUser));
    if (requestCode == PermissionHelper.PERMISSIONS_REQUEST_LOCATION) {
      if (allSet()) {
        done(true);
      } else if (decisionByUser) {
        // Example: the user granted coarse location but denied the bundled background request, so
        // background is asked once; a second denial then reaches wontGrant.
        if (PermissionHelper.hasPermissionLocation(this) && !backgroundAsked) {
          backgroundAsked = true;
          buttonClickedMs = System.currentTimeMillis();
          PermissionHelper.askPermissionLocationBackground(this);
        } else {
          wontGrant();
        }
      } else {
        // A result arriving quickly, for example 200 ms after the click, means the system answered
        // without showing a dialog, so only the settings screen can change it.
        showGoToSettings();
      }
    }
  }

  public String getFrom() {
    return "main";
  }

  private void showGoToSettings() {
    header.setText(R.string.permissions_to_settings_title);
    message.setText(R.string.permissions_to_settings_text);
    go.setText(R.string.permissions_to_settings_button_ok);
    close.setText(R.string.drawer_close);
    // Only go is rebound; close still leads to wontGrant.
    go.setOnClickListener(x -> goToSettings());
  }

  private void goToSettings() {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.fromParts("package", getPackageName(), null);
    intent.setData(uri);
    startActivity(intent);
    // Finishes without setResult, so the caller receives the default cancelled result rather than
    // either constant of this class.
    finish();
  }

  private void toastNo() {
    Toast.makeText(this, R.string.location_not_granted, Toast.LENGTH_LONG).show();
  }

  void close() {
    logger.debug("Won't gran permission #1");
    wontGrant();
  }

  public void wontGrant() {
    toastNo();
    done(false);
  }

  public boolean wasDecidedByUser() {
    if (buttonClickedMs == null) {
      return true;
    }
    // Example: a click at time t with the result at t+300 gives false, and at t+800 gives true.
    return System.currentTimeMillis() - buttonClickedMs > MIN_DECISION_MS;
  }

  void go() {
    // Timestamp set before the request so the result's delay is measured from the click.
    buttonClickedMs = System.currentTimeMillis();
    if (PermissionHelper.hasPermissionLocation(this)) {
      // Marked asked here so that a denial of this background request goes to wontGrant instead of
      // asking again.
      backgroundAsked = true;
      PermissionHelper.askPermissionLocationBackground(this);
    } else {
      PermissionHelper.askPermissionLocation(this);
    }
  }
}
