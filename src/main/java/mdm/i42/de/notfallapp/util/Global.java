/*
 * Holds shared constants: log tag, database name, preference keys, font asset paths, API version
 * strings, server endpoints, intent extra keys and feature switches.
 */
package mdm.i42.de.notfallapp.util;

public class Global {

    /**
     * Api logs under this tag, while AppConfig defines its own TAG.
     */
    public static final String TAG = "MDM";
    public static final String REGISTER_KEY = "REGISTER_KEY_PLACEHOLDER";
    public static final String DB_NAME = "trisavo.db";

    public static final String PREF_CUSTOMER_ID = "pref_customer_id";
    public static final String PREF_CHECKIN_ID = "pref_checkin_id";
    public static final String PREF_EMERGENCY_ID = "pref_emergency_id";
    public static final String PREF_API_TIMESTAMP = "pref_api_timestamp";
    public static final String PREF_TRACKING_ID = "pref_tracking_id";
    public static final String PREF_DEVICE_ID = "pref_device_id";

    public static final String PREF_CONFIG_PHONE = "pref_config_phone";
    public static final String PREF_CONFIG_NEWSURI = "pref_config_newsuri";

    public static final String PREF_SETTING_EKVNR = "pref_setting_ekvnr";
    public static final String PREF_SETTING_PRENAME = "pref_setting_prename";
    public static final String PREF_SETTING_NAME = "pref_setting_name";
    public static final String PREF_SETTING_EMAIL = "pref_setting_email";
    public static final String PREF_SETTING_PHONE = "pref_setting_phone";
    public static final String PREF_TERMS_OF_USE = "pref_terms_of_use";
    public static final String PREF_SETTING_BIRTHDATE = "pref_setting_birthdate";

    public static final String FONT_SEC = "fonts/OpenSans-Regular.ttf";
    public static final String FONT_PRIMARY = "fonts/Hind-SemiBold.ttf";

    public static final String ITEM_ONBOARDING_HEADER = "item_onboarding_header";
    public static final String ITEM_ONBOARDING_TEXT = "item_onboarding_text";
    public static final String ITEM_ONBOARDING_PAGEINDEX = "item_onboarding_pageindex";

    /**
     * sendUserData sends these two strings in every user-data request; getDataJson does not send
     * them.
     */
    public static final String API_RESPONSE_VERSION = "0.0.0";
    public static final String API_REQUEST_VERSION = "1.0.0";

    /**
     * The four endpoints share one host and port and differ only in their path.
     */
    public static final String URL_UPLOAD = "https://webapp.example:3000/api/upload";
    public static final String URL_REGISTER = "https://webapp.example:3000/api/register.json";
    public static final String URL_DATA = "https://webapp.example:3000/api/data.json";
    public static final String URL_API = "https://webapp.example:3000/api";

    public static final String EXTRA_ARCHIV_FOLDER = "extra_archiv_folder";
    public static final String EXTRA_LIST_CLASS = "extra_list_class";
    public static final String EXTRA_MENU_TEXT = "extra_menu_text";
    public static final String EXTRA_LIST_SERVER_ID = "extra_list_server_id";

    public static final Boolean CONFIG_ONBOARDING_BIG_BACKGROUND = false;
    public static final Boolean CONFIG_MAP_SHOW_STATUS_LINE = true;
    /**
     * This switch is bound to CONFIG_MAP_SHOW_STATUS_LINE rather than a literal, so changing that
     * value also turns PIN input during onboarding on or off.
     */
    public static final Boolean CONFIG_ONBOARDING_WITH_PIN_INPUT = CONFIG_MAP_SHOW_STATUS_LINE;
}
