/*
 * Looks up the country code of a location on a new background thread and reports the result to a
 * caller-supplied Handler as a Message. The Geocoder call blocks, so it runs off the calling
 * thread. The result crosses back through the Handler, so handleMessage runs on the thread that
 * owns that Handler's looper. The message's what field is COUNTRY_CODE_OBTAINED, with the code in
 * its data bundle under COUNTRY_CODE_KEY, or else COUNTRY_CODE_NOT_OBTAINED.
 */
package de.i42.location.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeoCoder {


    public static final String COUNTRY_CODE_KEY = "address";
    public static final int COUNTRY_CODE_NOT_OBTAINED = 0;
    public static final int COUNTRY_CODE_OBTAINED = 1;


    public void retrieveAddressFromLocation(final Location pLocation, final Context pContext,
        final Handler pHandler) {

        Thread thread = new Thread() {
            @Override
            public void run() {

                Geocoder geocoder = new Geocoder(pContext, Locale.getDefault());
                String address = null;

                try {
                    // Asks for at most one result; a null or empty list leaves address null, which
                    // leads to the not-obtained message.
                    List<Address> addressList = geocoder
                        .getFromLocation(
                            pLocation.getLatitude(), pLocation.getLongitude(), 1);
                    if (addressList != null && addressList.size() > 0) {
                        Address addressObject = addressList.get(0);
                        address = addressObject.getCountryCode();
                        if (address != null) {
                            // Upper-casing gives callers one form, for example "de" becomes "DE".
                            address = address.toUpperCase();
                        }
                    }
                } catch (IOException e) {
                    // An IOException is only printed; address stays null, so the finally block
                    // reports not-obtained.
                    e.printStackTrace();
                } finally {
                    // always report back to the handler, with or without a country code
                    Message message = Message.obtain();
                    message.setTarget(pHandler);
                    if (address != null) {
                        message.what = COUNTRY_CODE_OBTAINED;
                        Bundle bundle = new Bundle();
                        bundle.putString(COUNTRY_CODE_KEY, address);
                        message.setData(bundle);
                        Log.d("---> GEOCDOER",
                            "Did chagne country to" + address);
                    } else {
                        message.what = COUNTRY_CODE_NOT_OBTAINED;
                    }
                    message.sendToTarget();
                }

            }
        };
        thread.start();
    }


}
