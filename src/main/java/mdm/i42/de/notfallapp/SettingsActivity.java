/*
 * Shows the settings screen with the header menu button hidden and the data row made visible. Its
 * two handlers open the data editing screen and the time interval picker.
 */
package mdm.i42.de.notfallapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class SettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		final Button mButtonBack = findViewById(R.id.header_back);
		mButtonBack.setTag(1);

		Button mButtonMenu = findViewById(R.id.header_burger);
		mButtonMenu.setVisibility(View.GONE);

		RelativeLayout mRLSettingsData = findViewById(R.id.settings_data);
		mRLSettingsData.setVisibility(View.VISIBLE);
				
	}


	/**
	 * These handlers take a View, the form a layout onClick attribute needs; nothing in this class
	 * calls them.
	 */
	public void clickSettingData(View view){

			Intent i = new Intent(this, EditActivity.class);
			startActivity(i);
	}

	public void onTimeIntervalClick(View view){

		Intent i = new Intent(this, TimeIntervalPickerActivity.class);
		startActivity(i);
	}
}
