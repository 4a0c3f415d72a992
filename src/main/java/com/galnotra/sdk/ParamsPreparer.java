package com.galnotra.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.common.util.DeviceUtils;

import java.util.Map;

/**
 * Completes a request's device params off the calling thread (the Google ad id lookup blocks),
 * then runs the task that sends the request.
 */
public final class ParamsPreparer {

    private ParamsPreparer() {
    }

    /**
     * Adds device_id1 (Google ad id) and device_id2 (Android id), as the pay requests do; a value
     * that is empty, or a key the caller already set, is left alone.
     */
    public static void prepare(final Map<String, String> params, final Context context, final Runnable onReady) {
        // The params are filled on the executor thread, and onReady runs there as well, not on the
        // caller's thread.
        SdkRuntime.getInstance().getThreadManager().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Both lookups finish before onReady, so it sees the params complete.
                putIfAbsent(params, "device_id2", DeviceUtils.getAndroidId(context));
                putIfAbsent(params, "device_id1", DeviceUtils.getGoogleAdId(context));
                onReady.run();
            }
        });
    }

    private static void putIfAbsent(Map<String, String> params, String key, String value) {
        // Keys the caller set win, and an empty or null value is never written.
        if (!TextUtils.isEmpty(value) && !params.containsKey(key)) {
            params.put(key, value);
        }
    }
}
