/*
 * Runs the login request and turns its result into a saved user session. login builds the
 * parameters and hands them, through ParamsPreparer, to a PreLoginTask that sends request code 1.
 * handleResponse then parses the server JSON into a User with its bindings, identity and pay-limit
 * data. If a login strategy is still reachable and its executeAfterLogin returns true, it finishes
 * later through LoginResultCallback; otherwise onLoginSuccess runs at once, saving the user,
 * calling the login and pay workers, reporting the event and notifying success. Failures go to
 * handleLoginError, which posts an activation-code retry or an abroad error dialog to the main
 * thread when it can, and otherwise reports failure.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginHandler extends RequestHandler
{
    private static final String TAG = "LoginHandler";
    /**
     * Held weakly, so it can read null later; handleResponse then skips executeAfterLogin and
     * handleLoginError skips its dialogs.
     */
    private WeakReference<BaseLoginStrategy> strategyRef;

    /**
     * Each call replaces the stored strategy, so only the latest one takes part in the response.
     */
    public void login(Map<String, String> map, Bundle bundle, BaseLoginStrategy strategy)
    {
        strategyRef = new WeakReference<BaseLoginStrategy>(strategy);
        Map<String, String> params = new HashMap<>();
        // Base info goes in first, then lang and activation_code, then the caller's map, so a key
        // in map overrides any of them. is_audit is put last and cannot be overridden.
        SdkRuntime.getInstance().fillBaseInfo(params);
        params.put("lang", "" + SdkConstants.Language.getCode(AppUtils.getAppLocale(SdkRuntime.getInstance().getContext())));
        LoginSession loginSession = (LoginSession) SdkRuntime.getInstance().getManager(0);
        if(loginSession.hasValue("activate_code"))
        {
            String activateCode = loginSession.getValue("activate_code");
            // An empty stored code is not sent at all.
            if(!TextUtils.isEmpty(activateCode))
            {
                params.put("activation_code", activateCode);   //账号激活码
            }
        }
        if(map != null)
        {
            params.putAll(map);
        }
        params.put("is_audit", String.valueOf(SdkRuntime.getInstance().isEnabled()));
        // player_id is copied into the bundle, which is created if needed, so it goes to
        // sendRequest along with the parameters.
        if(map != null && map.containsKey("player_id"))
        {
            if(bundle == null)
            {
                bundle = new Bundle();
            }
            bundle.putString("player_id", map.get("player_id"));
        }
        // Nothing is sent here: ParamsPreparer gets a PreLoginTask whose run sends request code 1
        // with these params and this bundle.
        ParamsPreparer.prepare(params, SdkRuntime.getInstance().getContext(), new PreLoginTask(this, params, bundle));
    }

    @Override
    protected void handleResponse(int reqCode, Map<String, String> map, Bundle bundle, boolean ret, int errCode, JSONObject allInfo)
    {
        // Only request code 1 is handled; any other code returns without a result.
        if (reqCode == 1)
        {
            if (ret)
            {
                // A success with no body or no request map is still reported as a failure with
                // code -1.
                if (allInfo == null || map == null)
                {
                    notifyResult(reqCode, false, -1, map, allInfo);
                    return;
                }

                long appUid = allInfo.optLong("app_uid");
                String appToken = allInfo.optString("app_token");
                boolean isNewUser = allInfo.optBoolean("is_reg");
                Map<LoginType, Map<String, String>> loginTypeConfigs = new HashMap<>(); //绑定信息
                // The has() checks give 0 or null for absent keys, where optString alone would
                // give an empty string.
                long uid = allInfo.has("uid") ? allInfo.optLong("uid") : 0L;
                String es_access_token = allInfo.has("access_token") ? allInfo.optString("access_token") : null;
                String associateEmail = allInfo.has("email") ? allInfo.optString("email") : null;
                String associatePhone = allInfo.has("phone") ? allInfo.optString("phone") : null;
                String fb_nickname = allInfo.has("fb_nickname") ? allInfo.optString("fb_nickname") : null;
                String gpl_nickname = allInfo.has("gpl_nickname") ? allInfo.optString("gpl_nickname") : null;
                String region = allInfo.has("region") ? allInfo.optString("region") : null;
                String ip = allInfo.has("ip") ? allInfo.optString("ip") : null;
                int restPoints = allInfo.has("rest_points") ? allInfo.optInt("rest_points") : 0;
                // Each entry of bindings is a login type number. A value outside 0..11, or one
                // that is not a number (optInt then gives -1), is skipped.
                if (allInfo.has("bindings"))
                {
                    JSONArray bindings = allInfo.optJSONArray("bindings");
                    if (bindings != null && bindings.length() > 0)
                    {
                        for (int i = 0; i < bindings.length(); i++)
                        {
                            int type = bindings.optInt(i, -1);
                            if (type > -1 && type <= 11)
                            {
                                // Type 1 expands to one entry for each lilith_bindings object,
                                // mapped by LoginType.parseValue(1, authType) and carrying its id
                                // as bound_id when present. Every other type gives one entry with
                                // an empty map, and types that parseValue cannot map are skipped.
                                // Example: bindings [1,3] with lilith_bindings [{type:2,id:"x"}]
                                // gives parseValue(1,2) with {bound_id:x} and parseValue(3,-1)
                                // with {}.
                                if (type == 1)
                                {
                                    //第三方账号中有绑定，需要显示其中的详细信息
                                    if (allInfo.has("lilith_bindings"))
                                    {
                                        JSONArray list = allInfo.optJSONArray("lilith_bindings");
                                        if (list != null && list.length() > 0)
                                        {
                                            for (int j = 0; j < list.length(); j++)
                                            {
                                                JSONObject binding = list.optJSONObject(j);
                                                if (binding != null && binding.has("type"))
                                                {
                                                    int authType = binding.optInt("type", -1);
                                                    LoginType loginType = LoginType.parseValue(type, authType);
                                                    if (loginType == null)
                                                    {
                                                        continue;
                                                    }

                                                    String bound_id = null;
                                                    if (binding.has("id"))
                                                    {
                                                        bound_id = binding.optString("id");
                                                    }
                                                    Map<String, String> boundInfo = new HashMap<>();
                                                    if (bound_id != null)
                                                    {
                                                        boundInfo.put("bound_id", bound_id);
                                                    }
                                                    // The map is keyed by LoginType, so a repeated type
                                                    // replaces the earlier entry.
                                                    loginTypeConfigs.put(loginType, boundInfo);
                                                }
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    LoginType loginType = LoginType.parseValue(type, -1);
                                    if (loginType == null)
                                    {
                                        continue;
                                    }
                                    loginTypeConfigs.put(loginType, new HashMap<String, String>());
                                }
                            }
                        }
                    }
                }

                // With no identity object, the user counts as not real-name verified and the adult
                // check stays on.
                boolean isRealName = false;          // 有无实名认证信息
                boolean isAdultCheckEnabled = true;  // 是否启用成人游戏防沉迷对策
                if (allInfo.has("identity"))
                {
                    JSONObject identity_obj = allInfo.optJSONObject("identity");
                    if (identity_obj != null)
                    {
                        isRealName = identity_obj.has("is_rn") ? identity_obj.optBoolean("is_rn", false) : false;
                        // is_adult true turns the check off; false or absent leaves it on.
                        isAdultCheckEnabled = identity_obj.has("is_adult") ? !identity_obj.optBoolean("is_adult", false) : true;
                    }
                }

                // An empty token, or an app_uid of zero or less (optLong gives 0 when absent),
                // fails the login with -1 even though the server reported success.
                if (TextUtils.isEmpty(appToken) || appUid <= 0)
                {
                    notifyResult(reqCode, false, -1, map, allInfo);
                }
                else
                {
                    // type and auth_type come from the request map and are then overridden by the
                    // bundle when it holds them; both stay -1 if neither source has them. A
                    // non-numeric value makes Integer.parseInt throw NumberFormatException out of
                    // this method.
                    int type = (map.containsKey("type")) ? Integer.parseInt(map.get("type")) : -1;
                    int auth_type = (map.containsKey("auth_type")) ? Integer.parseInt(map.get("auth_type")) : -1;
                    SharedPreferences pref = SdkRuntime.getInstance().getSharedPreferences(SdkConstants.Prefs.NAME, Context.MODE_PRIVATE);
                    if (pref != null)
                    {
                        // commit writes synchronously, so the last logged-in app_uid is on disk
                        // before the user is built.
                        pref.edit().putLong("last_login_ID", appUid).commit();
                    }
                    //额外的信息
                    Bundle extra = new Bundle();
                    String appuser_name = null;
                    ThirdPartyInfo thirdPartyInfo = null;
                    if (bundle != null)
                    {
                        type = bundle.containsKey("type") ? Integer.parseInt(bundle.getString("type")) : type;
                        auth_type = bundle.containsKey("auth_type") ? Integer.parseInt(bundle.getString("auth_type")) : auth_type;
                        appuser_name = bundle.containsKey("user_name") ? bundle.getString("user_name") : null;
                        // Third-party info is built only when the bundle has both the open id and
                        // the access token. Its login type uses the final type and auth_type.
                        if (bundle.containsKey("third_party_open_id") && bundle.containsKey("third_party_access_token"))
                        {
                            LoginType loginType = LoginType.parseValue(type, auth_type);
                            String openId = bundle.getString("third_party_open_id");
                            String accessToken = bundle.getString("third_party_access_token");
                            thirdPartyInfo = new ThirdPartyInfo(appUid, loginType, openId, accessToken);
                        }
                        // user_extra entries are copied into extra, which is attached to the user
                        // and read back by onLoginSuccess to be saved when non-empty.
                        if (bundle.containsKey("user_extra"))
                        {
                            Bundle extras = bundle.getBundle("user_extra");
                            if (extras != null && !extras.isEmpty())
                            {
                                extra.putAll(extras);
                            }
                        }
                    }

                    boolean isSafe = true;
                    int limitDevices = 0;
                    // A charge_limit that is null or not an object keeps these defaults.
                    if (allInfo.optJSONObject("charge_limit") != null)
                    {
                        // Without charge_limit the user stays safe with a device limit of 0.
                        JSONObject payLimit = allInfo.optJSONObject("charge_limit");
                        if (payLimit.has("is_safe"))
                        {
                            // An is_safe of 0 means safe, and any other number marks the user
                            // unsafe. A non-numeric value reads as 0, so it counts as safe.
                            // Example: is_safe 1 gives isSafe false.
                            isSafe = payLimit.optInt("is_safe", 0) == 0;
                        }
                        if (payLimit.has("limit_devices"))
                        {
                            limitDevices = payLimit.optInt("limit_devices");
                        }
                    }
                    User user = new User(appUid, appToken, LoginType.parseValue(type, auth_type));
                    user.setName(appuser_name);
                    user.setSafe(isSafe);
                    user.setLimitDeviceCount(limitDevices);
                    user.userInfo.setNewReg(isNewUser);
                    user.userInfo.setIdentified(isRealName);
                    user.userInfo.setAbusePrevented(isAdultCheckEnabled);
                    user.userInfo.setUserRegion(region);
                    user.userInfo.setIp(ip);
                    user.userInfo.setRestPoint(restPoints);
                    //将绑定账号的信息存储
                    user.userInfo.setBindFaceBookName(fb_nickname);
                    user.userInfo.setBindGoogleName(gpl_nickname);

                    if (!TextUtils.isEmpty(associatePhone))
                    {
                        user.userInfo.setAssociatePhone(associatePhone);
                    }
                    if (!TextUtils.isEmpty(associateEmail))
                    {
                        user.userInfo.setAssociateEmail(associateEmail);
                    }
                    //如果当前登录的用户是移动用户，那么绑定的Lilith登录账号也需要解除
                    if(user.getLoginType() == LoginType.TYPE_MOBILE_LOGIN)
                    {
                        // For a mobile login, a Lilith binding from the response is dropped before
                        // the bindings are stored.
                        loginTypeConfigs.remove(LoginType.TYPE_LILITH_LOGIN);
                    }
                    //先将之前的绑定信息清除
                    for(LoginType clearType : LoginType.values())
                    {
                        // Each LoginType is removed first, so the bindings added next are the ones
                        // from this response.
                        user.userInfo.removeBoundLoginType(clearType);
                    }
                    //再将绑定信息加入
                    user.userInfo.addBoundLoginTypes(loginTypeConfigs);

                    user.userInfo.putUserExtra(extra);

                    // If executeAfterLogin returns true, completion happens only when the
                    // listener's onResult runs. That call then does onLoginSuccess and
                    // sendRegionBroadcast.
                    BaseLoginStrategy loginStrategy = this.getStrategy();
                    // The listener captures uid, token, third-party info and region so it can
                    // finish later with the same values.
                    BaseLoginStrategy.LoginResultListener loginResultListener = new LoginResultCallback(this, thirdPartyInfo, uid, es_access_token, reqCode, map, allInfo, region);
                    if (loginStrategy == null || !loginStrategy.executeAfterLogin(user, allInfo, loginResultListener))
                    {
                        onLoginSuccess(user, uid, es_access_token, thirdPartyInfo, reqCode, map, allInfo);
                        sendRegionBroadcast(region);
                    }
                }
            }
            else
            {
                handleLoginError(reqCode, errCode, map, bundle, allInfo);
            }
        }
    }

    /**
     * Returns null both before any login and after the strategy has been collected or cleared.
     */
    private BaseLoginStrategy getStrategy()
    {
        if (strategyRef == null)
        {
            return null;
        }
        return strategyRef.get();
    }

    /**
     * 登录成功之后需要执行的操作。
     *
     * @param user       应用用户账号信息。
     * @param uid        Lilith平台用户数字ID。
     * @param token      Lilith平台用户辅助信息token标志。
     * @param account_3r 第三方关联用户数据。
     * @param reqCode    请求代码。
     * @param param      请求参数。
     * @param allInfo    请求返回的全部信息。
     */
    void onLoginSuccess(User user, long uid, String token, ThirdPartyInfo account_3r, int reqCode, Map<String, String> param, JSONObject allInfo)
    {
        // Clearing the strategy means a later handleLoginError on this handler finds none and
        // reports a plain failure without dialogs.
        if(strategyRef != null)
        {
            strategyRef.clear();
        }
        //保存当前用户
        LoginSession loginSession = (LoginSession) SdkRuntime.getInstance().getManager(0);
        loginSession.setCurrentUser(user);

        UserExtraProvider userDao = (UserExtraProvider) SdkRuntime.getInstance().getDBHelper(0);
        // With a platform uid above 0 and a non-empty token, the user is saved wrapped as a
        // UserWithToken; otherwise the plain User is saved.
        if (uid > 0 && !(TextUtils.isEmpty(token)))
        {
            UserWithToken userWithToken = new UserWithToken(user);
            userWithToken.setUid(uid);
            userWithToken.setToken(token);
            userDao.saveUser(userWithToken);
        }
        else
        {
            userDao.saveUser(user);
        }

        Map<String, String> extra = user.userInfo.getUserExtra();
        if (extra != null && !extra.isEmpty())
        {
            userDao.saveUserExtra(user, extra, true);
        }

        if (account_3r != null)
        {
            userDao.saveThirdPartyInfo(account_3r, true);
        }
        //登录成功后通知外部需要执行的事务
        Collection<WorkerHolder> workers = SdkRuntime.getInstance().getManagerCenter().getLoginWorkers();
        // Login workers get doAfterLogin and pay workers get reConsumePurchased, and null holders
        // are skipped. Both calls happen before success goes out through notifyResult.
        for (WorkerHolder worker : workers)
        {
            if (worker != null)
            {
                String work = "doAfterLogin";
                worker.execute(work);
            }
        }
        workers = SdkRuntime.getInstance().getManagerCenter().getPayWorkers();
        for (WorkerHolder worker : workers)
        {
            if (worker != null)
            {
                String work = "reConsumePurchased";
                worker.execute(work);
            }
        }
        // isNewReg comes from is_reg in the response and decides between register and login
        // reporting.
        if (user.userInfo.isNewReg())
        {
            SdkRuntime.getInstance().getReporterCenter().reportRegisterAll();
        }
        else
        {
            SdkRuntime.getInstance().getReporterCenter().reportLoginAll();
        }
        notifyResult(reqCode, true, 0, param, allInfo);
    }

    /**
     * Sends a broadcast to the action from SdkConstants.Broadcast.getAction, with type 7 and the
     * region. Nothing is sent for a null or empty region.
     */
    void sendRegionBroadcast(String region)
    {
        if(TextUtils.isEmpty(region))
        {
            return;
        }
        Context context = SdkRuntime.getInstance().getContext();
        Intent intent = new Intent(SdkConstants.Broadcast.getAction(context));
        intent.putExtra("type", 7);
        intent.putExtra("region", region);
        SdkRuntime.getInstance().sendBroadcast(intent);
    }

    /**
     * 处理用户登录错误。
     *
     * @param reqCode     请求代码。
     * @param errCode     错误代码。
     * @param map         请求参数。
     * @param extras      请求参数。
     * @param returnedAll 请求返回的全部信息。
     */
    void handleLoginError(int reqCode, int errCode, Map<String, String> map, Bundle extras, JSONObject returnedAll)
    {
        // Dialogs need a live strategy and an activity that is not finishing. Without either,
        // control falls through to the plain failure report at the end.
        if(strategyRef != null)
        {
            BaseLoginStrategy loginStrategy = strategyRef.get();
            if(loginStrategy != null)
            {
                Activity activity = loginStrategy.getActivity();
                if (activity != null && !activity.isFinishing())
                {
                    // 激活码错误
                    if (errCode == 150)
                    {
                        // Posting to the main looper runs the toast and dialog on the UI thread,
                        // whatever thread calls this. No result is reported on this path, because
                        // the retry resends the request.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new ActivationCodeErrorRunnable(this, activity, map, reqCode, extras));
                        return;
                    }
                    if (returnedAll != null)
                    {
                        JSONObject error = null;
                        try
                        {
                            // The error value is read as a string and parsed again as an object.
                            // If it is absent or does not parse, error stays null.
                            error = new JSONObject(returnedAll.getString("error"));
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        // If the response has no parseable error object with error_code, or no
                        // url for the dialog, this falls back to a plain failed result.
                        if (error == null || error.isNull("error_code") || !returnedAll.has("url"))
                        {
                            LogUtils.re("LoginHandler", "login failed, errCode = " + errCode + ", allInfo -->" + returnedAll);
                            notifyResult(reqCode, false, errCode, map, returnedAll);
                            return;
                        }
                        try
                        {
                            String url = returnedAll.getString("url");
                            int error_code = error.getInt("error_code");
                            boolean isForeign = SdkRuntime.getInstance().isForeign();
                            // Server error_code 1001 shows a localized message; any other code
                            // shows the server's message text.
                            String errMsg = error_code == 1001 ? ValidatorUtils.getLocalizedString(activity, isForeign, "lilith_sdk_abroad_never_register_from_china", "lilith_sdk_abroad_never_register_from_china") : error.getString("message");
                            String switchButton = ValidatorUtils.getLocalizedString(activity, isForeign, "lilith_sdk_sp_uiless_swith_or_link_switch_title", "lilith_sdk_sp_uiless_swith_or_link_switch_title");
                            Handler handler = new Handler(Looper.getMainLooper());
                            // Back on this dialog reports errCode, the request's error, not the
                            // server's error_code.
                            handler.post(new AbroadErrorDialogRunnable(this, activity, errMsg, url, switchButton, reqCode, errCode, map, returnedAll));
                            return;
                        }
                        catch (Exception e)
                        {
                            // An error_code that is not a number, or an error without message,
                            // falls through to the plain failed result below.
                            Log.e("CommonWidgetUtils", "error = " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Reached when there is no strategy, no usable activity or no response body, or when
        // setting up the dialog failed.
        LogUtils.re("LoginHandler", "login failed, errCode = " + errCode + ", allInfo -->" + returnedAll);
        notifyResult(reqCode, false, errCode, map, returnedAll);
    }
}
