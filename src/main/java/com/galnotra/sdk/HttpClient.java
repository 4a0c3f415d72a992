/*
 * Turns a parameter map into a form-encoded body, posts it over a new HttpURLConnection and
 * returns the status and body text as an HttpResponse. request goes to any host and reports a
 * network failure as null. post goes to the configured server and reports through a callback.
 * Callers that need the envelope pass the body to JsonResponse.parse. The instance keeps no state
 * between calls.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.common.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The SDK's HTTP engine. Requests are form-encoded POSTs to http://host:port/path, sent on the
 * calling thread (callers run it on a worker thread). The server answers with a JSON envelope
 * {"code": 0, "message": "...", "data": {...}}, read by JsonResponse.
 */
public class HttpClient {

    private static final String TAG = "HttpClient";
    /**
     * Applies to both connecting and reading, so a silent server can block the caller for up to
     * about 15 seconds in each phase.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Connections are opened per request, so nothing is held between onCreate and onDestroy.
     */
    public void onCreate() {
    }

    public void onDestroy() {
    }

    /**
     * Returns null when the server cannot be reached.
     */
    public HttpResponse request(String host, int port, String path, Map<String, String> params) {
        try {
            return send(host, port, path, params);
        } catch (IOException e) {
            LogUtils.w(TAG, "request " + path + " failed", e);
            // A failure is logged and returned as null, so callers must check for null before
            // reading the response.
            return null;
        }
    }

    /**
     * Posts to the configured SDK server (SdkConstants.Server). A 2xx answer goes to
     * onResponse, anything else to onError (code -1 when there was no answer).
     */
    public void post(String path, Map params, HttpResultCallback callback) {
        HttpResponse response;
        try {
            response = send(SdkConstants.Server.getHost(), SdkConstants.Server.getPort(), path, params);
        } catch (IOException e) {
            // A failure with no answer at all is reported as code -1, together with the exception.
            callback.onError(-1, e, null);
            return;
        }
        // Only an HTTP 2xx reaches onResponse. A 2xx whose envelope reports an error still counts
        // as a response and is left to the caller's JsonResponse check.
        if (response.isSuccess()) {
            callback.onResponse(response.getCode(), response.getBody(), null);
        } else {
            // The body of a non-2xx answer is dropped and only the status reaches onError; a 500
            // gives onError(500, null, null).
            callback.onError(response.getCode(), null, null);
        }
    }

    private HttpResponse send(String host, int port, String path, Map params) throws IOException {
        URL url = new URL("http://" + host + ":" + port + path);
        // The body is encoded before connecting, so an encoding failure opens no connection.
        byte[] body = encode(params).getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int code = connection.getResponseCode();
            // Status 400 and above carry their body on the error stream. When getErrorStream
            // returns null, the body is null.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(code, in == null ? null : readAll(in));
        } finally {
            // Closes the connection on every path, including an exception during the write or the
            // read.
            connection.disconnect();
        }
    }

    /**
     * Null keys and values are left out.
     */
    private static String encode(Map params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Object key : params.keySet()) {
                Object value = params.get(key);
                // A map such as {a=1, b=null} therefore encodes as just a=1.
                if (key == null || value == null) {
                    continue;
                }
                // "&" goes only between pairs, so an empty or null map gives an empty body.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder applies form encoding, so a space becomes "+" and "a b" is sent as
                // a+b.
                sb.append(URLEncoder.encode(key.toString(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value.toString(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // All bytes are collected before decoding, so a multibyte UTF-8 character split across
            // two reads still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            // Closes the stream even when reading fails.
            in.close();
        }
    }

    public interface HttpResultCallback {
        /**
         * headers is null whenever this class makes the call.
         */
        void onResponse(int code, String body, Bundle headers);

        void onError(int code, Exception e, Bundle headers);
    }

    public static class HttpResponse {
        private final int code;
        private final String body;

        HttpResponse(int code, String body) {
            this.code = code;
            this.body = body;
        }

        public int getCode() {
            return code;
        }

        /**
         * An HTTP 2xx answer.
         */
        public boolean isSuccess() {
            return code >= 200 && code < 300;
        }

        public String getBody() {
            return body;
        }
    }

    /**
     * The server's JSON envelope; code 0 means success.
     */
    public static class JsonResponse {
        private final int code;
        private final String message;
        private final JSONObject data;

        private JsonResponse(JSONObject json) {
            // A missing or non-numeric code becomes -1, which isSuccess treats as failure.
            code = json.optInt("code", -1);
            message = json.optString("message");
            // Null when "data" is absent or is not an object.
            data = json.optJSONObject("data");
        }

        /**
         * Null when the body is not a JSON object.
         */
        public static JsonResponse parse(String body) {
            // A null body, such as one from a missing error stream, also gives null.
            if (body == null) {
                return null;
            }
            try {
                return new JsonResponse(new JSONObject(body));
            } catch (JSONException e) {
                return null;
            }
        }

        public boolean isSuccess() {
            return code == 0;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public JSONObject getData() {
            return data;
        }
    }
}
