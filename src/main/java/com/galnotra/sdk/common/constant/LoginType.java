/*
 * Maps each login method to the pair of codes the server uses for it, and back. The constructor
 * only stores the pair, and parseValue scans every constant, so adding a constant needs no
 * separate lookup table.
 */
package com.galnotra.sdk.common.constant;

/**
 * 登录方式。loginType 是服务器的账号类型（请求里的 type，也是登录结果 bindings 里的值），
 * authType 是类型 1（Lilith 账号）下的子类型（请求里的 auth_type，lilith_bindings 里的 type），
 * 其他类型为 INVALID_VALUE。每个 (loginType, authType) 只对应一个常量，parseValue 是它的反函数。
 */
public enum LoginType {
    TYPE_NONE(LoginType.INVALID_VALUE, LoginType.INVALID_VALUE),
    TYPE_QUICK_LOGIN(0, LoginType.INVALID_VALUE),
    TYPE_LILITH_LOGIN(1, 0),
    TYPE_MOBILE_LOGIN(1, 1),
    TYPE_FACEBOOK_LOGIN(2, LoginType.INVALID_VALUE),
    TYPE_GOOGLE_LOGIN(3, LoginType.INVALID_VALUE),
    TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN(4, LoginType.INVALID_VALUE),
    TYPE_LINE_LOGIN(5, LoginType.INVALID_VALUE),
    TYPE_TWITTER_LOGIN(6, LoginType.INVALID_VALUE),
    TYPE_WECHAT_LOGIN(7, LoginType.INVALID_VALUE),
    TYPE_QQ_LOGIN(8, LoginType.INVALID_VALUE),
    // 用已保存的账号自动登录，不是可绑定的账号类型，所以取 bindings 范围 0..11 之外的值
    TYPE_AUTO_LOGIN(12, LoginType.INVALID_VALUE);

    /**
     * Marks a code that does not apply. It is a compile-time constant, so it is already -1 when
     * the constants above are built.
     */
    public static final int INVALID_VALUE = -1;

    private final int loginType;
    private final int authType;

    LoginType(int loginType, int authType) {
        this.loginType = loginType;
        this.authType = authType;
    }

    public int getLoginType() {
        return loginType;
    }

    public int getAuthType() {
        return authType;
    }

    /**
     * 按 (loginType, authType) 找对应的常量，没有时返回 null
     */
    public static LoginType parseValue(int loginType, int authType) {
        // Example: (1, 1) gives TYPE_MOBILE_LOGIN and (-1, -1) gives TYPE_NONE, but (1, -1) gives
        // null because every type-1 constant has a subtype of 0 or 1.
        for (LoginType type : values()) {
            if (type.loginType == loginType && type.authType == authType) {
                return type;
            }
        }
        return null;
    }
}
