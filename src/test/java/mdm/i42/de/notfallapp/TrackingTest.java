/*
 * Tests the tracking screen and the location service under Robolectric. The first test clicks the
 * three interval buttons. Each click must start the location service with its interval in
 * milliseconds and store the minute count as the tracking preference, and a click on the active
 * button stops the service and stores zero. The other two tests start the service directly, feed
 * it GPS fixes through the shadow location manager and read the stored rows with an ActiveAndroid
 * query. A shadow Geocoder resolves every fix to France.
 */
package mdm.i42.de.notfallapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.activeandroid.query.Select;

import de.i42.location.service.LocationService;
import de.i42.mdm.notfallapp.core.util.Preferences;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

public class TrackingTest extends AppTestBase {

    /** Places every fix in France (the service's own Geocoder instance can't be reached). */
    @Implements(Geocoder.class)
    public static class FranceGeocoder {
        /**
         * Every coordinate gives a one-item list whose address has country code "fr", whatever
         * limit is asked for; the broadcast is then checked for "FR", so the service is expected
         * to upper-case it.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.FRANCE);
            address.setCountryCode("fr");
            return Collections.singletonList(address);
        }
    }

    /**
     * The one application Robolectric built; its shadow records started and stopped services and
     * granted permissions, and it holds the preferences and the local broadcast manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void buttonsStartServiceWithIntervalAndActiveOneStopsIt() {
        Activity a = Robolectric.buildActivity(TrackingActivity.class).setup().get();
        ShadowApplication shadow = shadowOf(app);
        int[] buttons = {R.id.tracking01, R.id.tracking05, R.id.tracking15};
        int[] minutes = {1, 5, 15};
        for (int i = 0; i < 3; i++) {
            a.findViewById(buttons[i]).performClick();
            // Started intents are taken in order, so each click is matched with the one service
            // start it caused.
            Intent started = shadow.getNextStartedService();
            assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
            // For the second button the intent must carry 5 * 60000 = 300000 ms, and the
            // preference then holds 5.
            assertEquals(minutes[i] * 60000L, started.getLongExtra("extra_update_interval", 0));
            assertEquals(minutes[i], Preferences.get("pref_tracking_id", -1, app));
        }
        // After the loop tracking15 is the active interval, so clicking it again stops the service
        // instead of restarting it.
        a.findViewById(R.id.tracking15).performClick();
        assertEquals(LocationService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
        assertEquals(0, Preferences.get("pref_tracking_id", -1, app));
    }

    @Test
    @Config(shadows = FranceGeocoder.class)
    public void serviceStoresFixesAndBroadcastsCountry() {
        // Fine location is granted before the service starts, because GPS updates need it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A one-element array lets the anonymous receiver hand its result back out of the
        // callback.
        String[] broadcast = new String[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast[0] = intent.getStringExtra("country_code_retrieved_extra_key");
            }
        }, new IntentFilter("country_code_retrieved"));
        // A 1 ms interval, so none of the fixes one second apart below comes too early for the
        // service.
        Intent start = new Intent(app, LocationService.class).putExtra("extra_update_interval", 1L);
        LocationService service = Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1).get();
        // The service must have put itself in the foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        for (int i = 1; i <= 3; i++) {
            simulateFix(i);
        }
        // The country arrives by local broadcast after geocoding, so the test waits for it instead
        // of asserting at once.
        await(() -> "FR".equals(broadcast[0]));
        assertEquals("FR", LocationService.getCurrentCountryIso(app));
        List<de.i42.location.model.Location> stored = stored();
        // Fixes at latitudes 49, 50 and 51 leave two rows, and the later row is the 51.0 fix, so
        // one of the first two fixes is not stored.
        assertEquals(2, stored.size());
        assertEquals(51.0, stored.get(1).latitude, 1e-9);
    }

    /**
     * Fix i lies at latitude 48 + i, with both wall time and elapsed realtime i seconds apart (i =
     * 1 gives 49.0 and 1 s). Idling the main looper lets the service's listener run before the
     * method returns.
     */
    private void simulateFix(int i) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.0 + i);
        fix.setLongitude(2.35);
        fix.setTime(System.currentTimeMillis() + i * 1000);
        fix.setElapsedRealtimeNanos(i * 1000000000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<de.i42.location.model.Location> stored() {
        // Every stored location, oldest first by ActiveAndroid's Id column.
        return new Select().from(de.i42.location.model.Location.class).orderBy("Id").execute();
    }

    @Test
    @Config(shadows = FranceGeocoder.class)
    public void serviceStartedAgainStoresEachFixOnceAndNoneOnceDestroyed() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent start = new Intent(app, LocationService.class).putExtra("extra_update_interval", 60000L);
        // Two start commands on one service must not add a second listener, so one fix must give
        // exactly one row.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1).startCommand(0, 2);
        simulateFix(1);
        assertEquals(1, stored().size());
        service.destroy();
        // After destroy, the fix at 50.0 must not be stored: the count stays 1 and the only row is
        // still the 49.0 fix.
        simulateFix(2);
        assertEquals(49.0, stored().get(0).latitude, 1e-9);
        assertEquals(1, stored().size());
    }
}
