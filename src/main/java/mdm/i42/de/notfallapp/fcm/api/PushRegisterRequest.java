/*
 * Describes the register call for a push token. The URL is supplied by the caller, and the body is
 * built once at construction as a RegisterBody. getJsonBody wraps that body in a Request and
 * serializes it with Gson on each call. getHeaders adds a fixed account-token header to whatever
 * ApiRequest supplies.
 */
package mdm.i42.de.notfallapp.fcm.api;

import com.google.gson.Gson;

import de.i42.libapi.ApiRequest;

import java.util.Map;

import mdm.i42.de.notfallapp.fcm.api.model.RegisterBody;
import mdm.i42.de.notfallapp.fcm.api.model.Request;
import mdm.i42.de.notfallapp.fcm.config.Module;

public class PushRegisterRequest extends ApiRequest {

    String urlString;
    RegisterBody registerBody;

    public PushRegisterRequest(String urlForRegisterPn, String pnToken, String deviceId, String appId, String language, Module[] modules) {
        urlString = urlForRegisterPn;
        // The constructor takes deviceId before appId, while RegisterBody expects appId first; the
        // arguments are reordered here to match.
        registerBody = new RegisterBody(pnToken, appId, deviceId, language, modules);
    }

    @Override
    public String getUrlString() {
        return urlString;
    }

    @Override
    public String getJsonBody() {
        Gson gson = new Gson();
        Request request = new Request(registerBody);
        return gson.toJson(request);
    }

    @Override
    public Map<String, String> getHeaders() {
        // The base map is changed in place, so super.getHeaders must return a mutable map.
        Map<String, String> headers = super.getHeaders();
        headers.put("X-i42AccountToken", "i42");
        return headers;
    }
}
