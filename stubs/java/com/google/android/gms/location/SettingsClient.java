// Stand-in for Google Play services: checks that a platform location provider is switched on.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class SettingsClient {

    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    /** Succeeds when GPS or network location is enabled, else fails. */
    public Task<Void> checkLocationSettings(LocationSettingsRequest request) {
        // Ignores the request and only asks whether GPS or network location is on, unlike Play
        // services, which checks the device settings against each given request.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return Task.forResult(null);
        }
        return Task.forException(new IllegalStateException("Location is switched off"));
    }
}
