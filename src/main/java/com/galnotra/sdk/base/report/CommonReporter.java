/*
 * Turns each report call into an event name, plus a JSON object of string values where there are
 * fields, and passes both to LogUtils.re under one tag. The calls with no fields pass the name
 * alone. report and reportWithRevenue start from the caller's extras and then add their own keys.
 * Every value goes in as a string, with numbers and booleans turned by String.valueOf. All writes
 * go through putQuietly, so one bad entry is logged as a warning and left out without stopping the
 * report.
 */
package com.galnotra.sdk.base.report;

import com.galnotra.sdk.ReporterBase;
import com.galnotra.sdk.common.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 第一方上报 (type 1): the game's events go to the SDK's own log (LogUtils.re), one entry per call.
 */
public class CommonReporter extends ReporterBase {

    private static final String TAG = "CommonReporter";

    @Override
    public void report(String event, String label, Map<String, String> extra) {
        JSONObject params = toJson(extra);
        // label is put after the extras, so it replaces an extra also named "label". A null label
        // removes that key, since JSONObject.put drops null values.
        putQuietly(params, "label", label);
        LogUtils.re(TAG, event, params);
    }

    @Override
    public void reportWithRevenue(String event, String label, String currency, double revenue, Map<String, String> extra) {
        JSONObject params = toJson(extra);
        putQuietly(params, "label", label);
        putQuietly(params, "currency", currency);
        // The double is sent as text, e.g. 0.99 becomes "0.99" and 5 becomes "5.0".
        putQuietly(params, "revenue", String.valueOf(revenue));
        LogUtils.re(TAG, event, params);
    }

    @Override
    public void reportInit() {
        LogUtils.re(TAG, "init");
    }

    @Override
    public void reportGetVersion() {
        LogUtils.re(TAG, "get_version");
    }

    @Override
    public void reportBeginLogin(int loginSource, String loginChannel) {
        JSONObject params = new JSONObject();
        // The int source is sent as text, e.g. 3 becomes "3", next to the channel string.
        putQuietly(params, "login_type", String.valueOf(loginSource));
        putQuietly(params, "login_id", loginChannel);
        LogUtils.re(TAG, "begin_login", params);
    }

    @Override
    public void reportEndLogin(int loginSource, String loginChannel, String token, boolean result) {
        JSONObject params = new JSONObject();
        putQuietly(params, "login_type", String.valueOf(loginSource));
        putQuietly(params, "login_id", loginChannel);
        putQuietly(params, "result", String.valueOf(result));
        LogUtils.re(TAG, "end_login", params);
    }

    @Override
    public void reportDownload(String file, int size, String startTime, String endTime, boolean result) {
        JSONObject params = new JSONObject();
        putQuietly(params, "file_name", file);
        putQuietly(params, "file_size", String.valueOf(size));
        putQuietly(params, "start_time", startTime);
        putQuietly(params, "end_time", endTime);
        putQuietly(params, "result", String.valueOf(result));
        LogUtils.re(TAG, "download", params);
    }

    @Override
    public void reportPrePay() {
        LogUtils.re(TAG, "pre_purchase");
    }

    @Override
    public void reportPaySuccess() {
        LogUtils.re(TAG, "purchase_success");
    }

    @Override
    public void reportPayFailed() {
        LogUtils.re(TAG, "purchase_fail");
    }

    @Override
    public void reportErrorLog(String log) {
        // The log text is joined to the event name with a space, so this report has no params
        // object.
        LogUtils.re(TAG, "report_error_log " + log);
    }

    private static JSONObject toJson(Map<String, String> extra) {
        JSONObject params = new JSONObject();
        if (extra != null) {
            // An entry with a null key fails inside putQuietly and is skipped. The other entries
            // are still copied.
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                putQuietly(params, entry.getKey(), entry.getValue());
            }
        }
        return params;
    }

    /**
     * JSONObject.put drops a null value and throws only for a null key.
     */
    private static void putQuietly(JSONObject params, String key, String value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            LogUtils.w(TAG, "warning:", e);
        }
    }
}
