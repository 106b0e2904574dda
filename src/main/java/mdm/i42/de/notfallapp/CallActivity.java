/*
 * Emergency screen with three actions. The doctor button stores emergency id 1 and starts an Api
 * request, then asks for confirmation before placing a phone call. The silent alarm button stores
 * id 2 and starts the same request without calling. The video chat button opens
 * VideoChatLobbyActivity. onCall dials the number stored in preferences, or a built-in fallback.
 */
package mdm.i42.de.notfallapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import de.i42.mdm.notfallapp.core.util.DialogHelper;
import de.i42.mdm.notfallapp.core.util.Preferences;

import mdm.i42.de.notfallapp.util.Api;
import mdm.i42.de.notfallapp.util.AppConfig;
import mdm.i42.de.notfallapp.util.Helper;

public class CallActivity extends Activity {

    Button callDocButton, silentAlarmButton, videoChatButton;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);

        mContext = this;
        callDocButton = findViewById(R.id.call_doc_button);
        callDocButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is stored and the request started as soon as the button is tapped, before
                // the user confirms or cancels the dialog.
                saveEmergencyIdToPref(1);
                AlertDialog.Builder alert = new AlertDialog.Builder(CallActivity.this);
                alert.setTitle(R.string.call_doc);
                alert.setMessage(R.string.call_doc_text);
                alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        onCall();
                    }
                });

                alert.setNegativeButton(R.string.cancel, null);
                alert.show();
            }
        });

        silentAlarmButton = findViewById(R.id.silent_alarm_button);
        silentAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Silent alarm shows no dialog and places no call; the stored id and the request
                // are its only effects.
                saveEmergencyIdToPref(2);
            }
        });

        videoChatButton = findViewById(R.id.video_chat_button);
        videoChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CallActivity.this, VideoChatLobbyActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Helper.changeTabbar(this, R.drawable.tabbar_call_selected);
    }

    public void onCall() {

        /* Phonenumber from Preference */
        String phonenumber = Preferences.get(AppConfig.getInstance(this).getPrefPhone(), "", CallActivity.this);

        /* Fallback phonenumber */
        if(phonenumber.equals("")){
            // Used only when no number is stored in preferences.
            phonenumber = "004900000000000";
        }

        // ACTION_CALL dials directly without opening the dialer first, which is why CALL_PHONE is
        // checked below.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phonenumber));

        // Without CALL_PHONE the permission is requested with code 10 and no call is made. This
        // class has no result handler, so the user has to confirm the dialog again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 10);

            return;
        }

        try {
            startActivity(callIntent);

        } catch (ActivityNotFoundException activityException) {
            Toast toast = Toast
                    .makeText(getApplicationContext(), "yourActivity is not founded", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Each call writes the id and starts a new request, even when the same id is stored again.
     */
    public void saveEmergencyIdToPref(int emergencyId) {
        Preferences.set(AppConfig.getInstance(this).getPrefEmergencyId(), emergencyId, CallActivity.this);

        new Api().getDataJson(mContext);
    }

    /**
     * This and the next two methods show fixed info texts in alerts without a title.
     */
    public void onCallDocInfoButtonClick(View view) {
        DialogHelper.showAlertWithTitleAndMessage("", getString(R.string.call_doc_info_text), this);
    }

    public void onSilentAlarmInfoButtonClick(View view) {
        DialogHelper.showAlertWithTitleAndMessage("", getString(R.string.silent_alarm_info_text), this);
    }

    public void onVideoChatInfoButtonClick(View view) {
        DialogHelper.showAlertWithTitleAndMessage("", getString(R.string.video_chat_info_text), this);
    }
}
