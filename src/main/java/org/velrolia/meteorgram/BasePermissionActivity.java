/*
 * Base activity that runs the library's consent and permission flow through an Activity Result
 * launcher and reports a non-null result to the overridable onPermissionsGranted hook. The
 * launcher is registered in onCreate, so both request methods only work after onCreate has run.
 * requestAllPermissionsIfPossible lets code that holds a plain Activity start the full request
 * when that activity is one of these.
 */
package org.velrolia.meteorgram;

import android.app.Activity;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import org.velrolia.lib.ConsentManager2;
import org.velrolia.lib.PermissionsActivity;

public abstract class BasePermissionActivity extends AppCompatActivity {

    /**
     * Returns true when it started the request, and false when the activity is not a
     * BasePermissionActivity and nothing was launched.
     */
    public static boolean requestAllPermissionsIfPossible(Activity activity) {
        if (activity instanceof BasePermissionActivity) {
            ((BasePermissionActivity) activity).requestAllPermissions();
            return true;
        } else {
            return false;
        }
    }

    private ActivityResultLauncher permissionLauncher;

    /**
     * Any non-null result counts as granted, whatever it contains; a null result calls nothing.
     */
    private void handlePermissionResult(PermissionsActivity.ConsentResult result) {
        if (result != null) {
            onPermissionsGranted();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WindowCompat.enableEdgeToEdge(getWindow());
        super.onCreate(savedInstanceState);
        // Registration has to happen during creation, because androidx rejects
        // registerForActivityResult once the activity has reached STARTED.
        permissionLauncher = registerForActivityResult(
                new PermissionsActivity.ConsentContract(),
                result -> handlePermissionResult((PermissionsActivity.ConsentResult) result));
    }

    public void requestAllPermissions() {
        // Same launch as requestNormalPermissions; only the mode differs, here
        // ConsentMode.FORCE_ALL_PARTNERS.
        permissionLauncher.launch(new PermissionsActivity.ConsentArguments(ConsentManager2.ConsentMode.FORCE_ALL_PARTNERS));
    }

    public void requestNormalPermissions() {
        permissionLauncher.launch(new PermissionsActivity.ConsentArguments(ConsentManager2.ConsentMode.NORMAL));
    }

    /**
     * Empty by default; subclasses override it to act once the flow returns a result.
     */
    public void onPermissionsGranted() {

    }


}
