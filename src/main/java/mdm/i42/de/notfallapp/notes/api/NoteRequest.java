/*
 * Describes the notes request. It holds the URL, country id and language given to the constructor
 * and turns them into the JSON body, URL and headers that ApiRequest asks for.
 */
package mdm.i42.de.notfallapp.notes.api;

import de.i42.libapi.ApiRequest;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteRequest extends ApiRequest {

    private String urlString;
    private String countryId;
    private String languageCode;

    public NoteRequest(String urlString, String countryId, String languageCode) {
        this.urlString = urlString;
        this.countryId = countryId;
        this.languageCode = languageCode;
    }

    @Override
    public String getJsonBody() {
        JSONObject postBody = new JSONObject();
        JSONObject dataInside = new JSONObject();

        try {
            // The country is sent as a one-element array. For countryId "5" and languageCode "de"
            // the body is {"data":{"country":["5"],"language":"de"}}.
            dataInside.put("country", new JSONArray(new String[]{this.countryId}));
            dataInside.put("language", this.languageCode);
            //Add the data to the super body
            postBody.put("data", dataInside);
        } catch (JSONException e) {
            // If a put fails, the exception is only printed and the body keeps whatever was added
            // before it, down to an empty {} object.
            e.printStackTrace();
        }
        return postBody.toString();
    }

    @Override
    public String getUrlString() {
        return this.urlString;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> map = super.getHeaders();
        // Adds the account token header on top of the map from ApiRequest.getHeaders(), so the
        // base headers are kept.
        map.put("X-i42AccountToken", "ACCOUNT_TOKEN_PLACEHOLDER");
        return map;
    }

}
