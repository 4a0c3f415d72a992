/*
 * Completes a login that a strategy took over from handleResponse. When onResult runs, it calls
 * onLoginSuccess and then sendRegionBroadcast with the uid, token, request data and region
 * captured when the response arrived. The captured third-party info is used unless the bundle
 * carries a ThirdPartyInfo entry, which replaces it.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;

import java.util.Map;

import org.json.JSONObject;

final class LoginResultCallback implements BaseLoginStrategy.LoginResultListener
{
    final LoginHandler owner;
    final ThirdPartyInfo thirdParty;
    final long uid;
    final String accessToken;
    final int requestType;
    final Map params;
    final JSONObject response;
    final String region;

    LoginResultCallback(LoginHandler owner, ThirdPartyInfo thirdPartyInfo, long uid, String accessToken, int requestType, Map params, JSONObject response, String region)
    {
        this.owner = owner;
        this.thirdParty = thirdPartyInfo;
        this.uid = uid;
        this.accessToken = accessToken;
        this.requestType = requestType;
        this.params = params;
        this.response = response;
        this.region = region;
    }

    @Override
    public void onResult(boolean flag, User user, Bundle bundle)
    {
        ThirdPartyInfo tpi = this.thirdParty;
        if(bundle != null && bundle.containsKey("ThirdPartyInfo"))
        {
            // A ThirdPartyInfo key whose value is null replaces the captured info with null.
            tpi = (ThirdPartyInfo) bundle.getSerializable("ThirdPartyInfo");
        }
        owner.onLoginSuccess(user, uid, accessToken, tpi, requestType, params, response);
        owner.sendRegionBroadcast(region);
    }
}
