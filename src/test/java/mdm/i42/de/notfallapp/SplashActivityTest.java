/*
 * Checks where the splash screen routes, based on the stored state. With no accepted terms it
 * opens the terms of use, and with accepted terms but no customer id it opens onboarding. With a
 * customer id it opens the permission screen until location, camera and storage are granted, then
 * the map. route builds the splash activity and returns the class name it started.
 */
package mdm.i42.de.notfallapp;

import static org.junit.Assert.assertEquals;

import android.Manifest;

import de.i42.mdm.notfallapp.core.util.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class SplashActivityTest extends AppTestBase {

    private String route() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return nextStarted();
    }

    @Test
    public void freshInstallOpensTermsOfUse() {
        assertEquals(TermsOfUseActivity.class.getName(), route());
    }

    @Test
    public void acceptedTermsWithoutCustomerOpenOnboarding() {
        Preferences.set("pref_terms_of_use", "1", RuntimeEnvironment.getApplication());
        assertEquals(OnboardingActivity.class.getName(), route());
    }

    @Test
    public void customerOpensPermissionsUntilAllAreGranted() {
        Preferences.set("pref_terms_of_use", "1", RuntimeEnvironment.getApplication());
        Preferences.set("pref_customer_id", "1001", RuntimeEnvironment.getApplication());
        assertEquals(PermissionActivity.class.getName(), route());

        // Audio is not granted here, yet the map opens, so only these three permissions decide
        // this route.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(MapsActivity.class.getName(), route());
    }
}
