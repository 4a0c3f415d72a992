package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.base.model.User;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the reporters that ReportCenter creates by type (through a public no-argument
 * constructor). Every method is a no-op until a reporter overrides it. The varargs report forms
 * turn their values into a map keyed "event_value1".."event_valueN", in order, and call the map
 * forms, which are the ones the reporters override.
 */
public abstract class ReporterBase {

    /**
     * Stays null until setOwner runs, so getReportCenter returns null inside a subclass
     * constructor.
     */
    private ReportCenter owner;

    /**
     * ReportCenter creates reporters through this constructor, so subclasses need a public
     * no-argument one too.
     */
    public ReporterBase() {

    }

    public void setOwner(ReportCenter reportCenter) {
        owner = reportCenter;
    }

    protected ReportCenter getReportCenter() {
        return owner;
    }

    /**
     * Reporters use either hook pair (onInit/onClose or initialize/release), so both are called.
     */
    public void onCreate() {
        // onInit runs before initialize.
        onInit();
        initialize();
    }

    public void onDestroy() {
        // Same order as onCreate, not reversed: onClose runs before release.
        onClose();
        release();
    }

    protected void onInit() {
    }

    protected void onClose() {
    }

    protected void initialize() {
    }

    protected void release() {
    }

    protected void onStart(Bundle argv) {
    }

    protected void onResume(Bundle argv) {
    }

    protected void onPause(Bundle argv) {
    }

    public void onActivity(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onRestoreState(Bundle bundle) {
    }

    public void onSaveState(Bundle bundle) {
    }

    /**
     * This is the public entry point. Subclasses override the protected onResume, which receives
     * the same bundle.
     */
    public void doOnResume(Bundle activityData) {
        onResume(activityData);
    }

    public void doOnPause(Bundle activityData) {
        onPause(activityData);
    }

    /**
     * Main-process hooks. Reporters do their work in the SDK process, which gets the same events
     * through the remote service, so by default nothing happens here.
     */
    public void doOnResumeInMainProcess(Activity activity) {
    }

    public void doOnPauseInMainProcess(Activity activity) {
    }

    public void reportInMainProcess(String event, String label, String... values) {
    }

    public void reportWithRevenueInMainProcess(String event, String label, String currency, double revenue, String... values) {
    }

    public void reportRegisterInMainProcess(User user) {
    }

    public void reportLoginInMainProcess(User user) {
    }

    public void report(String event, String label, String... values) {
        // Callers of this varargs form reach only the map form. A reporter that overrides just the
        // varargs form misses calls made with a map.
        report(event, label, toExtra(values));
    }

    public void report(String event, String label, Map<String, String> extra) {
    }

    public void reportWithRevenue(String event, String label, String currency, double revenue, String... values) {
        // Same conversion as report: values become event_value1..N before the map form is called.
        reportWithRevenue(event, label, currency, revenue, toExtra(values));
    }

    public void reportWithRevenue(String event, String label, String currency, double revenue, Map<String, String> extra) {
    }

    public void reportWithRoleInfoToAliyun(String event, String roleId, String serverId, String roleName, String... values) {
        // Same conversion. Override the map form to receive both kinds of call.
        reportWithRoleInfoToAliyun(event, roleId, serverId, roleName, toExtra(values));
    }

    public void reportWithRoleInfoToAliyun(String event, String roleId, String serverId, String roleName, Map<String, String> extra) {
    }

    public void reportInit() {
    }

    public void reportGetVersion() {
    }

    public void reportBeginLogin(int loginSource, String loginChannel) {
    }

    public void reportEndLogin(int loginSource, String loginChannel, String token, boolean result) {
    }

    public void reportDownload(String file, int size, String startTime, String endTime, boolean result) {
    }

    public void reportPrePay() {
    }

    public void reportPayFailed() {
    }

    public void reportPaySuccess() {
    }

    public void reportErrorLog(String log) {
    }

    public void reportRegister() {
    }

    public void reportLogin() {
    }

    /**
     * {"a", "b"} becomes {event_value1=a, event_value2=b}; null gives an empty map.
     */
    static Map<String, String> toExtra(String... values) {
        // LinkedHashMap keeps insertion order, so keys iterate event_value1 first.
        Map<String, String> extra = new LinkedHashMap<String, String>();
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                // Keys start at 1. Equal values are all kept because each has its own key. A null
                // element is stored as a null value.
                extra.put("event_value" + (i + 1), values[i]);
            }
        }
        return extra;
    }
}
