/*
 * Builds Aliyun SLS Log records for CP events and hands each one to AliLogerCPCenter for upload.
 * Each record built gets a UTC event_time, and any content given is serialized to JSON under
 * custom_content. The list overload keeps only the first five entries as info1 to info5.
 * Exceptions while building or uploading are caught inside each method, so none reach the caller,
 * though only some overloads print them.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.sls.android.producer.Log;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerCPCenter;
import com.galnotra.sdk.logalihelper.utils.LoggerAppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AliLogerCpManager {
    private static volatile AliLogerCpManager sInstance = null;

    /**
     * Double-checked locking on a volatile field, so concurrent first calls still create only one
     * instance.
     */
    public static AliLogerCpManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AliLogerCpManager.class) {
                if (sInstance == null) {
                    sInstance = new AliLogerCpManager();
                }
            }
        }

        return sInstance;
    }
    /**
     * @param eventName
     * @param logInfos  事件内容，最多取前5项，依次作为info1..info5
     */
    public void cpReportEvents(String eventName, List<String> logInfos) {

        try {
            Log aliLog = new Log();
            // Nothing is uploaded when the event name is null or empty or the list is null; an
            // empty list still uploads a log holding only event_name and event_time.
            if (!TextUtils.isEmpty(eventName) && logInfos != null) {
                HashMap<String, String> map = new HashMap<>();
                aliLog.putContent("event_name", eventName);
                aliLog.putContent("event_time", LoggerAppUtils.getUTCTimeStr());
                if (logInfos != null && !logInfos.isEmpty()) {
                    int logSize = logInfos.size();
                    // The loop always runs five times but fills only the slots that exist: a list
                    // of three gives info1 to info3, and a list of seven drops its sixth and
                    // seventh entries.
                    for (int i = 0; i < 5; i++) {
                        String key = String.format(Locale.US, "info%d", i + 1);
                        if (logSize > i) {
                            map.put(key, logInfos.get(i));
                        }
                    }
                    aliLog.putContent("custom_content", LoggerAppUtils.hashMapToJson(map));
                }

                AliLogerCPCenter.getInstance().upLoadCPLogInfo(aliLog);
            }
        } catch (Exception e) {

        }

    }

    /**
     * @param eventName
     * @param maps      事件内容
     */
    public void cpReportEvents(String eventName, HashMap<String, String> maps) {

        try {
            Log aliLog = new Log();
            // A null or empty event name or a null map skips the upload; an empty map is still
            // serialized and sent.
            if (TextUtils.isEmpty(eventName) || maps == null) {
                return;
            }

            aliLog.putContent("event_name", eventName);
            aliLog.putContent("custom_content", LoggerAppUtils.hashMapToJson(maps));
            aliLog.putContent("event_time", LoggerAppUtils.getUTCTimeStr());
            AliLogerCPCenter.getInstance().upLoadCPLogInfo(aliLog);

        } catch (Exception e) {

        }
    }

    /**
     * @param eventName
     */
    public void cpReportEvents(String eventName) {

        // The empty string makes the two-argument overload leave out custom_content, so the log
        // carries only the name and time.
        cpReportEvents(eventName, "");
    }

    /**
     * @param eventName
     * @param logInfo   事件内容，无需封装
     */
    public void cpReportEvents(String eventName, String logInfo) {

        try {
            Log aliLog = new Log();
            HashMap<String, String> map = new HashMap<>();
            aliLog.putContent("event_name", eventName);
            // custom_content is added only for non-empty text; a null logInfo throws here and the
            // catch prints the stack trace without uploading. The event name is not checked in
            // this overload.
            if (logInfo.length() > 0) {
                map.put("logInfo", logInfo);
                aliLog.putContent("custom_content", LoggerAppUtils.hashMapToJson(map));
            }
            aliLog.putContent("event_time", LoggerAppUtils.getUTCTimeStr());
            AliLogerCPCenter.getInstance().upLoadCPLogInfo(aliLog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param logInfo 事件内容，无需封装
     */
    public static void cpReportErrorLog(String logInfo) {
        Log aliLog = new Log();
        try {
            // Null or empty text returns early. The record has no event_name, and the text goes
            // into custom_content as given, not wrapped in JSON.
            if (logInfo == null || logInfo.isEmpty()) {
                return;
            }
            aliLog.putContent("custom_content", logInfo);
            aliLog.putContent("event_time", LoggerAppUtils.getUTCTimeStr());
            AliLogerCPCenter.getInstance().upLoadCPLogInfo(aliLog);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
