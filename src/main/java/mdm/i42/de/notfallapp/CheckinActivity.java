/*
 * Shows three check-in choices (hotel, office, meeting) as mutually exclusive toggle buttons and
 * remembers the choice across launches. Each click handler clears the other two flags, then either
 * deselects or selects its own button through changeButtonColor. That method repaints all three
 * buttons and writes the choice to the "MDM" preferences under pref_checkin_id. onCreate reads the
 * same key to restore the highlight and flag, and onResume marks the check-in tab in the tab bar.
 */
package mdm.i42.de.notfallapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import mdm.i42.de.notfallapp.util.Helper;

public class CheckinActivity extends Activity {

    /**
     * Same "MDM" preferences file that EditActivity opens; pref_checkin_id holds 0 for no choice,
     * 1 for hotel, 2 for office and 3 for meeting.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    Button checkinHotelButton;
    Button checkinOfficeButton;
    Button checkinMeetingButton;

    /**
     * Mirrors which button is highlighted; the click handlers keep at most one of the three true.
     */
    Boolean isCheckHotel = false;
    Boolean isCheckOffice = false;
    Boolean isCheckMeeting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin);

        sharedPreferences = getSharedPreferences("MDM", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        checkinHotelButton = findViewById(R.id.make_appointment_button);
        checkinHotelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the other two flags first keeps the choice exclusive. For example,
                // tapping hotel twice sets isCheckHotel true and stores 1, then sets it false and
                // calls changeButtonColor(0), which stores 0.
                isCheckMeeting = false;
                isCheckOffice = false;
                if(isCheckHotel){
                    isCheckHotel = false;
                    changeButtonColor(0);
                }else{
                    changeButtonColor(R.string.hotel);
                    isCheckHotel = true;
                }
            }
        });
        checkinOfficeButton = findViewById(R.id.waiting_room_button);
        checkinOfficeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCheckHotel = false;
                isCheckMeeting = false;
                if(isCheckOffice){
                    isCheckOffice = false;
                    changeButtonColor(0);
                }else{
                    isCheckOffice = true;
                    changeButtonColor(R.string.office);
                }
            }
        });
        checkinMeetingButton = findViewById(R.id.checkin_meeting);
        checkinMeetingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCheckHotel = false;
                isCheckOffice = false;
                if(isCheckMeeting){
                    isCheckMeeting = false;
                    changeButtonColor(0);
                }else{
                    isCheckMeeting = true;
                    changeButtonColor(R.string.meeting);
                }
            }
        });

        /** Buttoncolor überprüfen **/
        int checkinId = sharedPreferences.getInt("pref_checkin_id", 0);
        // Restores the highlight directly instead of calling changeButtonColor, so the stored
        // value is not written back. Any value other than 1 to 3 leaves every button unselected.
        switch (checkinId){
            case 0:
                break;
            case 1:
                checkinHotelButton.setBackground(getResources().getDrawable(R.drawable.button_select));
                isCheckHotel = true;
                break;
            case 2:
                checkinOfficeButton.setBackground(getResources().getDrawable(R.drawable.button_select));
                isCheckOffice = true;
                break;
            case 3:
                checkinMeetingButton.setBackground(getResources().getDrawable(R.drawable.button_select));
                isCheckMeeting = true;
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Helper.changeTabbar(this, R.drawable.tabbar_checkin_selected);
    }

    /**
     * Takes a string resource id as a selector key, not as text. All buttons are reset first so
     * that a previous selection never stays highlighted, then the matching one is marked and its
     * number persisted; any other key, such as 0, persists 0.
     */
    private void changeButtonColor(int event){
        checkinHotelButton.setBackground(getResources().getDrawable(R.drawable.button_statecolor));
        checkinOfficeButton.setBackground(getResources().getDrawable(R.drawable.button_statecolor));
        checkinMeetingButton.setBackground(getResources().getDrawable(R.drawable.button_statecolor));
        switch (event){
            case R.string.hotel:
                checkinHotelButton.setBackground(getResources().getDrawable(R.drawable.button_select));
                editor.putInt("pref_checkin_id", 1);
                editor.apply();
                break;
            case R.string.office:
                checkinOfficeButton.setBackground(getResources().getDrawable(R.drawable.button_select));
                editor.putInt("pref_checkin_id", 2);
                editor.apply();
                break;
            case R.string.meeting:
                checkinMeetingButton.setBackground(getResources().getDrawable(R.drawable.button_select));
                editor.putInt("pref_checkin_id", 3);
                editor.apply();
                break;
            default:
                editor.putInt("pref_checkin_id", 0);
                editor.apply();
        }
    }
}
