/*
 * Describes the token-replacement call. The old and new token are stored at construction as an
 * UpdateTokenBody. Each getJsonBody call serializes that body with Gson inside a Request.
 * getHeaders adds the same fixed account-token header to the base map.
 */
package mdm.i42.de.notfallapp.fcm.api;

import com.google.gson.Gson;

import de.i42.libapi.ApiRequest;

import java.util.Map;

import mdm.i42.de.notfallapp.fcm.api.model.Request;
import mdm.i42.de.notfallapp.fcm.api.model.UpdateTokenBody;

public class PushUpdateRequest extends ApiRequest {

    String urlString;
    UpdateTokenBody updateTokenBody;

    public PushUpdateRequest(String url, String oldPnToken, String newPnToken) {
        urlString = url;
        updateTokenBody = new UpdateTokenBody(oldPnToken, newPnToken);
    }

    @Override
    public String getUrlString() {
        return urlString;
    }

    @Override
    public String getJsonBody() {
        Gson gson = new Gson();
        Request request = new Request(updateTokenBody);
        return gson.toJson(request);
    }

    @Override
    public Map<String, String> getHeaders() {
        // The base map is changed in place, so it must be mutable.
        Map<String, String> headers = super.getHeaders();
        headers.put("X-i42AccountToken", "i42");
        return headers;
    }

}
