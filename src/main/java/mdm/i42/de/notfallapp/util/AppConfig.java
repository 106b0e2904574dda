/*
 * Adds app-specific settings on top of GlobalConfig: font names from string resources, plus
 * e-learning links and a push flag kept in preferences. getInstance creates the single instance on
 * its first call and returns that same object afterwards, so only the first context passed in is
 * ever used.
 */
package mdm.i42.de.notfallapp.util;

import android.content.Context;

import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.core.util.Preferences;

import mdm.i42.de.notfallapp.R;

public class AppConfig extends GlobalConfig {
    public static final String TAG = "NOTFALLAPP";

    /**
     * These are preference keys for four e-learning URLs, one per topic and language, and each
     * getter falls back to the empty default when its key is unset.
     */
    private static final String ELEARNING_SECURITY_DE_URL_KEY = "trisavo_elearning_link1_de";
    private static final String ELEARNING_SECURITY_EN_URL_KEY = "trisavo_elearning_link1_en";
    private static final String ELEARNING_QUIZ_DE_URL_KEY = "trisavo_elearning_link2_de";
    private static final String ELEARNING_QUIZ_EN_URL_KEY = "trisavo_elearning_link2_en";
    private static final String PUSH_IT_KEY = "activePush";


    private static AppConfig instance;

    private AppConfig(Context context) {
        super(context);
    }

    public static AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig(context);
        }
        return instance;
    }

    @Override
    public String getPrimaryFont() {
        // Both font names are read from string resources through the inherited context on every
        // call.
        return context.getString(R.string.config_primary_font);
    }

    @Override
    public String getSecondaryFont() {
        return context.getString(R.string.config_secondary_font);
    }

    public String getELearningSecurityDEUrl() {
        return Preferences.get(ELEARNING_SECURITY_DE_URL_KEY, "", context);
    }

    public void setElearningSecurityDeUrl(String url) {
        Preferences.set(ELEARNING_SECURITY_DE_URL_KEY, url, context);
    }

    public String getElearningSecurityEnUrl() {
        return Preferences.get(ELEARNING_SECURITY_EN_URL_KEY, "", context);
    }

    public void setElearningSecurityEnUrl(String url) {
        Preferences.set(ELEARNING_SECURITY_EN_URL_KEY, url, context);
    }

    public String getELearningQuizDEUrl() {
        return Preferences.get(ELEARNING_QUIZ_DE_URL_KEY, "", context);
    }

    public void setElearningQuizDeUrl(String url) {
        Preferences.set(ELEARNING_QUIZ_DE_URL_KEY, url, context);
    }

    public String getElearningQuizEnUrl() {
        return Preferences.get(ELEARNING_QUIZ_EN_URL_KEY, "", context);
    }

    public void setElearningQuizEnUrl(String url) {
        Preferences.set(ELEARNING_QUIZ_EN_URL_KEY, url, context);
    }

    /**
     * The push flag is stored as a string, "0" until it is set, and setPushIt stores whatever text
     * it is given without checking it.
     */
    public String getPushIt() {
        return Preferences.get(PUSH_IT_KEY, "0", context);
    }

    public void setPushIt(String active) {
        Preferences.set(PUSH_IT_KEY, active, context);
    }
}
