/*
 * Each execute call runs one POST on its own AsyncTask. doInBackground stores the status, the body
 * text or the thrown exception in task fields. onPostExecute runs afterwards on the main thread
 * and reads those fields to parse the JSON and drive the ApiResponse. The response's success flag
 * is set from the status before handleResponse runs, and read again afterwards to choose between
 * onFinish and onFail. Exactly one listener callback is made per request.
 */
package de.i42.libapi;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends ApiRequests as HTTP POST off the main thread and hands the reply to the ApiResponse and
 * then to its listener on the main thread.
 */
public class Api {

    /**
     * Used once as the connect timeout and once as the read timeout, so a request can wait longer
     * than 30 seconds in total before it fails.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    public void execute(ApiRequest request, ApiResponse response) {
        // A fresh task is built per call, because an AsyncTask instance can be executed only once.
        new RequestTask(request, response).execute();
    }

    private static class RequestTask extends AsyncTask<Void, Void, Void> {

        private final ApiRequest request;
        private final ApiResponse response;
        /**
         * These hand doInBackground's results to onPostExecute, which AsyncTask runs after the
         * background step has finished. When failure is set, statusCode and body are ignored.
         */
        private int statusCode;
        private String body;
        private Exception failure;

        RequestTask(ApiRequest request, ApiResponse response) {
            this.request = request;
            this.response = response;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            try {
                // A malformed URL throws MalformedURLException, an IOException, so it ends in the
                // catch below as a failure.
                connection = (HttpURLConnection) new URL(request.getUrlString()).openConnection();
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                // Required before getOutputStream can be used to send the body.
                connection.setDoOutput(true);
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }

                String jsonBody = request.getJsonBody();
                OutputStream outputStream = connection.getOutputStream();
                // A null body is sent as zero bytes rather than skipped. Any body is encoded as
                // UTF-8.
                outputStream.write((jsonBody != null ? jsonBody : "").getBytes("UTF-8"));
                outputStream.close();

                // getResponseCode sends the request and returns normally for 4xx and 5xx statuses
                // as well. getInputStream would throw for those, hence the stream choice below.
                statusCode = connection.getResponseCode();
                // Error replies carry their body in the error stream.
                body = read(statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream());
            } catch (IOException | RuntimeException e) {
                // Runtime faults are caught as well, so they also reach the listener through fail
                // instead of escaping the worker thread.
                failure = e;
            } finally {
                if (connection != null) {
                    // Runs on success and on failure; read has already closed the stream it used.
                    connection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Transport failures skip JSON parsing and go straight to handleError and onFail.
            if (failure != null) {
                fail(failure);
                return;
            }

            JSONObject json;
            try {
                // body is "" when the server sent nothing, and new JSONObject("") throws, so an
                // empty reply also lands in the catch.
                json = new JSONObject(body);
            } catch (JSONException e) {
                // A non-JSON error reply is reported by its status, e.g. an HTML page with 502
                // becomes "HTTP 502 from <url>". A non-JSON reply below 400 keeps the parse
                // exception.
                fail(statusCode >= 400 ? new IOException("HTTP " + statusCode + " from " + request.getUrlString()) : e);
                return;
            }

            // Set before handleResponse so the subclass sees the status-based value and may clear
            // it, e.g. 200 gives true and 404 gives false.
            response.setSuccess(statusCode < 400);
            response.handleResponse(json);

            ApiResponseListener listener = response.getListener();
            // Read after handleResponse, so a 200 reply whose handler cleared the flag goes to
            // onFail. This path never calls handleError.
            if (response.isSuccess()) {
                listener.onFinish(response);
            } else {
                // The server's "error" text, else the status.
                String message = json.optString("error", "");
                // A missing key gives the fallback "", so both a missing and an empty "error" fall
                // back to the status text. That text also carries the raw body, e.g. "HTTP 200
                // from <url>: {...}".
                if (message.isEmpty()) {
                    message = "HTTP " + statusCode + " from " + request.getUrlString() + ": " + body;
                }
                listener.onFail(new Exception(message));
            }
        }

        /**
         * Shared by transport and parse failures. It clears the flag, lets the response see the
         * exception, then tells the listener, in that order.
         */
        private void fail(Exception e) {
            response.setSuccess(false);
            response.handleError(e);
            response.getListener().onFail(e);
        }

        /**
         * Reads the whole stream in 4 KB chunks. A null stream gives "", which happens when
         * getErrorStream has no error body.
         */
        private static String read(InputStream inputStream) throws IOException {
            if (inputStream == null) {
                return "";
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            try {
                while ((count = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, count);
                }
            } finally {
                // Closes the stream even when a read throws.
                inputStream.close();
            }
            // Decoding happens only after all bytes are collected, so a multi-byte UTF-8 character
            // split across two chunks stays intact.
            return outputStream.toString("UTF-8");
        }
    }
}
