/*
 * Exposes a lazily created singleton that forwards the debug flag, token reporting and CP log
 * channel setup to helper singletons, and shuts down the thread pool helper on uninit. Each
 * overload without a listener passes null for it, so callers decide whether an
 * InitCallbackListener is supplied.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;

import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;
import com.galnotra.sdk.logalihelper.helper.LoggerHttpHelper;
import com.galnotra.sdk.logalihelper.helper.ThreadPoolExecutorHelper;
import com.galnotra.sdk.logalihelper.logInterface.InitCallbackListener;

public class AliLogApplication {

    private static AliLogApplication sInstance = null;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating an instance.
     */
    public static AliLogApplication getInstance() {
        if (null == sInstance) {
            synchronized (AliLogApplication.class) {
                if (null == sInstance) {
                    sInstance = new AliLogApplication();
                }
            }
        }
        return sInstance;
    }

    /**
     * debug mode of log upload
     *
     * @param isDebug debug flag
     */
    public void settingDebug(boolean isDebug) {
        LogConfigSettingHelper.getInstance().setDebug(isDebug);
    }

    /**
     * 非安全模式，校验token
     */
    public void reportUnSecurityToken(Context context, String appId, String connName,
                                      final Integer gameExtension, String token, String openId) {
        // Delegates to the full overload with a null listener.
        reportUnSecurityToken(context, appId, connName, gameExtension, token, openId, null);
    }

    /**
     * 非安全模式，校验token
     */
    public void reportUnSecurityToken(Context context, String appId, String connName,
                                 final Integer gameExtension, String token, String openId, final InitCallbackListener listener) {
        // Arguments are forwarded unchanged, including a null listener from the shorter overload.
        LoggerHttpHelper.getInstance().reportUnSecurityToken(context, appId, connName, gameExtension, token, openId, listener);
    }

    /**
     * 非安全模式，初始化上传CP日志渠道
     *
     * @param context  application context
     * @param appID    appid
     * @param connName connection name
     */
    public void loggerCPInit(Context context, String appID, String connName) {
        // Delegates with a null listener.
        loggerCPInit(context, appID, connName, null);
    }

    /**
     * 非安全模式，初始化上传CP日志渠道
     *
     * @param context  application context
     * @param appID    appid
     * @param connName connection name
     */
    public void loggerCPInit(Context context, String appID, String connName, final InitCallbackListener listener) {
        LoggerHttpHelper.getInstance().loggerCPInit(context, appID, connName, listener);
    }

    public void loggerUnInit() {
        // Only the thread pool helper is torn down here; the debug flag set through settingDebug
        // is left as it is.
        ThreadPoolExecutorHelper.getInstance().onDestroy();
    }

}
