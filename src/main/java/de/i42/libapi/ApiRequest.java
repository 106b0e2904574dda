/*
 * Subclasses supply the URL and JSON body that Api sends. A subclass adds headers by overriding
 * getHeaders and putting its entries into the map the super call returns.
 */
package de.i42.libapi;

import java.util.HashMap;
import java.util.Map;

/**
 * A POST request: target URL, JSON body and headers.
 */
public abstract class ApiRequest {

    public abstract String getUrlString();

    public abstract String getJsonBody();

    /**
     * A new map on every call, so subclasses may add their own headers to it.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        // Api copies each entry into a request property, so this default makes every request
        // declare a JSON body.
        headers.put("Content-Type", "application/json");
        return headers;
    }
}
