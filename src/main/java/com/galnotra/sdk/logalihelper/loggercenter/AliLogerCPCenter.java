/*
 * A lazily created singleton that holds one SLS producer client, built from the endpoint, project,
 * logstore and temporary credentials carried by an SLSCallbackInfo. loggerSecurityTokenInit must
 * run first. It records the context, builds cpConfig and creates the static logCPLogClient.
 * refreshConfigToken then puts new credentials into that same cpConfig, and upLoadCPLogInfo queues
 * logs on the client. Until init has run with a non-null info, refresh and upload return without
 * doing anything. The listener is only stored and handed back here.
 */
package com.galnotra.sdk.logalihelper.loggercenter;

import android.content.Context;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.galnotra.sdk.logalihelper.base.SLSCallbackInfo;
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;
import com.galnotra.sdk.logalihelper.logInterface.LogAliProcessListener;
import com.galnotra.sdk.logalihelper.utils.ContextHolder;

public class AliLogerCPCenter {

    /**
     * This is static, so every caller shares it, and each successful loggerSecurityTokenInit
     * replaces it with a new client.
     */
    public  static LogProducerClient logCPLogClient;
    private LogProducerConfig cpConfig;
    /**
     * Holds the result of the most recent addLog, so each upload overwrites it.
     */
    private LogProducerResult res;
    private LogAliProcessListener mLogProcessListener;
    private Context context;
    /**
     * Marked volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private volatile static AliLogerCPCenter sInstance;
    public static AliLogerCPCenter getInstance() {
        // The first check skips the lock once the instance exists. The second check, taken under
        // the lock, stops two racing threads from both constructing one.
        if (sInstance == null) {
            synchronized (AliLogerCPCenter.class) {
                if (sInstance == null) {
                    sInstance = new AliLogerCPCenter();
                }
            }
        }
        return sInstance;
    }

    public  void loggerSecurityTokenInit(Context context, SLSCallbackInfo slsCallbackInfo) throws LogProducerException {
         ParametersHelper.setmContext(context.getApplicationContext());
        ContextHolder.getInstance().set(context);
        // The context is recorded before this check, so a null info still updates ParametersHelper
        // and ContextHolder but leaves cpConfig and the client unbuilt.
        if (slsCallbackInfo == null){
            return;
        }
          cpConfig = new LogProducerConfig(slsCallbackInfo.getEndpoint(), slsCallbackInfo.getProject(), slsCallbackInfo.getLogstore()
                   , slsCallbackInfo.getAccessKeyId(), slsCallbackInfo.getAccessKeySecret(), slsCallbackInfo.getSecurityToken());
         // The config passes through the shared helper under the cache name "security_t_cache",
         // and the returned config replaces cpConfig, so refreshConfigToken later acts on that
         // returned object.
         cpConfig = LogConfigSettingHelper.getInstance().commonConfig(context,cpConfig,"security_t_cache");
         logCPLogClient = new LogProducerClient(cpConfig, new LogProducerCallback() {
              @Override
              public void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes) {

                  // Delivery results reach this callback, not addLog, and they are printed only in
                  // debug mode.
                  if (LogConfigSettingHelper.getInstance().isDebug()) {
                      System.out.printf("=====  oncall %s %s %s %s %s%n", LogProducerResult.fromInt(resultCode), reqId, errorMessage, logBytes, compressedBytes);
                  }
              }
          });

        }

    public void refreshConfigToken(SLSCallbackInfo slsCallbackInfo) {
        // A null cpConfig means loggerSecurityTokenInit has not yet built a config, so there is
        // nothing to update.
        if (slsCallbackInfo == null || cpConfig == null){
            return;
        }
        // Updates the credentials on the config instance the client was created with; project,
        // logstore and endpoint stay unchanged.
        cpConfig.resetSecurityToken( slsCallbackInfo.getAccessKeyId(), slsCallbackInfo.getAccessKeySecret(), slsCallbackInfo.getSecurityToken());
    }

    public void upLoadCPLogInfo(Log log){
        if (logCPLogClient  != null){
            // The result here covers only the addLog call; send outcomes are reported separately
            // through onCall.
            res = logCPLogClient.addLog( log);
            if (LogConfigSettingHelper.getInstance().isDebug()) {
                if (res.isLogProducerResultOk()) {
                    // log is null-checked only for the debug printout, after it has already been
                    // passed to addLog.
                    if (log != null) {
                        // Assumes the content map holds a String under "event_name"; a non-String
                        // value would throw ClassCastException.
                        String eventName = (String) log.getContent().get("event_name");
                        System.out.println("=== success === " + eventName + " size " + log.getContent().size());
                    }
                } else {
                    System.out.printf("=== fail === ");
                }
            }
          }
        }

    public void setLogProcessListener(LogAliProcessListener logProcessListener) {
        this.mLogProcessListener = logProcessListener;
    }

    public LogAliProcessListener getmLogProcessListener() {
        return mLogProcessListener;
    }

    public LogProducerConfig getCpConfig() {
        return cpConfig;
    }
}
