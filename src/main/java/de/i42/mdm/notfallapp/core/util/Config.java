/*
 * Central place for preference key names and for some values kept through Preferences. The device
 * id, push tokens and tracking interval are read and written here. The other keys are only handed
 * out by name, for callers to use with Preferences themselves. URLs come from string resources
 * through the context a subclass supplies.
 */
package de.i42.mdm.notfallapp.core.util;

import android.content.Context;

import de.i42.mdm.notfallapp.core.R;

import java.util.UUID;

/**
 * Preference key names, stored ids and tokens, and the server URLs from string resources.
 */
public abstract class Config {

    /**
     * Preference names. Renaming one makes values already stored under the old name unreadable.
     */
    private static final String PREF_CUSTOMER_ID = "pref_customer_id";
    private static final String PREF_CHECKIN_ID = "pref_checkin_id";
    private static final String PREF_EMERGENCY_ID = "pref_emergency_id";
    private static final String PREF_API_TIMESTAMP = "pref_api_timestamp";
    private static final String PREF_TRACKING_ID = "pref_tracking_id";
    private static final String PREF_DEVICE_ID = "pref_device_id";
    private static final String PREF_CONFIG_PHONE = "pref_config_phone";
    private static final String PREF_CONFIG_NEWSURI = "pref_config_newsuri";
    private static final String PREF_TERMS_OF_USE = "pref_terms_of_use";
    private static final String PREF_PIN_CODE = "pref_pin_code";
    private static final String PREF_PUSH_TOKEN = "pref_push_token";
    private static final String PREF_NEW_PUSH_TOKEN = "pref_new_push_token";

    /**
     * Must be able to read preferences and resources. GlobalConfig passes the application context.
     */
    protected Context context;

    protected Config(Context context) {
        this.context = context;
    }

    /**
     * A random UUID, made on the first call and kept in preferences from then on.
     */
    public String getDeviceId() {
        // Locking on the class makes read, create and store one step across all Config instances,
        // so two threads on first use get the same id. apply() updates the in-memory preferences
        // at once, so the next get sees the new id before it reaches disk.
        synchronized (Config.class) {
            String deviceId = Preferences.get(PREF_DEVICE_ID, "", context);
            // An empty stored value counts as missing, so a cleared id is replaced by a new UUID.
            if (deviceId.isEmpty()) {
                deviceId = UUID.randomUUID().toString();
                Preferences.set(PREF_DEVICE_ID, deviceId, context);
            }
            return deviceId;
        }
    }

    /**
     * The push token the backend knows; "" before the first successful registration.
     */
    public String getPushToken() {
        return Preferences.get(PREF_PUSH_TOKEN, "", context);
    }

    public void setPushToken(String pushToken) {
        Preferences.set(PREF_PUSH_TOKEN, pushToken, context);
    }

    /**
     * A token not yet sent to the backend; "" when none is pending.
     */
    public String getNewPushToken() {
        return Preferences.get(PREF_NEW_PUSH_TOKEN, "", context);
    }

    public void setNewPushToken(String newPushToken) {
        Preferences.set(PREF_NEW_PUSH_TOKEN, newPushToken, context);
    }

    /**
     * Tracking interval in seconds; 0 (the default) means no tracking.
     */
    public int getTrackingInterval() {
        // Despite its name, PREF_TRACKING_ID holds this int. getInt throws ClassCastException if a
        // value of another type was ever stored under the key.
        return Preferences.get(PREF_TRACKING_ID, 0, context);
    }

    public void setTrackingInterval(int interval) {
        Preferences.set(PREF_TRACKING_ID, interval, context);
    }

    /**
     * This and the getters below return key names, not values. Pass them to Preferences, e.g.
     * Preferences.get(config.getPrefCustomerId(), "", context).
     */
    public String getPrefCustomerId() {
        return PREF_CUSTOMER_ID;
    }

    public String getPrefCheckinId() {
        return PREF_CHECKIN_ID;
    }

    public String getPrefEmergencyId() {
        return PREF_EMERGENCY_ID;
    }

    public String getPrefApiTimestamp() {
        return PREF_API_TIMESTAMP;
    }

    public String getPrefNewsUri() {
        return PREF_CONFIG_NEWSURI;
    }

    public String getPrefPhone() {
        return PREF_CONFIG_PHONE;
    }

    public String getPrefTermsOfUse() {
        return PREF_TERMS_OF_USE;
    }

    /**
     * Key of the activation code that DefaultAuthenticator sends.
     */
    public String getPrefPinCodeId() {
        return PREF_PIN_CODE;
    }

    /**
     * Read on each call, so the URL follows the current resource configuration.
     */
    public String getUrlData() {
        return context.getString(R.string.config_url_data);
    }

    public String getNotesUrl() {
        return context.getString(R.string.config_url_notes);
    }

    public String getUpdatePnUrl() {
        return context.getString(R.string.config_pn_url_update);
    }
}
