/*
 * Covers the check-in, tracking, check-in place and settings screens through their buttons and
 * Preferences. Taps store ids such as pref_checkin_id and pref_tracking_id. Check-in changes are
 * sent to Backend, and tracking schedules or cancels a repeating alarm for ProcessTimerReceiver.
 * The profile test fills EditActivity, sends the profile, and reopens the screen to see the stored
 * values restored.
 */
package mdm.i42.de.notfallapp;

import static mdm.i42.de.notfallapp.TestViews.dialogText;
import static mdm.i42.de.notfallapp.TestViews.drawableRes;
import static mdm.i42.de.notfallapp.TestViews.sibling;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import de.i42.mdm.notfallapp.core.util.Preferences;

import mdm.i42.de.notfallapp.util.AppConfig;
import mdm.i42.de.notfallapp.util.ProcessTimerReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Check-in and tracking, check-in places and settings. */
public class CheckInSettingsTest extends AppTestBase {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Checks both the next alarm's interval and whether the ProcessTimerReceiver broadcast with
     * request code 1006 still exists. FLAG_NO_CREATE yields null for a missing one, so 0 means no
     * alarm and no pending intent.
     */
    private void assertAlarm(long intervalMs) {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        PendingIntent lookup = PendingIntent.getBroadcast(ctx, 1006, new Intent(ctx, ProcessTimerReceiver.class), PendingIntent.FLAG_NO_CREATE);
        assertEquals(intervalMs, alarm == null ? 0 : alarm.interval);
        assertEquals(intervalMs != 0, lookup != null);
    }

    @Test
    public void checkInSyncsAndTrackingTogglesRepeatingAlarm() {
        Preferences.set("pref_customer_id", "1001", ctx);
        Activity activity = Robolectric.buildActivity(CheckInTrackingActivity.class).setup().get();
        String device = AppConfig.getInstance(ctx).getDeviceId();
        View checkIn = activity.findViewById(R.id.checking_button);
        // The first tap checks in (1) and the second checks out (0); each value is stored at once
        // and then reaches Backend.
        for (int state : new int[]{1, 0}) {
            checkIn.performClick();
            assertEquals(state, Preferences.get("pref_checkin_id", -1, ctx));
            await(() -> Integer.valueOf(state).equals(Backend.userState(device)));
        }

        View tracking = activity.findViewById(R.id.tracking_button);
        tracking.performClick(); // no interval picked
        assertAlarm(0);
        // pref_tracking_id holds seconds, so 300 gives a repeat interval of 300,000 ms.
        Preferences.set("pref_tracking_id", 300, ctx);
        tracking.performClick();
        assertAlarm(300_000);
        assertEquals(R.drawable.button_select, drawableRes(tracking));
        tracking.performClick();
        assertAlarm(0);
        assertEquals(R.drawable.button_statecolor, drawableRes(tracking));

        // The view next to each button opens that button's info dialog.
        sibling(checkIn, 1).performClick();
        assertEquals(ctx.getString(R.string.checkin_info_message), dialogText(false));
        sibling(tracking, 1).performClick();
        assertEquals(ctx.getString(R.string.tracking_info_message), dialogText(false));
    }

    @Test
    public void checkinPlacesKeepAtMostOneAndRestore() {
        // A stored id of 2 marks the office button as selected when the screen opens.
        Preferences.set("pref_checkin_id", 2, ctx);
        Activity activity = Robolectric.buildActivity(CheckinActivity.class).setup().get();
        View hotel = activity.findViewById(R.id.make_appointment_button);
        View office = activity.findViewById(R.id.waiting_room_button);
        View meeting = activity.findViewById(R.id.checkin_meeting);
        assertEquals(R.drawable.button_select, drawableRes(office));
        // a tap selects (clearing the others) or, on the selected one, deselects
        View[] taps = {office, hotel, meeting, hotel, hotel};
        // Expected ids: office was selected, so the tap gives 0; then hotel gives 1, meeting 3,
        // hotel 1 again, and a second hotel tap clears it to 0.
        int[] stored = {0, 1, 3, 1, 0};
        for (int i = 0; i < taps.length; i++) {
            taps[i].performClick();
            assertEquals(stored[i], Preferences.get("pref_checkin_id", -1, ctx));
        }
        // After the last deselection no place shows as selected.
        for (View place : new View[]{hotel, office, meeting}) {
            assertEquals(R.drawable.button_statecolor, drawableRes(place));
        }
    }

    @Test
    public void settingsOpenProfileAndPickerWhichShowsAndStoresInterval() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The first two children of settings_data's first child are the profile button and the
        // interval button.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) settings.findViewById(R.id.settings_data)).getChildAt(0);
        buttons.getChildAt(0).performClick();
        assertEquals(EditActivity.class.getName(), nextStarted());
        buttons.getChildAt(1).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(TimeIntervalPickerActivity.class.getName(), intent.getComponent().getClassName());

        // With 30 stored, the second check mark shows; choosing the first row stores 5.
        Preferences.set("pref_tracking_id", 30, ctx);
        Activity picker = Robolectric.buildActivity(TimeIntervalPickerActivity.class, intent).setup().get();
        View first = picker.findViewById(R.id.settings_time_interval_check_first);
        View second = picker.findViewById(R.id.settings_time_interval_check_second);
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals(View.GONE, first.getVisibility());
        ((View) first.getParent()).performClick();
        assertEquals(5, Preferences.get("pref_tracking_id", 0, ctx));
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(View.GONE, second.getVisibility());
    }

    @Test
    public void profileIsStoredSentAndRestored() throws Exception {
        // Fields and JSON keys are paired by index; each field is filled with v followed by its
        // key.
        int[] fields = {R.id.setting_prename, R.id.setting_name, R.id.setting_phone, R.id.setting_email, R.id.setting_ekvnr};
        String[] keys = {"prename", "name", "phone", "email", "ekvnr"};
        Preferences.set("pref_customer_id", "1001", ctx);
        String device = AppConfig.getInstance(ctx).getDeviceId();
        Activity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        for (int i = 0; i < fields.length; i++) {
            ((TextView) edit.findViewById(fields[i])).setText("v" + keys[i]);
        }
        edit.findViewById(R.id.setting_birth).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based, so 4 is the fifth month.
        date.updateDate(1990, 4, 17);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the date callback run, so the birth date is stored before sending.
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.setting_button).performClick();

        await(() -> Backend.user(device) != null);
        JSONObject user = new JSONObject(Backend.user(device));
        for (String key : keys) {
            assertEquals("v" + key, user.getString(key));
        }
        // The birthday sent is the same long stored under pref_setting_birthdate in the MDM
        // preferences file.
        assertEquals(ctx.getSharedPreferences("MDM", Context.MODE_PRIVATE).getLong("pref_setting_birthdate", 0), user.getLong("birthday"));

        Activity again = Robolectric.buildActivity(EditActivity.class).setup().get();
        for (int i = 0; i < fields.length; i++) {
            assertEquals("v" + keys[i], ((TextView) again.findViewById(fields[i])).getText().toString());
        }
        // The reopened screen formats the stored date with the month written out in German.
        assertEquals("17. Mai 1990", ((TextView) again.findViewById(R.id.setting_birth)).getText().toString());
    }
}
