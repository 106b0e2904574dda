/*
 * Connects GeoCoder to the rest of the app: resolve starts a lookup, and on success the inner
 * handler broadcasts the code locally and stores it through LocationService. A not-obtained result
 * is ignored, so the stored code stays as it was.
 */
package de.i42.location.geocoder;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import de.i42.location.service.LocationService;

public class GeoCoderIsoResolver {

    private GeoCoder geoCoder;
    private Context context;

    public GeoCoderIsoResolver(Context context) {
        this.context = context;
        geoCoder = new GeoCoder();
    }

    public void resolve(Location location) {
        // Each call creates a fresh handler. Its no-argument constructor binds it to the looper of
        // the calling thread, so resolve must be called on a thread that has a looper.
        geoCoder.retrieveAddressFromLocation(location, context, new GeoCoderHandler());
    }

    private class GeoCoderHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case GeoCoder.COUNTRY_CODE_OBTAINED: {
                    Bundle bundle = msg.getData();

                    // The null check covers a bundle without the key, although GeoCoder only sends
                    // this case with a non-null code.
                    String country_code = bundle.getString(GeoCoder.COUNTRY_CODE_KEY);
                    if (country_code != null) {
                        sendLocalBroadcast(country_code);
                        LocationService.setCurrentCountryIso(context, country_code);
                    }
                    break;
                }
                default:
                    break;
            }


        }


        private void sendLocalBroadcast(String country_code) {
            Intent intent = new Intent(LocationService.COUNTRY_CODE_RETRIEVED_INTENT_FILTER);
            intent.putExtra(LocationService.COUNTRY_CODE_RETRIEVED_EXTRA_KEY, country_code);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

}
