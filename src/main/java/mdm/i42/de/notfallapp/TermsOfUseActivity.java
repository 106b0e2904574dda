/*
 * Shows the terms of use from a raw HTML resource in a WebView and makes the user either decline
 * or accept. Declining only shows an error dialog and keeps the user here. Accepting stores the
 * flag that SplashActivity checks and moves on to onboarding.
 */
package mdm.i42.de.notfallapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import de.i42.mdm.notfallapp.core.util.Preferences;

import mdm.i42.de.notfallapp.util.AppConfig;
import mdm.i42.de.notfallapp.util.Helper;

public class TermsOfUseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_of_use);

		Button headerBack = findViewById(R.id.header_back);
		// INVISIBLE keeps the header layout's spacing while leaving no back or menu action, so the
		// user must answer one of the two buttons.
		headerBack.setVisibility(View.INVISIBLE);

		Button headerMenu = findViewById(R.id.header_burger);
		headerMenu.setVisibility(View.INVISIBLE);

		// read the file from the ressources
		String termsText = Helper.getStringFromRawRes(R.raw.terms_of_use, this);

		// load the text from the res-file as html in the webview
		WebView webView = findViewById(R.id.termsOfUseWebView);
		// The text is loaded as HTML with no base URL, so it is shown from the string alone.
		webView.loadDataWithBaseURL(null, termsText, "text/html", "UTF-8", null);
		// The transparent background lets the layout's own background show through behind the
		// text.
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);


		// not accpet disclaim button
		Button disclaimButton = findViewById(R.id.termsOfUseButtonDisclaim);
		// The dialog's OK handler is empty, so declining changes nothing: the flag stays unset and
		// the user stays on this screen.
		disclaimButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Resources resources = getResources();
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(TermsOfUseActivity.this);
				alertDialog.setTitle(resources.getString(R.string.terms_of_use_error_header));
				alertDialog.setMessage(resources.getString(R.string.terms_of_use_error_text));
				alertDialog.setPositiveButton(resources.getString(R.string.ok),new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,int which) {

					}
				});

				alertDialog.show();

			}
		});

		// accept disclaim button
		Button acceptButton = findViewById(R.id.termsOfUseButtonAccept);
		acceptButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// SplashActivity compares this value to "1". Finishing afterwards means Back from
				// onboarding won't return to the terms.
				Preferences.set(AppConfig.getInstance(TermsOfUseActivity.this).getPrefTermsOfUse(), "1", TermsOfUseActivity.this);
				Intent intent = new Intent(TermsOfUseActivity.this, OnboardingActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
}
