/*
 * Tests the permission screen. Each switch requests its permission group, the continue button
 * appears once all permissions are granted, and a denial without a rationale offers the app's
 * system settings page. Grants are made on the application shadow, and a pause and resume make the
 * activity read them again.
 */
package mdm.i42.de.notfallapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class PermissionActivityTest extends AppTestBase {

    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;

    /**
     * Clicks a switch and returns the request it caused; the switch must stay unchecked, because a
     * click only asks and grants nothing.
     */
    private ShadowActivity.PermissionsRequest request(PermissionActivity a, int switchId) {
        Switch s = a.findViewById(switchId);
        s.performClick();
        assertFalse(s.isChecked());
        return shadowOf(a).getLastRequestedPermission();
    }

    @Test
    public void switchesAskAndAllGrantedShowTheWayToTheMap() {
        ActivityController<PermissionActivity> c = Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity a = c.get();
        View button = a.findViewById(R.id.permissionButton);
        // The button stays hidden until every permission is held.
        assertEquals(View.INVISIBLE, button.getVisibility());

        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                request(a, R.id.switchLocation).requestedPermissions);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request(a, R.id.switchCamera).requestedPermissions);
        assertArrayEquals(new String[]{AUDIO}, request(a, R.id.switchMicrophone).requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, AUDIO);
        // Pause and resume let the activity re-check its permissions; all five are now held, so
        // the button shows and leads to the map.
        c.pause().resume();
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(MapsActivity.class.getName(), nextStarted());
    }

    @Test
    public void neverAskAgainOffersTheAppSettingsPage() {
        PermissionActivity a = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // While a rationale may still be shown, a denial for request code 3 brings no dialog.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO, true);
        a.onRequestPermissionsResult(3, new String[]{AUDIO}, denied);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // When no rationale may be shown after a denial, a dialog appears, and its positive button
        // opens the settings page for this package.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO, false);
        a.onRequestPermissionsResult(3, new String[]{AUDIO}, denied);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the button click before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + a.getPackageName()), settings.getData());
    }
}
