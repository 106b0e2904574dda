/*
 * Static wrapper over one private SharedPreferences file. The overloads pick String or int storage
 * from the type of the default or value passed.
 */
package de.i42.mdm.notfallapp.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String and int values in the "MDM" shared preferences, which other code also reads directly.
 */
public class Preferences {

    /**
     * Changing this name points every call at a new, empty file.
     */
    private static final String PREFERENCES_NAME = "MDM";

    public static String get(String key, String def, Context context) {
        return getSharedPreferences(context).getString(key, def);
    }

    public static int get(String key, int def, Context context) {
        return getSharedPreferences(context).getInt(key, def);
    }

    public static void set(String key, String value, Context context) {
        // apply() writes to disk in the background but updates memory at once, so a following get
        // in this process already sees the value.
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void set(String key, int value, Context context) {
        getSharedPreferences(context).edit().putInt(key, value).apply();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable by this app only.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
