/*
 * A logged-in account: uid, token and login type are fixed at construction. The name, safe flag
 * and device limit can be changed later, and a UserInfo starts empty.
 */
package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.LoginType;

import java.io.Serializable;

/**
 * 登录用户：应用账号 id、token 与登录方式，userInfo 是登录结果里的其他信息
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long appUid;
    private final String appToken;
    private final LoginType loginType;
    private String name;
    /**
     * Stays true until setSafe is called.
     */
    private boolean safe = true;
    private int limitDeviceCount;

    /**
     * Public and reassignable; it starts as an empty UserInfo, so it is not null unless replaced
     * with null.
     */
    public UserInfo userInfo = new UserInfo();

    public User(long appUid, String appToken, LoginType loginType) {
        this.appUid = appUid;
        this.appToken = appToken;
        this.loginType = loginType;
    }

    public long getAppUid() {
        return appUid;
    }

    public String getAppToken() {
        return appToken;
    }

    /**
     * 用户 id，即应用账号 id（与 getAppUid 相同）
     */
    public long getUserId() {
        return appUid;
    }

    /**
     * 用户 token，即应用账号 token（与 getAppToken 相同）
     */
    public String getToken() {
        return appToken;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    /**
     * 游客：用快速登录（设备账号）登录的用户
     */
    public boolean isGuest() {
        // Any other login type, including null, is not a guest.
        return loginType == LoginType.TYPE_QUICK_LOGIN;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSafe(boolean safe) {
        this.safe = safe;
    }

    public void setLimitDeviceCount(int limitDeviceCount) {
        this.limitDeviceCount = limitDeviceCount;
    }
}
