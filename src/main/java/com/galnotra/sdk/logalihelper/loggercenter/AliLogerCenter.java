/*
 * A lazily created singleton that manages SLS producer clients. logerInit copies the access keys
 * and endpoints from ParametersHelper into static fields, then builds an internal client for
 * logstore "client-sdk" and an error-log client for "client-sdk-errorlog". loggerSecurityTokenInit
 * builds the per-game client from an SLSCallbackInfo but reads the endpoint from the static field,
 * so logerInit has to run before it for that client to get the configured endpoint. The upload
 * methods queue a log only on a client that has been created, and otherwise drop it.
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

public class AliLogerCenter {
    /**
     * Until logerInit copies values from ParametersHelper, these four static fields keep their
     * initial values, and each later logerInit overwrites them.
     */
    private static String accessKeyId = "";
    private static String accessKeySecret = "";
    private static String endpoint = "";
    private static String endpointGlobal = "";
    /**
     * These clients are static and shared across all callers; each init call that reaches a
     * constructor replaces the matching field.
     */
    public  static LogProducerClient logInteriorClient;
    public  static LogProducerClient logCPLogClient;
    public  static LogProducerClient logCPLogUnTokenClient;
    public  static LogProducerClient logInteriorErrorLogClient;
    private  LogAliProcessListener mLogProcessListener;
    private Context context;
     /**
      * volatile gives safe publication for the double-checked locking in getInstance.
      */
     private volatile static AliLogerCenter sInstance;
    public static AliLogerCenter getInstance() {
        if (sInstance == null) {
            synchronized (AliLogerCenter.class) {
                if (sInstance == null) {
                    sInstance = new AliLogerCenter();
                }
            }
        }
        return sInstance;
    }

    public  void loggerSecurityTokenInit(Context context, String gameID ,SLSCallbackInfo slsCallbackInfo) throws LogProducerException {
        ParametersHelper.setmContext(context.getApplicationContext());
            ContextHolder.getInstance().set(context);
            // The game id is recorded before the null check, so it is set even when no client gets
            // built.
            ParametersHelper.setCpLogSpaceName(gameID);
            if (slsCallbackInfo == null){
                return;
            }

        // The endpoint comes from the static field filled by logerInit, not from slsCallbackInfo.
        // Project, logstore and the three credential values come from the info.
        LogProducerConfig cpConfig = new LogProducerConfig(endpoint, slsCallbackInfo.getProject(), slsCallbackInfo.getLogstore()
                    , slsCallbackInfo.getAccessKeyId(), slsCallbackInfo.getAccessKeySecret(), slsCallbackInfo.getSecurityToken());
        cpConfig = LogConfigSettingHelper.getInstance().commonConfig(context,cpConfig,"security_t_cache");

            logCPLogClient = new LogProducerClient(cpConfig, new LogProducerCallback() {
                @Override
                public void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes) {
                    // Unlike the other callbacks, this one prints every result whether or not
                    // debug mode is on.
                    System.out.printf("===== oncall %s %s %s %s %s%n", LogProducerResult.fromInt(resultCode), reqId, errorMessage, logBytes, compressedBytes);
                }
            });

        }
    public void logerInit(Context context, String gameID) {
        // Any exception, including a LogProducerException from building a client, is printed and
        // swallowed. The caller cannot tell that init failed, and the clients may be left null or
        // half built.
        try {
            ParametersHelper.setmContext(context.getApplicationContext());
            ContextHolder.getInstance().set(context);
            // initInteriorClient receives the application context rather than the context passed
            // in.
            final Context appContext = context.getApplicationContext();
            ParametersHelper.setCpLogSpaceName(gameID);
            accessKeyId = ParametersHelper.getIntstance().getAccessKeyId();
            accessKeySecret = ParametersHelper.getIntstance().getAccessKeySecret();
            endpoint = ParametersHelper.getIntstance().getEndpoint();
            endpointGlobal = ParametersHelper.getIntstance().getGlobalEndpoint();
            initInteriorClient(appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both clients share the project and access keys and differ only in logstore and helper cache
     * name: "c_cache" for the main client and "e_cache" for the error one.
     */
    private void initInteriorClient(Context appContext) throws LogProducerException {
            String projectName = ParametersHelper.getIntstance().getProjectName(appContext);
        LogProducerConfig clientLogConfig = new LogProducerConfig(endpoint, projectName, "client-sdk", accessKeyId, accessKeySecret);
        clientLogConfig = LogConfigSettingHelper.getInstance().commonConfig(appContext,clientLogConfig,"c_cache");

            LogProducerConfig clientLogErrorConfig = new LogProducerConfig(endpoint, projectName, "client-sdk-errorlog", accessKeyId, accessKeySecret);
        clientLogErrorConfig = LogConfigSettingHelper.getInstance().commonConfig(appContext,clientLogErrorConfig,"e_cache");

        // The clients are assigned one after another, so if the second constructor throws,
        // logInteriorClient is already replaced while logInteriorErrorLogClient keeps its old
        // value.
        logInteriorClient = new LogProducerClient(clientLogConfig,  new LogProducerCallback() {
            @Override
            public void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes) {
                if (LogConfigSettingHelper.getInstance().isDebug()) {
                    System.out.printf("===== oncall %s %s %s %s %s%n", LogProducerResult.fromInt(resultCode), reqId, errorMessage, logBytes, compressedBytes);
                }
            }
        });

            logInteriorErrorLogClient = new LogProducerClient(clientLogErrorConfig,  new LogProducerCallback() {
                @Override
                public void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes) {

                    if (LogConfigSettingHelper.getInstance().isDebug()) {
                        System.out.printf("===== oncall %s %s %s %s %s%n", LogProducerResult.fromInt(resultCode), reqId, errorMessage, logBytes, compressedBytes);
                    }
            }
        });
    }

    public void upLoadInteriorLogInfo(Log log){
        // Drops the log when logerInit has not successfully built the internal client.
        if (logInteriorClient != null)
            logInteriorClient.addLog( log);

    }

    /**
     * Sends to logCPLogClient, the per-game client that loggerSecurityTokenInit builds.
     */
    public void upLoadCPLogInfo(Log log){
        // Drops the log when loggerSecurityTokenInit has not run or returned early on a null info.
        if (logCPLogClient != null)
            logCPLogClient.addLog( log);

    }


    /**
     * Only stored; no method in this class calls the listener.
     */
    public void setLogProcessListener(LogAliProcessListener logProcessListener) {
        this.mLogProcessListener = logProcessListener;
    }

    public LogAliProcessListener getmLogProcessListener() {
        return mLogProcessListener;
    }
}
