/*
 * Process-wide holder for the game id, the version, a static context and the CP logstore name,
 * with getters that return values from Constants. LoggerHttpHelper.reportUnSecurityToken fills in
 * the game id and version. getProjectName returns the dev project name only when the app defines a
 * bool resource "aliyun_dev_tag" set to true; otherwise it returns the regular project name.
 */
package com.galnotra.sdk.logalihelper.helper;

import android.content.Context;
import android.util.Log;

import com.galnotra.sdk.logalihelper.contant.Constants;

/**
 * 参数类
 */
public class ParametersHelper {

    /**
     * Both start as empty strings, so the getters return "" rather than null until they are set.
     */
    private String mGameID="", version = "";
    /**
     * Static and set through a static setter, yet read through the instance getter, so every
     * caller sees the last context set.
     */
    private static Context mContext;
    private static ParametersHelper intstance;
    /**
     * Static; it stays "" until setCpLogSpaceName is called.
     */
    private static String cpLogSpaceName = "";

    public static ParametersHelper getIntstance() {
        if(intstance == null) {
            synchronized(ParametersHelper.class) {
                if(intstance == null) {
                    intstance =  new ParametersHelper();
                }
            }
        }

        return intstance;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setmGameID(String gameId) {
        mGameID = gameId;
    }

    public String getGameId() {
        return mGameID;
    }

    public static void setmContext(Context mContext) {
        ParametersHelper.mContext = mContext;
    }

    public Context getmContext() {
        return mContext;
    }

    public String getProjectName(Context context){
        try {
            // getIdentifier returns 0 when the app has no such resource, which falls through to
            // the regular project name. An exception, such as the resource not being a bool, does
            // the same.
            int resId = context.getResources().getIdentifier("aliyun_dev_tag", "bool", context.getPackageName());
            if(0 != resId && null != context){
                if(context.getResources().getBoolean(resId)){
                    Log.e("test","istest");
                    return Constants.LogConfigConstants.KEY_INFO_ALI_LOGER_PROJECT_NAME_DEV;
                }
            }
        } catch (Exception e){
        }
        return Constants.LogConfigConstants.KEY_INFO_ALI_LOGER_PROJECT_NAME;
    }

    public static void setCpLogSpaceName(String cpLogName) {
        // Adds a prefix: "abc" is stored as "client-abc", and null as "client-null".
        ParametersHelper.cpLogSpaceName = "client-"+cpLogName;
    }
    public String getCpLogSpaceName() {
        return cpLogSpaceName;
    }

    /**
     * The key getters ignore any instance state and return the Constants values unchanged.
     */
    public String getAccessKeyId(){
        return Constants.LogConfigConstants.KEY_INFO_ALI_LOGER_ACCESS_KEY_ID;
    }

    public String getAccessKeySecret(){
        return Constants.LogConfigConstants.KEY_INFO_ALI_LOGER_ACCESS_KEY_SECRET;
    }

    public String getEndpoint(){
        return Constants.LogConfigConstants.KEY_INFO_ALI_LOGER_ENDPOINT_COMMON;
    }

    /**
     * Returns the constant named GLOBAL, which differs from the one getEndpoint returns.
     */
    public String getGlobalEndpoint(){
        return Constants.LogConfigConstants.KEY_INFO_ALI_LOGER_ENDPOINT_GLOBAL;
    }

    public String getInteriorPointLogStoreName(){
        return Constants.LogConfigConstants.KEY_INFO_ALI_INTERIOR_LOGSTORE_NAME;
    }

    public String getLogSpaceStoreName(){
        return Constants.LogConfigConstants.KEY_INFO_ALI_LOG_SPACE_STORE_NAME;
    }

}
