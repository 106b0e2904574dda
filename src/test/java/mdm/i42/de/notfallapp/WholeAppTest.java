/*
 * Drives a new user through the app screen by screen: each test step builds the activity the
 * previous one started and checks which activity it starts next. The activation code is typed on
 * the last onboarding page and sent to the backend, so that step waits for the next activity. The
 * map step sets the current country, lets a first map load the news, and then checks markers and
 * circles on a second map.
 */
package mdm.i42.de.notfallapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import de.i42.location.service.LocationService;

import mdm.i42.de.notfallapp.model.News;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * A new user's way through the app: terms, activation code, permissions, then the map with the
 * server's warnings and notes.
 */
public class WholeAppTest extends AppTestBase {

    /**
     * A field rather than a local, because the await lambda assigns it and a captured local would
     * have to be effectively final.
     */
    private String next;

    @Test
    public void newUserReachesTheMapWithWarningsAndNotes() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(TermsOfUseActivity.class.getName(), nextStarted());

        TermsOfUseActivity terms = Robolectric.buildActivity(TermsOfUseActivity.class).setup().get();
        terms.findViewById(R.id.termsOfUseButtonAccept).performClick();
        assertEquals(OnboardingActivity.class.getName(), nextStarted());

        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        ViewPager pager = onboarding.findViewById(R.id.onboardingPager);
        // The code field sits on the last page of the pager.
        EditText code = pager.getChildAt(pager.getAdapter().getCount() - 1).findViewById(R.id.onboardingEditText);
        ((View) code.getParent()).performClick();
        code.setText("123456");
        // Done on the keyboard submits the code. The next activity is only started after the
        // server replies, so the test waits for it.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> (next = nextStarted()) != null);
        assertEquals(PermissionActivity.class.getName(), next);

        // With all five permissions granted, the button goes straight on to the map.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        PermissionActivity permissions = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        permissions.findViewById(R.id.permissionButton).performClick();
        assertEquals(MapsActivity.class.getName(), nextStarted());

        // The first map polls the server; the map drawn after the reply shows its warnings.
        LocationService.setCurrentCountryIso(RuntimeEnvironment.getApplication(), "DE");
        Robolectric.buildActivity(MapsActivity.class).setup();
        // The first map's poll must store four news items before a second map is built.
        await(() -> News.getAll().size() == 4);
        GoogleMap map = mapOf(Robolectric.buildActivity(MapsActivity.class).setup().get());
        // Markers are added asynchronously, so the test waits for two of them before counting four
        // circles.
        await(() -> map.getMarkers().size() == 2);
        assertEquals(4, map.getCircles().size());
    }

    private GoogleMap mapOf(MapsActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        await(() -> map[0] != null);
        assertNotNull(map[0]);
        return map[0];
    }
}
