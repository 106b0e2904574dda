/*
 * DefaultAuthenticator reports each authentication attempt through exactly one of these callbacks.
 */
package de.i42.mdm.notfallapp.core.authenticator.definition;

import org.json.JSONObject;

/**
 * Outcome of an authentication, called on the main thread.
 */
public interface AuthenticatorListener {

    /**
     * Gets the whole reply of the server, customer id included.
     */
    void onAuthenticationSuccess(JSONObject jsonObject);

    void onAuthenticationFail(Exception e);
}
