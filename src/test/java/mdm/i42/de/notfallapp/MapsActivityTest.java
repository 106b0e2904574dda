/*
 * Tests the map screen. It draws one circle per stored News row, shows the nearest warning and the
 * connection state, and places note markers whose info windows open a web page. It redraws the
 * notes after the screen is restarted and reloads them when a country broadcast arrives. State
 * reaches the activity through Preferences, LocationService's stored country ISO and News rows. A
 * second test checks that a refused location permission is not requested again.
 */
package mdm.i42.de.notfallapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import backend.Backend;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import de.i42.location.service.LocationService;
import de.i42.mdm.notfallapp.core.util.Preferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import mdm.i42.de.notfallapp.model.News;
import mdm.i42.de.notfallapp.util.Api;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class MapsActivityTest extends AppTestBase {

    /**
     * Returns the first marker whose tag equals tag, or null. The tags are note ids such as "11",
     * and tag.equals skips markers with a null tag instead of failing.
     */
    private static Marker marker(GoogleMap map, String tag) {
        for (Marker m : map.getMarkers()) {
            if (tag.equals(m.getTag())) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void mapShowsNewsNotesConnectionAndReloadsNotesOnCountryBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        // Location is granted before the activity is built, so the map does not stop at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Preferences.set("pref_customer_id", "1001", app);
        LocationService.setCurrentCountryIso(app, "DE");
        // news rows from a first poll, so they are there when the map gets ready
        new Api().getDataJson(app);
        // The poll must yield four rows, matching the four circles asserted below.
        await(() -> News.getAll().size() == 4);
        // The poll's timestamp is stored in seconds; it is read now to build the expected
        // last-connection text.
        String ts = Preferences.get("pref_api_timestamp", "0", app);
        // Backend is cleared before the map opens, so the wait below is about a request made by
        // the activity itself.
        Backend.clear();

        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).setup();
        FragmentActivity a = controller.get();
        await(() -> Backend.last("/api/data.json") != null);
        // A one-element array lets the lambda hand out the map, because lambdas may only capture
        // effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Idling the main looper runs the getMapAsync callback, so map[0] is set before it is
        // used.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, map[0].getCircles().size());
        // nearest to the default location (Mannheim)
        assertEquals("Storm warning", ((TextView) a.findViewById(R.id.mapWarningText)).getText().toString());
        // Seconds times 1000 give milliseconds for Date; for example 1700000000 becomes
        // 1700000000000, formatted as day.month.year hour:minute followed by " h".
        String last = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(Long.parseLong(ts) * 1000L)) + " h";
        assertEquals(last, ((TextView) a.findViewById(R.id.mapLastConnectText2)).getText().toString());
        assertEquals("Connected", ((TextView) a.findViewById(R.id.mapConnectText1)).getText().toString());

        await(() -> marker(map[0], "11") != null && marker(map[0], "12") != null);
        View info = map[0].getInfoWindowAdapter().getInfoContents(marker(map[0], "11"));
        assertEquals("Severe weather", ((TextView) info.findViewById(R.id.info_window_subtitle)).getText().toString());
        // Only the first 11 characters are compared, the length of "Storm gusts", so anything
        // after them is ignored.
        assertEquals("Storm gusts", ((TextView) info.findViewById(R.id.info_window_text)).getText().subSequence(0, 11));
        assertEquals(View.VISIBLE, info.findViewById(R.id.info_window_link).getVisibility());
        // Clicking note 11's info window must start an ACTION_VIEW intent for that note's URL.
        map[0].getOnInfoWindowClickListener().onInfoWindowClick(marker(map[0], "11"));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://webapp.example:3000/notes/11", view.getDataString());

        // back on the map: the notes are drawn again, not added to the old ones
        List<Marker> shown = map[0].getMarkers();
        controller.pause().stop().restart().resume();
        await(() -> !shown.containsAll(map[0].getMarkers()));
        // Exactly two markers after the restart shows the old ones were removed, not kept beside
        // the new ones.
        assertEquals(2, map[0].getMarkers().size());

        // Changing the stored ISO and then sending country_code_retrieved makes the screen reload
        // notes, here giving note 21 for FR.
        LocationService.setCurrentCountryIso(app, "FR");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("country_code_retrieved"));
        await(() -> marker(map[0], "21") != null);
        info = map[0].getInfoWindowAdapter().getInfoContents(marker(map[0], "21"));
        assertEquals("Strike", ((TextView) info.findViewById(R.id.info_window_subtitle)).getText().toString());
    }

    @Test
    public void refusedLocationIsNotAskedForAgain() {
        FragmentActivity a = Robolectric.buildActivity(MapsActivity.class).setup().get();
        // Idling lets the permission request posted during setup actually be made.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // After answering PERMISSION_DENIED, the last request must still be the very same object,
        // proving that no new request was issued.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(a).getLastRequestedPermission());
    }
}
