/*
 * Runs as a foreground service that receives fused location updates and saves each newest fix
 * through the location model. When enough time has passed since the last lookup, it asks
 * GeoCoderIsoResolver for the country code, which ends up in default shared preferences under
 * COUNTRY_CODE_PREF_KEY. Every start command posts the foreground notification again, builds a new
 * resolver and replaces the previous location callback. onDestroy removes the remaining callback.
 * The static getter and setter let other components read and write the stored code without
 * binding, and onBind returns null.
 */
package de.i42.location.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;

import de.i42.location.R;
import de.i42.location.geocoder.GeoCoderIsoResolver;

import java.util.Locale;

public class LocationService extends Service {

    /**
     * Intent extra holding the update interval in milliseconds, read as a long.
     */
    public static final String EXTRA_UPDATE_INTERVAL = "extra_update_interval";
    public static final String COUNTRY_CODE_RETRIEVED_INTENT_FILTER = "country_code_retrieved";
    public static final String COUNTRY_CODE_RETRIEVED_EXTRA_KEY = "country_code_retrieved_extra_key";
    public static final String COUNTRY_CODE_PREF_KEY = "pref_current_country";

    private GeoCoderIsoResolver geoCoderIsoResolver;

    /**
     * The callback of the latest start, removed on the next start and when the service is
     * destroyed.
     */
    private LocationCallback locationCallback;

    /**
     * Timestamp of the last fix sent for reverse geocoding; because it starts at 0, the first fix
     * with a timestamp above 300 is resolved.
     */
    private Long lastReverseTimestamp = 0L;

    private static final String NOTIFICATION_CHANNEL_ID_SERVICE = "de.i42.location.service";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startNotification();
        geoCoderIsoResolver = new GeoCoderIsoResolver(this);
        // a sticky restart delivers a null intent
        long interval = intent != null ? intent.getLongExtra(EXTRA_UPDATE_INTERVAL, 1L) : 1L;

        // Normal and fastest interval get the same value, so updates are asked for at one fixed
        // rate; the default of 1 asks for about one update per millisecond.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(interval);
        locationRequest.setFastestInterval(interval);

        LocationSettingsRequest.Builder builder = new
            LocationSettingsRequest.Builder().addLocationRequest(locationRequest);


        SettingsClient client = LocationServices.getSettingsClient(this);
        // The returned task is not observed here, and updates are requested below whatever the
        // check finds.
        client.checkLocationSettings(builder.build());

        FusedLocationProviderClient locationClient =
            LocationServices.getFusedLocationProviderClient(this);

        // Removing the earlier callback before registering the new one keeps repeated start
        // commands from stacking several active callbacks.
        if (locationCallback != null)
            locationClient.removeLocationUpdates(locationCallback);

        // onStartCommand runs on the main thread, so Looper.myLooper() delivers these callbacks
        // there, and the resolver handlers created inside them bind to the main looper too.
        locationClient.requestLocationUpdates(locationRequest, locationCallback = new LocationCallback(){
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // deleteAllButLast is called before the new fix is saved.
                de.i42.location.model.Location.deleteAllButLast();
                de.i42.location.model.Location dbLocation = new de.i42.location.model.Location(
                    location.getLatitude(), location.getLongitude(), location.getTime());
                dbLocation.save();
                // Throttles reverse geocoding. With lastReverseTimestamp at 1000, a fix at 1300 is
                // skipped because 1300 is not above 1300. A fix at 1301 is resolved and becomes
                // the new reference.
                if (lastReverseTimestamp+300 < dbLocation.timestamp) {
                    geoCoderIsoResolver.resolve(location);
                    lastReverseTimestamp = dbLocation.timestamp;
                }

            }
        }, Looper.myLooper());

        // START_STICKY asks the system to recreate the service after it is killed; the interval
        // then falls back to 1.
        return START_STICKY;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationCallback != null)
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
    }

    /**
     * Builds the ongoing notification that foreground mode requires. From Android O a channel must
     * exist first; below that, the compat builder with an explicit priority is used. Both branches
     * use notification id 1, so repeated starts update a single notification.
     */
    private void startNotification() {
        String contentTitle = getString(R.string.foreground_notification_title);
        String contentText = getString(R.string.foreground_notification_text);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            initNotificationChannel();

            Notification notification = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID_SERVICE)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notificaiton)
                .build();
            startForeground(1, notification);
        } else {
            Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notificaiton)
                .build();
            startForeground(1, notification);
        }

    }

    /**
     * Creating a channel whose id already exists does not add a second channel, so calling this on
     * every start leaves one channel.
     */
    private void initNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String name = "Notfall App Location Service";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_SERVICE, name, importance);
            mNotificationManager.createNotificationChannel(mChannel);

        }
    }

    /**
     * Falls back to the device locale's country, upper-cased, when no code has been stored yet,
     * for example "DE" for a German locale.
     */
    public static String getCurrentCountryIso(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        return prefs.getString(COUNTRY_CODE_PREF_KEY, Locale.getDefault().getCountry().toUpperCase());
    }

    public static void setCurrentCountryIso(Context context, String country_code) {
        SharedPreferences prefs = getSharedPreferences(context);
        SharedPreferences.Editor editor =  prefs.edit();
        editor.putString(COUNTRY_CODE_PREF_KEY, country_code);
        // apply updates the in-memory value at once and writes to disk asynchronously.
        editor.apply();
    }


    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }


}
