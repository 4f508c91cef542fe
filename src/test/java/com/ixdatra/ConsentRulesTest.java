package com.ixdatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.iabtcf.encoder.TCStringEncoder;
import com.ixdatra.adapters.geotruth.GeoTruthConsent;
import com.ixdatra.consent.ConsentManager;
import com.ixdatra.consent.iab.IabPreferenceWatcher;
import com.ixdatra.consent.models.ConsentSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Instant;

/** The IAB TC string that a CMP stores decides the user's consent and each adapter's TCF purposes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConsentRulesTest {

    private static String tcString(int... consentedPurposes) {
        TCStringEncoder.Builder builder = TCStringEncoder.newBuilder().version(2).created(Instant.now())
                .lastUpdated(Instant.now()).cmpId(1).cmpVersion(1).consentScreen(1).consentLanguage("EN")
                .vendorListVersion(1).tcfPolicyVersion(2);
        for (int purpose : consentedPurposes) {
            builder.addPurposesConsent(purpose);
        }
        return builder.encode();
    }

    @Test
    public void theStoredTcStringGrantsPersonalDataByPurposeOneAndAnAdapterByAllItsPurposes() {
        Application app = RuntimeEnvironment.getApplication();
        IabPreferenceWatcher.INSTANCE.unregister(app);
        IabPreferenceWatcher.INSTANCE.register(app);
        SharedPreferences cmp = PreferenceManager.getDefaultSharedPreferences(app);

        cmp.edit().putString("IABTCF_TCString", tcString(1, 9, 10)).commit();
        ShadowLooper.idleMainLooper();
        assertEquals(ConsentSource.IAB, ConsentManager.INSTANCE.get(app).getSource());
        assertTrue(ConsentManager.INSTANCE.canCollectPersonalData(app));
        assertTrue(GeoTruthConsent.INSTANCE.isGranted(app));

        cmp.edit().putString("IABTCF_TCString", tcString(1, 10)).commit();
        ShadowLooper.idleMainLooper();
        assertTrue(ConsentManager.INSTANCE.canCollectPersonalData(app));
        assertFalse("market research (9) is missing", GeoTruthConsent.INSTANCE.isGranted(app));

        cmp.edit().putString("IABTCF_TCString", tcString(9, 10)).commit();
        ShadowLooper.idleMainLooper();
        assertFalse("no consent to store information (1)", ConsentManager.INSTANCE.canCollectPersonalData(app));
    }
}
