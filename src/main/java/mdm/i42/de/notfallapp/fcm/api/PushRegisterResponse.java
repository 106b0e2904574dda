/*
 * Marks a register response failed when its JSON contains an "error" key; otherwise the success
 * flag is left untouched. Exceptions passed to handleError get no handling here.
 */
package mdm.i42.de.notfallapp.fcm.api;

import de.i42.libapi.ApiResponse;
import de.i42.libapi.ApiResponseListener;

import org.json.JSONObject;

public class PushRegisterResponse extends ApiResponse {

    public PushRegisterResponse(ApiResponseListener apiResponseListener) {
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
