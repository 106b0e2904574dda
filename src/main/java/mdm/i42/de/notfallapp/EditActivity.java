/*
 * Edits a personal profile (ekvnr, birthdate, first and last name, phone, email) kept in the "MDM"
 * preferences file. onCreate fills the fields from preferences and wires a date picker for the
 * birthdate. Save writes every field back and hands them to Api.sendUserData. The birthdate is
 * held in selectedTimestamp as seconds since the epoch and shown through sdf. calendar keeps the
 * picker's current date.
 */
package mdm.i42.de.notfallapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import mdm.i42.de.notfallapp.util.Api;

public class EditActivity extends Activity {

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private EditText ekvnrEditText;
    private EditText dateEditText;
    private EditText nameEditText;
    private EditText prenameEditText;
    private EditText phoneEditText;
    private EditText emailEditText;

    private Button saveButton;

    private Calendar calendar;

    /**
     * Birthdate in seconds, not milliseconds; 0 means no date chosen, and it is stored as 0 if the
     * user saves without picking one.
     */
    private long selectedTimestamp;

    private SimpleDateFormat sdf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        calendar = Calendar.getInstance();
        // German month names, so for example 5 May 1990 is shown and parsed as "05. Mai 1990";
        // parsing at the end of onCreate needs this same pattern and locale.
        sdf = new SimpleDateFormat("dd. MMM yyyy", Locale.GERMAN);
        sharedPreferences = getSharedPreferences("MDM", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        Button backButton = findViewById(R.id.header_back);
        backButton.setTag(1);
        Button burgerButton = findViewById(R.id.header_burger);
        burgerButton.setVisibility(View.GONE);

        ekvnrEditText = findViewById(R.id.setting_ekvnr);
        dateEditText = findViewById(R.id.setting_birth);
        nameEditText = findViewById(R.id.setting_name);
        prenameEditText = findViewById(R.id.setting_prename);
        phoneEditText = findViewById(R.id.setting_phone);
        emailEditText = findViewById(R.id.setting_email);

        saveButton = findViewById(R.id.setting_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEditText.getText().toString();
                String name = nameEditText.getText().toString();
                String prename = prenameEditText.getText().toString();
                String phone = phoneEditText.getText().toString();
                String ekvnr = ekvnrEditText.getText().toString();
                // All fields are written in one batch and applied before sending, so the local
                // copy is kept even if the send step does not complete.
                editor.putLong("pref_setting_birthdate", selectedTimestamp);
                editor.putString("pref_setting_prename", prename);
                editor.putString("pref_setting_name", name);
                editor.putString("pref_setting_phone", phone);
                editor.putString("pref_setting_email", email);
                editor.putString("pref_setting_ekvnr",ekvnr);
                editor.apply();
                // The success toast follows this call directly and does not wait on any result
                // from it.
                sendUserData(selectedTimestamp, prename, name, phone, email, ekvnr);
                Toast.makeText(EditActivity.this,getResources().getString(R.string.settings_save_success),Toast.LENGTH_LONG).show();
            }
        });



        // creating datepicker and update input field
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only year, month and day are set; the calendar keeps its time of day, so the
                // stored seconds include that time.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Division turns milliseconds into seconds, for example 946684800000 ms becomes
                // 946684800, and getFormattedBirthday multiplies by 1000 to undo it.
                selectedTimestamp = calendar.getTimeInMillis()/1000;
                dateEditText.setText(getFormattedBirthday(selectedTimestamp));
            }

        };

        dateEditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DatePickerDialog(EditActivity.this, date, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // A stored 0 leaves the date field empty instead of showing the epoch date.
        selectedTimestamp = sharedPreferences.getLong("pref_setting_birthdate", 0);
        String birthDate = "";
        if (selectedTimestamp != 0) {
            birthDate = getFormattedBirthday(selectedTimestamp);
        }
        String prename = sharedPreferences.getString("pref_setting_prename","");
        String name = sharedPreferences.getString("pref_setting_name","");
        String phone = sharedPreferences.getString("pref_setting_phone","");
        String email = sharedPreferences.getString("pref_setting_email","");
        String ekvnr = sharedPreferences.getString("pref_setting_ekvnr","");

        ekvnrEditText.setText(ekvnr);
        dateEditText.setText(birthDate);
        prenameEditText.setText(prename);
        nameEditText.setText(name);
        phoneEditText.setText(phone);
        emailEditText.setText(email);

        // Moves the calendar to the stored birthdate so the picker opens there. With no stored
        // date birthDate is empty, the parse throws, and the calendar keeps the current date.
        try {
            calendar.setTime(sdf.parse(birthDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    private void sendUserData(long birthdate, String prename, String name, String phone, String email, String ekvnr){
        Api api = new Api();
        api.sendUserData(this, ekvnr, phone, prename, name, email, birthdate);
    }

    private String getFormattedBirthday(long timestamp){
        return sdf.format(new Date(timestamp*1000));
    }
}
