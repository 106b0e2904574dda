/*
 * Builds JSON POST requests to the configured data URL and applies the server's reply to
 * preferences and the database. sendUserData and getDataJson each build a body with app and API
 * timestamps and a data object, add customer and device headers from preferences and config, and
 * hand both to PostRequestTask. The task posts off the main thread, then reads the reply on the
 * main thread. From the reply it may reset the emergency state, store the API timestamp for the
 * next poll, save news and countries inside transactions, and store the news URI and emergency
 * number.
 */
package mdm.i42.de.notfallapp.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import com.activeandroid.ActiveAndroid;

import de.i42.mdm.notfallapp.core.util.Config;
import de.i42.mdm.notfallapp.core.util.Preferences;

import java.util.HashMap;
import java.util.Map;

import mdm.i42.de.notfallapp.R;
import mdm.i42.de.notfallapp.model.Country;
import mdm.i42.de.notfallapp.model.News;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Api {

    /**
     * Sends the user's profile as a single config entry shaped
     * {config:[{key:"user",value:{...}}]}, where the inner field names come from string resources
     * and the birth date goes out as the raw long passed in.
     */
    public void sendUserData(
            Context context,
            String ekvnr, String phone, String prename, String name, String email,
            long longBirthdate) {

        Config config = AppConfig.getInstance(context);
        String customerHeaderKey, customerHeaderValue, deviceHeaderKey, deviceHeaderValue;

        // An unset customer id falls back to the empty default, so the header is still added.
        customerHeaderValue = Preferences.get(config.getPrefCustomerId(), "", context);
        deviceHeaderValue = config.getDeviceId();
        customerHeaderKey = context.getResources().getString(R.string.request_header_customer);
        deviceHeaderKey = context.getResources().getString(R.string.request_header_device);

        Resources res = context.getResources();

        JSONObject postNotification = new JSONObject();

        JSONObject jsonObjectUser = new JSONObject();
        JSONObject jsonObjectConfig = new JSONObject();
        JSONArray jsonArrayConfig = new JSONArray();

        // A JSONException here is only logged, and the request still goes out with the fields
        // added before the failure.
        try {
            jsonObjectUser.put(res.getString(R.string.request_user_phone), phone);
            jsonObjectUser.put(res.getString(R.string.request_user_name), name);
            jsonObjectUser.put(res.getString(R.string.request_user_prename), prename);
            jsonObjectUser.put(res.getString(R.string.request_user_email), email);
            jsonObjectUser.put(res.getString(R.string.request_user_birthday), longBirthdate);
            jsonObjectUser.put(res.getString(R.string.request_user_ekvnr), ekvnr);
            jsonArrayConfig.put(new JSONObject().put("key", "user").put("value", jsonObjectUser));
            jsonObjectConfig.put("config", jsonArrayConfig);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JSONObject postData = new JSONObject();
        String xApiTimestamp, xAppTimestamp;
        // The API timestamp is fixed at "0" for this request, while getDataJson sends the stored
        // value.
        xApiTimestamp = "0";
        // The current time in whole seconds as text, so 1700000000123 ms becomes "1700000000".
        xAppTimestamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();

        try {
            postData.put(res.getString(R.string.request_api_timestamp), xApiTimestamp);
            postData.put(res.getString(R.string.request_app_timestamp), xAppTimestamp);
            postData.put(res.getString(R.string.request_data), jsonObjectConfig);
            // Only this request carries the response and request version fields.
            postData.put(res.getString(R.string.request_api_response), Global.API_RESPONSE_VERSION);
            postData.put(res.getString(R.string.request_api_request), Global.API_REQUEST_VERSION);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");
        header.put(customerHeaderKey, customerHeaderValue);
        header.put(deviceHeaderKey, deviceHeaderValue);

        PostRequestTask postRequestTask = new PostRequestTask(context, postData);
        // execute passes the URL and then the header map as the task's Object varargs, and
        // doInBackground reads them in that order.
        postRequestTask.execute(config.getUrlData(), header);
    }

    /**
     * Polls the server with the current position and the stored check-in and emergency states, and
     * onPostExecute applies the reply.
     */
    public void getDataJson(Context context) {
        TrackGPS trackGPS = new TrackGPS(context);
        String lon, lat;
        // Without a location fix both coordinates are sent as "0" and the settings prompt is
        // shown, but the request is still sent; the coordinates always go out as strings, not
        // numbers.
        if (trackGPS.canGetLocation()) {
            lon = Double.toString(trackGPS.getLongitude());
            lat = Double.toString(trackGPS.getLatitude());
        } else {
            lon = "0";
            lat = "0";
            trackGPS.showSettingsAlert();
        }
        Config config = AppConfig.getInstance(context);
        String customerHeaderKey, customerHeaderValue, deviceHeaderKey, deviceHeaderValue;

        customerHeaderValue = Preferences.get(config.getPrefCustomerId(), "", context);
        deviceHeaderValue = config.getDeviceId();
        customerHeaderKey = context.getResources().getString(R.string.request_header_customer);
        deviceHeaderKey = context.getResources().getString(R.string.request_header_device);
        // Both states default to 0 when nothing has been stored yet.
        int userState = Preferences.get(config.getPrefCheckinId(), 0, context);
        int emergencyState = Preferences.get(config.getPrefEmergencyId(), 0, context);


        JSONObject postData = new JSONObject();
        JSONObject jsonObjectData = new JSONObject();
        String xApiTimestamp, xAppTimestamp;
        // Sends back the API timestamp stored from the previous reply, or "0" before any reply has
        // arrived.
        xApiTimestamp = Preferences.get(config.getPrefApiTimestamp(), "0", context);
        xAppTimestamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();

        try {
            jsonObjectData.put(context.getResources().getString(R.string.request_latitude), lat);
            jsonObjectData.put(context.getResources().getString(R.string.request_longitude), lon);
            jsonObjectData.put(context.getResources().getString(R.string.request_userState), userState);
            jsonObjectData.put(context.getResources().getString(R.string.request_emergencyState), emergencyState);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            postData.put(context.getResources().getString(R.string.request_api_timestamp), xApiTimestamp);
            postData.put(context.getResources().getString(R.string.request_app_timestamp), xAppTimestamp);
            postData.put(context.getResources().getString(R.string.request_data), jsonObjectData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");
        header.put(customerHeaderKey, customerHeaderValue);
        header.put(deviceHeaderKey, deviceHeaderValue);


        PostRequestTask postRequestTask = new PostRequestTask(context, postData);
        postRequestTask.execute(config.getUrlData(), header);
    }

    /**
     * Runs the POST on a background thread and handles the reply on the main thread, keeping the
     * context for resource lookups and preference writes.
     */
    private class PostRequestTask extends AsyncTask<Object, Void, String> {

        Context mContext;
        JSONObject mJsonObject;
        Config mConfig;

        public PostRequestTask(Context context, JSONObject jsonObject) {
            this.mContext = context;
            this.mJsonObject = jsonObject;
            this.mConfig = AppConfig.getInstance(context);

        }

        @Override
        protected String doInBackground(Object... obj) {

            // obj[0] must be the URL string and obj[1] the header map, or the casts fail.
            String url = (String) obj[0];
            String postData = mJsonObject.toString();
            Map<String, String> requestHeader = (Map<String, String>) obj[1];
            String retval = "";

            try {
                retval = Helper.postStringFromURL(url, postData, requestHeader);

            } catch (Exception e) {
                Log.e(Global.TAG, "PostRequestTask Exception: " + e.getMessage());
                e.printStackTrace();
            }

            return retval;
        }

        @Override
        protected void onPostExecute(String jsonstring) {

            JSONObject jsonObject = null;
            JSONArray jsonArray = null;

            // Only a non-empty reply is parsed; null or empty replies fall through to the log line
            // at the end.
            if (jsonstring != null && jsonstring.length() > 0) {

                try {
                    jsonObject = new JSONObject(jsonstring);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // response is not valid JSON
                if (jsonObject == null) {
                    return;
                }
                String apiReset = mContext.getResources().getString(R.string.request_api_reset);

                try {
                    // The emergency state is cleared to 0 only when the reset key is present and
                    // true; a non-boolean value throws and is only logged.
                    if (jsonObject.has(apiReset) && jsonObject.getBoolean(apiReset)) {
                        Preferences.set(mConfig.getPrefEmergencyId(), 0, mContext);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String apiTimestamp = mContext.getResources().getString(R.string.request_api_timestamp);
                if (jsonObject.has(apiTimestamp)) {
                    String ts = null;
                    try {
                        // Turns the value into text whatever its JSON type and strips any double
                        // quotes before storing it, and getDataJson sends it back on the next
                        // poll.
                        ts = String.valueOf(jsonObject.get(apiTimestamp));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ts = ts.replace("\"", "");
                    Preferences.set(mConfig.getPrefApiTimestamp(), ts, mContext);

                }

                String apiNews = mContext.getResources().getString(R.string.request_news);
                if (jsonObject.has(apiNews)) {
                    try {
                        jsonArray = jsonObject.getJSONArray(apiNews);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        jsonArray = null;
                    }

                    // An empty array skips the transaction completely.
                    if (jsonArray.length() > 0) {
                        ActiveAndroid.beginTransaction();
                        try {
                            // One News instance handles every element through saveJsonObject, and
                            // all saves commit together only if the loop finishes and
                            // setTransactionSuccessful is reached.
                            News mNews = new News();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jValue = null;
                                try {
                                    jValue = jsonArray.getJSONObject(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                mNews.saveJsonObject(jValue);
                            }
                            ActiveAndroid.setTransactionSuccessful();
                        } finally {
                            ActiveAndroid.endTransaction();
                        }
                    }
                }


                String apiCountries = mContext.getResources().getString(R.string.request_countries);
                if (jsonObject.has(apiCountries)) {
                    try {
                        jsonArray = jsonObject.getJSONArray(apiCountries);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        jsonArray = null;
                    }

                    if (jsonArray.length() > 0) {
                        ActiveAndroid.beginTransaction();
                        try {
                            // Uses the same pattern as the news block: one Country instance saves
                            // each element inside a single transaction.
                            Country country = new Country();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jValue = null;
                                try {
                                    jValue = jsonArray.getJSONObject(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                country.saveJsonObject(jValue);
                            }
                            ActiveAndroid.setTransactionSuccessful();
                        } finally {
                            ActiveAndroid.endTransaction();
                        }
                    }
                }

                String apiConfig = mContext.getResources().getString(R.string.request_config);
                if (jsonObject.has(apiConfig)) {
                    try {
                        jsonArray = jsonObject.getJSONArray(apiConfig);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        jsonArray = null;
                    }

                    // Only the first object of the config array is read, and any later entries are
                    // ignored.
                    if (jsonArray.length() > 0) {

                        JSONObject jsonObjConfig = null;
                        String url = null;
                        String phone = null;

                        try {
                            jsonObjConfig = jsonArray.getJSONObject(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String apiNewsUrl = mContext.getResources().getString(R.string.request_config_newsuri);
                        // Each setting is written only when its key is present, so a key missing
                        // from the reply leaves the earlier stored value as it was.
                        if (jsonObjConfig.has(apiNewsUrl)) {
                            try {
                                url = jsonObjConfig.getString(apiNewsUrl);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Preferences.set(mConfig.getPrefNewsUri(), url, mContext);
                        }

                        String apiNumber = mContext.getResources().getString(R.string.request_config_emergencynumber);
                        if (jsonObjConfig.has(apiNumber)) {
                            try {
                                phone = jsonObjConfig.getString(apiNumber);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Preferences.set(mConfig.getPrefPhone(), phone, mContext);
                        }
                    }
                }

            } else {
                // Reached when doInBackground returned nothing, which includes every failed post.
                Log.e(Global.TAG, "heho");
            }
        }
    }
}
