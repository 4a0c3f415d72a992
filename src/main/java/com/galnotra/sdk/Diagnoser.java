package com.galnotra.sdk;

import com.galnotra.sdk.common.util.LogUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network check for the diagnosis screen: can the URL set by LilithSDK.addDiagnoseUrl be reached.
 */
public class Diagnoser {

    private static final String TAG = "Diagnoser";
    private static final int TIMEOUT_MILLIS = 3000;

    private volatile URL url;

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    /**
     * Requests the URL (blocking, at most 3 seconds to connect and 3 to read). Connected means an
     * answer with a 2xx or 3xx status. False when no URL was set.
     */
    public boolean isConnected() {
        // Read once into a local, because setUrl may change the volatile field during a check.
        URL target = this.url;
        if (target == null) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) target.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Redirects are not followed, so a 3xx counts as reached without contacting its
            // target.
            connection.setInstanceFollowRedirects(false);
            int code = connection.getResponseCode();
            return code >= 200 && code < 400;
        } catch (IOException e) {
            // Timeouts are IOExceptions too, so a slow server reads as not connected.
            LogUtils.w(TAG, "cannot reach " + target, e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
