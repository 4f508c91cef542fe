/*
 * Activity that walks the user through location permission and partner consent, one screen at a
 * time in a single layout. It waits for ConsentManager2 to get partners through whenConsentGiven,
 * then computeScreenState picks the next ScreenState from the mode, permissions and consent
 * status, and applyStateContent fills the shared views for it. Button clicks request permissions,
 * open app settings or record grants, after which refreshOrFinish recomputes the state and either
 * redraws or closes. ConsentContract builds the launching Intent with a ConsentArguments bundle.
 * Subclasses can override needsConsent, needsBackgroundLocation, onPreCreate and finishFlow.
 */
package org.velrolia.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Arrays;

import org.velrolia.lib.partnerproxy.PartnerProxy;
import org.velrolia.lib.widget.UrlLinkMovement;

import static org.velrolia.DrawableRes.drawableIdIconConsent;
import static org.velrolia.DrawableRes.drawableIdIconLocation;
import static org.velrolia.IdRes.idIcon;
import static org.velrolia.IdRes.idMessage;
import static org.velrolia.IdRes.idPrimaryButton;
import static org.velrolia.IdRes.idSecondaryButton;
import static org.velrolia.IdRes.idTitle;
import static org.velrolia.LayoutRes.layoutId;
import static org.velrolia.StringRes.stringIdButtonAlwaysLocationCancel;
import static org.velrolia.StringRes.stringIdButtonAlwaysLocationForward;
import static org.velrolia.StringRes.stringIdButtonConsentCancel;
import static org.velrolia.StringRes.stringIdButtonConsentOk;
import static org.velrolia.StringRes.stringIdButtonGotoSettingsCancel;
import static org.velrolia.StringRes.stringIdButtonGotoSettingsForward;
import static org.velrolia.StringRes.stringIdButtonLocationCancel;
import static org.velrolia.StringRes.stringIdButtonLocationForward;
import static org.velrolia.StringRes.stringIdErrorSorry;
import static org.velrolia.StringRes.stringIdMessageAlwaysLocation;
import static org.velrolia.StringRes.stringIdMessageConsent;
import static org.velrolia.StringRes.stringIdMessageLocation;
import static org.velrolia.StringRes.stringIdMessageLocationGoToSettings;
import static org.velrolia.StringRes.stringIdTitleAlwaysLocation;
import static org.velrolia.StringRes.stringIdTitleConsent;
import static org.velrolia.StringRes.stringIdTitleLocation;
import static org.velrolia.StringRes.stringIdTitleLocationGoToSettings;
import static org.velrolia.lib.LocationPermissions.hasBackgroundLocationPermission;
import static org.velrolia.lib.LocationPermissions.hasLocationPermission;

public class PermissionsActivity extends AppCompatActivity {
    /**
     * Bound by bindViews only after updateScreen sets the layout; the click and permission
     * handlers depend on them being bound.
     */
    TextView message, title;
    Button primaryButton, secondaryButton;

    /**
     * Millis of the last button action, null until the first one; isDebounceElapsed measures from
     * it.
     */
    public Long lastActionTime;
    ImageView icon;
    /**
     * Starts at ALLSET; computeScreenState overwrites it before each draw.
     */
    public ScreenState screenState = ScreenState.ALLSET;
    /**
     * Refreshed on every computeScreenState; the button handlers read its flags and ids.
     */
    ConsentManager2.ConsentStatus consentStatus;
    /**
     * Parsed from the launch Intent in onCreate; computeScreenState reads its mode.
     */
    ConsentArguments arguments;

    /**
     * Holds the partner-wait subscription so onDestroy can dispose it and stop callbacks after the
     * activity is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Handle a link click from the consent screen.
     * Return true if handled.
     */
    private boolean handleLink(String url) {
        return false;
    }

    /**
     * One value per screen. computeScreenState never picks GO_TO_SETTINGS; only
     * onRequestPermissionsResult sets it.
     */
    enum ScreenState {
        ALLSET,
        CONSENT,
        LOCATION,
        LOCATION_BACKGROUND,
        GO_TO_SETTINGS,
        FORCE_CONSENT
    }

    /**
     * Runs once partners arrive or the wait fails. ALLSET finishes without inflating the layout;
     * otherwise the layout is set, views bound and texts applied, in that order, since
     * applyStateContent needs bound views.
     */
    private void updateScreen() {
        computeScreenState();
        if (screenState == ScreenState.ALLSET) {
            finishFlow();
            return;
        }
        setContentView(layoutId);
        // Touches outside the window don't finish the activity; only the buttons or finishFlow
        // close it.
        setFinishOnTouchOutside(false);
        bindViews();
        applyStateContent();
    }

    /**
     * Handles the four visible states; ALLSET leaves the views as they are. CONSENT and
     * FORCE_CONSENT share the same texts.
     */
    private void applyStateContent() {
        switch (screenState) {
            case CONSENT:
            case FORCE_CONSENT: {
                // 1. Создаем пустой билдер для итогового текста
                SpannableStringBuilder ssb = new SpannableStringBuilder();

                // getText keeps any styling or link spans in the string resource, which the
                // title's UrlLinkMovement can act on.
                ssb.append(getText(stringIdTitleConsent));
                title.setText(ssb);

                icon.setImageResource(drawableIdIconConsent);
                message.setText(stringIdMessageConsent);
                primaryButton.setText(stringIdButtonConsentOk);
                secondaryButton.setText(stringIdButtonConsentCancel);
                break;
            }

            case LOCATION: {
                title.setText(stringIdTitleLocation);
                icon.setImageResource(drawableIdIconLocation);
                message.setText(stringIdMessageLocation);
                primaryButton.setText(stringIdButtonLocationForward);
                secondaryButton.setText(stringIdButtonLocationCancel);
                break;
            }

            case LOCATION_BACKGROUND: {
                title.setText(stringIdTitleAlwaysLocation);
                icon.setImageResource(drawableIdIconLocation);
                message.setText(stringIdMessageAlwaysLocation);
                primaryButton.setText(stringIdButtonAlwaysLocationForward);
                secondaryButton.setText(stringIdButtonAlwaysLocationCancel);
                break;
            }

            case GO_TO_SETTINGS: {
                icon.setImageResource(drawableIdIconLocation);
                message.setText(stringIdMessageLocationGoToSettings);
                title.setText(stringIdTitleLocationGoToSettings);
                primaryButton.setText(stringIdButtonGotoSettingsForward);
                secondaryButton.setText(stringIdButtonGotoSettingsCancel);
                break;
            }
        }
    }

    private void showError() {
        Toast.makeText(this, stringIdErrorSorry, Toast.LENGTH_LONG).show();
    }

    private void bindViews() {
        icon = findViewById(idIcon);
        title = findViewById(idTitle);
        // Link taps in the title are routed to handleLink.
        title.setMovementMethod(new UrlLinkMovement(new UrlLinkMovement.UrlHandler() {
            @Override
            public boolean handle(String url) {
                return handleLink(url);
            }
        }));
        message = findViewById(idMessage);
        primaryButton = findViewById(idPrimaryButton);
        secondaryButton = findViewById(idSecondaryButton);
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrimaryClick();
            }
        });
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSecondaryClick();
            }
        });
    }

    /**
     * FORCE_CONSENT counts as done here because computeScreenState returns it for every non-NORMAL
     * mode; otherwise the forced screen would be redrawn after each click and never close.
     * Partners are told to refresh before the activity finishes.
     */
    private void refreshOrFinish() {
        computeScreenState();
        if (screenState == ScreenState.ALLSET || screenState == ScreenState.FORCE_CONSENT) {
            PartnerProxy.getInstance().refreshPartners();
            finishFlow();
        } else {
            applyStateContent();
        }
    }

    /**
     * Opens this app's system details page, addressed by a package: URI, then finishes this
     * activity.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
        finish();
    }

    /**
     * Hook run in onCreate after super.onCreate and before the window feature and arguments are
     * set up; empty here.
     */
    public void onPreCreate() {
    }

    /**
     * Checks run in a fixed priority: any non-NORMAL mode forces consent, then foreground
     * location, then background location if a subclass asks for it, then consent if needed and
     * due. Example: NORMAL mode with location granted and shouldShowConsent false gives ALLSET.
     */
    public void computeScreenState() {
        // Recomputed each time so grants made by the buttons are reflected.
        consentStatus = ConsentManager2.getInstance().computeConsentStatus(this, arguments.mode);
        if (arguments.mode != ConsentManager2.ConsentMode.NORMAL) {
            screenState = ScreenState.FORCE_CONSENT;
        } else if (!hasLocationPermission(this)) {
            screenState = ScreenState.LOCATION;
        } else if (needsBackgroundLocation() && !hasBackgroundLocationPermission(this)) {
            screenState = ScreenState.LOCATION_BACKGROUND;
        } else if (needsConsent() && consentStatus.shouldShowConsent()) {
            screenState = ScreenState.CONSENT;
        } else {
            screenState = ScreenState.ALLSET;
        }
    }

    /**
     * Example: last action at t, result at t+300 ms gives false, at t+800 ms gives true. A null
     * time means no action yet and counts as elapsed.
     */
    public boolean isDebounceElapsed() {
        if (lastActionTime == null) {
            return true;
        } else {
            return (System.currentTimeMillis() - lastActionTime) > 500;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPreCreate();
        supportRequestWindowFeature(1);
        // Must come before the subscription, because updateScreen reads arguments.mode.
        arguments = ConsentArguments.fromBundle(getIntent().getExtras());
        disposables.add(ConsentManager2.getInstance().whenConsentGiven()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateScreen, throwable -> updateScreen())
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Read first, against the time stored when the request was sent.
        final boolean debounceElapsed = isDebounceElapsed();
        Arrays.toString(permissions);
        Arrays.toString(grantResults);
        switch (requestCode) {
            case LocationPermissions.REQUEST_FINE: {
                // A result more than 500 ms after the request is taken as a normal answer: still
                // LOCATION means denied, so an error is shown and the flow closes; ALLSET goes
                // through refreshOrFinish; any other state is redrawn.
                if (debounceElapsed) {
                    computeScreenState();
                    if (screenState == ScreenState.LOCATION) {
                        showError();
                        finishFlow();
                        return;
                    } else if (screenState == ScreenState.ALLSET) {
                        refreshOrFinish();
                        return;
                    } else {
                        applyStateContent();
                    }
                } else {
                    // A result within 500 ms of the request switches to the settings screen, whose
                    // primary button opens app settings.
                    screenState = ScreenState.GO_TO_SETTINGS;
                    applyStateContent();
                }
                break;
            }
        }
    }

    /**
     * Hook for subclasses; returning true adds the background-location step after foreground
     * location.
     */
    public boolean needsBackgroundLocation() {
        return false;
    }

    /**
     * Cancel on a consent screen revokes grants; in any other state it shows an error and closes.
     */
    void onSecondaryClick() {
        switch (screenState) {
            case CONSENT:
            case FORCE_CONSENT: {
                // With some grants already present, only the pending ids are revoked; otherwise
                // every current partner is revoked.
                if (consentStatus.onlySomePartnersNeeded) {
                    ConsentManager2.getInstance().updateGrants(consentStatus.notGrantedPartnerIds, false);
                } else {
                    ConsentManager2.getInstance().grantAllPartners(false);
                }
                // Only the decline path records a display, restarting the timer so NORMAL mode
                // won't ask again until the interval passes.
                ConsentManager2.getInstance().markConsentDisplayed();
                refreshOrFinish();
                break;
            }
            default:
                showError();
                finishFlow();
                break;
        }
    }

    /**
     * Subclasses return false to skip the consent step in NORMAL mode; forced modes don't check
     * it.
     */
    public boolean needsConsent() {
        return true;
    }

    /**
     * Single exit point for the flow; subclasses can override it to change how the flow ends.
     */
    public void finishFlow() {
        finish();
    }

    void onPrimaryClick() {
        switch (screenState) {
            case LOCATION: {
                LocationPermissions.requestFineLocation(this);
                // Stamped right after the request so onRequestPermissionsResult can measure how
                // fast the answer came.
                lastActionTime = System.currentTimeMillis();
                break;
            }
            case LOCATION_BACKGROUND: {
                LocationPermissions.requestBackgroundLocation(this);
                lastActionTime = System.currentTimeMillis();
                break;
            }
            case GO_TO_SETTINGS: {
                openAppSettings();
                break;
            }
            case CONSENT:
            case FORCE_CONSENT: {
                // Grants mirror the decline path: only pending ids when some grants exist, else
                // all current partners.
                if (consentStatus.onlySomePartnersNeeded) {
                    ConsentManager2.getInstance().updateGrants(consentStatus.notGrantedPartnerIds, true);
                } else {
                    ConsentManager2.getInstance().grantAllPartners(true);
                }
                refreshOrFinish();
                // Still stamped after refreshOrFinish, even when that call finished the activity.
                lastActionTime = System.currentTimeMillis();
                break;
            }
            default:
                lastActionTime = System.currentTimeMillis();
                break;
        }
    }

    /**
     * Carries the consent mode into the activity through Intent extras under the key consentMode.
     */
    public static class ConsentArguments {
        private ConsentManager2.ConsentMode mode;
        /**
         * Private with no setter, so ConsentContract always launches PermissionsActivity.
         */
        private Class activityClass = PermissionsActivity.class;

        public ConsentArguments(ConsentManager2.ConsentMode mode) {
            this.mode = mode;
        }

        private ConsentArguments() {
        }

        /**
         * Null extras give the no-argument constructor. The mode is stored by enum name:
         * {consentMode: "FORCE"} gives FORCE, a missing key gives NORMAL, and a name that isn't a
         * ConsentMode makes valueOf throw IllegalArgumentException.
         */
        private static ConsentArguments fromBundle(Bundle extras) {
            if (extras == null) {
                return new ConsentArguments();
            }
            return new ConsentArguments(ConsentManager2.ConsentMode.valueOf(
                    extras.getString("consentMode", ConsentManager2.ConsentMode.NORMAL.name())));
        }


        public Bundle toBundle() {
            final Bundle b = new Bundle();
            // mode must be set, since name() is called on it.
            b.putString("consentMode", mode.name());
            return b;
        }
    }

    /**
     * Empty result; parseResult returns a new one whatever happened.
     */
    public static class ConsentResult {
    }

    /**
     * serves as contract and navigator
     */
    public static class ConsentContract extends ActivityResultContract {
        // parser and provider of Extras:
        @Override
        public Intent createIntent(Context context, Object o) {
            // The contract uses the raw type, so the input arrives as Object and is cast; anything
            // other than ConsentArguments or null throws ClassCastException.
            return buildIntent(context, (ConsentArguments) o);
        }

        public Intent buildIntent(Context context, ConsentArguments args) {
            // A null argument launches PermissionsActivity with no extras, so the mode comes from
            // fromBundle's null-extras path.
            final Intent i = new Intent(context, args == null ? PermissionsActivity.class : args.activityClass);
            if (args != null) {
                i.putExtras(args.toBundle());
            }
            return i;
        }
        // result parser:

        @Override
        public ConsentResult parseResult(int resultCode, @Nullable Intent intent) {
            // Result code and data are ignored; callers only learn that the activity ended.
            return new ConsentResult();
        }
    }

}
