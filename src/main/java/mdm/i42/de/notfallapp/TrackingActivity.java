/*
 * Lets the user set location tracking to 1, 5 or 15 minutes, or turn it off, with three toggle
 * buttons of which at most one is selected. Each click clears the other two flags and then either
 * deselects its own button, which means off, or selects it. changeButtonColor repaints all three
 * buttons, stores the choice under "pref_tracking_id" in the "MDM" preferences, and starts or
 * stops LocationService with the interval in milliseconds. onCreate restores the stored choice as
 * a highlight and a flag only and does not start the service.
 */
package mdm.i42.de.notfallapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.i42.location.service.LocationService;

import mdm.i42.de.notfallapp.util.Helper;

public class TrackingActivity  extends Activity{

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    Button tracking01Button;
    Button tracking05Button;
    Button tracking15Button;

    /**
     * One flag per button. The click handlers keep at most one of them true, and that flag decides
     * whether the next click on its button turns tracking off.
     */
    Boolean isCheckTracking01 = false;
    Boolean isCheckTracking05 = false;
    Boolean isCheckTracking15 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking);

        sharedPreferences = getSharedPreferences("MDM", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        tracking01Button = findViewById(R.id.tracking01);
        tracking01Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the other flags first lets a click on a different button switch
                // straight to it. Example: with 5 active, a click on the 1-minute button selects
                // it, stores 1 and restarts the service with 1 minute.
                isCheckTracking05 = false;
                isCheckTracking15 = false;

                if(isCheckTracking01 == true) {
                    isCheckTracking01 = false;
                    // 0 matches no case in changeButtonColor, so it falls to default, which stores
                    // 0 and stops the service.
                    changeButtonColor(0);
                } else {
                    // The string resource ID serves only as a selector, which changeButtonColor
                    // maps to 1 minute.
                    changeButtonColor(R.string.tracking01);
                    isCheckTracking01 = true;
                }
            }
        });

        tracking05Button = findViewById(R.id.tracking05);
        tracking05Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCheckTracking01 = false;
                isCheckTracking15 = false;
                if(isCheckTracking05 == true) {
                    isCheckTracking05 = false;
                    changeButtonColor(0);
                } else {
                    isCheckTracking05 = true;
                    changeButtonColor(R.string.tracking05);
                }
            }
        });

        tracking15Button = findViewById(R.id.tracking15);
        tracking15Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCheckTracking01 = false;
                isCheckTracking05 = false;

                if(isCheckTracking15 == true) {
                    isCheckTracking15 = false;
                    changeButtonColor(0);
                } else {
                    isCheckTracking15 = true;
                    changeButtonColor(R.string.tracking15);
                }
            }
        });

        // The stored value is 0, 1, 5 or 15; 0 or any other value leaves every button unselected
        // and every flag false.
        int defaultTracking = 0;
        int tracking_id = sharedPreferences.getInt("pref_tracking_id", defaultTracking);
        switch (tracking_id) {
            case 1:
                tracking01Button.setBackground(this.getResources().getDrawable(R.drawable.button_select));
                isCheckTracking01 = true;
                break;
            case 5:
                tracking05Button.setBackground(this.getResources().getDrawable(R.drawable.button_select));
                isCheckTracking05 = true;
                break;
            case 15:
                tracking15Button.setBackground(this.getResources().getDrawable(R.drawable.button_select));
                isCheckTracking15 = true;
                break;
        }
    }



    @Override
    protected void onResume() {
        super.onResume();

        Helper.changeTabbar(this, R.drawable.tabbar_tracking_selected);
    }

    /**
     * trackingId is one of the three tracking string IDs, and any other value means off. All three
     * backgrounds are reset first, so only the picked button ends up highlighted. Example:
     * R.string.tracking15 sets the interval to 15, stores 15 and starts the service.
     */
    private void changeButtonColor(int trackingId) {

        tracking01Button.setBackground(this.getResources().getDrawable(R.drawable.button_statecolor));
        tracking05Button.setBackground(this.getResources().getDrawable(R.drawable.button_statecolor));
        tracking15Button.setBackground(this.getResources().getDrawable(R.drawable.button_statecolor));
        // Stays 0 only in the default case, and that selects the stop branch below.
        int selectedInterval = 0;
        switch(trackingId) {
            case R.string.tracking01:
                selectedInterval = 1;
                tracking01Button.setBackground(this.getResources().getDrawable(R.drawable.button_select));
                // apply saves the change in the background without blocking the click handler.
                editor.putInt("pref_tracking_id", 1);
                editor.apply();
                break;
            case R.string.tracking05:
                selectedInterval = 5;
                tracking05Button.setBackground(this.getResources().getDrawable(R.drawable.button_select));
                editor.putInt("pref_tracking_id", 5);
                editor.apply();
                break;
            case R.string.tracking15:
                selectedInterval = 15;
                tracking15Button.setBackground(this.getResources().getDrawable(R.drawable.button_select));
                editor.putInt("pref_tracking_id", 15);
                editor.apply();
                break;
            default:
                editor.putInt("pref_tracking_id", 0);
                editor.apply();
                break;
        }
        if(selectedInterval == 0) {
            stopLocationService();
        }
        else {
            startLocationService(selectedInterval);
        }
    }

    private void startLocationService(final int intervalMinutes) {
        Intent intent = new Intent(this, LocationService.class);
        // Converts minutes to milliseconds as a long: 5 minutes gives 5 * 1000 * 60 = 300000.
        intent.putExtra("extra_update_interval", intervalMinutes * 1000L * 60L);
        // From Android 8.0 (API 26) on, startForegroundService is used, and the started service
        // must then call startForeground within a short time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        }
        else {
            startService(intent);
        }
    }

    /**
     * Stopping needs only the service class, so the intent carries no extras.
     */
    private void stopLocationService() {
        Intent intent = new Intent(this, LocationService.class);
        stopService(intent);
    }
}
