/*
 * Fixed strings for the logging SDK: a version label, the names of the local cache files, the
 * log-service project, logstore and endpoint names, and the access-key entries.
 */
package com.galnotra.sdk.logalihelper.contant;

public final class Constants {

    public interface LogConfigConstants{
        String KEY_LOGGER_SDK_VERSION = "2.0.5";
        String SDK_FILE_NAME = "c_cache";//sdk日志本地缓存文件
        String SDK_EXFILE_NAME = "ex_cache";//通用拓展属性日志本地缓存文件
        String CP_LOG_NAME = "cp_cache";
        String ERROR_LOG_NAME = "e_cache";
        String SECURUTY_FILE_NAME = "security_t_cache";
        /**
         * ParametersHelper.getAccessKeyId and getAccessKeySecret return these two values
         * unchanged.
         */
        String KEY_INFO_ALI_LOGER_ACCESS_KEY_ID = "YOUR_ACCESS_KEY_ID";
        String KEY_INFO_ALI_LOGER_ACCESS_KEY_SECRET = "YOUR_ACCESS_KEY_SECRET";
        /**
         * getEndpoint returns the COMMON value and getGlobalEndpoint returns the GLOBAL value, so
         * callers receive exactly these strings.
         */
        String KEY_INFO_ALI_LOGER_ENDPOINT_COMMON = "log-global.aliyuncs.com";
        String KEY_INFO_ALI_LOGER_ENDPOINT_GLOBAL = "cn-shanghai.log.aliyuncs.com";
        String KEY_INFO_ALI_LOGER_PROJECT_NAME = "hdp-raw-log";
        String KEY_INFO_ALI_LOG_SPACE_STORE_NAME = "client-sdk-errorlog";
        String KEY_INFO_ALI_LOGER_PROJECT_NAME_DEV = "hdp-raw-log-dev";
        String KEY_INFO_ALI_INTERIOR_LOGSTORE_NAME = "client-sdk";


    }
}
