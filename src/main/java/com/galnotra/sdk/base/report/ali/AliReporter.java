/*
 * Maps the reporting hooks onto the log manager. Generic events become cpReportEvents calls with
 * up to five positional attributes taken from extra. Lifecycle hooks (init, version, login,
 * download, purchase, error log) become uploadInteriorLog calls under fixed action names. Each
 * method builds its payload and sends it in one call, and the class keeps no state. Only
 * reportErrorLog passes true as the last flag; every other call passes false.
 */
package com.galnotra.sdk.base.report.ali;

import android.text.TextUtils;

import com.galnotra.sdk.ReporterBase;
import com.galnotra.sdk.logalihelper.AliLogerInteriorManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AliReporter extends ReporterBase {

    @Override
    protected void onInit() {

    }

    @Override
    protected void onClose() {

    }

    @Override
    public void report(String event, String label, Map<String, String> extra) {
        // An empty event name or a null extra map drops the event without sending anything.
        if (TextUtils.isEmpty(event) || extra == null) {
            return;
        }
        // Attributes are gathered in key order event_value1 to event_value5 and absent keys are
        // skipped, so positions shift. For example, with only event_value1 and event_value3
        // present the list is [v1, v3], and v3 lands second. A key that is present but maps to
        // null still adds a null entry.
        List<String> attrs = new ArrayList<>();
        if (extra.containsKey("event_value1")) {
            attrs.add(extra.get("event_value1"));
        }
        if (extra.containsKey("event_value2")) {
            attrs.add(extra.get("event_value2"));
        }
        if (extra.containsKey("event_value3")) {
            attrs.add(extra.get("event_value3"));
        }
        if (extra.containsKey("event_value4")) {
            attrs.add(extra.get("event_value4"));
        }
        if (extra.containsKey("event_value5")) {
            attrs.add(extra.get("event_value5"));
        }
        AliLogerInteriorManager.getInstance().cpReportEvents(event, attrs, false);
    }

    @Override
    public void reportInit() {
        AliLogerInteriorManager.getInstance().uploadInteriorLog("init", false);
    }

    @Override
    public void reportGetVersion() {
        AliLogerInteriorManager.getInstance().uploadInteriorLog("get_version", false);
    }

    @Override
    public void reportBeginLogin(int loginSource, String loginChannel) {
        // The numeric login source is sent as its decimal text (2 becomes "2"), and the channel is
        // sent under login_id.
        HashMap<String, String> loginInfo = new HashMap<>();
        loginInfo.put("login_type", String.valueOf(loginSource));
        loginInfo.put("login_id", loginChannel);
        AliLogerInteriorManager.getInstance().uploadInteriorLog("begin_login", loginInfo, false);
    }

    @Override
    public void reportEndLogin(int loginSource, String loginChannel, String urs, boolean isFirstLogin) {
        HashMap<String, String> loginInfo = new HashMap<>();
        loginInfo.put("login_type", String.valueOf(loginSource));
        loginInfo.put("login_id", loginChannel);
        // first_login is sent as the text "true" or "false".
        loginInfo.put("first_login", String.valueOf(isFirstLogin));
        AliLogerInteriorManager.getInstance().uploadInteriorLog("end_login", loginInfo, false);
    }

    @Override
    public void reportDownload(String file, int size, String startTime, String endTime, boolean isSuccess) {
        HashMap<String, String> downloadInfo = new HashMap<>();
        downloadInfo.put("file_name", file);
        downloadInfo.put("file_size", String.valueOf(size));
        // String.valueOf on a null start time stores the text "null" rather than a null entry.
        downloadInfo.put("start_time", String.valueOf(startTime));
        // end_time is only included for a successful download, with a null end time turned into
        // "". A failed download reports start_time and result only.
        if (isSuccess) {
            downloadInfo.put("end_time", endTime == null ? "" : endTime);
        }
        // result carries the success flag as "true" or "false".
        downloadInfo.put("result", String.valueOf(isSuccess));
        AliLogerInteriorManager.getInstance().uploadInteriorLog("download", downloadInfo, false);
    }

    @Override
    public void reportPrePay() {
        AliLogerInteriorManager.getInstance().uploadInteriorLog("pre_purchase", false);
    }

    @Override
    public void reportPaySuccess() {
        AliLogerInteriorManager.getInstance().uploadInteriorLog("purchase_success", false);
    }

    @Override
    public void reportPayFailed() {
        AliLogerInteriorManager.getInstance().uploadInteriorLog("purchase_fail", false);
    }

    @Override
    public void reportErrorLog(String log) {
        // The raw log string is passed instead of a map, and this is the one interior upload sent
        // with the flag true.
        AliLogerInteriorManager.getInstance().uploadInteriorLog("report_error_log", log, true);
    }

    @Override
    public void reportWithRoleInfoToAliyun(String event, String roleId, String serverId, String roleName, Map<String, String> extra) {
        List<String> attrs = new ArrayList<>();
        if (extra.containsKey("event_value1")) {
            attrs.add(extra.get("event_value1"));
        }
        if (extra.containsKey("event_value2")) {
            attrs.add(extra.get("event_value2"));
        }
        if (extra.containsKey("event_value3")) {
            attrs.add(extra.get("event_value3"));
        }
        if (extra.containsKey("event_value4")) {
            attrs.add(extra.get("event_value4"));
        }
        if (extra.containsKey("event_value5")) {
            attrs.add(extra.get("event_value5"));
        }
        // The same five ordered attributes as report, sent with the role and server ids; the log
        // has no field for the role name, and no open id comes with the call.
        AliLogerInteriorManager.getInstance().cpReportEvents(event, null, roleId, serverId, attrs, false);
    }
}
