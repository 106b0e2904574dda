/*
 * Marks a settings response failed when its JSON has an "error" key, and leaves success unchanged
 * otherwise. Exceptions passed to handleError are ignored.
 */
package mdm.i42.de.notfallapp.fcm.api;

import de.i42.libapi.ApiResponse;
import de.i42.libapi.ApiResponseListener;

import org.json.JSONObject;

public class PushSettingsResponse extends ApiResponse {

    public PushSettingsResponse(ApiResponseListener apiResponseListener) {
        super(apiResponseListener);
    }

    @Override
    public void handleResponse(JSONObject jsonObject) {
        if (jsonObject.has("error")) {
            setSuccess(false);
        }
    }

    @Override
    public void handleError(Exception e) {

    }
}
