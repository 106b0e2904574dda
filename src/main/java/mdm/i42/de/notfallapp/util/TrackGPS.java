/*
 * Takes a single snapshot of the last known location in the constructor, from LocationManager's
 * cached fixes. The getters read that snapshot, so a newer fix needs a new instance.
 * showSettingsAlert can send the user to the system location settings when the context is a live
 * activity.
 */
package mdm.i42.de.notfallapp.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import mdm.i42.de.notfallapp.R;

/**
 * Reads the last known location fix once, when created: the GPS one, else the network one.
 * Without the fine location permission there is none.
 */
public class TrackGPS {

    /**
     * The order sets the priority. Any GPS fix, however old, wins over a network fix, since their
     * ages are not compared.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private Context mContext;
    /**
     * null when the permission is missing or neither provider has a cached fix.
     */
    private Location mLocation;

    public TrackGPS(Context context) {
        this.mContext = context;
        mLocation = getLastKnownLocation();
    }

    private Location getLastKnownLocation() {
        // Checked first because getLastKnownLocation throws SecurityException without the
        // permission.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : PROVIDERS) {
            // Returns the cached fix without requesting a new one, or null when the provider has
            // none.
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }
        return null;
    }

    public boolean canGetLocation() {
        // Tells only whether a fix was found at construction. It does not check whether location
        // is switched on now.
        return mLocation != null;
    }

    /**
     * 0 when there is no location.
     */
    public double getLatitude() {
        // 0,0 is also a real coordinate, so callers need canGetLocation to tell the default from a
        // fix.
        return mLocation != null ? mLocation.getLatitude() : 0;
    }

    public double getLongitude() {
        return mLocation != null ? mLocation.getLongitude() : 0;
    }

    /**
     * Offers the location settings. Only an activity can show the dialog; for any other context,
     * such as the alarm receiver's, nothing is shown.
     */
    public void showSettingsAlert() {
        // A finishing activity can no longer reliably host a new window, so no dialog is shown
        // then.
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.permission_location))
                .setMessage(mContext.getResources().getString(R.string.location_service_off_warning))
                .setPositiveButton(mContext.getResources().getString(R.string.permission_setting),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // mContext is an activity here, so the settings screen starts
                                // without a new-task flag.
                                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        })
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), null)
                .show();
    }
}
