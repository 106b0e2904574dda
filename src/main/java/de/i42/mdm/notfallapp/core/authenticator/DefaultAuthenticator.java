/*
 * authenticate reads the activation code from preferences and the device id from Config, and sends
 * both through Api with the configured method name. AuthenticationResponse turns any reply without
 * a non-empty customer id into a failure. On success the customer id is stored under Config's key
 * before the AuthenticatorListener is told, so the listener can already read it. All callbacks
 * arrive on the main thread.
 */
package de.i42.mdm.notfallapp.core.authenticator;

import android.content.Context;

import de.i42.libapi.Api;
import de.i42.libapi.ApiRequest;
import de.i42.libapi.ApiResponse;
import de.i42.libapi.ApiResponseListener;
import de.i42.mdm.notfallapp.core.authenticator.definition.AuthenticatorListener;
import de.i42.mdm.notfallapp.core.util.Config;
import de.i42.mdm.notfallapp.core.util.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the stored activation code and the device id to the server. A reply with a customer id
 * stores that id and reports success; anything else reports a failure.
 */
public class DefaultAuthenticator {

    /**
     * JSON key of the reply whose non-empty presence decides success.
     */
    private static final String KEY_CUSTOMER_ID = "customer_id";

    private DefaultAuthenticatorConfiguration configuration;
    private Context context;
    private AuthenticatorListener listener;

    public DefaultAuthenticator(DefaultAuthenticatorConfiguration configuration, Context context, AuthenticatorListener listener) {
        this.configuration = configuration;
        this.context = context;
        this.listener = listener;
    }

    public void authenticate() {
        final Config config = configuration.getConfig();
        // A code that was never stored is sent as an empty string rather than left out.
        String activationCode = Preferences.get(config.getPrefPinCodeId(), "", context);

        // getDeviceId creates and stores a UUID on first use, so the same id is sent on every
        // later call. The method goes out as the enum constant name, e.g. "CUSTOMER_GROUP".
        AuthenticationRequest request = new AuthenticationRequest(configuration.getUrlString(), activationCode,
                config.getDeviceId(), configuration.getMethod().name());

        new Api().execute(request, new AuthenticationResponse(new ApiResponseListener() {
            @Override
            public void onFinish(ApiResponse response) {
                // The cast holds because the response handed to Api is an AuthenticationResponse.
                // onFinish only runs after handleResponse has stored a reply with a customer id,
                // so reply is not null here.
                JSONObject reply = ((AuthenticationResponse) response).getReply();
                // optString gives the id as text even when the server sends a number, e.g. 42 is
                // stored as "42".
                Preferences.set(config.getPrefCustomerId(), reply.optString(KEY_CUSTOMER_ID), context);
                listener.onAuthenticationSuccess(reply);
            }

            @Override
            public void onFail(Exception e) {
                // Gets whatever Api produced. For a 200 reply without a customer id or an "error"
                // field, the message is "HTTP 200 from <url>: <body>".
                listener.onAuthenticationFail(e);
            }
        }));
    }

    /**
     * Body {"data":{"activationCode":..,"deviceId":..,"method":..}}.
     */
    private static class AuthenticationRequest extends ApiRequest {

        private String urlString;
        private String activationCode;
        private String deviceId;
        private String method;

        AuthenticationRequest(String urlString, String activationCode, String deviceId, String method) {
            this.urlString = urlString;
            this.activationCode = activationCode;
            this.deviceId = deviceId;
            this.method = method;
        }

        @Override
        public String getUrlString() {
            return urlString;
        }

        @Override
        public String getJsonBody() {
            JSONObject body = new JSONObject();
            try {
                JSONObject data = new JSONObject();
                data.put("activationCode", activationCode);
                data.put("deviceId", deviceId);
                data.put("method", method);
                body.put("data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return body.toString();
        }
    }

    /**
     * Keeps the reply; a reply without a customer id is not a success.
     */
    private static class AuthenticationResponse extends ApiResponse {

        /**
         * Set for every parsed reply, error replies included, so onFinish can pass it on.
         */
        private JSONObject reply;

        AuthenticationResponse(ApiResponseListener listener) {
            super(listener);
        }

        @Override
        public void handleResponse(JSONObject response) {
            reply = response;
            // isNull is true both for a missing key and for JSON null, and the empty check catches
            // "". So only a non-empty customer id keeps a reply below 400 a success. A reply of
            // 400 or above is already a failure.
            if (response.isNull(KEY_CUSTOMER_ID) || response.optString(KEY_CUSTOMER_ID).isEmpty()) {
                setSuccess(false);
            }
        }

        @Override
        public void handleError(Exception e) {
        }

        JSONObject getReply() {
            return reply;
        }
    }
}
