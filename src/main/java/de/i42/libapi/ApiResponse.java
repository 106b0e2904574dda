/*
 * Subclasses interpret the parsed reply or the exception. The success flag and the listener are
 * the state Api reads after calling them.
 */
package de.i42.libapi;

import org.json.JSONObject;

/**
 * Receives the reply of a request. Api sets the success flag from the HTTP status before
 * handleResponse, which may clear it; the listener is told according to the flag afterwards.
 */
public abstract class ApiResponse {

    private ApiResponseListener listener;
    /**
     * Starts as true, but Api always sets it before calling handleResponse or handleError. The
     * initial value only shows if the flag is read before that.
     */
    private boolean success = true;

    public ApiResponse(ApiResponseListener listener) {
        this.listener = listener;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ApiResponseListener getListener() {
        return listener;
    }

    /**
     * Called with every JSON reply, error replies included.
     */
    public abstract void handleResponse(JSONObject response);

    /**
     * Called when the request could not be sent or the reply was not JSON.
     */
    public abstract void handleError(Exception e);
}
