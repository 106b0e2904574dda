/*
 * Acts as the launch screen. It opens the local ActiveAndroid database, schedules the repeating
 * background alarm if an interval is stored, and then picks the next screen from stored
 * preferences and granted permissions. It finishes right after starting that screen. Because the
 * route is chosen before anything else is shown, later screens can rely on the database being set
 * up.
 */
package mdm.i42.de.notfallapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;

import de.i42.mdm.notfallapp.core.util.Config;
import de.i42.mdm.notfallapp.core.util.Preferences;

import mdm.i42.de.notfallapp.util.AppConfig;
import mdm.i42.de.notfallapp.util.ProcessTimerReceiver;

public class SplashActivity extends AppCompatActivity {

    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init active android cache
        ActiveAndroid.initialize(new Configuration.Builder(this).setDatabaseName("trisavo.db").create());

        Config config = AppConfig.getInstance(this);
        // The empty default means no customer id has been stored, which leaves the route at
        // onboarding.
        String customerId = Preferences.get(config.getPrefCustomerId(), "", this);

        // TermsOfUseActivity stores "1" under this key, and a missing value reads as "0", meaning
        // not accepted.
        Boolean acceptedTermsOfUse = Preferences.get(config.getPrefTermsOfUse(), "0", this).equals("1");

        startAlarmManager();

        // Each later check overwrites the target, so the last match wins. With no id the user goes
        // to onboarding. With an id and all three permissions the user goes to the map, and with
        // an id but a missing permission to the permission screen.
        Intent nextActivity = new Intent(this, OnboardingActivity.class);

        // if there is an existing customerId, check if all permissions where set
        if(!customerId.equals(""))
        {
            nextActivity = new Intent(this, PermissionActivity.class);

            // if all permissions where set show the mapactivity
            if(     checkCallingOrSelfPermission(getResources().getString(R.string.manifest_permission_location)) == PackageManager.PERMISSION_GRANTED &&
                    checkCallingOrSelfPermission(getResources().getString(R.string.manifest_permission_camera)) == PackageManager.PERMISSION_GRANTED &&
                    checkCallingOrSelfPermission(getResources().getString(R.string.manifest_permission_external_storage)) == PackageManager.PERMISSION_GRANTED  ) {

                nextActivity = new Intent(this, MapsActivity.class);
            }
        }

        // This check runs last, so terms that have not been accepted override every route above.
        if(!acceptedTermsOfUse)
        {
            nextActivity = new Intent(this, TermsOfUseActivity.class);
        }

        this.startActivity(nextActivity);
        // Finishing removes the splash from the back stack, so Back does not return to it.
        finish();
    }

    /**
     * sets up the alarmmanager for the background process
     */
    public void startAlarmManager() {

        sharedPreferences = getSharedPreferences("MDM", Context.MODE_PRIVATE);
        // The interval is in seconds, and the default of 0 means no alarm is scheduled.
        int interval = sharedPreferences.getInt("pref_tracking_id", 0);

        Intent _bcReceiver = new Intent(this, ProcessTimerReceiver.class);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists. This detects an alarm
        // already set by an earlier launch without creating one, and the match depends on using
        // the same request code 0 and the same receiver as below.
        boolean alarmUp = (PendingIntent.getBroadcast(this, 0,_bcReceiver, PendingIntent.FLAG_NO_CREATE) != null);

        if(!alarmUp && interval > 0) {

            AlarmManager mAlarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(this, ProcessTimerReceiver.class);
            PendingIntent mAlarmIntent = PendingIntent.getBroadcast(this, 0,alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The first alarm fires at the current time, and RTC_WAKEUP wakes the device. For
            // example, an interval of 300 gives a repeat period of 300000 ms.
            mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), (interval*1000), mAlarmIntent);
        }
    }
}
