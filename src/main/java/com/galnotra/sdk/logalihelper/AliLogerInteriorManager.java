/*
 * Builds Aliyun SLS Log records for internal SDK events, CP events, ad id and install reports, and
 * routes them to AliLogerLocalParmsCenter. Public overloads funnel into private methods that
 * accept both a plain string and a map: a map is serialized directly and a string is wrapped as a
 * JSON object under the key logInfo. Records built here carry event_name, a UTC event_time and
 * open_id, role_id and server_id fields, the ids empty when not supplied. A boolean per call picks
 * the channel: error or normal for internal logs, expedited or normal for CP logs. Exceptions are
 * caught inside each method.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.sls.android.producer.Log;
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;
import com.galnotra.sdk.logalihelper.utils.LoggerAppUtils;
import com.galnotra.sdk.logalihelper.utils.ReportSpliceParamUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AliLogerInteriorManager {
    private static volatile AliLogerInteriorManager sInstance = null;

    /**
     * Double-checked locking on a volatile field, so only one instance is created.
     */
    public static AliLogerInteriorManager getInstance() {
        if (sInstance == null) {
            synchronized (AliLogerInteriorManager.class) {
                if (sInstance == null) {
                    sInstance = new AliLogerInteriorManager();
                }
            }
        }
        return sInstance;
    }

    public void uploadInteriorLog(String eventName, boolean isError) {
        // Neither text nor map is given, so custom_content is sent as an empty string.
        uploadInteriorLog(eventName, null, null, isError);
    }

    public void uploadInteriorLog(String eventName, String logInfo, boolean isError) {
        uploadInteriorLog(eventName, logInfo, null, isError);
    }

    public void uploadInteriorLog(String eventName,HashMap<String, String> maps, boolean isError) {
        uploadInteriorLog(eventName, null, maps, isError);
    }

    public void cpReportLog(String eventName, String logInfo, boolean expedited) {
        cpReportLog(eventName, logInfo, null, expedited);
    }
    public void cpReportLog(String eventName,HashMap<String, String> maps, boolean expedited) {
        cpReportLog(eventName,null, maps, expedited);
    }

    private void uploadInteriorLog(String eventName, String logInfo, HashMap<String, String> maps, boolean isError) {

        try {
            Log aliLog = new Log();
            // Only one source is used: a map alone is serialized, text alone is wrapped under
            // logInfo, and any other combination, such as a null string passed to the text
            // overload, leaves custom_content empty.
            if (maps != null && logInfo == null) {
                aliLog.putContent("custom_content", LoggerAppUtils.hashMapToJson(maps));
            } else if (maps == null && logInfo != null) {
                HashMap<String, String> map = new HashMap<>();
                map.put("logInfo", logInfo);
                aliLog.putContent("custom_content", LoggerAppUtils.hashMapToJson(map));
            } else {
                aliLog.putContent("custom_content", "");
            }

            aliLog.putContent("event_name", eventName);
            aliLog.putContent("event_time", LoggerAppUtils.getUTCTimeStr());
            // Internal logs carry no player identity, but the three id fields are still present as
            // empty strings.
            aliLog.putContent("open_id", "");
            aliLog.putContent("role_id", "");
            aliLog.putContent("server_id", "");
            // isError sends the record to the error channel; otherwise it goes to the normal
            // interior channel.
            if (isError) {
                AliLogerLocalParmsCenter.getInstance().upLoadInteriorErrorLogInfo(aliLog);
            } else {
                AliLogerLocalParmsCenter.getInstance().upLoadInteriorLogInfo(aliLog);
            }

        } catch (Exception e) {

        }
    }

    /**
     * @param eventName        事件名称 特殊事件
     * @param logInfos         事件内容，最多取前5项，依次作为info1..info5
     * @param expedited        - 是否开启紧急发送通道
     */
    public void cpReportEvents(String eventName, List<String> logInfos, boolean expedited) {
        // No player ids are given; the full overload turns these nulls into empty fields.
        cpReportEvents(eventName, null, null, null, logInfos, expedited);
    }

    /**
     * @param eventName        事件名称 特殊事件
     * @param openID           openID
     * @param rID              roleId
     * @param sID              serverId
     * @param logInfos         事件内容，最多取前5项，依次作为info1..info5
     * @param expedited        - 是否开启紧急发送通道
     */
    public void cpReportEvents(String eventName, String openID, String rID, String sID, List<String> logInfos, boolean expedited) {

        try {
            Log aliLog = new Log();
            HashMap<String, String> map = new HashMap<>();
            aliLog.putContent("event_name", eventName);
            aliLog.putContent("event_time", LoggerAppUtils.getUTCTimeStr());
            // TextUtils.isEmpty treats null and empty alike, so either becomes an empty field.
            aliLog.putContent("open_id", TextUtils.isEmpty(openID) ? "" : openID);
            aliLog.putContent("role_id", TextUtils.isEmpty(rID) ? "" : rID);
            aliLog.putContent("server_id", TextUtils.isEmpty(sID) ? "" : sID);

            // Same five-slot rule: a list of two gives info1 and info2. A null or empty list
            // leaves custom_content out entirely, unlike the string path, which always sets it.
            if (logInfos != null && !logInfos.isEmpty()) {
                int logSize = logInfos.size();
                for (int i = 0; i < 5; i++) {
                    String key = String.format(Locale.US, "info%d", i + 1);
                    if (logSize > i) {
                        map.put(key, logInfos.get(i));
                    }
                }
                aliLog.putContent("custom_content", LoggerAppUtils.hashMapToJson(map));
            }
            // expedited picks the expedited CP channel; otherwise the normal CP channel is used.
            if (expedited) {
                AliLogerLocalParmsCenter.getInstance().upLoadExpeditedCPLogInfo(aliLog);
            } else {
                AliLogerLocalParmsCenter.getInstance().upLoadCPLogInfo(aliLog);
            }

        } catch (Exception e) {

        }

    }

    /**
     * @param eventName        事件名称 特殊事件
     * @param logInfo          事件内容，无需封装
     * @param expedited        - 是否开启紧急发送通道
     */
    private void cpReportLog(String eventName, String logInfo, HashMap<String, String> maps, boolean expedited) {

        // No player ids on this path; they become empty fields below.
        cpReportLog(eventName, null, null, null, logInfo, maps, expedited);
    }

    /**
     * @param eventName        事件名称 特殊事件
     * @param openID           openID
     * @param rID              roleId
     * @param sID              serverId
     * @param logInfo          事件内容，无需封装
     * @param expedited        - 是否开启紧急发送通道
     */
    private void cpReportLog(String eventName, String openID, String rID, String sID, String logInfo, HashMap<String, String> maps, boolean expedited) {

        try {
            Log aliLog = new Log();
            aliLog.putContent("event_name", eventName);
            aliLog.putContent("event_time", LoggerAppUtils.getUTCTimeStr());

            HashMap<String, String> map = new HashMap<>();
            // The map is used only when no text is given; otherwise the text wins. With both null,
            // the map holds logInfo mapped to null before it is serialized.
            if (maps != null && logInfo == null) {
                aliLog.putContent("custom_content", LoggerAppUtils.hashMapToJson(maps));
            } else {
                map.put("logInfo", logInfo);
                aliLog.putContent("custom_content", LoggerAppUtils.hashMapToJson(map));
            }
            aliLog.putContent("open_id", TextUtils.isEmpty(openID) ? "" : openID);
            aliLog.putContent("role_id", TextUtils.isEmpty(rID) ? "" : rID);
            aliLog.putContent("server_id", TextUtils.isEmpty(sID) ? "" : sID);
            if (expedited) {
                AliLogerLocalParmsCenter.getInstance().upLoadExpeditedCPLogInfo(aliLog);
            } else {
                AliLogerLocalParmsCenter.getInstance().upLoadCPLogInfo(aliLog);
            }
        } catch (Exception e) {

        }
    }

    //  拓展三方adid等上报
    public void reportExtraId(Context context, String adId) {
        // A null context returns before any work.
        if (context == null) {
            return;
        }
        try {
            // Uploads only when hasReportExtraId returns true for this context.
            if (!LoggerAppUtils.hasReportExtraId(context)) {
                return;
            }
            Log aliLog = new Log();
            HashMap<String, String> extraParamMap = new HashMap<>();
            // A null or empty ad id is sent as an empty string, so the adid key is always present.
            extraParamMap.put("adid", TextUtils.isEmpty(adId) ? "" : adId);

            // Only game_id and sdk_version are copied from the install arguments; other keys are
            // dropped, and a key present with a null value copies null.
            Map<String, String> reportExtraMap = ReportSpliceParamUtil.getInstance().getExtraInstallArguments();
            if (reportExtraMap != null) {
                if (reportExtraMap.containsKey("game_id")) {
                    extraParamMap.put("game_id", reportExtraMap.get("game_id"));
                }
                if (reportExtraMap.containsKey("sdk_version")) {
                    extraParamMap.put("sdk_version", reportExtraMap.get("sdk_version"));
                }
            }
            aliLog.putContent("event_name", "ad_install_extra_info");
            aliLog.putContent("event_time", LoggerAppUtils.getUTCTimeStr());
            aliLog.putContent("custom_content", LoggerAppUtils.hashMapToJson(extraParamMap));
            aliLog.putContent("open_id", "");
            aliLog.putContent("role_id", "");
            aliLog.putContent("server_id", "");
            // Ad id reports always use the expedited channel.
            AliLogerLocalParmsCenter.getInstance().upLoadExpeditedCPLogInfo(aliLog);

        } catch (Exception e) {
            android.util.Log.e("install", " === reportExtraId e ===" + e.toString());
        }

    }

    public void reportInstall(Context context) {

        try {
            // The whole report, including the record write below, depends on isReportNeeded
            // returning true.
            if (LoggerAppUtils.isReportNeeded(context)) {
                Log aliLog = new Log();
                HashMap<String, String> defaultParamMap = new HashMap<>();
                // event_name and event_time also go into the JSON payload: the inner name is
                // reportInstall while the outer event_name is ad_install_extra_info, the same
                // outer name reportExtraId uses.
                defaultParamMap.put("event_name", "reportInstall");
                defaultParamMap.put("event_time", LoggerAppUtils.getUTCTimeStr());

                Map<String, String> reportExtraMap = ReportSpliceParamUtil.getInstance().getExtraInstallArguments();
                     if (reportExtraMap != null) {
                    // putAll runs after the defaults, so an install argument named event_name or
                    // event_time overwrites them.
                    defaultParamMap.putAll(reportExtraMap);
                }
                aliLog.putContent("event_name", "ad_install_extra_info");
                aliLog.putContent("event_time", LoggerAppUtils.getUTCTimeStr());
                aliLog.putContent("custom_content", LoggerAppUtils.hashMapToJson(defaultParamMap));
                aliLog.putContent("open_id", "");
                aliLog.putContent("role_id", "");
                aliLog.putContent("server_id", "");
                AliLogerLocalParmsCenter.getInstance().upLoadExpeditedCPLogInfo(aliLog);
                // Runs only after the upload call returns; an exception before this line leaves
                // the install record unwritten.
                LoggerAppUtils.writeInstallRecord(context);

                // The debug message depends on the flag set through
                // AliLogApplication.settingDebug.
                if (LogConfigSettingHelper.getInstance().isDebug()) {
                    android.util.Log.e("install", " === reportInstall   ===");
                }
            }

        } catch (Exception e) {
            // Failures are logged with the install tag whether or not debug is on.
            android.util.Log.e("install", " === reportInstall e ===" + e.toString());
        }

    }

}
