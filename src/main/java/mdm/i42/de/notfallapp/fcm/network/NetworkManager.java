/*
 * Sends the three push-server calls: register, token update and settings update. Each call uses a
 * fresh Api instance with a matching request and response pair. URLs are read from the held
 * context's string resources at call time. Outcomes reach the caller through the three listener
 * interfaces: the response's onFinish becomes a success callback with the response cast to its
 * concrete type, and onFail becomes a failure callback with the exception.
 */
package mdm.i42.de.notfallapp.fcm.network;

import android.content.Context;

import de.i42.libapi.Api;
import de.i42.libapi.ApiRequest;
import de.i42.libapi.ApiResponse;
import de.i42.libapi.ApiResponseListener;

import mdm.i42.de.notfallapp.R;
import mdm.i42.de.notfallapp.fcm.api.PushRegisterRequest;
import mdm.i42.de.notfallapp.fcm.api.PushRegisterResponse;
import mdm.i42.de.notfallapp.fcm.api.PushSettingsRequest;
import mdm.i42.de.notfallapp.fcm.api.PushSettingsResponse;
import mdm.i42.de.notfallapp.fcm.api.PushUpdateRequest;
import mdm.i42.de.notfallapp.fcm.api.PushUpdateResponse;
import mdm.i42.de.notfallapp.fcm.config.Module;

public class NetworkManager {

    /**
     * Kept for the object's whole life, because every call resolves its URL through it.
     */
    private Context context;

    public NetworkManager(Context context) {
        this.context = context;
    }


    public void register(String pnToken, Module[] modules, String appId, String deviceId, String language, RegisterListner registerListner) {
        // An empty token sends nothing and calls neither listener method. A null token fails here,
        // so callers must pass a non-null value.
        if (pnToken.length() > 0) {
            String urlForRegisterPn = getRegisterPnUrl();

            ApiRequest request = new PushRegisterRequest(urlForRegisterPn, pnToken, deviceId, appId, language, modules);

            // The anonymous listener captures registerListner, so the callback reaches whoever
            // called register once Api completes the request.
            new Api().execute(request, new PushRegisterResponse(new ApiResponseListener() {
                @Override
                public void onFinish(ApiResponse apiResponse) {
                    // The cast expects Api to hand back the same PushRegisterResponse this
                    // listener was attached to. That object may have set its success flag to
                    // false, so callers should check it.
                    registerListner.onRegisterSuccess((PushRegisterResponse) apiResponse);
                }

                @Override
                public void onFail(Exception e) {
                    registerListner.onRegisterFail(e);
                }
            }));
        }
    }

    /**
     * Unlike register and updateToken, this call is sent even when pnToken is empty.
     */
    public void updateSettings(String pnToken, String deviceId, Module[] modules, UpdateSettingsListener updateListener) {
        String urlForUpdateSettings = getUpdateSettingsPnUrl();


        ApiRequest request = new PushSettingsRequest(urlForUpdateSettings, pnToken, deviceId, modules);

        new Api().execute(request, new PushSettingsResponse(new ApiResponseListener() {
            @Override
            public void onFinish(ApiResponse apiResponse) {
                updateListener.onUpdateSettingsSuccess((PushSettingsResponse) apiResponse);
            }

            @Override
            public void onFail(Exception e) {
                updateListener.onUpdateSettingsFail(e);
            }
        }));

    }

    public void updateToken(String oldPnToken, String newPnToken, UpdateTokenListener updateListener) {
        // The URL is looked up before the empty check, so it is read even when nothing is sent.
        String urlForUpdateToken = getUpdateTokenPnUrl();

        // Only the new token is checked; an empty old token is still sent. An empty new token
        // sends nothing and calls no listener method.
        if (newPnToken.length() > 0) {

            ApiRequest request = new PushUpdateRequest(urlForUpdateToken, oldPnToken, newPnToken);

            new Api().execute(request, new PushUpdateResponse(new ApiResponseListener() {
                @Override
                public void onFinish(ApiResponse apiResponse) {
                    updateListener.onUpdateTokenSuccess((PushUpdateResponse) apiResponse);
                }

                @Override
                public void onFail(Exception e) {
                    updateListener.onUpdateTokenFail(e);
                }
            }));
        }

    }


    /**
     * Each URL is read from resources on every call rather than cached.
     */
    private String getRegisterPnUrl() {
        return context.getString(R.string.config_pn_url_register);
    }

    private String getUpdateTokenPnUrl() {
        return context.getString(R.string.config_pn_url_update);
    }

    private String getUpdateSettingsPnUrl() {
        return context.getString(R.string.config_pn_url_settigns);
    }


    /**
     * Success receives the response object, whose success flag handleResponse may have cleared;
     * failure receives the exception from the transport.
     */
    public interface RegisterListner {
        void onRegisterSuccess(PushRegisterResponse response);
        void onRegisterFail(Exception e);
    }

    /**
     * Unlike the other two calls, settings updates always reach one of these callbacks as far as
     * this class is concerned, since no input check can skip the request.
     */
    public interface UpdateSettingsListener {
        void onUpdateSettingsSuccess(PushSettingsResponse response);
        void onUpdateSettingsFail(Exception e);
    }

    /**
     * Callbacks for updateToken; neither one is called when the new token was empty.
     */
    public interface UpdateTokenListener {
        void onUpdateTokenSuccess(PushUpdateResponse response);
        void onUpdateTokenFail(Exception e);
    }


}
