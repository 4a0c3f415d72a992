/*
 * Fetches log-service credentials from a host, keeps them refreshed, and reports an encoded user
 * token to a URL. loggerCPInit and loggerCPRefreshToken both move the work to the short-task pool,
 * then call the private overload. That overload posts {"token": userToken}, parses the response's
 * "data" into SLSCallbackInfo, starts or updates AliLogerCPCenter, and schedules the next refresh
 * on a daemon timer. Each refresh schedules the one after it, so the chain stops only when a
 * response fails or cannot be parsed. reportUnSecurityToken first stores the game id and version
 * in ParametersHelper.
 */
package com.galnotra.sdk.logalihelper.helper;

import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.logalihelper.base.LoggerHttpHelperBase;
import com.galnotra.sdk.logalihelper.base.SLSCallbackInfo;
import com.galnotra.sdk.logalihelper.logInterface.HttpCallbackListener;
import com.galnotra.sdk.logalihelper.logInterface.InitCallbackListener;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerCPCenter;
import com.galnotra.sdk.logalihelper.utils.ContextHolder;
import com.galnotra.sdk.logalihelper.utils.LoggerAppUtils;
import com.galnotra.sdk.logalihelper.utils.LoggerExtendParmsEncode;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoggerHttpHelper extends LoggerHttpHelperBase {

    private static LoggerHttpHelper loggerHttpHelperInstance;
    /** Runs the token refreshes, each when the credentials it replaces are about to expire. */
    private static final Timer refreshTimer = new Timer("cp-token-refresh", true);
    public static LoggerHttpHelper getInstance() {
        if (loggerHttpHelperInstance == null) {
            synchronized (LoggerHttpHelper.class) {
                if (loggerHttpHelperInstance == null) {
                    loggerHttpHelperInstance = new LoggerHttpHelper();
                }
            }
        }
        return loggerHttpHelperInstance;
    }

    /**
     * A response counts as success when "error" is empty or absent, because optString returns ""
     * for a missing key. Any other "error" value, or a Volley failure, calls initFail.
     */
    public void reportUnSecurityToken(final Context context, String url, String game_id, Integer version, String userToken, String typeName, final InitCallbackListener initCallback){
        ParametersHelper.getIntstance().setmGameID(game_id);
        // version is an Integer, so a null version is stored as the string "null".
        ParametersHelper.getIntstance().setVersion(String.valueOf(version));
        String token = LoggerExtendParmsEncode.getDataInfo(context,game_id,version,userToken);
        if(LogConfigSettingHelper.getInstance().isDebug())
        System.out.println("=== eventName === "+typeName);
        HashMap<Object,Object> map = new HashMap<>();
        map.put("type", typeName);
        // The encoded payload goes under "data", next to the event name under "type".
        map.put("data",token);
        postJson(context, url, map, new HttpCallbackListener() {
            @Override
            public void initSuccess(JSONObject jsonObject) {
                // An exception thrown by initCallback in either branch is swallowed here.
                try {
                    String err = jsonObject.optString("error");
                    if(TextUtils.isEmpty(err)) {
                        if (null != initCallback) {
                            initCallback.initSuccess();
                        }
                        if(LogConfigSettingHelper.getInstance().isDebug())
                        System.out.println("=== reportUnSecurityToken success ===");
                    } else {
                        if (null != initCallback) {
                            initCallback.initFail();
                        }
                        if(LogConfigSettingHelper.getInstance().isDebug())
                        System.out.println("=== reportUnSecurityToken fail ===");
                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void initFail() {
                if (null != initCallback) {
                    initCallback.initFail();
                }
            }
        });
    }

    /**
     * Returns at once; the request is sent from a pool thread, and initCallback hears back only
     * when the response arrives.
     */
    public void loggerCPInit(final Context context, String host, String userToken, final InitCallbackListener initCallback) {
        // onCreate clears the destroyed flag. Without it, tasks the full pool rejects after an
        // onDestroy would be dropped rather than posted to the backup thread.
        ThreadPoolExecutorHelper.getInstance().onCreate();
        ThreadPoolExecutorHelper.getInstance().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                loggerCPInit(context,host,userToken,true,false,initCallback);
            }
        });
    }
    /**
     * Refresh only: the credentials are replaced through refreshConfigToken, without
     * re-initialising the client, and there is no callback.
     */
    public void loggerCPRefreshToken(final Context context,String host,String userToken) {
        ThreadPoolExecutorHelper.getInstance().onCreate();
        ThreadPoolExecutorHelper.getInstance().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                loggerCPInit(context,host,userToken,false,true,null);
            }
        });
    }

    /**
     * Sends {"token": userToken} to host. The context is stored in ContextHolder before the
     * request is queued. The answer's credentials start the CP client (init) or replace its
     * credentials (refresh); either way the next refresh runs 3 minutes before they expire.
     */
    private void loggerCPInit(final Context context, final String host, final String userToken,final boolean isInit,final boolean isRefreshToken, final InitCallbackListener initCallback) {

        HashMap<Object,Object> map = new HashMap<>();
        map.put("token", userToken);
        // The context is stored before the request is queued, so it is already in place when the
        // response is handled.
        ContextHolder.getInstance().set(context);
        postJson(context, host, map, new HttpCallbackListener() {
            @Override
            public void initSuccess(JSONObject jsonObject) {
                try {
                    SLSCallbackInfo slsCallbackInfo = SLSCallbackInfo.fromJson(jsonObject.optJSONObject("data"));
                    if (slsCallbackInfo == null) {
                        // Calls this listener's own initFail, which notifies initCallback. No
                        // refresh is scheduled, which ends the chain.
                        initFail();
                        return;
                    }
                    if (isInit) {
                        AliLogerCPCenter.getInstance().loggerSecurityTokenInit(context, slsCallbackInfo);
                    }
                    if (isRefreshToken) {
                        AliLogerCPCenter.getInstance().refreshConfigToken(slsCallbackInfo);
                    }
                    long minutes = LoggerAppUtils.minutesUntilRefresh(slsCallbackInfo.getExpiration());
                    // The delay is clamped to at least one minute. A result of 0 or -5 gives 60000
                    // ms; a result of 10 gives 600000 ms.
                    refreshTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            loggerCPRefreshToken(context, host, userToken);
                        }
                    }, Math.max(minutes, 1) * 60000L);
                    // Runs only after the next refresh has been scheduled, so the refresh still
                    // happens if this callback throws.
                    if (null != initCallback) {
                        initCallback.initSuccess();
                    }
                    if(LogConfigSettingHelper.getInstance().isDebug())
                    System.out.println("=== init success === ");
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions from initCallback.initSuccess also land here. In that case the
                    // listener receives both initSuccess and initFail.
                    initFail();
                }
            }

            @Override
            public void initFail() {
                if (null != initCallback) {
                    initCallback.initFail();
                }
                if(LogConfigSettingHelper.getInstance().isDebug())
                System.out.println("=== init fail === ");
            }
        });
    }

}
