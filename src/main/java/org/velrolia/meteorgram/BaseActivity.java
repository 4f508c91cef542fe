/*
 * Base activity that draws edge to edge and routes consent and permission collection through an
 * activity-result launcher. The two public launch methods differ only in the consent mode they
 * pass, NORMAL or FORCE_ALL_PARTNERS. A non-null result reaches the overridable
 * onConsentOrPermissionsCollected hook. The static helper lets code holding a plain Activity
 * request forced consent when that activity is a BaseActivity.
 */
package org.velrolia.meteorgram;

import android.app.Activity;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import org.velrolia.lib.ConsentManager2;

import timber.log.Timber;

public class BaseActivity extends AppCompatActivity {
    private ActivityResultLauncher<org.velrolia.lib.PermissionsActivity.ConsentArguments> permissionsActivityLauncher;

    protected void onCreate(Bundle savedInstanceState) {
        WindowCompat.enableEdgeToEdge(getWindow());
        super.onCreate(savedInstanceState);

        // Registration has to happen in onCreate, and the launch methods use this field, so
        // calling them earlier finds it null.
        permissionsActivityLauncher = registerForActivityResult(new org.velrolia.lib.PermissionsActivity.ConsentContract(), this::onConsentOrPermissionsCollectedInternal);
    }

    public void collectConsentAndPermission() {
        permissionsActivityLauncher.launch(new org.velrolia.lib.PermissionsActivity.ConsentArguments(ConsentManager2.ConsentMode.NORMAL));
    }

    public void collectAllPartnersConsentForced() {
        permissionsActivityLauncher.launch(new org.velrolia.lib.PermissionsActivity.ConsentArguments(ConsentManager2.ConsentMode.FORCE_ALL_PARTNERS));
    }

    private void onConsentOrPermissionsCollectedInternal(org.velrolia.lib.PermissionsActivity.ConsentResult output) {
        Timber.d("Consent and permissions returned: %s", output);
        // A null result is only logged, and the hook does not run.
        if (output != null)
            onConsentOrPermissionsCollected();
    }

    /**
     * Empty by default, so subclasses override it to react once collection finishes.
     */
    public void onConsentOrPermissionsCollected() {

    }

    public static boolean collectAllPartnersConsentForced(Activity activity) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity)activity).collectAllPartnersConsentForced();
            return true;
        }
        return false;
    }
}
