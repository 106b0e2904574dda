/*
 * Parses the notes reply, keeping the data.note entry as a JSONArray for getNotes.
 */
package mdm.i42.de.notfallapp.notes.api;

import de.i42.libapi.ApiResponse;
import de.i42.libapi.ApiResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteResponse extends ApiResponse {
    JSONArray notes;

    public NoteResponse(ApiResponseListener listener) {
        super(listener);
    }

    @Override
    public void handleResponse(JSONObject response) {
        if (response.has("data")){
            try {
                JSONObject data = response.getJSONObject("data");
                if (data.has("note")) {
                    // Turning the value into text and parsing it again accepts both a real array
                    // and a string holding array text; anything else marks the response as failed.
                    String noteString = data.get("note").toString();
                    this.notes = new JSONArray(noteString);
                }
            } catch (JSONException e) {
                this.setSuccess(false);
                e.printStackTrace();
            }
        }
    }

    /**
     * Null when the reply had no data or no note entry.
     */
    public JSONArray getNotes() {
        return this.notes;
    }

    @Override
    public void handleError(Exception e) {

    }
}
