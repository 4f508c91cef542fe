package org.velrolia.meteorgram;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The location-permission dialog meteorgram.PermissionsActivity: its own results 1 and 2. */
@RunWith(RobolectricTestRunner.class)
public class LocationPermissionDialogTest {

    @Test
    public void grantedLocationFinishesWithOne() {
        PermissionsActivity dialog = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        dialog.findViewById(R.id.go).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(dialog).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        dialog.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertTrue(dialog.isFinishing());
        assertEquals(PermissionsActivity.RESULT_OK, shadowOf(dialog).getResultCode());
    }

    @Test
    public void refusedLocationFinishesWithTwo() {
        PermissionsActivity dialog = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        dialog.findViewById(R.id.close).performClick();

        assertEquals(dialog.getString(R.string.location_not_granted), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isFinishing());
        assertEquals(PermissionsActivity.RESULT_NOK, shadowOf(dialog).getResultCode());
    }
}
