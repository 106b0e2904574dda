/*
 * Process-wide Config held in a static field. It adds the font asset paths, read from string
 * resources.
 */
package de.i42.mdm.notfallapp.core.util;

import android.content.Context;

import de.i42.mdm.notfallapp.core.R;

/**
 * Config of the core library, bound to the application context. Apps may extend it to change the
 * fonts.
 */
public class GlobalConfig extends Config {

    private static GlobalConfig instance;

    protected GlobalConfig(Context context) {
        super(context);
    }

    /**
     * Created on the first call, bound to the application context.
     */
    public static GlobalConfig getInstance(Context context) {
        // The lazy check is not synchronized, so first use should come from one thread, such as
        // the main thread. Only the first caller's context counts, and it is reduced to the
        // application context so no activity is held.
        if (instance == null) {
            instance = new GlobalConfig(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Assets path of the font for headers.
     */
    public String getPrimaryFont() {
        // Used as a path under the assets folder, e.g. by Typeface.createFromAsset.
        return context.getString(R.string.config_primary_font);
    }

    /**
     * Assets path of the font for texts.
     */
    public String getSecondaryFont() {
        return context.getString(R.string.config_secondary_font);
    }
}
