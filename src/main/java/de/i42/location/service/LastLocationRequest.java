/*
 * One-shot wrapper around the fused provider's getLastLocation task. It checks the fine location
 * permission first, then passes a non-null result to the caller's listener.
 */
package de.i42.location.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Asks the fused location provider once for its last known location.
 */
public class LastLocationRequest {

    public interface LastLocationRequestListener {
        void onSuccess(Location location);
    }

    /**
     * Without the fine location permission nothing is asked. The listener is only called when a
     * location is known.
     */
    public void requestLastLocation(Context context, final LastLocationRequestListener listener) {
        // The check must come before getLastLocation, which throws SecurityException without the
        // permission. In that case, as with an unknown location, no callback is made at all.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Without an executor argument the success listener runs on the main thread. No failure
        // listener is registered, so a failed task also produces no callback.
        LocationServices.getFusedLocationProviderClient(context).getLastLocation()
            .addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        listener.onSuccess(location);
                    }
                }
            });
    }
}
