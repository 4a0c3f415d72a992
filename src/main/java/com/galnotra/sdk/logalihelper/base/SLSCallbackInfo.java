package com.galnotra.sdk.logalihelper.base;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * STS credentials of the CP logstore as answered by the token server, with their expiry (UTC,
 * "yyyy-MM-ddTHH:mm:ssZ").
 */
public class SLSCallbackInfo {
    private String endpoint;
    private String project;
    private String logstore;
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String expiration;

    /**
     * The "data" object of the token server's answer; null when it carries no access key.
     */
    public static SLSCallbackInfo fromJson(JSONObject data) {
        // An answer without accessKeyId gives no usable credentials, so the result is null rather
        // than a half-filled object.
        if (data == null || TextUtils.isEmpty(data.optString("accessKeyId"))) {
            return null;
        }
        SLSCallbackInfo info = new SLSCallbackInfo();
        // optString turns a missing key into "", never null. So for an object built here, no
        // getter returns null.
        info.endpoint = data.optString("endpoint");
        info.project = data.optString("project");
        info.logstore = data.optString("logstore");
        info.accessKeyId = data.optString("accessKeyId");
        info.accessKeySecret = data.optString("accessKeySecret");
        info.securityToken = data.optString("securityToken");
        info.expiration = data.optString("expiration");
        return info;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getProject() {
        return project;
    }

    public String getLogstore() {
        return logstore;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getExpiration() {
        return expiration;
    }
}
