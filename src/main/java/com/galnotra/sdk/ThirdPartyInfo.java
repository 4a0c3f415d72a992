package com.galnotra.sdk;

import com.galnotra.sdk.common.constant.LoginType;

import java.io.Serializable;

/**
 * A third-party account (open id and access token of a provider) linked to an app user. A
 * strategy may also hand one over in its result bundle under "ThirdPartyInfo".
 */
public class ThirdPartyInfo implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private final long appUid;
    /**
     * May be null; UserExtraProvider then stores the invalid login-type value in its place.
     */
    private final LoginType loginType;
    private final String openId;
    private final String token;

    public ThirdPartyInfo(long appUid, LoginType loginType, String openId, String token) {
        this.appUid = appUid;
        this.loginType = loginType;
        this.openId = openId;
        this.token = token;
    }

    public long getAppUid() {
        return appUid;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }
}
