package com.galnotra.sdk;

import android.content.Context;

import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.logger.LogProcessListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes LogManager's events to the SDK log with the device and user fields of the runtime. Runs
 * on LogManager's worker, where waiting for the advertising id is allowed.
 */
class LogProcessCallback implements LogProcessListener {

    private static final String TAG = "LogManager";

    final SdkRuntime owner;
    final Context context;

    LogProcessCallback(SdkRuntime sdkRuntime, Context context) {
        this.owner = sdkRuntime;
        this.context = context;
    }

    @Override
    public void onLogEvent(String eventName, Map<String, String> params) {
        // Works on a copy, so the runtime's map is left unchanged. The order is device, then user,
        // then event fields, and a later key overwrites an earlier one.
        Map<String, String> all = new HashMap<String, String>(this.owner.getDeviceReportParams(this.context));
        all.putAll(this.owner.getUserReportParams(this.context));
        all.putAll(params);
        LogUtils.re(TAG, eventName, new JSONObject(all));
    }
}
