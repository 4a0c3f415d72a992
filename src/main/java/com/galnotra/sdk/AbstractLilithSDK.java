package com.galnotra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.common.util.AppUtils;

import java.util.Locale;

/**
 * Base of the SDK facade: holds the application given to init and the lifecycle hooks that
 * LilithSDK extends.
 */
public abstract class AbstractLilithSDK {

    /**
     * Null until attachApplication and again after detachApplication. While it is null,
     * getContext, isForeign and getFirebaseToken treat the SDK as not initialised.
     */
    private Application application;

    protected final void attachApplication(Application application) {
        this.application = application;
    }

    protected final void detachApplication() {
        this.application = null;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * The application is the context, so this is null exactly when getApplication is.
     */
    public Context getContext() {
        return application;
    }

    /**
     * The "lilith_sdk_is_foreign" config value; false before init.
     */
    public boolean isForeign() {
        Context context = getContext();
        // Without a context the config cannot be read, so the answer is false.
        return context != null && AppUtils.getConfigValue(context, "lilith_sdk_is_foreign", false);
    }

    public void setLocale(Locale locale) {
    }

    /**
     * These lifecycle hooks do nothing here; a subclass that does not override one ignores that
     * call.
     */
    public void reportOnCreate(Activity activity) {
    }

    public void reportOnNewIntent(Activity activity, Intent intent) {
    }

    public void reportStart(Activity activity) {
    }

    public void reportResume(Activity activity) {
    }

    public void reportPause(Activity activity) {
    }

    public void reportStop(Activity activity) {
    }

    public void reportKeyUpEvent(Activity activity, int keyCode, KeyEvent keyEvent) {
    }

    /**
     * Answer to the SDK side's bind-account request (verify event 1000): the bind screen; the
     * result comes back as event 4.
     */
    public void startBindAccount(Activity activity) {
        // Unlike bindLogin, this opens UILessBindActivity and passes no extras.
        startSdkActivity(activity, BIND_ACTIVITY, new Intent());
    }

    public abstract User queryCurrentUser();

    public abstract UserInfo queryCurrentUserInfo();

    public abstract boolean isCurrentUserNewReg();

    public abstract void setAudit(boolean audit);

    public abstract boolean clearAutoLogin();

    public abstract boolean report(String tag, String key, String... values);

    public abstract boolean report(int cat, String tag, String key, String... values);

    public abstract boolean reportWithRevenue(String event, String label, String currency, double revenue, String... extInfo);

    public abstract boolean reportWithRevenue(int cat, String event, String label, String currency, double revenue, String... extInfo);

    public abstract boolean reportToLilith(String event, String... info);

    public abstract boolean reportToLilithImmediate(String event, String... info);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void googleSignOut(GoogleSignOutCallback callback);

    public abstract void setIsGoogleAutoSignIn(boolean autoSignIn);

    public abstract void googleSignIn(Activity activity);

    public abstract void googleAchievements(String achievementId);

    public abstract void googleAchievementsIncrement(String achievementId, int steps);

    public abstract void showGoogleAchievements();

    public abstract void googleLeaderBoard(String leaderboardId, int score);

    public abstract void showGoogleLeaderBoard(String leaderboardId);

    public abstract void generateQRCode(int width, int height);

    public abstract void startGeeTestVarify(String extInfo);

    public abstract String getAppId(Context context);

    public abstract RemoteService getRemoteService();

    // ---- JniBridge facade ----
    // The SDK screens are started by class name.

    private static final String PROTOCOL_ACTIVITY = "com.galnotra.sdk.abroad.activity.ProtocolV2Activity";
    private static final String SWITCH_OR_LINK_ACTIVITY = "com.galnotra.sdk.special.uiless.UILessSwitchOrLinkActivity";
    private static final String PAY_ACTIVITY = "com.galnotra.sdk.abroad.activity.PayActivity";
    private static final String BIND_ACTIVITY = "com.galnotra.sdk.special.uiless.UILessBindActivity";
    private static final String SWITCH_LOGIN_ACTIVITY = "com.galnotra.sdk.special.uiless.UILessSwitchLoginActivity";

    /**
     * Screens are named by strings, so a renamed activity class fails only at run time, in
     * startActivity. A null activity makes the call a silent no-op.
     */
    private static void startSdkActivity(Activity activity, String className, Intent intent) {
        if (activity != null) {
            intent.setClassName(activity, className);
            activity.startActivity(intent);
        }
    }

    /**
     * For features this build leaves out: the call logs a warning and returns without any result.
     */
    private static void logUnavailable(String what) {
        com.galnotra.sdk.common.util.LogUtils.w("LilithSDK", what + " is not available in this build");
    }

    /**
     * The agreement screen with agree and disagree buttons (STYLE_CONFIRM_ONLY); agreeing sends
     * event 30.
     */
    public void startProtocolViewV2Confirm(Activity activity) {
        // protocol_style 2 and 1 pick the two layouts described above; no other values are sent
        // from here.
        startSdkActivity(activity, PROTOCOL_ACTIVITY, new Intent().putExtra("protocol_style", 2));
    }

    /**
     * The agreement screen with the single confirm button (STYLE_FULL).
     */
    public void startProtocolViewV2Ok(Activity activity) {
        startSdkActivity(activity, PROTOCOL_ACTIVITY, new Intent().putExtra("protocol_style", 1));
    }

    /**
     * The switch-or-link screen in register/login mode; the result comes back as event 3.
     */
    public void startLogin(Activity activity) {
        // The action types used here are 2 for login, 1 for switch and 0 for bind; the screen
        // reads them from params_action_type.
        startSdkActivity(activity, SWITCH_OR_LINK_ACTIVITY, new Intent().putExtra("params_action_type", 2));
    }

    /**
     * The login with the given type only; the result comes back as event 3.
     */
    public void startLogin(Activity activity, com.galnotra.sdk.common.constant.LoginType loginType) {
        // Unlike startLogin(Activity), this goes to a separate switch-login screen with the type
        // preset.
        startSdkActivity(activity, SWITCH_LOGIN_ACTIVITY, new Intent().putExtra("login_type", loginType));
    }

    /**
     * The switch-or-link screen in switch mode; the result comes back as event 6.
     */
    public void startSwitchAccount(Activity activity) {
        startSdkActivity(activity, SWITCH_OR_LINK_ACTIVITY, new Intent().putExtra("params_action_type", 1));
    }

    /**
     * The switch-or-link screen in bind mode, which offers every type; the result comes back as
     * event 4.
     */
    public void bindLogin(Activity activity, com.galnotra.sdk.common.constant.LoginType loginType) {
        // loginType is not passed on; action type 0 alone selects bind mode.
        startSdkActivity(activity, SWITCH_OR_LINK_ACTIVITY, new Intent().putExtra("params_action_type", 0));
    }

    /**
     * PayActivity item type 1 is a one-time product, 2 a subscription; extra is the pay context
     * handed back with the purchase. The result comes back as event 5.
     */
    public void startPay(Activity activity, String productId, String extra) {
        // Sends type 1 here; startPaySubscription sends the same extras with type 2.
        startSdkActivity(activity, PAY_ACTIVITY, new Intent().putExtra("pay_item_type", 1)
                .putExtra("pay_item_id", productId).putExtra("context", extra));
    }

    public void startPaySubscription(Activity activity, String productId, String extra) {
        startSdkActivity(activity, PAY_ACTIVITY, new Intent().putExtra("pay_item_type", 2)
                .putExtra("pay_item_id", productId).putExtra("context", extra));
    }

    /**
     * PayActivity takes the price but reads no currency, so the currency is not passed on.
     */
    public void startPay(Activity activity, int price, String productId, String currency, String extra) {
        startSdkActivity(activity, PAY_ACTIVITY, new Intent().putExtra("pay_item_type", 1)
                .putExtra("pay_item_id", productId).putExtra("pay_value", price).putExtra("context", extra));
    }

    public void startPay(Activity activity, int price, String productId, String currency, String priceFormat, String extra) {
        // priceFormat is dropped as well; this only forwards to the five-argument startPay.
        startPay(activity, price, productId, currency, extra);
    }

    /**
     * The store details of the in-app items, from Google Play; the callback may run on another
     * thread.
     */
    public void querySkuItemDetails(String[] skuIds, SDKRemoteCallback callback) {
        // inapp and subs are the Play Billing item types. Before init, a null context is passed on
        // as it is.
        SkuQuery.start(getContext(), skuIds, "inapp", callback);
    }

    public void querySkuItemDetailsSub(String[] skuIds, SDKRemoteCallback callback) {
        SkuQuery.start(getContext(), skuIds, "subs", callback);
    }

    /**
     * Always just logs; no screen opens and no result comes back.
     */
    public void startIdCertification(Activity activity) {
        logUnavailable("Id certification");
    }

    // Facebook: results of its dialogs come back through the activity's results
    // (LilithSDK.onActivityResult hands them to facebook).

    final FacebookSocial facebook = new FacebookSocial();

    public void facebookLike(Activity activity, String url) {
        facebook.like(activity, url);
    }

    public void facebookShareLink(Activity activity, String quote, String tag, String title, String url) {
        facebook.shareLink(activity, quote, tag, title, url);
    }

    public void facebookSharePhoto(Activity activity) {
        facebook.sharePhoto(activity);
    }

    public void facebookSharePhoto(Activity activity, String path) {
        facebook.sharePhoto(activity, path);
    }

    public void facebookAppInvite(Activity activity, String appLinkUrl, SocialCallback callback) {
        facebook.appInvite(activity, appLinkUrl, callback);
    }

    public void facebookQueryFriends(Activity activity, SocialQueryCallback callback) {
        // activity is not passed on; the friend query takes only the callback.
        facebook.queryFriends(callback);
    }

    public void wechatShareText(Activity activity, String title, String description, String text, int scene) {
        // scene is passed to WechatSocial unchanged, and these calls keep no state here.
        WechatSocial.shareText(activity, title, description, text, scene);
    }

    public void wechatShareUrl(Activity activity, String text, String title, String url, int scene) {
        WechatSocial.shareUrl(activity, text, title, url, scene);
    }

    public void wechatShareVideo(Activity activity, String text, String title, String url, int scene) {
        WechatSocial.shareVideo(activity, text, title, url, scene);
    }

    public void wechatSharePhoto(Activity activity, int scene, String path) {
        WechatSocial.sharePhoto(activity, scene, path);
    }

    /**
     * The Firebase token FirebaseReporter saved when it started; null before that.
     */
    public String getFirebaseToken() {
        Context context = getContext();
        // Before init there is no context to read preferences from.
        if (context == null) {
            return null;
        }
        // The file name and key must match what FirebaseReporter writes, or this returns null.
        return context.getSharedPreferences("lilith_fireBaeeToen", Context.MODE_PRIVATE).getString("token", null);
    }
}
