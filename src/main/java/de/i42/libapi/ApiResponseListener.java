/*
 * Api calls exactly one of these per request.
 */
package de.i42.libapi;

/**
 * Called on the main thread once a request has finished.
 */
public interface ApiResponseListener {

    void onFinish(ApiResponse response);

    void onFail(Exception e);
}
