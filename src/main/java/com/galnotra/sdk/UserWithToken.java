package com.galnotra.sdk;

import com.galnotra.sdk.base.model.User;

/**
 * A user as saved after login when the server also gave the Lilith platform account: its numeric
 * uid and access token. getToken() stays the app token, as in User.
 */
public class UserWithToken extends User {

    private static final long serialVersionUID = 1L;

    /**
     * These are 0 and null until setUid and setToken are called; saveUser stores whatever they
     * hold.
     */
    private long lilithUid;
    private String lilithToken;

    public UserWithToken(User user) {
        super(user.getAppUid(), user.getAppToken(), user.getLoginType());
        // The source user's UserInfo object is shared here, not copied.
        this.userInfo = user.userInfo;
    }

    public void setUid(long uid) {
        this.lilithUid = uid;
    }

    public void setToken(String token) {
        this.lilithToken = token;
    }

    public long getLilithUid() {
        return lilithUid;
    }

    public String getLilithToken() {
        return lilithToken;
    }
}
