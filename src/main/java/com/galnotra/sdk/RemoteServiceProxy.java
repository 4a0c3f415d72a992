/*
 * Serves the binder interface that the calling process uses to drive the SDK. Most methods forward
 * to the SdkRuntime singleton, either directly or by wrapping their arguments in a Runnable for
 * the thread manager's executor, so those calls return before the work runs. Account methods read
 * the current User from the LoginSession held as manager 0 and answer through a RemoteCallback via
 * sendResult, using code 4 when no user is logged in. Lifecycle calls also post a code for message
 * 102 to the main looper, and the methods this proxy does not support throw.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.exception.LilithSDKException;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LogUtils;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * SDK远程服务代理
 */

public abstract class RemoteServiceProxy extends RemoteService.Stub {
    private static final String TAG = "SDKRemoteProxy";

    /**
     * Held weakly so the proxy does not keep the Context reachable; it stays null when the
     * constructor gets a null context.
     */
    private WeakReference<Context> contextRef;

    public RemoteServiceProxy(Context context) {
        if (context != null)
            contextRef = new WeakReference<>(context);
    }

    /**
     * Returns null both when no context was given and when it has been collected, so callers must
     * check.
     */
    protected Context getContext() {
        if (contextRef == null) {
            return null;
        } else {
            return contextRef.get();
        }
    }

    /**
     * Builds a fresh reply bundle from a copy of extras, adds errMsg only for a non-empty message,
     * and calls onResult; a null callback means nothing is sent. For example, (cb, false, 4, "No
     * user logged in", null) delivers onResult(false, 4, {errMsg="No user logged in"}). A
     * RemoteException, such as one from a caller that has died, is logged and swallowed.
     */
    public final void sendResult(RemoteCallback callback, boolean isSuccess, int error_code, String error_msg, Bundle extras) {
        if (null != callback) {
            Bundle ext = new Bundle();
            if (null != extras) {
                ext.putAll(extras);
            }

            if (!TextUtils.isEmpty(error_msg)) {
                ext.putString("errMsg", error_msg);
            }

            try {
                callback.onResult(isSuccess, error_code, ext);
            } catch (RemoteException e) {
                LogUtils.w(TAG, "warning:", e);
            }
        }
    }

    /**
     * Builds the bundle the same way as sendResult, but a RemoteException propagates to the caller
     * instead of being logged.
     */
    protected final void sendResultChecked(RemoteCallback callback, boolean isSuccess, int error_code, String error_msg, Bundle extras) throws RemoteException {
        if (null != callback) {
            Bundle ext = new Bundle();
            if (null != extras) {
                ext.putAll(extras);
            }

            if (!TextUtils.isEmpty(error_msg)) {
                ext.putString("errMsg", error_msg);
            }

            callback.onResult(isSuccess, error_code, ext);
        }
    }

    public abstract void onIntent(Intent intent);

    /**
     * No-op by default; subclasses may override it.
     */
    public void handleIntent(Intent data) {

    }

    /**
     * The argument is a delay handed to killSdkProcessDelayed, not a value to store.
     */
    @Override
    public void setTimestamp(long delay) {
        SdkRuntime.getInstance().killSdkProcessDelayed(delay);
    }

    @Override
    public void setOptions(Bundle args) {
        SdkRuntime.getInstance().addOuterConfig(args);
    }

    /**
     * Sets the SDK locale from language and an optional country. An empty language returns with
     * nothing changed, and an empty or null country becomes "", so ("en", null) gives Locale("en",
     * ""). BaseActivity gets the locale first, so it keeps it even if a later null check returns
     * before the runtime resources are updated.
     */
    @Override
    public void putValue(String language, String country) {
        if (TextUtils.isEmpty(language)) return;

        Locale locale = new Locale(language, TextUtils.isEmpty(country) ? "" : country);
        BaseActivity.setLocale(locale);

        Context ctx = SdkRuntime.getInstance().getContext();
        if (null == ctx) return;

        Resources res = ctx.getResources();
        if (null == res) return;


        Configuration conf = res.getConfiguration();
        if (null == conf) return;

        // On API 24 and later the one-entry LocaleList is set too, so the list's first locale
        // matches; older versions only have the locale field.
        if (Build.VERSION.SDK_INT >= 24) {
            conf.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            conf.setLocales(localeList);
        } else {
            conf.locale = locale;
        }

        // Applies the edited configuration to these resources in place, keeping the current
        // display metrics.
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    @Override
    public void setLevel(int orientation) {
        BaseActivity.setLevel(orientation);
    }

    @Override
    public void setEnabled(boolean enabled) {
        SdkRuntime.getInstance().setEnabled(enabled);
    }

    /**
     * Stores the argument as notify_url in the login session; an empty value leaves the stored one
     * unchanged.
     */
    @Override
    public void removeKey(String notifyUrl) {
        if (TextUtils.isEmpty(notifyUrl)) return;
        // Manager 0 is cast to LoginSession here and in every method below that needs the current
        // user.
        LoginSession loginSession = (LoginSession) SdkRuntime.getInstance().getManager(0);
        loginSession.setValue("notify_url", notifyUrl);
    }

    /**
     * Always returns a bundle, which carries "User" only while someone is logged in.
     */
    @Override
    public Bundle getOptions() {
        Bundle bundle = new Bundle();
        LoginSession loginSession = (LoginSession) SdkRuntime.getInstance().getManager(0);
        User user = loginSession.getCurrentUser();
        if (null != user) {
            bundle.putSerializable("User", user);
        }

        return bundle;
    }

    /**
     * Unlike getOptions, this returns null when no user is logged in. Otherwise it builds a
     * UserInfo from the user's info, adds the extras kept by DB helper 0, and stores the result
     * under "UserInfo".
     */
    @Override
    public Bundle getExtras() {
        LoginSession loginSession = (LoginSession) SdkRuntime.getInstance().getManager(0);
        User user = loginSession.getCurrentUser();
        if (null == user) return null;

        Bundle bundle = new Bundle();
        UserInfo userInfo = UserInfo.from(user.userInfo);

        UserExtraProvider spManager = (UserExtraProvider) SdkRuntime.getInstance().getDBHelper(0);
        userInfo.putUserExtra(spManager.getUserExtra(user));

        bundle.putSerializable("UserInfo", userInfo);

        return bundle;
    }

    @Override
    public boolean isActive() {
        LoginSession loginSession = (LoginSession) SdkRuntime.getInstance().getManager(0);
        User user = loginSession.getCurrentUser();
        if (null == user) return false;

        // A logged-in user counts as active exactly when the info reports a new registration.
        return user.userInfo.isNewReg();
    }

    @Override
    public void reset() {
        SharedPreferences config = SdkRuntime.getInstance().getSharedPreferences(SdkConstants.Prefs.NAME, Context.MODE_PRIVATE);
        if (config != null) {
            // commit writes synchronously, so the key is gone from storage before reset returns.
            config.edit().remove("last_login_ID").commit();
        }
    }

    /**
     * This method and the report methods below only queue a task on the shared executor with the
     * arguments captured, so the binder call returns before any reporter runs.
     */
    @Override
    public void putStrings(String tag, String key, String[] values) {
        SdkRuntime.getInstance().getThreadManager().getExecutor().execute(new ReportToAllTask(this, tag, key, values));
    }

    @Override
    public void updateStrings(int type, String tag, String key, String[] values) {
        SdkRuntime.getInstance().getThreadManager().getExecutor().execute(new ReportToTask(this, type, tag, key, values));
    }

    @Override
    public void start2() {
        SdkRuntime.getInstance().getThreadManager().getExecutor().execute(new ReportInitTask(this));
    }

    @Override
    public void pause() {
        SdkRuntime.getInstance().getThreadManager().getExecutor().execute(new ReportVersionTask(this));
    }

    @Override
    public void setTag(int platform, String username) {
        SdkRuntime.getInstance().getThreadManager().getExecutor().execute(new ReportBeginLoginTask(this, platform, username));
    }

    @Override
    public void setFlagForKey(int time, String channelUid, String errCode, boolean isSign) {
        SdkRuntime.getInstance().getThreadManager().getExecutor().execute(new ReportEndLoginTask(this, time, channelUid, errCode, isSign));
    }

    @Override
    public void updateStatus(String fileName, int fileSize, String startTime, String endTime, boolean result) {
        SdkRuntime.getInstance().getThreadManager().getExecutor().execute(new ReportDownloadTask(this, fileName, fileSize, startTime, endTime, result));
    }

    @Override
    public void resume() {
        SdkRuntime.getInstance().getThreadManager().getExecutor().execute(new ReportPrePayTask(this));
    }

    @Override
    public void flush() {
        SdkRuntime.getInstance().getThreadManager().getExecutor().execute(new FlushTask(this));
    }

    @Override
    public void release() {
        SdkRuntime.getInstance().getThreadManager().getExecutor().execute(new ReportPayFailedTask(this));
    }

    @Override
    public void setName(String errorLog) {
        SdkRuntime.getInstance().getThreadManager().getExecutor().execute(new ReportErrorLogTask(this, errorLog));
    }

    @Override
    public void logMetric(String event, String label, String currency, double revenue, String[] values) {
        SdkRuntime.getInstance().getThreadManager().getExecutor().execute(new ReportRevenueTask(this, event, label, currency, revenue, values));
    }

    @Override
    public void reportMetrics(int type, String event, String label, String currency, double revenue, String[] values) {
        SdkRuntime.getInstance().getThreadManager().getExecutor().execute(new ReportRevenueToTask(this, type, event, label, currency, revenue, values));
    }

    @Override
    public void logEntry(String event, String roleId, String serverId, String roleName, String... values) {
        SdkRuntime.getInstance().getThreadManager().getExecutor().execute(new ReportRoleInfoTask(this, event, roleId, serverId, roleName, values));
    }

    /**
     * The args bundle is not read. Message 102 gets code 1 first. Each non-null work queue is then
     * told to resetWorker and, only when a user is logged in, to refreshUnHandledPurchase; the
     * login check is repeated for each queue.
     */
    @Override
    public void setExtras(Bundle args) {
        SdkRuntime.getInstance().dispatchMessage(102, new Object[]{1});
        LoginSession loginSession = (LoginSession) SdkRuntime.getInstance().getManager(0);
        for (WorkerHolder item : SdkRuntime.getInstance().getManagerCenter().getWorkQueues()) {
            if (item != null) {
                item.execute("resetWorker");
                if (loginSession.getCurrentUser() != null) {
                    item.execute("refreshUnHandledPurchase");
                }
            }
        }
    }

    @Override
    public void close() {
        // 仅在登录状态下刷新未处理的购买
        LoginSession loginSession = (LoginSession) SdkRuntime.getInstance().getManager(0);
        // Unlike setExtras, this touches only manager 1 and dispatches no message; a null manager
        // skips both calls.
        WorkerHolder loginThread = SdkRuntime.getInstance().getManager(1);
        if (null != loginThread) {
            loginThread.execute("resetWorker");
            if (null != loginSession.getCurrentUser()) {
                loginThread.execute("refreshUnHandledPurchase");
            }
        }
    }

    @Override
    public void finish() {
        SdkRuntime.getInstance().getThreadManager().getExecutor().execute(new FetchDeviceScoreTask(this));
    }

    /**
     * Only dispatches message 102 with code 4; the args bundle is not read.
     */
    @Override
    public void setConfig(Bundle args) {
        SdkRuntime.getInstance().dispatchMessage(102, new Object[]{4});
    }

    /**
     * The reporters get onResume on the executor while code 2 goes to the main looper. The two run
     * on different threads, so nothing orders them.
     */
    @Override
    public void setState(Bundle args) {
        SdkRuntime.getInstance().getThreadManager().getExecutor().execute(new ResumeReportersTask(this, args));
        new Handler(Looper.getMainLooper()).post(new PostResultCodeTwoTask(this));
    }

    /**
     * Follows the same pattern as setState, with onPause and code 3.
     */
    @Override
    public void applyBundle(Bundle args) {
        SdkRuntime.getInstance().getThreadManager().getExecutor().execute(new PauseReportersTask(this, args));
        new Handler(Looper.getMainLooper()).post(new PostResultCodeThreeTask(this));
    }

    /**
     * updateBundle and mergeBundle do the same thing. The bundle's "intent" goes to the reporters'
     * onNewIntent, and code 3 is posted, the same code applyBundle uses.
     */
    @Override
    public void updateBundle(Bundle args) {
        SdkRuntime.getInstance().getThreadManager().getExecutor().execute(new HandleBundleTask(this, args));
        new Handler(Looper.getMainLooper()).post(new PostResultCodeThreeTask(this));
    }

    @Override
    public void mergeBundle(Bundle args) {
        SdkRuntime.getInstance().getThreadManager().getExecutor().execute(new HandleBundleTask(this, args));
        new Handler(Looper.getMainLooper()).post(new PostResultCodeThreeTask(this));
    }

    /**
     * The crash task logs the bundle's "ex" entry only when it holds a Throwable.
     */
    @Override
    public void sendEventWithBundle(long timestamp, String tag, Bundle args) {
        SdkRuntime.getInstance().getThreadManager().getExecutor().execute(new ReportCrashTask(this, args, timestamp, tag));
    }

    @Override
    public void putMap(String group, String event, Map map) {
        SdkRuntime.getInstance().getThreadManager().getExecutor().execute(new ReportEventTask(this, map, group, event));
    }

    @Override
    public void setCount(int resId) {
        // A positive id is stored as the login background resource. Zero or a negative value
        // removes the key, so setCount(0) clears it.
        if (resId > 0) {
            SdkRuntime.getInstance().getWritableConfigInfo().putInt("lilith_sdk_login_bg_res_id", resId);
        } else {
            SdkRuntime.getInstance().getWritableConfigInfo().remove("lilith_sdk_login_bg_res_id");
        }
    }

    @Override
    public void setIntPair(int width, int height) {
        SdkRuntime.getInstance().postPoolRequest(width, height);
    }

    /**
     * Resets quick login for the current user. No user gives code 4, and a user whose login types
     * lack quick login gives code 5. Otherwise the request runs on a new thread, and
     * ResetQuickLoginCallback reports the result.
     */
    @Override
    public void removeCallback(RemoteCallback callback) {
        Map<String, String> params = new HashMap<>();
        final LoginSession loginSession = (LoginSession) SdkRuntime.getInstance().getManager(0);
        final User user = loginSession.getCurrentUser();
        if (user == null) {
            sendResult(callback, false, 4, "No user logged in", null);
            return;
        }
        if (!user.userInfo.containsLoginType(LoginType.TYPE_QUICK_LOGIN)) {
            sendResult(callback, false, 5, "Incorrect login type", null);
            return;
        }
        // Concatenating "" turns the uid into a string; fillBaseInfo then adds the runtime's
        // common fields.
        params.put("app_uid", user.getAppUid() + "");
        params.put("app_token", user.getAppToken());
        SdkRuntime.getInstance().fillBaseInfo(params);

        new ResetQuickLoginThread(this, callback, params).start();
    }

    /**
     * Merges the unhandled transactions of every non-null work queue into one list. A null or
     * non-List answer is skipped, so with no queues or nothing pending the result is empty.
     */
    @Override
    public List getItems() {
        List detailResult = new ArrayList();

        for (WorkerHolder item : SdkRuntime.getInstance().getManagerCenter().getWorkQueues()) {
            if (item != null) {
                Object obj = item.execute("getUnHandledTransactions");
                if (obj != null && obj instanceof List) {
                    detailResult.addAll((List) obj);
                }
            }
        }
        return detailResult;
    }

    /**
     * Spends points from the current user's balance. No user gives code 4, an amount above
     * getRestPoint() gives -50, and an amount that is not positive or an empty context gives -44.
     * With a balance of 100, an amount of 150 fails with -50, while 0 passes the balance check and
     * fails with -44.
     */
    @Override
    public void registerTagCallback(int consume_lilith_points, String consume_lith_points_context, RemoteCallback callback) {
        final LoginSession loginSession = (LoginSession) SdkRuntime.getInstance().getManager(0);
        final User user = loginSession.getCurrentUser();
        if (user == null) {
            sendResult(callback, false, 4, "No user infor", null);
            return;
        }
        if (consume_lilith_points > user.userInfo.getRestPoint()) {
            sendResult(callback, false, -50, "not enough for pay", null);
            return;
        }
        final Map<String, String> params = new HashMap<>();
        if (consume_lilith_points > 0 && !TextUtils.isEmpty(consume_lith_points_context)) {
            params.put("app_uid", user.getAppUid() + "");
            params.put("app_token", user.getAppToken());
            params.put("app_id", AppUtils.getConfigValue(SdkRuntime.getInstance().getContext(), "lilith_sdk_app_id", null));
            // device_id1 is put even when the lookup returns null, whereas device_id2 is added
            // only for a non-empty Android id.
            params.put("device_id1", DeviceUtils.getGoogleAdId(SdkRuntime.getInstance().getContext()));
            String androidId = DeviceUtils.getAndroidId(SdkRuntime.getInstance().getContext());
            if (!TextUtils.isEmpty(androidId)) {
                params.put("device_id2", androidId);
            }
            params.put("plat_type", "1");
            params.put("context", consume_lith_points_context);
            params.put("amount", consume_lilith_points + "");

            // The HTTP call runs on the executor, so the callback is answered only after the
            // server replies.
            SdkRuntime.getInstance().getThreadManager().getExecutor().execute(new ConsumePointsTask(this, callback, params));
        } else {
            sendResult(callback, false, -44, "Invalid parameter", null);
        }

    }

    /**
     * Validation covers var1 > 0 and non-empty var2, var3 and var5; var4 is not checked. On
     * success the task is given only this proxy, and var6 is answered here only with -1 on the
     * invalid path.
     */
    @Override
    public void reportWithCallback(int var1, String var2, String var3, String var4, String var5, RemoteCallback var6) {
        if (var1 > 0 && !TextUtils.isEmpty(var2) && !TextUtils.isEmpty(var3) && !TextUtils.isEmpty(var5)) {
            SdkRuntime.getInstance().getThreadManager().getExecutor().execute(new ReportWithCallbackTask(this));
        } else {
            sendResult(var6, false, -1, "Invalid parameter", null);
        }
    }

    @Override
    public void stop() {
        SdkRuntime.getInstance().getSessionManager().reset();
    }

    /**
     * This method and the throwing methods below raise the SDK exception. That exception is
     * unchecked, since setPairs declares no throws clause.
     */
    @Override
    public void setPairs(String[] purchaseData, String[] skuData) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Returns 1 when the event recorder's onEvent(1, event, keyCode) accepts the key event, and 0
     * otherwise, including for a null bundle or one without "key_event".
     */
    @Override
    public long queryWithBundle(int keyCode, Bundle bundle) {
        if (bundle != null && bundle.containsKey("key_event")) {
            KeyEvent e = bundle.getParcelable("key_event");
            return SdkRuntime.getInstance().getEventRecorder().onEvent(1, e, keyCode) ? 1L : 0L;
        } else {
            return 0L;
        }
    }

    @Override
    public void replaceBundle(Bundle bundle) {
        // The "url" entry is cast to java.net.URL, which is Serializable; a bundle without it
        // leaves the diagnoser's URL unchanged.
        if (bundle != null && bundle.containsKey("url")) {
            SdkRuntime.getInstance().getDiagnoser().setUrl((URL) bundle.getSerializable("url"));
        }

    }

    /**
     * RemoteCheckTask calls this method through the RemoteService interface to decide whether the
     * connection is up.
     */
    @Override
    public boolean isConnected() {
        return SdkRuntime.getInstance().getDiagnoser().isConnected();
    }

    /**
     * Hands the callback to the runtime and returns the string that storeCallback produces for it.
     */
    @Override
    public String getNameFor(RemoteCallback callback) {
        return SdkRuntime.getInstance().storeCallback(callback);
    }

    @Override
    public void addListener(String var1, RemoteCallback var2) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void removeListener(String var1, RemoteCallback var2) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void subscribeWith(String var1, String var2, int var3, RemoteCallback var4) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void unsubscribeWith(String var1, int var2, RemoteCallback var3) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void requestStrings(String var1, String[] var2, RemoteCallback var3) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void requestWithCallback(String var1, int var2, RemoteCallback var3) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void setOptionsWithCallback(Bundle var1, RemoteCallback var2) throws RemoteException {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public boolean hasKey(String var1) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void registerCallback(RemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public boolean isReady() {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void unregisterCallback(RemoteCallback callback) throws RemoteException {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Runs an account action. No user gives code 4. Otherwise the uid, the app id and the bundle's
     * action and batch_time are sent, and the request runs on a new InvokeActionThread that also
     * receives the bundle.
     */
    @Override
    public void invokeWithBundle(int action, Bundle bundle, RemoteCallback callback) {
        final LoginSession loginSession = (LoginSession) SdkRuntime.getInstance().getManager(0);
        final User user = loginSession.getCurrentUser();
        if (user == null) {
            sendResult(callback, false, 4, "No user infor", null);
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("app_uid", user.getAppUid() + "");
        // The config lookup defaults to null, and a null value is kept in the map.
        params.put("app_id", AppUtils.getConfigValue(SdkRuntime.getInstance().getContext(), "lilith_sdk_app_id", null));

        // bundle is read without a null check. The three geetest fields are added only for action
        // type 2.
        params.put("action", bundle.getString("action"));
        params.put("batch_time", bundle.getString("batch_time"));
        if (action == 2) {
            params.put("geetest_challenge", bundle.getString("geetest_challenge"));
            params.put("geetest_validate", bundle.getString("geetest_validate"));
            params.put("geetest_seccode", bundle.getString("geetest_seccode"));
        }

        new InvokeActionThread(this, action, callback, params, bundle).start();
    }


}
