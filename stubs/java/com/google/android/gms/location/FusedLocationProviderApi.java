// Stand-in for Google Play services: last location through a connected GoogleApiClient.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    /** The platform's last known fix (GPS, then network), or null. */
    Location getLastLocation(GoogleApiClient client);
}
