/*
 * Describes the push-settings call, which sends the token, device id and module list. The body is
 * built at construction as an UpdateSettingsBody, and the given modules array is stored without
 * copying. getJsonBody serializes the body with Gson inside a Request. getHeaders adds the fixed
 * account-token header to the base headers.
 */
package mdm.i42.de.notfallapp.fcm.api;

import com.google.gson.Gson;

import de.i42.libapi.ApiRequest;

import java.util.Map;

import mdm.i42.de.notfallapp.fcm.api.model.Request;
import mdm.i42.de.notfallapp.fcm.api.model.UpdateSettingsBody;
import mdm.i42.de.notfallapp.fcm.config.Module;

public class PushSettingsRequest extends ApiRequest {

    String urlString;
    UpdateSettingsBody updateSettingsBody;

    public PushSettingsRequest(String url, String pnToken, String deviceId, Module[] modules) {
        urlString = url;
        updateSettingsBody = new UpdateSettingsBody(pnToken, deviceId, modules);
    }

    @Override
    public String getUrlString() {
        return urlString;
    }

    @Override
    public String getJsonBody() {
        Gson gson = new Gson();
        Request request = new Request(updateSettingsBody);
        return gson.toJson(request);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        // The base map is changed in place, so super.getHeaders must return a mutable map.
        headers.put("X-i42AccountToken", "i42");
        return headers;
    }
}
