/*
 * Builds the single module entry sent with register and settings calls. The name defaults to
 * "A3M", and the settings carry one country code plus a pushIt number read from AppConfig.
 */
package mdm.i42.de.notfallapp.fcm.config;

import android.content.Context;

import mdm.i42.de.notfallapp.util.AppConfig;

public class Module {

    public String name = "A3M";
    public Settings settings;


    public static Module create(Context context, String countryIso) {
        Settings settings = new Settings();
        settings.countires = new String[]{countryIso};

        String pushIt = AppConfig.getInstance(context).getPushIt();
        int intPushIt = 0;
        try {
            intPushIt = Integer.parseInt(pushIt);
        } catch (NumberFormatException ignore) { }
        settings.pushIt = intPushIt;

        Module module = new Module();
        module.settings = settings;
        return module;
    }




}
