/*
 * Builds and sends the two pay requests, pay info (code 40) and order (code 303), each from a new
 * thread. requestPayInfo goes through GoogleAdIdTask, which adds the ad id, and requestOrder goes
 * through PayOrderTask. Both take app_uid and app_token from the current LoginSession user.
 * handleResponse passes results for these two codes to notifyResult, with the response on success
 * and the error code on failure.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayHandler extends RequestHandler
{
    public void requestPayInfo(Map<String, String> params, Bundle bundle){
        Map<String, String> param = new HashMap<>();
        if(params != null)
        {
            param.putAll(params);
        }
        LoginSession loginSession = (LoginSession) SdkRuntime.getInstance().getManager(0);
        User user = loginSession.getCurrentUser();
        // Without a current user nothing is sent, and failure -3 is reported at once through
        // handleResponse with the caller's own map.
        if(user != null)
        {
            param.put("app_uid", "" + user.getAppUid());
            param.put("app_token", user.getAppToken());
            SdkRuntime.getInstance().fillBaseInfo(param);
            // device_id2 is added only for a non-empty Android id, and device_id1 is left to
            // GoogleAdIdTask.
            param.put("plat_type", "1");
            String androidId = DeviceUtils.getAndroidId(SdkRuntime.getInstance().getContext());
            if (!TextUtils.isEmpty(androidId))
            {
                param.put("device_id2", androidId);
            }

            new GoogleAdIdTask(this, param, bundle).start();
        }
        else
        {
            handleResponse(40, params, bundle, false, -3, null);
        }
    }

    public void requestOrder(int amount, PayType payType, int id)
    {
        Map<String, String> params = new HashMap<>();
        SdkRuntime.getInstance().fillBaseInfo(params);
        LoginSession loginSession = (LoginSession) SdkRuntime.getInstance().getManager(0);
        User user = loginSession.getCurrentUser();
        // With no current user the order is skipped and no result is reported.
        if (user != null)
        {
            params.put("app_uid", String.valueOf(user.getAppUid()));
            params.put("app_token", user.getAppToken());
            params.put("amount", String.valueOf(amount));
            params.put("pay_type", String.valueOf(payType.getPayType()));
            params.put("id", String.valueOf(id));
            new PayOrderTask(this, params).start();
        }
    }

    @Override
    protected void handleResponse(int reqCode, Map<String, String> map, Bundle bundle, boolean ret, int errCode, JSONObject allInfo)
    {
        // Results for any other request code are ignored.
        if (reqCode == 40 || reqCode == 303)
        {
            if (ret)
            {
                notifyResult(reqCode, true, map, bundle, allInfo);
            }
            else
            {
                notifyResult(reqCode, false, map, bundle, errCode);
            }
        }
    }
}
