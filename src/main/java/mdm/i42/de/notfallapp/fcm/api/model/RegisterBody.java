/*
 * Data object for the register request body, which Request wraps and Gson serializes. By default
 * Gson uses the private field names as JSON keys, so renaming a field changes the wire format.
 * Fields left null are omitted from the output.
 */
package mdm.i42.de.notfallapp.fcm.api.model;

import mdm.i42.de.notfallapp.fcm.config.Module;

public class RegisterBody implements Request.Data {

    private String pushToken;
    private String appId;
    private String deviceId;
    private String language;
    /**
     * The five-argument constructor keeps this "V2" default. The six-argument one always
     * overwrites it, so passing null there removes the version key from the JSON entirely.
     */
    private String version = "V2";
    /**
     * The array reference is stored as given, so later changes to the caller's array appear in the
     * serialized body.
     */
    private Module[] modules;



    public RegisterBody(String pushToken, String appId, String deviceId, String language, String version, Module[] modules) {
        this.pushToken = pushToken;
        this.appId = appId;
        this.deviceId = deviceId;
        this.language = language;
        this.version = version;
        this.modules = modules;
    }

    public RegisterBody(String pushToken, String appId, String deviceId, String language, Module[] modules) {
        this.pushToken = pushToken;
        this.appId = appId;
        this.deviceId = deviceId;
        this.language = language;
        this.modules = modules;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Module[] getModules() {
        return modules;
    }

    public void setModules(Module[] modules) {
        this.modules = modules;
    }
}
