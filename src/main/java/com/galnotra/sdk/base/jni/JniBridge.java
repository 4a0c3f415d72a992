/*
 * Connects a native game layer to the LilithSDK singleton in both directions. Native code calls
 * the private static entry points near the end, which forward to the instance installed by
 * setInstance; its underscore-prefixed protected methods then call the SDK, usually with the
 * Activity held weakly since onActivityCreated, and a subclass can override them. Queries return
 * strings (often JSON) or primitives directly, while asynchronous outcomes such as login, bind,
 * switch, pay, SKU lookups and protocol-view choices are pushed to native code through the native
 * call* methods from SDK callbacks. setInstance must come first, and SDK callbacks reach native
 * code only after start has registered the observer and listener.
 */
package com.galnotra.sdk.base.jni;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.SocialCallback;
import com.galnotra.sdk.SocialQueryCallback;
import com.galnotra.sdk.base.model.SkuItem;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the customer-service listener so that onReceiveNotification can push unread-message
 * counts to native code.
 */
public class JniBridge implements CustomerServiceInterface.CustomerServiceListener{

    /**
     * Held weakly so this long-lived singleton does not keep a destroyed Activity alive; as a
     * result every caller of getActivity may receive null.
     */
    private WeakReference<Activity> mActivityRef;

    protected void _onActivityCreated(Activity activity) {
        // A null activity is ignored, keeping any earlier reference instead of clearing it.
        if(activity != null) {
            mActivityRef = new WeakReference<>(activity);
        }
    }

    public Activity getActivity() {
        // Returns null before the first onActivityCreated or once the Activity has been
        // garbage-collected; the methods below pass that null straight on to the SDK.
        if(mActivityRef != null) {
            return mActivityRef.get();
        }
        return null;
    }

    static {
        // Loaded in the static initializer so the native implementations of the call* methods are
        // bound before any instance exists; if the library cannot be found, class initialization
        // fails with an UnsatisfiedLinkError.
        System.loadLibrary("llhsdk");
    }
    /**
     * Volatile so an instance published by setInstance on one thread is visible to native calls
     * arriving on another. It starts null, so every static entry point throws NullPointerException
     * until setInstance has run.
     */
    private static volatile JniBridge sInstance;


    /**
     * Lets a subclass install itself so its overrides receive the native calls; a later call
     * replaces the earlier instance.
     */
    public static <T extends JniBridge> void setInstance(T instance) {
        sInstance = instance;
    }

    protected static <T extends JniBridge> T getInstance(Class<T> clazz) {
        // The class argument only fixes the generic return type and is not checked against the
        // stored instance.
        return (T) sInstance;
    }
    private static JniBridge getInstance() {
        return getInstance(JniBridge.class);
    }

    /**
     * registers the SDK observer and the customer service listener
     */
    public void _start() {
        // Both registrations are needed before results flow back: the observer carries login,
        // bind, switch, pay, protocol-view and update events, and the listener carries unread
        // counts.
        LilithSDK.getInstance().addSDKObserver(mObserver);
        LilithSDK.getInstance().setCustomerServiceListener(this);
    }

    protected void _setOrientation(int ori) {
        LilithSDK.getInstance().setOrientation(ori);
    }

    protected void _setLanguage(String language) {
        // Splits a tag on hyphens: "zh-CN" gives Locale("zh", "CN"), "en" gives Locale("en"), and
        // for "zh-Hant-TW" the second part "Hant" becomes the country while "TW" is ignored. A
        // null language leaves the SDK locale unchanged.
        Locale loc = null;
        if(language != null) {
            String[] langStr = language.split("-");
            String lan = null;
            String country = null;
            if(langStr != null && langStr.length > 0) {
                lan = langStr[0];
                if(langStr.length > 1) {
                    country = langStr[1];
                }
            }
            if(lan != null) {
                if(country != null) {
                    loc = new Locale(lan, country);
                }
                else {
                    loc = new Locale(lan);
                }

            }
        }
        if(loc != null) {
            LilithSDK.getInstance().setLocale(loc);
        }
    }

    protected void _startProtocolViewV2Confirm() {
        // Both protocol views report the user's choice back through callUserDoInProtocolView from
        // the observer callbacks in mObserver.
        LilithSDK.getInstance().startProtocolViewV2Confirm(getActivity());
    }

    protected void _startProtocolViewV2Ok() {
        LilithSDK.getInstance().startProtocolViewV2Ok(getActivity());
    }

    /**
     * login
     */
    protected void _login() {
        // Returns at once; the result arrives later through mObserver as onLoginSuccess or
        // onLoginError.
        LilithSDK.getInstance().startLogin(getActivity());
    }

    protected void _loginWithType(int loginType, int authType) {
        // Native code passes the two ints of a LoginType; parseValue rebuilds the object the SDK
        // expects, the same pair that _getLoginType and the login callbacks send back.
        LoginType loginTypeObj = LoginType.parseValue(loginType, authType);
        LilithSDK.getInstance().startLogin(getActivity(), loginTypeObj);
    }

    /**
     * start switch account view
     */
    protected void _switchLogin() {
        // The outcome comes back through onSwitchLogin or onSwitchLoginError in mObserver.
        LilithSDK.getInstance().startSwitchAccount(getActivity());
    }

    /**
     * start bind view with specific type
     * @param loginType loginType value
     * @param authType authType value
     */
    protected void _bindWithType(int loginType, int authType) {
        LoginType loginTypeObj = LoginType.parseValue(loginType, authType);
        // The outcome comes back through onBindLoginSuccess or onBindError in mObserver.
        LilithSDK.getInstance().bindLogin(getActivity(), loginTypeObj);
    }

    /**
     * logout
     */
    protected void _logout() {
        // Only asks the SDK to clear auto-login; no field of this class is reset.
        LilithSDK.getInstance().clearAutoLogin();
    }

    /**
     * get device score
     */
    protected void _getDeviceScore() {
        // The score is not returned here; it arrives as an update event that mObserver.onUpdate
        // forwards to callDeviceScore.
        LilithSDK.getInstance().getDeviceScore();
    }

    /**
     * get user loginType
     * @return jsonobject string of LoginType
     */
    protected String _getLoginType() {
        String str = null;
        // Returns null with no current user or no login type; otherwise a JSON object with the
        // keys login_type_value and auth_type_value holding the two ints.
        User user = LilithSDK.getInstance().queryCurrentUser();
        if(user == null ) return null;
        LoginType loginTypeObj = user.getLoginType();
        if(loginTypeObj == null) return null;

        JSONObject loginTypeJObj = new JSONObject();
        try {
            loginTypeJObj.put("login_type_value", loginTypeObj.getLoginType());
            loginTypeJObj.put("auth_type_value", loginTypeObj.getAuthType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        str = loginTypeJObj.toString();
        return str;
    }

    /**
     * get user bound LoginType
     * @return jsonarray string of all LoginType
     */
    protected String _getBoundTypes() {
        String str = null;
        UserInfo userInfo = LilithSDK.getInstance().queryCurrentUserInfo();
        // Returns null when there is no user info or the bound set is null or empty. Null set
        // elements are skipped, so a set holding only nulls yields "[]"; array order follows the
        // set's iteration order.
        if(userInfo == null) return null;

        JSONArray jArray = null;
        Set<LoginType> loginTypes = userInfo.getBoundLoginTypes();
        if(loginTypes != null && !loginTypes.isEmpty()) {
            jArray = new JSONArray();
            for (Iterator<LoginType> it = loginTypes.iterator(); it.hasNext(); ) {
                LoginType loginTypeObj = it.next();
                if(loginTypeObj != null) {
                    JSONObject loginTypeJObj = new JSONObject();
                    try {
                        loginTypeJObj.put("login_type_value", loginTypeObj.getLoginType());
                        loginTypeJObj.put("auth_type_value", loginTypeObj.getAuthType());
                        jArray.put(loginTypeJObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if(jArray != null) {
            str = jArray.toString();
        }
        return str;
    }

    /**
     * get user id
     * @return user id
     */
    protected String _getUserId() {
        String str = null;
        User user = LilithSDK.getInstance().queryCurrentUser();
        if(user != null) {
            // Reads the app-level accessors getAppUid and getAppToken, whereas the login callbacks
            // in mObserver send getUserId and getToken, which are separate User accessors.
            str = String.valueOf(user.getAppUid());
        }
        return str;
    }

    /**
     * get login token
     * @return token
     */
    protected String _getToken() {
        String str = null;
        User user = LilithSDK.getInstance().queryCurrentUser();
        if(user != null) {
            str = user.getAppToken();
        }
        return str;
    }

    /**
     * check user newreg
     * @return true on newreg or false
     */
    protected boolean _isNewUser() {
        boolean bRet = false;
        // False both for an existing user and when no user info is available yet.
        UserInfo userInfo = LilithSDK.getInstance().queryCurrentUserInfo();
        if(userInfo != null) {
            bRet = userInfo.isNewReg();
        }
        return bRet;
    }

    /**
     * open url
     * @param url address to open
     */
    protected void _visitWeb(String url) {
        LilithSDK.getInstance().startBrowserActivity(getActivity(), url, null);
    }

    /**
     * Builds the Bundle shared by the conversation and FAQ screens: top-level values of the extra
     * JSON object are copied under their own keys, and skuids go in as an ArrayList under "tags".
     * A null extra and null skuids produce an empty Bundle.
     */
    private Bundle makeCustomerServiceBundle(String extra, String[] skuids) {
        Bundle bundle = new Bundle();
        if(extra != null) {
            try {
                // A malformed string throws here before any key is copied, leaving only the tags
                // in the Bundle.
                JSONObject jsonObj = new JSONObject(extra);
                Iterator<String> iter = jsonObj.keys();
                if (iter != null) {
                    while (iter.hasNext()) {
                        String key = iter.next();
                        // org.json yields Integer for whole numbers that fit an int, Long for
                        // larger ones and Double for decimals; Boolean, nested objects and arrays
                        // and JSONObject.NULL match no branch and are dropped. Example:
                        // {"name":"a","level":5,"vip":true} stores name as a String and level as
                        // an int, and omits vip.
                        Object value = jsonObj.opt(key);
                        if(value instanceof String) {
                            bundle.putString(key, (String)value);
                        }
                        else if(value instanceof Integer) {
                            bundle.putInt(key, (int)value);
                        }
                        else if(value instanceof Long) {
                            bundle.putLong(key, (long)value);
                        }
                        else if(value instanceof Double) {
                            bundle.putDouble(key, (double)value);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(skuids != null && skuids.length > 0) {
            // Bundle holds string lists as ArrayList, hence the copy; null or empty skuids leaves
            // no "tags" key at all.
            bundle.putStringArrayList("tags", new ArrayList<>(Arrays.asList(skuids)));
        }
        return bundle;
    }
    /**
     * open customerservice
     * @param extra json object of extra values
     * @param skuids tags
     */
    protected void _customerServiceConversation(String extra, String[] skuids) {
        LilithSDK.getInstance().showConversation(getActivity(), makeCustomerServiceBundle(extra, skuids));
    }

    protected int _getUnreadMsgCount() {
        return LilithSDK.getInstance().getUnreadMsgCount();
    }

    /**
     * open FAQ
     * @param extra json object of extra values
     * @param skuids tags
     */
    protected void _customerServiceFAQ(String extra, String[] skuids) {
        LilithSDK.getInstance().showFAQs(getActivity(), makeCustomerServiceBundle(extra, skuids));
    }


    protected void _report(String eventName, String extra, String[] skuids) {
        // Unlike the customer-service methods, extra is passed through as the raw string, not
        // converted to a Bundle.
        LilithSDK.getInstance().report(eventName, extra, skuids);
    }

    /**
     * Native argument order is productId, value, currencyCode; the SDK call takes the currency
     * before the value.
     */
    protected void _reportWithRevenue(String productId, double value, String currencyCode) {
        // The event name is fixed as "Purchase".
        LilithSDK.getInstance().reportWithRevenue("Purchase", productId, currencyCode, value);
    }

    protected void _reportWithRevenueAndName(String eventName, String currencyCode, double value, String productId, String[] skuids) {
        // Reorders the native arguments (eventName, currencyCode, value, productId, skuids) into
        // the SDK's order (eventName, productId, currencyCode, value, skuids).
        LilithSDK.getInstance().reportWithRevenue(eventName, productId, currencyCode, value, skuids);
    }

    protected void _reportWithRoleInfoToAliyun(String openServerName, String serverName, String roleName, String extra, String[] skuids) {
        LilithSDK.getInstance().reportWithRoleInfoToAliyun(openServerName, serverName, roleName, extra, skuids);
    }


    protected void _reportToLilith(String eventName, String[] skuids){
        LilithSDK.getInstance().reportToLilith(eventName, skuids);
    }

    protected void _reportTiLilithImmediate(String eventName, String[] skuids){
        LilithSDK.getInstance().reportToLilithImmediate(eventName, skuids);
    }

    protected void _reportError(String title, String error){
        // Sent through the SDK log call with null as its third argument.
        LilithSDK.getInstance().log(title, error, null);
    }

    protected void _pay(String productId, String extra, int type) {
        // Type 0 starts a one-time purchase and 1 a subscription; any other value starts nothing,
        // so no pay callback follows from this call.
        switch (type) {
            case 0:
                LilithSDK.getInstance().startPay(getActivity(), productId, extra);
                break;
            case 1:
                LilithSDK.getInstance().startPaySubscription(getActivity(), productId, extra);
                break;
            default:
                break;
        }
    }

    protected void _payWithValue(int realPrice, String productId, String currency, String message) {
        // Overloads of startPay that carry an explicit price and currency; _payWithCurrency also
        // passes price_format.
        LilithSDK.getInstance().startPay(getActivity(), realPrice, productId, currency, message);
    }
    protected void _payWithCurrency(int realPrice, String productId, String currency,String price_format, String message) {
        LilithSDK.getInstance().startPay(getActivity(), realPrice, productId, currency, price_format, message);
    }

    /**
     * Answers only asynchronously through callQuerySkusResult, never through a return value. bSubs
     * picks the subscription query; the static querySkus passes false and querySkusWithSubs passes
     * true.
     */
    protected void _querySkus(String[] skuids, boolean bSubs){
        SDKRemoteCallback sdkRemoteCallback = new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean success, int errorCode, Bundle data) {
                JSONArray skusJArray = null;
                JSONArray idsJArray = null;
                // Ids that actually came back, used afterwards to work out which requested ids are
                // missing.
                Set<String> foundIds = new HashSet<>();
                // On failure, null data, a missing "skus" key or an empty list, skusJArray stays
                // null and native code receives null as the first argument.
                if(success && data != null && data.containsKey("skus") ) {
                    List<SkuItem> skuItemList = (List<SkuItem>) data.getSerializable("skus");
                    if(skuItemList != null && !skuItemList.isEmpty()) {
                        skusJArray = new JSONArray();
                        for (SkuItem skuItem : skuItemList) {
                            // Null items are skipped and are not counted as found.
                            if(skuItem == null) continue;
                            foundIds.add(skuItem.getSku());
                            // item_type maps "inapp" to 0 and "subs" to 1; any other type string
                            // becomes -1.
                            int itemType = -1;
                            if("inapp".equals(skuItem.getType())) {
                                itemType = 0;
                            }
                            else if("subs".equals(skuItem.getType())) {
                                itemType = 1;
                            }
                            JSONObject skuJObj = new JSONObject();
                            try {
                                skuJObj.put("title", skuItem.getTitle());
                                skuJObj.put("description", skuItem.getDescription());
                                skuJObj.put("format_price", skuItem.getPrice());
                                skuJObj.put("product_id", skuItem.getSku());
                                skuJObj.put("item_type", itemType);
                                skuJObj.put("currency", skuItem.getCurrency());
                                skuJObj.put("price_amount_micros", skuItem.getPriceAmountMicros());
                                skuJObj.put("sdk_convert_symbol", skuItem.getSdkConvertSymbol());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.d("JniBridge", "skuObj-->" + skuJObj.toString());
                            skusJArray.put(skuJObj);
                        }
                    }

                }

                // The second argument lists the requested ids missing from the result. It is null
                // when skuids is null or empty.
                if(skuids != null && skuids.length > 0) {
                    // Example: requesting ["a","b","c"] and getting items a and c back sends a
                    // two-object skus array and ["b"]; if the query fails outright, all three ids
                    // are reported missing. A missing id requested twice is listed twice.
                    idsJArray = new JSONArray();
                    for(String id : skuids) {
                        if(!foundIds.contains(id)) idsJArray.put(id);
                    }
                }

                String skussStr = null;
                String idsStr = null;

                if(skusJArray != null) {
                    skussStr = skusJArray.toString();
                }
                if(idsJArray != null) {
                    idsStr = idsJArray.toString();
                }
                callQuerySkusResult(skussStr, idsStr);
            }
        };
        if(bSubs) {
            LilithSDK.getInstance().querySkuItemDetailsSub(skuids, sdkRemoteCallback);
        }
        else {
            LilithSDK.getInstance().querySkuItemDetails(skuids, sdkRemoteCallback);
        }
    }

    protected String _getRegion() {
        String region = null;
        // Region, IP and identified status all come from the current user info and stay null or
        // false until it exists.
        UserInfo userInfo = LilithSDK.getInstance().queryCurrentUserInfo();
        if(userInfo != null) {
            region = userInfo.getUserRegion();
        }
        return region;
    }

    protected String _getIp() {
        String ip = null;
        UserInfo userInfo = LilithSDK.getInstance().queryCurrentUserInfo();
        if(userInfo != null) {
            ip = userInfo.getIp();
        }
        return ip;
    }

    protected boolean _isUserIdentified() {
        boolean identified = false;
        UserInfo userInfo = LilithSDK.getInstance().queryCurrentUserInfo();
        if(userInfo != null) {
            identified = userInfo.isIdentified();
        }
        return identified;
    }

    protected void _identify() {
        LilithSDK.getInstance().startIdCertification(getActivity());
    }

    protected String _getLaunchUrl() {
        // Returns the current value only; later changes are pushed through callLauchUrlUpdated
        // from mObserver.onUpdate.
        return LilithSDK.getInstance().getLaunchUrl();
    }


    protected void _fbLike(String url) {
        LilithSDK.getInstance().facebookLike(getActivity(), url);
    }
    protected void _fbShareUrl(String quote, String tag, String title, String url) {
        LilithSDK.getInstance().facebookShareLink(getActivity(), quote, tag, title, url);
    }
    protected void _fbShareAlbum() {
        LilithSDK.getInstance().facebookSharePhoto(getActivity());
    }
    protected void _fbShareImage(String path) {
        LilithSDK.getInstance().facebookSharePhoto(getActivity(), path);
    }
    protected void _fbAppInvite(String appLinkUrl, String previewImageUrl) {
        // The invite result is forwarded unchanged to callFbAppInviteResult.
        LilithSDK.getInstance().facebookAppInvite(getActivity(), appLinkUrl, new SocialCallback() {
            @Override
            public void onCallback(boolean success, int errorCode, String errorMsg) {
                callFbAppInviteResult(success, errorCode, errorMsg);
            }
        });
    }
    protected void _fbQueryFriends() {
        LilithSDK.getInstance().facebookQueryFriends(getActivity(), new SocialQueryCallback() {
            @Override
            public void onQueryCallback(boolean success, int errorCode, String errorMsg, String parameters, boolean hasMore, String data) {
                // The size argument is passed as 0 and the parameters string is not forwarded;
                // native code gets the friends only through data and hasMore.
                callFbFriendsQueried(success, errorCode, errorMsg, 0, hasMore, data);
            }
        });
    }

    protected void _wechatSendText(String text, int scene) {
        LilithSDK.getInstance().wechatShareText(getActivity(), null, null, text, scene);
    }
    protected void _wechatSendUrl(String url, String text, String title, String image, int scene) {
        LilithSDK.getInstance().wechatShareUrl(getActivity(), text, title, url, scene);
    }
    protected void _wechatSendVideo(String url, String text, String title, String image, int scene) {
        LilithSDK.getInstance().wechatShareVideo(getActivity(), text, title, url, scene);
    }
    protected void _wechatSendImage(String image, String thumb, String text, String title, int scene) {
        LilithSDK.getInstance().wechatSharePhoto(getActivity(), scene, image);
    }

    protected String _getPackageName() {
        String name = null;
        // Null when no Activity is held.
        Activity activity = getActivity();
        if(activity != null) {
            name = activity.getPackageName();
        }
        return name;
    }

    protected String _getFireBaseToken() {
        return LilithSDK.getInstance().getFirebaseToken();
    }
    protected String _getAndroidId() {
        return DeviceUtils.getAndroidId(getActivity());
    }

    protected void _getGoogleAid() {
        // Starts a new thread on every call, so results from overlapping calls may reach
        // callGoogleAidReceived in any order, and always on that worker thread rather than the
        // caller's.
        new GoogleAdIdTask(this).start();
    }

    /**
     * Reads the Google advertising id off the calling thread, since the lookup blocks, and hands
     * it to native code ("" when there is none). Not the package's GoogleAdIdTask, which sends a
     * pay request.
     */
    static final class GoogleAdIdTask extends Thread {
        /**
         * Strong reference that keeps the bridge reachable until the id has been delivered.
         */
        final JniBridge bridge;

        GoogleAdIdTask(JniBridge bridge) {
            this.bridge = bridge;
        }

        @Override
        public void run() {
            // Uses the SDK's Context instead of getActivity, so the lookup does not depend on the
            // weakly held Activity.
            bridge.callGoogleAidReceived(DeviceUtils.getGoogleAdId(LilithSDK.getInstance().getContext()));
        }
    }

    protected String _getOSVersion() {
        return DeviceUtils.getOSVersion();
    }
    protected String _getAppVersion() {
        // The version code is sent as decimal text, so 42 becomes "42".
        return String.valueOf(AppUtils.getVersionCode(getActivity()));
    }
    protected String _getDeviceModel() {
        return DeviceUtils.getDeviceModel();
    }
    protected String _getGameId() {
        return AppUtils.getGameID(getActivity());
    }
    protected String _getChannelId() {
        return AppUtils.getChannelID(getActivity());
    }
    protected String _getAppId() {
        return LilithSDK.getInstance().getAppId(getActivity());
    }

    protected void _startVerifyService(String source, String extra, String clientName, String version) {
        LilithSDK.getInstance().startVerifyService(getActivity(), source, extra, clientName, version);
    }

    protected void _reportRoleInfo(int level, String rank, String vipLevel, int gold, int coin,
                                   int power, String combat, long curExp, String sid, long groupId, long allianceId) {

    }

    protected void _openVipMode(boolean vipMode) {

    }

    public void _switchOrBind() {

    }

    protected void _openAuditMode(boolean auditMode) {
        LilithSDK.getInstance().setAudit(auditMode);
    }

    // static entry points invoked from native code, forwarded to the current instance

    public static void onActivityCreated(Activity activity) {
        // The only public static entry point here, so Java code can hand over the Activity as well
        // as native code.
        getInstance()._onActivityCreated(activity);
    }

    private static void start() {
        getInstance()._start();
    }

    private static void setOrientation(int ori) {
        getInstance()._setOrientation(ori);
    }

    private static void setLanguage(String language) {
        getInstance()._setLanguage(language);
    }

    private static void startProtocolViewV2Ok() {
        getInstance()._startProtocolViewV2Ok();
    }

    private static void startProtocolViewV2Confrim() {
        getInstance()._startProtocolViewV2Confirm();
    }

    private static void login() {
        getInstance()._login();
    }

    private static void loginWithType(int loginType, int authType) {
        getInstance()._loginWithType(loginType, authType);
    }

    private static void switchLogin() {
        getInstance()._switchLogin();
    }

    private static void bindWithType(int loginType, int authType) {
        getInstance()._bindWithType(loginType, authType);
    }

    private static void switchOrBind() {
        getInstance()._switchOrBind();
    }

    private static void logout() {
        getInstance()._logout();
    }

    private static void getDeviceScore() {
        getInstance()._getDeviceScore();
    }

    private static String getLoginType() {
        return getInstance()._getLoginType();
    }

    private static String getBoundTypes() {
        return getInstance()._getBoundTypes();
    }

    private static String getUserId() {
        return getInstance()._getUserId();
    }

    private static String getToken() {
        return getInstance()._getToken();
    }

    private static boolean isNewUser() {
        return getInstance()._isNewUser();
    }

    private static void visitWeb(String url) {
        getInstance()._visitWeb(url);
    }

    private static void customerServiceConversation(String extra, String[] skuids) {
        getInstance()._customerServiceConversation(extra, skuids);
    }

    private static void customerServiceFAQ(String extra, String[] skuids) {
        getInstance()._customerServiceFAQ(extra, skuids);
    }

    private static int getUnreadMsgCount() {
        return getInstance()._getUnreadMsgCount();
    }

    private static void report(String eventName, String extra, String[] skuids) {
        getInstance()._report(eventName, extra, skuids);
    }

    private static void reportWithRevenue(String productId, double value, String currencyCode) {
        getInstance()._reportWithRevenue(productId, value, currencyCode);
    }

    private static void reportWithRevenueAndName(String eventName, String currencyCode, double value, String productId, String[] skuids) {
        getInstance()._reportWithRevenueAndName(eventName, currencyCode, value, productId, skuids);
    }

    private static void reportWithRoleInfoToAliyun(String openServerName, String serverName, String roleName, String extra, String[] skuids) {
        getInstance()._reportWithRoleInfoToAliyun(openServerName, serverName, roleName, extra, skuids);
    }

    private static void reportToLilith(String eventName, String[] skuids) {
        getInstance()._reportToLilith(eventName, skuids);
    }

    private static void reportToLilithImmediate(String eventName, String[] skuids) {
        getInstance()._reportTiLilithImmediate(eventName, skuids);
    }

    private static void reportError(String title, String error) {
        getInstance()._reportError(title, error);
    }

    private static void pay(String productId, String extra, int type) {
        getInstance()._pay(productId, extra, type);
    }

    private static void payWithValue(int realPrice, String productId, String currency, String message) {
        getInstance()._payWithValue(realPrice, productId, currency, message);
    }

    private static void payWithCurrency(int realPrice, String productId, String currency, String price_format, String message) {
        getInstance()._payWithCurrency(realPrice, productId, currency, price_format, message);
    }

    private static void querySkus(String[] skuids) {
        getInstance()._querySkus(skuids, false);
    }

    private static void querySkusWithSubs(String[] skuids) {
        getInstance()._querySkus(skuids, true);
    }

    private static String getRegion() {
        return getInstance()._getRegion();
    }

    private static String getIp() {
        return getInstance()._getIp();
    }

    private static boolean isUserIdentified() {
        return getInstance()._isUserIdentified();
    }

    private static void identify() {
        getInstance()._identify();
    }

    private static String getLaunchUrl() {
        return getInstance()._getLaunchUrl();
    }

    private static void fbLike(String url) {
        getInstance()._fbLike(url);
    }

    private static void fbShareUrl(String quote, String tag, String title, String url) {
        getInstance()._fbShareUrl(quote, tag, title, url);
    }

    private static void fbShareAlbum() {
        getInstance()._fbShareAlbum();
    }

    private static void fbShareImage(String path) {
        getInstance()._fbShareImage(path);
    }

    private static void fbAppInvite(String appLinkUrl, String previewImageUrl) {
        getInstance()._fbAppInvite(appLinkUrl, previewImageUrl);
    }

    private static void fbQueryFriends() {
        getInstance()._fbQueryFriends();
    }

    private static void wechatSendText(String text, int scene) {
        getInstance()._wechatSendText(text, scene);
    }

    private static void wechatSendUrl(String url, String text, String title, String image, int scene) {
        getInstance()._wechatSendUrl(url, text, title, image, scene);
    }

    private static void wechatSendVideo(String url, String text, String title, String image, int scene) {
        getInstance()._wechatSendVideo(url, text, title, image, scene);
    }

    private static void wechatSendImage(String image, String thumb, String text, String title, int scene) {
        getInstance()._wechatSendImage(image, thumb, text, title, scene);
    }

    private static String getPackageName() {
        return getInstance()._getPackageName();
    }

    private static String getFireBaseToken() {
        return getInstance()._getFireBaseToken();
    }

    private static String getAndroidId() {
        return getInstance()._getAndroidId();
    }

    private static void getGoogleAid() {
        getInstance()._getGoogleAid();
    }

    private static String getOSVersion() {
        return getInstance()._getOSVersion();
    }

    private static String getAppVersion() {
        return getInstance()._getAppVersion();
    }

    private static String getDeviceModel() {
        return getInstance()._getDeviceModel();
    }

    private static String getGameId() {
        return getInstance()._getGameId();
    }

    private static String getChannelId() {
        return getInstance()._getChannelId();
    }

    private static String getAppId() {
        return getInstance()._getAppId();
    }

    private static void startVerifyService(String source, String extra, String clientName, String version) {
        getInstance()._startVerifyService(source, extra, clientName, version);
    }

    private static void reportRoleInfo(int level, String rank, String vipLevel, int gold, int coin,
                                       int power, String combat, long curExp, String sid, long groupId, long allianceId) {
        getInstance()._reportRoleInfo(level, rank, vipLevel, gold, coin, power, combat, curExp, sid, groupId, allianceId);
    }

    private static void openVipMode(int vipMode) {
        // Only 1 means true; 0, 2 or a negative value all become false.
        getInstance()._openVipMode(vipMode == 1);
    }

    private static void openAuditMode(int auditMode) {
        // Same mapping as openVipMode: only 1 turns audit mode on.
        getInstance()._openAuditMode(auditMode == 1);
    }

    /**
     * skus is a JSON array string or null; failedSkuIds lists missing requested ids, or is null
     * when none were requested.
     */
    protected native void callQuerySkusResult(String skus, String failedSkuIds);

    protected native void callUserForbidden();

    /**
     * productIds is a JSON array string of purchased ids with productCount its length, or null
     * with a count of 0.
     */
    protected native void callPayFinished(boolean success, int errorCode, String errorCodeDetail, int productCount, String productIds, int state);

    /**
     * On success the type and switched arguments receive the login type and auth type values from
     * onSwitchLogin.
     */
    public native void callSwitchFinished(boolean success, int errorCode, String errorCodeDetail, int type, int switched, String uid, String token);


    /**
     * On success the type and binded arguments receive the login type and auth type values from
     * onBindLoginSuccess.
     */
    protected native void callBindFinished(boolean success, int errorCode, String errorCodeDetail, int type, int binded, String uid, String token);

    public native void callGoogleAidReceived(String aid);

    protected native void callCSUnreadMsg(int sum);

    protected native void callLauchUrlUpdated(String url);

    protected native void callLoginFinished(boolean success, int errorCode, String errorCodeDetail, int type, int authType, String uid, String token);

    protected native void callDeviceScore(String data);

    protected native void callUserDoInProtocolView(boolean accept);

    protected native void callFbAppInviteResult(boolean success, int errorCode, String errorCodeDetail);

    protected native void callFbFriendsQueried(boolean success, int errorCode, String errorCodeDetail, int size, boolean hasMore, String data);

    protected native void callRegionResult(String extra);

    protected native void callVerifyService(boolean success, int errorCode, String errorCodeDetail, String googleToken, String googleSign);

    protected native void callIdentified();

    @Override
    public void onReceiveNotification(int unreadMsg) {
        // Called through the listener registered in _start; the count is passed to native code
        // unchanged.
        callCSUnreadMsg(unreadMsg);
    }

    /**
     * Created with the instance, so it already exists when _start registers it.
     */
    private final SDKObserver mObserver = new SDKObserver() {
        // The device score (33) and the launch URL (14) have no callback of their own.
        @Override
        protected void onUpdate(int type, Object[] args) {
            // Runs the base handling first; for the two handled types the casts require args[1] to
            // be a String.
            super.onUpdate(type, args);
            if (type == 33) {
                callDeviceScore((String) args[1]);
            } else if (type == 14) {
                callLauchUrlUpdated((String) args[1]);
            }
        }

        @Override
        public void onProtocolViewV2OkOpenWebcheckBox(int code, String errorMsg, int resultCode) {
            // Each of the eight protocol-view callbacks sends true whatever the code, message or
            // resultCode, so native code cannot tell which view or button produced it.
            callUserDoInProtocolView(true);
        }

        @Override
        public void onProtocolViewV2ConfirmOpenWebcheckBox(int code, String errorMsg, int resultCode) {
            callUserDoInProtocolView(true);
        }

        @Override
        public void onLoginProtocolViewV2OkOpenWebcheckBox(int code, String errorMsg, int resultCode) {
            callUserDoInProtocolView(true);
        }

        @Override
        public void onLoginProtocolViewV2ConfirmOpenWebcheckBox(int code, String errorMsg, int resultCode) {
            callUserDoInProtocolView(true);
        }

        @Override
        public void onProtocolViewV2OkClick(int code, String s, int i) {
            callUserDoInProtocolView(true);
        }

        @Override
        public void onProtocolViewV2ConfirmClick(int code, String s, int i) {
            callUserDoInProtocolView(true);
        }

        @Override
        public void onLoginProtocolViewV2OkClick(int code, String s, int i) {
            callUserDoInProtocolView(true);
        }

        @Override
        public void onLoginProtocolViewV2ConfirmClick(int code, String s, int i) {
            callUserDoInProtocolView(true);
        }

        @Override
        public void onLoginSuccess(User user, UserInfo userInfo) {
            if(user == null) {

            }
            else {
                // A missing LoginType is sent as LoginType.INVALID_VALUE for both values; success
                // always carries error code 0 and an empty detail string.
                LoginType loginType = user.getLoginType();
                int loginTypeValue = LoginType.INVALID_VALUE;
                int authTypeValue = LoginType.INVALID_VALUE;
                if(loginType != null) {
                    loginTypeValue = loginType.getLoginType();
                    authTypeValue = loginType.getAuthType();
                }
                callLoginFinished(true, 0, "", loginTypeValue, authTypeValue, String.valueOf(user.getUserId()), user.getToken());
            }
        }

        @Override
        public void onBindLoginSuccess(User user) {
            if(user == null) {

            }
            else {
                // Same LoginType conversion as onLoginSuccess, sent through callBindFinished.
                LoginType loginType = user.getLoginType();
                int loginTypeValue = LoginType.INVALID_VALUE;
                int authTypeValue = LoginType.INVALID_VALUE;
                if(loginType != null) {
                    loginTypeValue = loginType.getLoginType();
                    authTypeValue = loginType.getAuthType();
                }
                callBindFinished(true, 0, "", loginTypeValue, authTypeValue, String.valueOf(user.getUserId()), user.getToken());
            }
        }


        @Override
        public void onSwitchLogin(User user) {
            if(user == null) {

            }
            else {
                // Same LoginType conversion as onLoginSuccess, sent through callSwitchFinished.
                LoginType loginType = user.getLoginType();
                int loginTypeValue = LoginType.INVALID_VALUE;
                int authTypeValue = LoginType.INVALID_VALUE;
                if(loginType != null) {
                    loginTypeValue = loginType.getLoginType();
                    authTypeValue = loginType.getAuthType();
                }
                callSwitchFinished(true, 0, "",loginTypeValue, authTypeValue, String.valueOf(user.getUserId()), user.getToken());
            }
        }

        @Override
        public void onLoginError(int errorCode, String errorMsg, Intent data) {
            // Failures send zero type values and empty uid and token, so only the success flag and
            // errorCode tell them apart from a real result.
            callLoginFinished(false, errorCode, errorMsg, 0, 0, "", "");
        }

        @Override
        public void onBindError(int errorCode, String errorMsg, Intent data) {
            callBindFinished(false, errorCode, errorMsg, 0, 0, "", "");
        }

        @Override
        public void onSwitchLoginError(int errorCode, String errorMsg, Intent data) {
            callSwitchFinished(false, errorCode, errorMsg, 0, 0, "", "");
        }

        @Override
        public void onPaySuccess(int state, List<String> skuIds, Intent data) {
            // Null or empty skuIds sends a count of 0 and null ids; otherwise, for example,
            // ["gem_a","gem_b"] is sent with a count of 2.
            if(skuIds == null || skuIds.isEmpty()) {
                callPayFinished(true, 0, "", 0, null, state);
            }
            else {
                callPayFinished(true, 0, "", skuIds.size(), new JSONArray(skuIds).toString(), state);
            }
        }

        @Override
        public void onPayError(int errorCode, String errorMsg, Intent data) {
            // Errors send null ids and a state of 0 along with the SDK's error code and message.
            callPayFinished(false, errorCode, errorMsg, 0, null, 0);
        }

    };

}
