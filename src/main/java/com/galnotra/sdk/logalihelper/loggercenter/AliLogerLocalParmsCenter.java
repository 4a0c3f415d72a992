/*
 * A lazily created singleton that builds all its SLS producer clients from the locally held
 * parameters in one call. logerInit records the context and game id, copies the access keys and
 * both endpoints, and builds four clients that share one project, one key pair and one callback.
 * It then reports an install through AliLogerInteriorManager. Per-game logs go to logstore
 * "client-" + gameID through two clients, one on the regular endpoint and one on the global
 * endpoint. Each upload method drops the log when its client does not exist.
 */
package com.galnotra.sdk.logalihelper.loggercenter;

import android.content.Context;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.galnotra.sdk.logalihelper.AliLogerInteriorManager;
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;
import com.galnotra.sdk.logalihelper.logInterface.LogAliProcessListener;
import com.galnotra.sdk.logalihelper.utils.ContextHolder;

public class AliLogerLocalParmsCenter {
    private static String accessKeyId = "";
    private static String accessKeySecret = "";
    private static String endpoint = "";
    private static String endpointGlobal = "";
    public  static LogProducerClient logInteriorClient;
    public  static LogProducerClient logCPLogClient;
    //全球化sls 加速服务
    public  static LogProducerClient logClientExpedited;
    public  static LogProducerClient logInteriorErrorLogClient;
    private  LogAliProcessListener mLogProcessListener;
    /**
     * One callback instance serves all four clients, and a new one is created on every init.
     */
    private LogProducerCallback callbackListener;
    private volatile static AliLogerLocalParmsCenter sInstance;
    public static AliLogerLocalParmsCenter getInstance() {
        if (sInstance == null) {
            synchronized (AliLogerLocalParmsCenter.class) {
                if (sInstance == null) {
                    sInstance = new AliLogerLocalParmsCenter();
                }
            }
        }
        return sInstance;
    }


    public void logerInit(Context context, String gameID) {
        try {
            ParametersHelper.setmContext(context.getApplicationContext());
            ContextHolder.getInstance().set(context);
            ParametersHelper.setCpLogSpaceName(gameID);
            // The game id is stored both as the CP log space name and on the ParametersHelper
            // instance.
            ParametersHelper.getIntstance().setmGameID(gameID);


            accessKeyId = ParametersHelper.getIntstance().getAccessKeyId();
            accessKeySecret = ParametersHelper.getIntstance().getAccessKeySecret();
            endpoint = ParametersHelper.getIntstance().getEndpoint();
            endpointGlobal = ParametersHelper.getIntstance().getGlobalEndpoint();
            initInteriorClient(context,gameID);

                // Runs only if every client was built; an exception in initInteriorClient jumps to
                // the catch and skips the install report.
                checkInstall(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkInstall(Context appContext) {

        AliLogerInteriorManager.getInstance().reportInstall(appContext);
    }

    private void initInteriorClient(Context appContext,String gameID) throws LogProducerException {
            String projectName = ParametersHelper.getIntstance().getProjectName(appContext);
         callbackListener = new LogProducerCallback() {
            @Override
            public void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes) {

                // Results are printed only in debug mode; in either case nothing else is done with
                // a failed send.
                if (LogConfigSettingHelper.getInstance().isDebug()) {
                    System.out.printf("===== 6 oncall %s %s %s logBytes:%s compressedBytes:%s %n", LogProducerResult.fromInt(resultCode), reqId, errorMessage, logBytes, compressedBytes);
                }
            }
        };

        LogProducerConfig clientLogConfig = new LogProducerConfig(endpoint, projectName, "client-sdk", accessKeyId, accessKeySecret);

        // Each client uses its own cache name with the helper: "c_cache", "e_cache", "cp_cache"
        // and "ex_cache".
        LogProducerConfig cacheConfig = LogConfigSettingHelper.getInstance().commonConfig(appContext,clientLogConfig,"c_cache");

        logInteriorClient = new LogProducerClient(cacheConfig, callbackListener);

            LogProducerConfig clientLogErrorConfig = new LogProducerConfig(endpoint, projectName, "client-sdk-errorlog", accessKeyId, accessKeySecret);
            LogProducerConfig cacheErrorConfig = LogConfigSettingHelper.getInstance().commonConfig(appContext,clientLogErrorConfig,"e_cache");

        logInteriorErrorLogClient = new LogProducerClient(cacheErrorConfig,callbackListener);

        // The logstore is derived from the game id; for gameID "g1" it becomes "client-g1".
        LogProducerConfig cpConfig = new LogProducerConfig(endpoint, projectName, "client-"+gameID, accessKeyId, accessKeySecret);
        LogProducerConfig cpCacheConfig = LogConfigSettingHelper.getInstance().commonConfig(appContext,cpConfig,"cp_cache");
        logCPLogClient = new LogProducerClient(cpCacheConfig,callbackListener);

        // This client has the same project and logstore as the CP client but uses endpointGlobal,
        // so logs passed to upLoadExpeditedCPLogInfo reach that logstore through the global
        // endpoint.
        LogProducerConfig logClientEC = new LogProducerConfig(endpointGlobal, projectName, "client-"+gameID, accessKeyId, accessKeySecret);
        LogProducerConfig cacheLogClientEC = LogConfigSettingHelper.getInstance().commonConfig(appContext,logClientEC,"ex_cache");
        logClientExpedited = new LogProducerClient(cacheLogClientEC,callbackListener);
    }

    public void upLoadInteriorLogInfo(Log log){
        // Drops the log when logerInit failed or has not run yet.
        if (logInteriorClient != null)
            logInteriorClient.addLog( log);

    }

    public void upLoadInteriorErrorLogInfo(Log log){
        if (logInteriorErrorLogClient != null)
            logInteriorErrorLogClient.addLog( log);

    }

    public void upLoadCPLogInfo(Log log){
        // Sends through the regular endpoint. Use upLoadExpeditedCPLogInfo for the global-endpoint
        // client on the same logstore.
        if (logCPLogClient != null)
            logCPLogClient.addLog( log);

    }

    public void upLoadExpeditedCPLogInfo(Log log){
        if (logClientExpedited != null)
            logClientExpedited.addLog( log);

    }


    /**
     * Only stored and returned; nothing in this class invokes the listener.
     */
    public void setLogProcessListener(LogAliProcessListener logProcessListener) {
        this.mLogProcessListener = logProcessListener;
    }

    public LogAliProcessListener getmLogProcessListener() {
        return mLogProcessListener;
    }
}
