/*
 * Asks a server for a score for this device, keyed by the device model and CPU hardware name, and
 * broadcasts the result as a string. If there is no client, the call is on the main thread, the
 * request or the JSON envelope reports failure, or an exception is thrown, a default JSON string
 * with four empty fields is broadcast instead. Every path of fetchDeviceScore ends in
 * broadcastScoreResult, which sends two intents, and in logScore, which moves logging to a
 * ScoreLogTask thread when called on the main thread. The single manager instance is created
 * lazily by getInstance.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.HashMap;

/**
 * 设备评分接口类
 */
public class DeviceScoreManager {
    /**
     * ScoreLogTask writes its log under the same literal tag, so a change here must be made there
     * too.
     */
    private final String TAG = "DeviceSore";
    private static final String KEY_DEVICE_SCORE = "device_score";

    private static DeviceScoreManager instance;

    /**
     * The outer check skips the lock once the instance exists, and the inner check stops a second
     * thread that waited on the lock from creating another instance.
     */
    public static DeviceScoreManager getInstance() {
        if (instance == null) {
            synchronized (DeviceScoreManager.class) {
                if (instance == null) {
                    instance = new DeviceScoreManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取评分结果，只返回一个分数结果
     */
    public void fetchDeviceScore(HttpClient httpClient) {
        // Default result: a JSON object whose four keys all hold empty strings. It is also sent
        // from the catch block, so receivers get a broadcast on every path.
        String score = "{\"bm_geek_bench\":\"\",\"bm_geekbench\":\"\",\"gpu_gflops\":\"\",\"storage_type\":\"\"}";
        try {
            // request returns the response directly and so blocks the calling thread; from the
            // main thread the request is skipped and the default is sent at once.
            if (httpClient == null || AppUtils.isMainThread()) { // 没有httpClient或在主线程调用时，直接返回默认结果
                Log.d(TAG, " === getDeviceScore isMainThread === ");
                broadcastScoreResult(score);
                logScore("isMainThread invoking getDeviceScore return " + score);
                return;
            }

            // A null model or hardware name is sent as an empty string, so the parameter map never
            // holds null.
            String deviceMode = DeviceUtils.getDeviceModel() == null  ? "" : DeviceUtils.getDeviceModel();
            String hardWare = DeviceUtils.getCPUHardWareName() == null  ? "" : DeviceUtils.getCPUHardWareName();
            HashMap<String, String> params = new HashMap<>();
            params.put("device_mode_name",  deviceMode);
            params.put("soc_mode_name",  hardWare);
            // Only the first configured host is contacted.
            HttpClient.HttpResponse httpResponse = httpClient.request(SdkConstants.Server.getHosts().get(0),
                    SdkConstants.Server.getPort(), "/api/sdk/device/query", params);
            if (httpResponse == null || !httpResponse.isSuccess()) {
                broadcastScoreResult(score);
                logScore(score);
                return;
            }
            // The body has its own success flag, checked apart from the HTTP status, so a 200
            // reply that reports failure still yields the default.
            HttpClient.JsonResponse jsonResponse = HttpClient.JsonResponse.parse(httpResponse.getBody());
            if (!jsonResponse.isSuccess()) {
                broadcastScoreResult(score);
                logScore(score);
                return;
            }
            // A null data object throws here, and the catch block then broadcasts the default.
            score = jsonResponse.getData().toString();
            broadcastScoreResult(score);
            logScore(score);
        } catch(Exception e) {
            broadcastScoreResult(score);
            // On failure the exception text is logged rather than the score.
            logScore(e.toString());
            e.printStackTrace();
        }
    }

    private void logScore(final String score) {
        if (AppUtils.isMainThread()) {
            new Thread(new ScoreLogTask(this, score)).start();
        } else {
            LogUtils.re(TAG, score);
        }
    }

    /**
     * Sends type 33 on the standard action. success is true even when score is the default, so
     * receivers must read the JSON fields to tell an empty result.
     */
    private void broadcastDeviceScore(final String score) {
        Context context = LilithSDK.getInstance().getApplication().getApplicationContext();
        Intent intent = new Intent(SdkConstants.Actions.getBroadcastAction(context));
        intent.putExtra("type", 33);
        intent.putExtra("success", true);
        intent.putExtra(KEY_DEVICE_SCORE, score);
        context.sendBroadcast(intent);
    }

    /**
     * Sends the type 33 broadcast first, then type 1006 on the extended action, both carrying the
     * same string under device_score.
     */
    private void broadcastScoreResult(final String score) {
        broadcastDeviceScore(score);
        Context context = LilithSDK.getInstance().getApplication().getApplicationContext();
        Intent intent = new Intent(SdkConstants.Actions.getExtendedBroadcastAction(context));
        intent.putExtra("type", 1006);
        intent.putExtra("success", true);
        intent.putExtra(KEY_DEVICE_SCORE, score);
        Log.d(TAG, " === " + score);
        context.sendBroadcast(intent);
    }
}
