/*
 * Bundles what DefaultAuthenticator needs: the Config for preference names and the device id, the
 * method sent to the server, and the authentication URL.
 */
package de.i42.mdm.notfallapp.core.authenticator;

import android.content.Context;

import de.i42.mdm.notfallapp.core.R;
import de.i42.mdm.notfallapp.core.authenticator.definition.AuthenticatorMetod;
import de.i42.mdm.notfallapp.core.util.Config;

/**
 * Where and how DefaultAuthenticator authenticates.
 */
public class DefaultAuthenticatorConfiguration {

    private Context context;
    private Config config;
    private AuthenticatorMetod method;

    public DefaultAuthenticatorConfiguration(Context context, Config config, AuthenticatorMetod method) {
        this.context = context;
        this.config = config;
        this.method = method;
    }

    /**
     * Supplies the preference names and the device id.
     */
    public Config getConfig() {
        return config;
    }

    public AuthenticatorMetod getMethod() {
        return method;
    }

    public String getUrlString() {
        // Read from string resources on each call through the stored context, so that context must
        // stay usable for as long as this object is.
        return context.getString(R.string.config_url_authentication);
    }
}
