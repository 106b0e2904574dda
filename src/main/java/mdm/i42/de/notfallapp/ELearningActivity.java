/*
 * Offers two e-learning links, a security course and a quiz, and opens the chosen one in an
 * external browser. Each click handler picks the German or English URL from AppConfig by the
 * device language. An empty URL shows a "not available" alert, and openUrlString shows a
 * malformed-URL alert for a string that URLUtil rejects. Otherwise it starts an ACTION_VIEW
 * intent.
 */
package mdm.i42.de.notfallapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.URLUtil;

import de.i42.mdm.notfallapp.core.util.DialogHelper;

import java.util.Locale;

import mdm.i42.de.notfallapp.util.AppConfig;

public class ELearningActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elearning);
    }

    public void onSecurityClick(View view) {
        AppConfig config = AppConfig.getInstance(this);
        String elearningSecurityUrl;
        Locale locale = Locale.getDefault();

        // Only the language code is compared, so any German locale such as de_AT gets the German
        // URL; every other language falls back to English.
        if (locale.getLanguage().equals("de")) {
            elearningSecurityUrl = config.getELearningSecurityDEUrl();
        } else {
            elearningSecurityUrl = config.getElearningSecurityEnUrl();
        }

        if (elearningSecurityUrl.isEmpty()) {
            showNotAvailableMessage();
        } else {
            openUrlString(elearningSecurityUrl);
        }
    }

    public void onQuizClick(View view) {
        AppConfig config = AppConfig.getInstance(this);
        String elearningQuizUrl;
        Locale locale = Locale.getDefault();

        if (locale.getLanguage().equals("de")) {
            elearningQuizUrl = config.getELearningQuizDEUrl();
        } else {
            elearningQuizUrl = config.getElearningQuizEnUrl();
        }

        if (elearningQuizUrl.isEmpty()) {
            showNotAvailableMessage();
        } else {
            openUrlString(elearningQuizUrl);
        }
    }

    private void openUrlString(String urlString) {
        // Validating before building the intent routes a bad configured string to a readable alert
        // rather than to an intent built from it.
        if (URLUtil.isValidUrl(urlString)) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
            startActivity(browserIntent);
        } else {
            showAlert(getString(R.string.elearning_malformed_url_title), getString(R.string.elearning_malformed_url_message));
        }
    }

    private void showNotAvailableMessage() {
        showAlert(getString(R.string.elearning_not_available_title), getString(R.string.elearning_not_available_message));
    }

    private void showAlert(String title, String message) {
        DialogHelper.showAlertWithTitleAndMessage(title, message, this);
    }
}
