/*
 * Shows three switches for the location, camera and microphone permission groups and lets the user
 * grant each by flipping its switch. A listener requests any missing permission and turns its
 * switch back off. onResume then rebuilds every switch from the real grant state, and it sets up
 * the button leading to MapsActivity only when all three groups are granted.
 * onRequestPermissionsResult handles denials: if a denied permission can no longer be asked for,
 * it offers a dialog that opens this app's system settings page, and onResume picks up any change
 * made there on return.
 */
package mdm.i42.de.notfallapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;

public class PermissionActivity extends Activity {

	/**
	 * These request codes go out with requestPermissions and come back in
	 * onRequestPermissionsResult, so each group needs its own value.
	 */
	private final int REQUEST_PERMISSION_LOCATION = 1;
	private final int REQUEST_PERMISSION_CAMERA = 2;
	private final int REQUEST_PERMISSION_AUDIO = 3;

	/**
	 * These strings are filled from Manifest.permission in onCreate and stay empty before that, so
	 * the listeners and onResume depend on onCreate having run first.
	 */
	String permissionFineLocationString = "";
	String permissionCoarseLocation = "";
	String permissionCameraString = "";
	String permissionExternalStorage = "";
	String permissionMicroString = "";
	String permissionModifyAudioSettings = "";

	Switch locationSwitch;
	Switch cameraSwitch;
	Switch microSwitch;
	ProgressBar progressBar;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permission);

		this.permissionFineLocationString = Manifest.permission.ACCESS_FINE_LOCATION;
		this.permissionCoarseLocation = Manifest.permission.ACCESS_COARSE_LOCATION;
		this.permissionCameraString = Manifest.permission.CAMERA;
		this.permissionExternalStorage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		this.permissionMicroString = Manifest.permission.RECORD_AUDIO;
		this.permissionModifyAudioSettings = Manifest.permission.MODIFY_AUDIO_SETTINGS;

		this.locationSwitch = findViewById(R.id.switchLocation);
		this.cameraSwitch = findViewById(R.id.switchCamera);
		this.microSwitch = findViewById(R.id.switchMicrophone);

		// The camera group covers two permissions, so a request is made when either one is
		// missing, and both are asked for together.
		cameraSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

				if (checkCallingOrSelfPermission(permissionCameraString) != PackageManager.PERMISSION_GRANTED ||
						checkCallingOrSelfPermission(permissionExternalStorage) != PackageManager.PERMISSION_GRANTED) {

					// Unchecking here keeps the switch off while the request is open; only
					// onResume turns it on, once both permissions are really granted.
					cameraSwitch.setChecked(false);
					String permissions[] = new String[]{permissionCameraString, permissionExternalStorage};
					ActivityCompat.requestPermissions(PermissionActivity.this, permissions, REQUEST_PERMISSION_CAMERA);
				}
			}
		});

		// Location counts as granted only when both fine and coarse location are granted, and both
		// are requested in one call.
		locationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

				Log.e("MDM", "onCheckedChanged");

				if (checkCallingOrSelfPermission(permissionFineLocationString) != PackageManager.PERMISSION_GRANTED ||
						checkCallingOrSelfPermission(permissionCoarseLocation) != PackageManager.PERMISSION_GRANTED) {

					locationSwitch.setChecked(false);
					ActivityCompat.requestPermissions(PermissionActivity.this, new String[]{permissionFineLocationString, permissionCoarseLocation}, REQUEST_PERMISSION_LOCATION);
				}
			}
		});

		microSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

				// The microphone group checks and requests only RECORD_AUDIO.
				if (checkCallingOrSelfPermission(permissionMicroString) != PackageManager.PERMISSION_GRANTED) {

					microSwitch.setChecked(false);
					ActivityCompat.requestPermissions(PermissionActivity.this, new String[]{permissionMicroString}, REQUEST_PERMISSION_AUDIO);
				}
			}
		});
	}

	/**
	 * This runs on every return to the activity, for example after the app settings screen closes,
	 * so the switches follow the actual grants and not the request callback.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Any group that is not fully granted sets this to false, and then the button gets no
		// listener and no visibility change.
		Boolean startApp = true;

		if (checkCallingOrSelfPermission(permissionFineLocationString) == PackageManager.PERMISSION_GRANTED &&
				checkCallingOrSelfPermission(permissionCoarseLocation) == PackageManager.PERMISSION_GRANTED) {

			locationSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.checked));
			locationSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.checked_background));
			// Checking the switch may fire its listener, but the permission test there now passes,
			// so no new request is made; setClickable(false) then locks the switch.
			locationSwitch.setChecked(true);
			locationSwitch.setClickable(false);
		}
		else
		{
			startApp = false;
		}

		if (checkCallingOrSelfPermission(permissionCameraString) == PackageManager.PERMISSION_GRANTED &&
				checkCallingOrSelfPermission(permissionExternalStorage) == PackageManager.PERMISSION_GRANTED) {


			cameraSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.checked));
			cameraSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.checked_background));
			cameraSwitch.setChecked(true);
			cameraSwitch.setClickable(false);
		}
		else
		{
			startApp = false;
		}

		if (checkCallingOrSelfPermission(permissionMicroString) == PackageManager.PERMISSION_GRANTED) {

			microSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.checked));
			microSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.checked_background));
			microSwitch.setChecked(true);
			microSwitch.setClickable(false);
		}
		else
		{
			startApp = false;
		}

		// Example: location and camera are granted but the microphone is not, so startApp is false
		// and the button stays as the layout defines it.
		if(startApp)
		{
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_right);

			Button permissionButton = findViewById(R.id.permissionButton);
			permissionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					startApp();
				}
			});
			permissionButton.setVisibility(View.VISIBLE);
			permissionButton.setAnimation(animation);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

		// When no permissions were passed back there is nothing to judge, so the method returns at
		// once.
		if(permissions.length == 0){
			return;
		}

		// an empty result array counts as all allowed
		boolean _bAllAllow = true;
		for(int result : grantResults){
			if(result != PackageManager.PERMISSION_GRANTED){
				_bAllAllow = false;
				break;
			}
		}

		if(!_bAllAllow){

			boolean _bShouldShowSettingPage = false;

			// If the rationale flag is true, the denial is ordinary and is only logged. If the
			// flag is false and the permission is still not granted, the code treats it as "never
			// ask again". One such permission is enough to show the settings dialog.
			for(String permission : permissions){
				if(ActivityCompat.shouldShowRequestPermissionRationale(this, permission)){
					Log.e("MDM", "denied " +permission);
				}
				else{
					if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
						Log.e("MDM", "allowed " +permission);
					}
					else {
						Log.e("MDM", "set to never ask again " +permission);
						_bShouldShowSettingPage = true;
					}
				}
			}

			if(_bShouldShowSettingPage){

				// The dialog can't be dismissed by tapping outside it. The positive button opens
				// this package's app details page through a package: URI, and the negative button
				// only closes the dialog.
				new android.app.AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.permission_header))
						.setMessage(getResources().getString(R.string.permission_required_text))
						.setPositiveButton(getResources().getString(R.string.permission_setting),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										Intent _newIntent = new Intent();

										_newIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										_newIntent.setData(Uri.fromParts("package", getPackageName(), null));
										startActivity(_newIntent);

									}
								})
						.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						})
						.setCancelable(false)
						.create()
						.show();
			}

		}
		else{

			// When everything was granted the codes are only logged; the switches are updated by
			// onResume, not here.
			switch (requestCode) {
				case REQUEST_PERMISSION_LOCATION:
					Log.e("MDM", "REQUEST_PERMISSION_LOCATION");
					break;
				case REQUEST_PERMISSION_CAMERA:
					Log.e("MDM", "REQUEST_PERMISSION_CAMERA");
					break;
			}
		}
	}

	/**
	 * MapsActivity is started without finishing this activity, so it stays on the back stack.
	 */
	public void startApp(){

		Intent intent = new Intent(this, MapsActivity.class);
		startActivity(intent);
	}
}
