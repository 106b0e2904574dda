/*
 * Keeps two states: a check-in flag stored in preferences and a repeating alarm that broadcasts to
 * ProcessTimerReceiver. The alarm has no flag of its own. It counts as running while its
 * PendingIntent exists, which isAlarmJobScheduled tests. onResume redraws both buttons from these
 * states and hides the location warning when both location permissions are granted. Toggling
 * check-in also starts an Api request.
 */
package mdm.i42.de.notfallapp;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.i42.mdm.notfallapp.core.util.DialogHelper;
import de.i42.mdm.notfallapp.core.util.Preferences;

import mdm.i42.de.notfallapp.util.Api;
import mdm.i42.de.notfallapp.util.AppConfig;
import mdm.i42.de.notfallapp.util.ProcessTimerReceiver;

public class CheckInTrackingActivity extends AppCompatActivity {

    /**
     * The same request code is used to create, look up and cancel the alarm's PendingIntent. A
     * lookup finds the alarm only when code and intent match.
     */
    private final static int ALARM_REQUEST_CODE = 1006;

    Button checkInButton, trackingButton;
    TextView warningMessageTextView;

    /**
     * True only when both coarse and fine location are granted. The warning is only ever hidden
     * here; its initial visibility comes from the layout.
     */
    Boolean isLocationActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_tracking);

        checkInButton = findViewById(R.id.checking_button);
        trackingButton = findViewById(R.id.tracking_button);
        warningMessageTextView = findViewById(R.id.location_service_off_warning_text_view);
    }

    @Override
    protected void onResume() {
        super.onResume();

        isLocationActive = checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION) && checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);

        if (isLocationActive) {
            warningMessageTextView.setVisibility(View.GONE);
        }

        updateCheckInButtonForState(isCheckedIn() ? 1 : 0);
        updateTrackingButton();
    }


    public void onCheckinClick(View v) {
        // Any non-zero stored value counts as checked in, so a tap stores 0. A stored 0 becomes 1.
        int newState = isCheckedIn() ? 0 : 1;
        saveCheckIn(newState);
        updateCheckInButtonForState(newState);
        new Api().getDataJson(this);
    }

    public void onTrackingClick(View v) {
        if (isAlarmJobScheduled()) {
            stopAlarmManager();
        } else {
            // The interval is in seconds. A value of 0 or less schedules nothing, so the button
            // stays unselected.
            startAlarmManager(AppConfig.getInstance(this).getTrackingInterval());
        }
        updateTrackingButton();
    }

    public void onCheckInInfoClick(View view) {
        DialogHelper.showAlertWithTitleAndMessage("", getString(R.string.checkin_info_message), this);
    }

    public void onTrackingInfoClick(View view) {
        DialogHelper.showAlertWithTitleAndMessage("", getString(R.string.tracking_info_message), this);
    }

    private boolean checkPermission(String permission) {
        return checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private int getCheckInState() {
        return Preferences.get(AppConfig.getInstance(this).getPrefCheckinId(), 0, this);
    }

    private void saveCheckIn(int state) {
        Preferences.set(AppConfig.getInstance(this).getPrefCheckinId(), state, this);
    }

    private boolean isCheckedIn() {
        return getCheckInState() != 0;
    }

    private void updateCheckInButtonForState(int state) {
        int buttonBackground;
        int checkText;
        // 0 shows the check-in text; any other value shows the check-out text and the selected
        // background.
        if (state == 0) {
            buttonBackground = R.drawable.button_statecolor;
            checkText = R.string.check_in;
        } else {
            buttonBackground = R.drawable.button_select;
            checkText = R.string.check_out;
        }

        checkInButton.setBackground(getResources().getDrawable(buttonBackground, null));
        checkInButton.setText(getString(checkText));
    }

    private void updateTrackingButton() {
        int buttonBackground;
        if (isAlarmJobScheduled()) {
            buttonBackground = R.drawable.button_select;
        } else {
            buttonBackground = R.drawable.button_statecolor;
        }

        trackingButton.setBackground(getResources().getDrawable(buttonBackground, null));
    }

    private Intent createProcessTimerReceiverIntent() {
        return new Intent(CheckInTrackingActivity.this,
                ProcessTimerReceiver.class);
    }

    /**
     * The intent has no extras and always targets the same receiver. Together with the fixed
     * request code, every call refers to the same PendingIntent.
     */
    private PendingIntent createPendingIntentWithFlag(int flag) {
        return PendingIntent.getBroadcast(CheckInTrackingActivity.this, ALARM_REQUEST_CODE,
                createProcessTimerReceiverIntent(), flag);
    }

    private void startAlarmManager(int interval_seconds) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (interval_seconds > 0) {
            PendingIntent pendingIntent = createPendingIntentWithFlag(PendingIntent.FLAG_UPDATE_CURRENT);
            // The first broadcast is due now, then one every interval_seconds * 1000 ms, e.g. 300
            // s gives 300000 ms. The product is an int, so it overflows above 2147483 seconds.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                    interval_seconds * 1000, pendingIntent);
        }
    }

    private void stopAlarmManager() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Cancelling the alarm alone would leave the PendingIntent in place. Cancelling the
        // PendingIntent as well makes the FLAG_NO_CREATE lookup return null, so the button shows
        // the stopped state.
        PendingIntent pendingIntent = createPendingIntentWithFlag(PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();    }

    private boolean isAlarmJobScheduled() {
        // FLAG_NO_CREATE returns null instead of creating one, so a non-null result means
        // startAlarmManager ran and stopAlarmManager has not run since.
        PendingIntent pendingIntent = createPendingIntentWithFlag(PendingIntent.FLAG_NO_CREATE);
        return pendingIntent != null;
    }

}
