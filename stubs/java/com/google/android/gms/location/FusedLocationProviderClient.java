// Stand-in for Google Play services: fused location client reading the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FusedLocationProviderClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /** The platform listeners of each callback, as the service keeps them for every client. */
    private static final Map<LocationCallback, List<LocationListener>> LISTENERS = new WeakHashMap<>();

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /** Succeeds with the last known fix, or with null when there is none or no permission. */
    public Task<Location> getLastLocation() {
        // Without location permission Play services throws a SecurityException from this call;
        // this stub succeeds with null.
        return Task.forResult(lastKnownLocation(context));
    }

    /**
     * Listens to the GPS and network providers; each fix reaches the callback as a LocationResult
     * on the given looper (the calling thread's, then the main one, when null). Fails when no
     * provider could be listened to, e.g. without permission.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (looper == null) {
            looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        }
        Exception failure = new IllegalStateException("No location provider");
        boolean listening = false;
        List<LocationListener> listeners = new ArrayList<>();
        LISTENERS.put(callback, listeners);
        for (String provider : PROVIDERS) {
            // one listener per provider: a listener registered again would replace its request
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // GPS and network fixes each arrive on their own, not fused into one stream as
                    // in Play services.
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                }
            };
            try {
                // The request's priority and fastest interval are ignored here; only its interval
                // is passed on.
                manager.requestLocationUpdates(provider, request.getInterval(), 0, listener, looper);
                listeners.add(listener);
                listening = true;
            } catch (SecurityException | IllegalArgumentException e) {
                failure = e;
            }
        }
        return listening ? Task.<Void>forResult(null) : Task.<Void>forException(failure);
    }

    /** Stops the fixes to the callback. */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (LocationListener listener : LISTENERS.remove(callback)) {
            manager.removeUpdates(listener);
        }
        return Task.forResult(null);
    }

    static Location lastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : PROVIDERS) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider: no location from it
            }
        }
        return null;
    }
}
