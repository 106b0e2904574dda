/*
 * Entry screen for the video chat, with one button for making an appointment and one for the
 * waiting room. Each button opens VideoChatWebViewActivity with a link from string resources. Both
 * paths need the record-audio permission and a connection as reported by Helper.isOnline, and they
 * check these in that order. At the first check that fails they show an alert and stop. The
 * permission state lives in one field that is refreshed in onCreate and onResume; this screen only
 * reports the permission as missing and never requests it.
 */
package mdm.i42.de.notfallapp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import de.i42.mdm.notfallapp.core.util.DialogHelper;

import mdm.i42.de.notfallapp.util.Helper;

public class VideoChatLobbyActivity extends AppCompatActivity {

    /**
     * Assigned by checkPermissions in onCreate and again in onResume, so it is current before any
     * button can be pressed.
     */
    private Boolean haveNeededPermissions = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chat_lobby);
        haveNeededPermissions = checkPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume, so a permission granted in the settings meanwhile counts.
        // Both buttons read this value.
        haveNeededPermissions = checkPermissions(Manifest.permission.RECORD_AUDIO);

        // The alert shows on every resume while the permission is missing, including the first
        // resume right after onCreate.
        if (!haveNeededPermissions) {
            showMissingPermissionsDialog();
        }
    }

    public void onMakeAnAppointmentButtonClick(View view) {
        goToMakeAppointment();
    }

    public void onWaitingRoomButtonClick(View view) {
        goToWaitingRoom();
    }

    /**
     * The permission is checked before the connection, so with both missing only the permission
     * alert shows.
     */
    private void goToMakeAppointment() {
        if (!haveNeededPermissions) {
            showMissingPermissionsDialog();
            return;
        }

        if (!Helper.isOnline(this)) {

            showNoInternetConnectionDialog();
            return;
        }

        showVideoChatWebViewWithLink(getString(R.string.video_chat_make_appointment_link));
    }


    private void goToWaitingRoom(){
        if (!haveNeededPermissions) {
            showMissingPermissionsDialog();
            return;
        }

        if (!Helper.isOnline(this)) {

            showNoInternetConnectionDialog();
            return;
        }

        showVideoChatWebViewWithLink(getString(R.string.video_chat_start_link));
    }

    /**
     * checkSelfPermission reports the current grant without asking the user; only
     * PERMISSION_GRANTED gives true.
     */
    private Boolean checkPermissions(String permission) {
        int res = ContextCompat.checkSelfPermission(this, permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * The link travels under EXTRA_LINK_KEY, the key that VideoChatWebViewActivity reads in
     * onCreate.
     */
    private void showVideoChatWebViewWithLink(String link) {
        Intent intent = new Intent(this, VideoChatWebViewActivity.class);
        intent.putExtra(VideoChatWebViewActivity.EXTRA_LINK_KEY, link);
        startActivity(intent);
    }

    private void showMissingPermissionsDialog() {
        DialogHelper.showAlertWithTitleAndMessage(getString(R.string.video_chat_missing_audio_permissions_title),
                getString(R.string.video_chat_missing_audio_permissions_message),
                this);
    }

    private void showNoInternetConnectionDialog() {
        DialogHelper.showAlertWithTitleAndMessage(getString(R.string.no_internet_connection_title),
                getString(R.string.no_internet_connection_message),
                this);
    }
}
