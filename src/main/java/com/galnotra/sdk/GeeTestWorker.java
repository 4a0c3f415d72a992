/*
 * Runs the captcha in stages. execute passes the "startGeeTestVarify" method to start. start fills
 * a Bundle with the optional action context, shows the captcha, adds the three answer fields once
 * the captcha is passed, and sends the bundle to the server. finish clears the shared
 * LilithSDK.isCaptchaing flag and broadcasts the outcome within the app. Each failure and each
 * server answer handled here ends in finish.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.common.util.LogUtils;
import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.GT3Listener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GoogleComponents' component 1: the GeeTest captcha ("startGeeTestVarify", from
 * LilithSDK.startGeeTestVarify). A passed captcha is checked by the SDK server
 * (LilithSDK.httpGeeTest, action 2); the outcome goes to the observers as event 21. One captcha at
 * a time (LilithSDK.isCaptchaing).
 */
final class GeeTestWorker implements WorkerHolder {

    private static final String TAG = "GeeTestWorker";
    /**
     * Action code given to httpGeeTest for the captcha check.
     */
    private static final int ACTION_GEETEST = 2;

    private final Activity activity;

    GeeTestWorker(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Object execute(String method, Object... args) {
        if ("startGeeTestVarify".equals(method)) {
            // Other method names are ignored and every call returns null. args[0] must be a String
            // or null.
            start(args.length > 0 ? (String) args[0] : null);
        }
        return null;
    }

    /**
     * extInfo: JSON with the "action" being verified and its "batch_time", both handed on to the
     * server; null when the player starts the captcha from the SDK's prompt.
     */
    private void start(String extInfo) {
        final LilithSDK sdk = LilithSDK.getInstance();
        // A second start while a captcha is running is dropped with no event, so the caller gets
        // only the first captcha's event 21.
        if (sdk.isCaptchaing) {
            return;
        }
        sdk.isCaptchaing = true;
        final Bundle bundle = new Bundle();
        if (extInfo != null) {
            try {
                JSONObject ext = new JSONObject(extInfo);
                // Missing keys are stored as null. A malformed extInfo is only logged, and the
                // captcha still runs without that context.
                bundle.putString("action", ext.optString("action", null));
                bundle.putString("batch_time", ext.optString("batch_time", null));
            } catch (JSONException e) {
                LogUtils.w(TAG, "extInfo is not JSON: " + extInfo, e);
            }
        }
        final GT3GeetestUtils captcha = new GT3GeetestUtils(activity);
        captcha.init(new GT3Listener() {
            @Override
            public void onDialogResult(String result) {
                try {
                    JSONObject answer = new JSONObject(result);
                    // All three fields are required. If any is missing, getString throws and the
                    // attempt ends as failed without contacting the server.
                    bundle.putString("geetest_challenge", answer.getString("geetest_challenge"));
                    bundle.putString("geetest_validate", answer.getString("geetest_validate"));
                    bundle.putString("geetest_seccode", answer.getString("geetest_seccode"));
                } catch (JSONException e) {
                    LogUtils.w(TAG, "captcha result is not JSON: " + result, e);
                    finish(false);
                    return;
                }
                sdk.httpGeeTest(ACTION_GEETEST, bundle, new RemoteCallback.Stub() {
                    @Override
                    public void onResult(boolean success, int errorCode, Bundle data) {
                        LogUtils.d(TAG, "verified: " + success + " " + errorCode);
                        // The captcha dialog closes only after the server has answered, whatever
                        // the verdict.
                        captcha.dismissGeetestDialog();
                        // Only the server's verdict counts as passed; the error code is logged but
                        // not broadcast.
                        finish(success);
                    }
                });
            }

            @Override
            public void onFailed(String error) {
                LogUtils.d(TAG, "captcha failed: " + error);
                finish(false);
            }
        });
        captcha.startCustomFlow();
    }

    private void finish(boolean passed) {
        // The flag is cleared before the broadcast, so a listener reacting to event 21 can start a
        // new captcha at once.
        LilithSDK.getInstance().isCaptchaing = false;
        Intent event = new Intent(SdkConstants.Actions.getBroadcastAction(activity));
        // setPackage keeps the broadcast inside this app's own package.
        event.setPackage(activity.getPackageName());
        event.putExtra("type", 21);
        event.putExtra("gee_test", passed);
        activity.sendBroadcast(event);
    }
}
