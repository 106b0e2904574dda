/*
 * Body placed in Request's data envelope. It has no getters, and its values are read through Gson
 * reflection.
 */
package mdm.i42.de.notfallapp.fcm.api.model;

import mdm.i42.de.notfallapp.fcm.config.Module;

/**
 * Push settings payload written by Gson; the field names are the JSON keys.
 */
public class UpdateSettingsBody implements Request.Data {

    private String pushToken;
    private String deviceId;
    /**
     * Written as a JSON array of Module values.
     */
    private Module[] modules;

    public UpdateSettingsBody(String pushToken, String deviceId, Module[] modules) {
        this.pushToken = pushToken;
        this.deviceId = deviceId;
        this.modules = modules;
    }
}
