package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.common.util.LogUtils;

/**
 * Main-process entry to third-party login results, captcha and verify services. No third-party
 * provider is in the build yet, so each call is logged and goes no further.
 */
public class ThirdPartyLoginHelper {
    private static final String TAG = "ThirdPartyLoginHelper";

    private static final ThirdPartyLoginHelper INSTANCE = new ThirdPartyLoginHelper();

    private ThirdPartyLoginHelper() {
    }

    public static ThirdPartyLoginHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Only logs; the result data is not read.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    /**
     * The listener is never called, so a caller waiting for a captcha result gets neither a result
     * nor an error.
     */
    public void showCaptcha(Activity activity, String provider, String appId, String extInfo, LoginStrategyListener listener) {
        LogUtils.w(TAG, "no captcha provider for " + provider);
    }

    /**
     * As with showCaptcha, nothing is started and the listener gets no call.
     */
    public void startVerifyService(Activity activity, String serviceType, String extInfo, String notifyUrl, String flag, LoginStrategyListener listener) {
        LogUtils.w(TAG, "no verify service for " + serviceType);
    }

    public interface LoginStrategyListener {
        void onCaptchaResult(String ticket, String randStr);

        void onCaptchaError();
    }
}
