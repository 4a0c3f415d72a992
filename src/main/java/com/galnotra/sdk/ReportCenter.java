/*
 * Keeps a static table from reporter type to reporter class and turns each SDK event into calls on
 * the reporters that exist for types 1 through 15. init must run first: it obtains each reporter
 * through getModule, calls onCreate and then setOwner, and loads the assets text reportJson.txt.
 * The key-based methods reportAll, reportRevenueAll, reportInMainProcessAll and
 * reportRevenueInMainProcessAll need that text: for each type they look up a name pair for the
 * given key and send only where one is found. The methods ending in To address a single type and
 * do nothing when it has no reporter.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.report.CommonReporter;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes SDK lifecycle and report calls to one reporter per integer type, 1 to 15. Reporters come
 * from getModule(type), which this class feeds through createModule, so a type gives no reporter
 * when its class failed to load or isReporterEnabled says false.
 */
public class ReportCenter extends ModuleCenter {

    /**
     * Filled once by the static block when the class loads. A type whose class could not be loaded
     * has no entry here.
     */
    private static final Map<Integer, Class<? extends ReporterBase>> reporterClasses =
            new HashMap<Integer, Class<? extends ReporterBase>>();

    static {
        // Only type 1 is registered by class literal. The rest are loaded by name, so a reporter
        // class absent from the build leaves its type unregistered instead of failing
        // ReportCenter's class loading.
        register(1, CommonReporter.class);
        registerByName(11, "com.galnotra.sdk.base.report.toutiao.ToutiaoReporter");
        registerByName(3, "com.galnotra.sdk.base.report.adjust.AdjustReporter");
        registerByName(13, "com.galnotra.sdk.base.report.firebase.FirebaseReporter");
        registerByName(4, "com.galnotra.sdk.base.report.facebook.FacebookReporter");
        registerByName(5, "com.galnotra.sdk.base.report.appsflyer.AppsFlyerReporter");
        registerByName(6, "com.galnotra.sdk.base.report.playphone.PlayPhoneReporter");
        registerByName(7, "com.galnotra.sdk.base.report.adwords.AdwordsReporter");
        registerByName(8, "com.galnotra.sdk.base.report.talkingdata.TalkingDataReporter");
        registerByName(9, "com.galnotra.sdk.domestic.reporter.GDTReporter");
        registerByName(10, "com.galnotra.sdk.base.report.reyun.ReyunReporter");
        registerByName(2, "com.galnotra.sdk.base.report.mat.MATReporter");
        registerByName(12,  "com.galnotra.sdk.base.report.gdt.GDTReport");
        registerByName(14,   "com.galnotra.sdk.base.report.ali.AliReporter");
        registerByName(15,   "com.galnotra.sdk.base.report.ali.AliExpediteReporter");
    }

    /**
     * Text of reportJson.txt, read in init. It stays null until init succeeds, and while it is
     * null or empty every key-based All method reports nothing.
     */
    private String reportJson;

    /**
     * Last URI taken from an activity's intent, a new intent or a deferred link. It becomes null
     * after a null activity or an intent without data.
     */
    private Uri targetUri;

    public ReportCenter() {

    }

    /**
     * Empty names are ignored. A failed lookup or load prints the stack trace and leaves the type
     * unregistered.
     */
    private static void registerByName(int type, String name) {
        if(TextUtils.isEmpty(name)){
            return;
        }
        try {
            // Class.forName also initializes the named class, so that happens during
            // ReportCenter's own static setup.
            Class<? extends ReporterBase> cls = (Class<? extends ReporterBase>) Class.forName(name);
            register(type, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A later put for the same type replaces the earlier class; null classes are dropped.
     */
    private static void register(int type, Class<? extends ReporterBase> cls) {
        if (cls != null) {
            reporterClasses.put(type, cls);
        }
    }

    /**
     * Returns null for a type that was never registered or whose class failed to load.
     */
    public static final Class<? extends ReporterBase> getReporterClass(int type) {
        return reporterClasses.get(type);
    }

    @Override
    protected Object createModule(int type) {
        // May return null: for a disabled type, or for one whose class failed to load or to
        // instantiate.
        return newReporter(type);
    }

    /**
     * Decides from the application's config values: a type that needs keys is enabled only when
     * every such value is non-empty. Types 1, 13, 14 and 15 are always on and 9 is always off.
     * Type 4 also needs API level 15 or higher. Unknown types, such as 0 or 16, give false.
     */
    public static boolean isReporterEnabled(int type) {
        Application application = LilithSDK.getInstance().getApplication();
        // Until the SDK holds an application, every type reads as disabled, including type 1, so
        // newReporter returns null.
        if (application == null) {
            return false;
        }
        switch (type) {
            case 3: {
                return !TextUtils.isEmpty(AppUtils.getConfigValue(application, "lilith_sdk_adjust_app_token", String.class, null));
            }
            case 4: {
                return Build.VERSION.SDK_INT >= 15 && !TextUtils.isEmpty(AppUtils.getConfigValue(application, "lilith_sdk_facebook_app_id", String.class, null));
            }
            case 13: {
                return true;
            }
            case 5: {
                return !TextUtils.isEmpty(AppUtils.getConfigValue(application, "lilith_sdk_apps_flyer_token", String.class, null));
            }
            case 6: {
                return !TextUtils.isEmpty(AppUtils.getConfigValue(application, "lilith_sdk_playphone_secret_key", String.class, null));
            }
            case 7: {
                return !TextUtils.isEmpty(AppUtils.getConfigValue(application, "lilith_sdk_adwords_conversion_id", String.class, null));
            }
            case 8: {
                return !TextUtils.isEmpty(AppUtils.getConfigValue(application, "lilith_sdk_talking_data_app_id", String.class, null));
            }
            case 9: {
                return false;
            }
            case 10: {
                return !TextUtils.isEmpty(AppUtils.getConfigValue(application, "lilith_sdk_reyun_app_key", String.class, null));
            }
            case 1: {
                return true;
            }
            case 2: {
                // Example: with an ad id set but no conversation key, the second isEmpty is true
                // and type 2 stays off.
                return !TextUtils.isEmpty(AppUtils.getConfigValue(application, "lilith_sdk_mat_ad_id", String.class, null)) && !TextUtils.isEmpty(AppUtils.getConfigValue(application, "lilith_sdk_mat_conversation_key", String.class, null));
            }
            case 11: {
                return !TextUtils.isEmpty(AppUtils.getConfigValue(application, "lilith_sdk_toutiao_app_id", String.class, null));
            }
            case 12: {
                return !TextUtils.isEmpty(AppUtils.getConfigValue(application, "lilith_sdk_gdt_app_secret", String.class, null)) && !TextUtils.isEmpty(AppUtils.getConfigValue(application, "lilith_sdk_gdt_app_id", String.class, null));
            }
            case 14:
            case 15: {
                return true;
            }
        }
        return false;
    }

    public final Uri getTargetUri() {
        return targetUri;
    }

    /**
     * Observers receive code 14 with the URI's string only for a non-null URI; null clears the
     * field without notifying anyone.
     */
    public final void setTargetUri(Uri uri) {
        targetUri = uri;
        if(targetUri != null)
            LilithSDK.getInstance().notifySDKObservers(new Object[]{14, uri.toString()});
    }

    public void init() {
        ReporterBase reporter;
        // Types are visited in ascending order, so type 1 is created and set up first. Types for
        // which getModule gives null are skipped, here and in every loop below.
        for (int i = 1; i <= 15; i++) {
            reporter = (ReporterBase) getModule(i);
            if (reporter != null) {
                reporter.onCreate();
                reporter.setOwner(this);
            }
        }

        Context context;
        // Inside the SDK process the assets are read through the SDK runtime's context; anywhere
        // else they are read through the application.
        if(LilithSDK.getInstance().isSDKProcess()){
            context = SdkRuntime.getInstance().getContext();
        }else{
            context = LilithSDK.getInstance().getApplication();
        }

        try {
            reportJson = AppUtils.readStringFromAssets(context, "reportJson.txt");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Releases every reporter (ReporterBase.onDestroy), then drops them.
     */
    @Override
    public void onDestroy() {
        ReporterBase reporter;
        for (int i = 1; i <= 15; i++) {
            reporter = (ReporterBase) getModule(i);
            if (null != reporter) {
                reporter.onDestroy();
            }
        }
        super.onDestroy();
    }

    public void onActivity(Activity activity) {
        if (activity != null) {
            // The URI comes from the data of the activity's intent. Observers are notified before
            // any reporter sees the activity.
            setTargetUri(activity.getIntent().getData());
        }else{
            setTargetUri(null);
        }
        ReporterBase reporter;
        for (int i = 1; i <= 15; i++) {
            reporter = (ReporterBase) getModule(i);
            if (null != reporter) {
                reporter.onActivity(activity);
            }
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        if (intent != null) {
            // A new intent replaces the stored URI; a null intent, or one without data, clears it.
            setTargetUri(intent.getData());
        }else{
            setTargetUri(null);
        }
        ReporterBase reporter;
        for (int i = 1; i <= 15; i++) {
            reporter = (ReporterBase) getModule(i);
            if (null != reporter) {
                reporter.onNewIntent(activity, intent);
            }
        }
    }

    /**
     * State is restored into each reporter in type order, 1 to 15, the same order onSaveState
     * uses.
     */
    public void onRestoreState(Bundle bundle) {
        ReporterBase reporter;
        for (int i = 1; i <= 15; i++) {
            reporter = (ReporterBase) getModule(i);
            if (null != reporter) {
                reporter.onRestoreState(bundle);
            }
        }
    }

    public void onSaveState(Bundle bundle) {
        ReporterBase reporter;
        for (int i = 1; i <= 15; i++) {
            reporter = (ReporterBase) getModule(i);
            if (null != reporter) {
                reporter.onSaveState(bundle);
            }
        }
    }

    /**
     * A type with no name or token for the key is skipped. The ext argument is never forwarded;
     * pair.second is passed in its place.
     */
    public void reportAll(String reportKey, String ext, String... arguments ) {
        // Example: with reportJson loaded, i runs through 2 to 13 and then 15. For each i,
        // getRealName looks up reportKey for that type. A type is skipped only when both halves of
        // the pair are empty, so a pair with just one half still gets sent.
        for (int i = 1; i <= 15; i++) {
            // 跳过第一方(1)与阿里云(14)
            if(i == 1 || i == 14){
                continue;
            }
            // The check sits inside the loop, so an empty reportJson returns at i = 2, before any
            // type has been reported.
            if(TextUtils.isEmpty(reportJson)) {
                LogUtils.e("ReportCenter" , "reportJson is null,cant report any");
                return;
            }
            Pair<String, String> pair = AppUtils.getRealName(reportJson, reportKey, i);
            if(pair == null || (TextUtils.isEmpty(pair.first) && TextUtils.isEmpty(pair.second))) {
                LogUtils.e("ReportCenter" , "realToken or realName is null,cant report any " + i);
                continue;
            }
            reportTo(i, pair.first, pair.second, arguments);
        }
    }

    /**
     * Sends to this one type only. A type with no reporter, whether disabled or never loaded,
     * makes this a no-op, and each To method below behaves the same way.
     */
    public void reportTo(int type, String reportKey, String ext, String... arguments) {
        ReporterBase reporter = (ReporterBase) getModule(type);
        if (null != reporter) {
            reporter.report(reportKey, ext, arguments);
        }
    }

    public void reportInitTo(int type) {
        ReporterBase reporter = (ReporterBase) getModule(type);
        if (null != reporter) {
            reporter.reportInit();
        }
    }

    public void reportVersionTo(int type) {
        ReporterBase reporter = (ReporterBase) getModule(type);
        if (null != reporter) {
            reporter.reportGetVersion();
        }
    }

    public void reportBeginLoginTo(int type, int sourceType, String src) {
        ReporterBase reporter = (ReporterBase) getModule(type);
        if (null != reporter) {
            reporter.reportBeginLogin(sourceType, src);
        }
    }

    public void reportEndLoginTo(int type, int sourceType, String src, String token, boolean result) {
        ReporterBase reporter = (ReporterBase) getModule(type);
        if (null != reporter) {
            reporter.reportEndLogin(sourceType, src, token, result);
        }
    }

    /**
     * All five download details are forwarded unchanged; result and errorCode are not checked
     * here.
     */
    public void reportDownloadTo(int type, String action, int errorCode, String resId, String url, boolean result) {
        ReporterBase reporter = (ReporterBase) getModule(type);
        if (null != reporter) {
            reporter.reportDownload(action, errorCode, resId, url, result);
        }
    }

    public void reportPrePayTo(int type) {
        ReporterBase reporter = (ReporterBase) getModule(type);
        if (null != reporter) {
            reporter.reportPrePay();
        }
    }

    public void reportPayFailedTo(int type) {
        ReporterBase reporter = (ReporterBase) getModule(type);
        if (null != reporter) {
            reporter.reportPayFailed();
        }
    }

    public void reportPaySuccessTo(int type) {
        ReporterBase reporter = (ReporterBase) getModule(type);
        if (null != reporter) {
            reporter.reportPaySuccess();
        }
    }

    public void reportErrorLogTo(int type, String errorLog) {
        ReporterBase reporter = (ReporterBase) getModule(type);
        if (null != reporter) {
            reporter.reportErrorLog(errorLog);
        }
    }

    public void reportRoleInfoToAliyun(String event, String roleId, String serverId, String roleName, String... arguments){
        // Always goes to type 14 and does no reportJson lookup; nothing happens when type 14 has
        // no reporter.
        ReporterBase reporter = (ReporterBase) getModule(14);
        if(null != reporter) {
            reporter.reportWithRoleInfoToAliyun(event, roleId, serverId, roleName, arguments);
        }
    }

    /**
     * 数据上报,上报所有协议(返点上报)
     */
    public void reportRevenueAll(String action, String ext, String currency , double revenue, String... values ) {
        // Unlike reportAll, this loop includes type 14.
        for (int i = 1; i <= 15; i++) {
            // 跳过第一方(1)
            if(i == 1) {
                continue;
            }
            if(TextUtils.isEmpty(reportJson)) {
                LogUtils.e("ReportCenter" , "reportJson is null,cant report any");
                return;
            }
            // The lookup is by action, and the pair replaces both action and ext, while currency,
            // revenue and values pass through unchanged.
            Pair<String, String> pair = AppUtils.getRealName(reportJson, action, i);
            if(pair == null || (TextUtils.isEmpty(pair.first) && TextUtils.isEmpty(pair.second))) {
                LogUtils.e("ReportCenter" , "realToken or realName is null,cant report any " + i);
                continue;
            }
            reportRevenueTo(i, pair.first, pair.second, currency, revenue, values);
        }
    }


    /**
     * 数据上报（返点上报）
     */
    public void reportRevenueTo(int type, String action, String ext, String currency , double revenue, String... values){
        ReporterBase reporter = (ReporterBase) getModule(type);
        if (null != reporter) {
            reporter.reportWithRevenue(action, ext, currency, revenue, values);
        }
    }

    /**
     * 对应于Activity的onResume方法
     */
    public void onResume(Bundle activityData) {
        ReporterBase reporter;
        // Resume and pause reach types 1 and 14 as well, because these loops skip no type.
        for (int i = 1; i <= 15; i++) {
            reporter = (ReporterBase) getModule(i);
            if (null != reporter) {
                reporter.doOnResume(activityData);
            }
        }
    }

    /**
     * 对应于Activity的onPause方法
     */
    public void onPause(Bundle activityData) {
        ReporterBase reporter;
        for (int i = 1; i <= 15; i++) {
            reporter = (ReporterBase) getModule(i);
            if (null != reporter) {
                reporter.doOnPause(activityData);
            }
        }
    }

    /**
     * Works like onResume, except each reporter receives the Activity itself instead of a Bundle.
     */
    public void onResumeInMainProcess(Activity act) {
        ReporterBase reporter;
        for (int i = 1; i <= 15; i++) {
            reporter = (ReporterBase) getModule(i);
            if (null != reporter) {
                reporter.doOnResumeInMainProcess(act);
            }
        }
    }

    public void onPauseInMainProcess(Activity act) {
        ReporterBase reporter;
        for (int i = 1; i <= 15; i++) {
            reporter = (ReporterBase) getModule(i);
            if (null != reporter) {
                reporter.doOnPauseInMainProcess(act);
            }
        }
    }

    /**
     * Type 14 is included here, and the label argument is replaced by pair.second.
     */
    public void reportInMainProcessAll(String functionTag, String label, String... arguments) {
        for (int i = 1; i <= 15; i++) {
            // 跳过第一方(1)
            if(i == 1) {
                continue;
            }
            if(TextUtils.isEmpty(reportJson)) {
                LogUtils.e("ReportCenter" , "reportJson is null,cant report any");
                return;
            }
            // Here the lookup is by functionTag, and pair.first replaces functionTag when sending.
            Pair<String, String> pair = AppUtils.getRealName(reportJson, functionTag, i);
            if(pair == null || (TextUtils.isEmpty(pair.first) && TextUtils.isEmpty(pair.second))) {
                LogUtils.e("ReportCenter" , "realToken or realName is null,cant report any" + i);
                continue;
            }
            reportInMainProcessTo(i, pair.first, pair.second, arguments);
        }
    }

    public void reportInMainProcessTo(int type, String functionTag, String label, String... arguments) {
        ReporterBase reporter = (ReporterBase) getModule(type);
        if (null != reporter) {
            reporter.reportInMainProcess(functionTag, label, arguments);
        }
    }

    /**
     * Skips 1 and 14, like reportAll, and each type with no name or token for the key.
     */
    public void reportRevenueInMainProcessAll(String functionTagKey, String ext, String currency , double revenue, String... values ) {
        for (int i = 1; i <= 15; i++) {
            // 跳过第一方(1)与阿里云(14)
            if(i == 1 || i == 14) {
                continue;
            }
            if(TextUtils.isEmpty(reportJson)) {
                LogUtils.e("ReportCenter" , "reportJson is null,cant report any");
                return;
            }
            // The lookup is by functionTagKey; currency, revenue and values go to each type
            // unchanged.
            Pair<String, String> pair = AppUtils.getRealName(reportJson, functionTagKey, i);
            if(pair == null || (TextUtils.isEmpty(pair.first) && TextUtils.isEmpty(pair.second))) {
                LogUtils.e("ReportCenter" , "realToken or realName is null,cant report any " + i);
                continue;
            }
            reportRevenueInMainProcessTo(i, pair.first, pair.second, currency, revenue, values);
        }
    }

    public void reportRevenueInMainProcessTo(int type, String functionTagKey, String ext, String currency , double revenue, String... values) {
        ReporterBase reporter = (ReporterBase) getModule(type);
        if (null != reporter) {
            reporter.reportWithRevenueInMainProcess(functionTagKey, ext, currency, revenue, values);
        }
    }

    /**
     * Unlike the key-based All methods, this method and the three below need no reportJson and
     * reach every type, 1 and 14 included.
     */
    public void reportRegisterAll() {
        ReporterBase reporter;
        for (int i = 1; i <= 15; i++) {
            reporter = (ReporterBase) getModule(i);
            if (null != reporter) {
                reporter.reportRegister();
            }
        }
    }

    public void reportLoginAll() {
        ReporterBase reporter;
        for (int i = 1; i <= 15; i++) {
            reporter = (ReporterBase) getModule(i);
            if (null != reporter) {
                reporter.reportLogin();
            }
        }
    }

    public void reportRegisterUser(User user) {
        ReporterBase reporter;
        for (int i = 1; i <= 15; i++) {
            reporter = (ReporterBase) getModule(i);
            if (null != reporter) {
                reporter.reportRegisterInMainProcess(user);
            }
        }
    }

    public void reportLoginUser(User user) {
        ReporterBase reporter;
        for (int i = 1; i <= 15; i++) {
            reporter = (ReporterBase) getModule(i);
            if (null != reporter) {
                reporter.reportLoginInMainProcess(user);
            }
        }
    }

    /**
     * 创建一个对应于type的上报器
     */
    protected ReporterBase newReporter(int type) {
        // The enabled check runs first, so a disabled type yields null even when its class is
        // registered.
        if (!isReporterEnabled(type)) {
            return null;
        }

        switch (type) {
            // Type 1 is built directly rather than through the table, even though the static block
            // registers it too.
            case 1:
                return new CommonReporter();
            default:
                Class<? extends ReporterBase> cls = reporterClasses.get(type);
                return newReporterInstance(cls);
        }
    }

    /**
     * Class.newInstance needs a public no-argument constructor. Any failure while instantiating is
     * printed and gives null, and so does a null class.
     */
    private static final ReporterBase newReporterInstance(Class<? extends ReporterBase> cls) {
        if (cls == null) {
            return null;
        }
        ReporterBase reporter = null;
        try {
            reporter = cls.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reporter;
    }

}
