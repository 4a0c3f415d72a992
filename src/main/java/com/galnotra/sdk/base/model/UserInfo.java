/*
 * A mutable, serializable set of per-login user details. Scalar fields use plain get and set.
 * Bound login types and extra info live in two maps owned by the instance; the add and put methods
 * copy into them rather than share the caller's maps. from builds a copy whose maps are new, so
 * changing the copy's bindings does not touch the source.
 */
package com.galnotra.sdk.base.model;

import android.os.Bundle;

import com.galnotra.sdk.common.constant.LoginType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 登录结果里的用户信息：是否新注册、实名、地区、ip、剩余点数、已绑定的登录方式及其信息、用户附加信息
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean newReg;
    private boolean identified;
    private boolean abusePrevented;
    private String userRegion;
    private String ip;
    private int restPoint;
    private String bindFaceBookName;
    private String bindGoogleName;
    private String associatePhone;
    private String associateEmail;
    /**
     * Each bound login type maps to its own HashMap of details, never null, because
     * addBoundLoginTypes stores an empty map for a null value.
     */
    private final HashMap<LoginType, HashMap<String, String>> boundLoginTypes = new HashMap<>();
    /**
     * getUserExtra returns this map itself, so callers can change it directly.
     */
    private final HashMap<String, String> userExtra = new HashMap<>();

    /**
     * 复制一份，绑定信息与附加信息也是新的 map
     */
    public static UserInfo from(UserInfo src) {
        // A null src throws NullPointerException on the first field read.
        UserInfo info = new UserInfo();
        info.newReg = src.newReg;
        info.identified = src.identified;
        info.abusePrevented = src.abusePrevented;
        info.userRegion = src.userRegion;
        info.ip = src.ip;
        info.restPoint = src.restPoint;
        info.bindFaceBookName = src.bindFaceBookName;
        info.bindGoogleName = src.bindGoogleName;
        info.associatePhone = src.associatePhone;
        info.associateEmail = src.associateEmail;
        // Goes through addBoundLoginTypes, so each inner map is copied as well.
        info.addBoundLoginTypes(src.boundLoginTypes);
        // The strings are shared, but the map belongs to the copy.
        info.userExtra.putAll(src.userExtra);
        return info;
    }

    public boolean isNewReg() {
        return newReg;
    }

    public void setNewReg(boolean newReg) {
        this.newReg = newReg;
    }

    public boolean isIdentified() {
        return identified;
    }

    public void setIdentified(boolean identified) {
        this.identified = identified;
    }

    public void setAbusePrevented(boolean abusePrevented) {
        this.abusePrevented = abusePrevented;
    }

    public String getUserRegion() {
        return userRegion;
    }

    public void setUserRegion(String userRegion) {
        this.userRegion = userRegion;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getRestPoint() {
        return restPoint;
    }

    public void setRestPoint(int restPoint) {
        this.restPoint = restPoint;
    }

    public String getBindFaceBookName() {
        return bindFaceBookName;
    }

    public void setBindFaceBookName(String bindFaceBookName) {
        this.bindFaceBookName = bindFaceBookName;
    }

    public String getBindGoogleName() {
        return bindGoogleName;
    }

    public void setBindGoogleName(String bindGoogleName) {
        this.bindGoogleName = bindGoogleName;
    }

    public void setAssociatePhone(String associatePhone) {
        this.associatePhone = associatePhone;
    }

    public void setAssociateEmail(String associateEmail) {
        this.associateEmail = associateEmail;
    }

    public Set<LoginType> getBoundLoginTypes() {
        // Returns a new set, so changing it does not change the bindings.
        return new HashSet<>(boundLoginTypes.keySet());
    }

    public boolean containsLoginType(LoginType type) {
        return boundLoginTypes.containsKey(type);
    }

    public void removeBoundLoginType(LoginType type) {
        boundLoginTypes.remove(type);
    }

    /**
     * 加入绑定的登录方式，值是该绑定的信息（如 bound_id）
     */
    public void addBoundLoginTypes(Map<LoginType, ? extends Map<String, String>> types) {
        for (Map.Entry<LoginType, ? extends Map<String, String>> entry : types.entrySet()) {
            // A fresh inner map for each entry, so later changes to the caller's maps do not reach
            // this object; adding a type again replaces its details rather than merging them.
            HashMap<String, String> info = new HashMap<>();
            // A null value gives an empty map instead of a null entry.
            if (entry.getValue() != null) {
                info.putAll(entry.getValue());
            }
            boundLoginTypes.put(entry.getKey(), info);
        }
    }

    public Map<String, String> getUserExtra() {
        return userExtra;
    }

    /**
     * 加入登录流程带来的附加信息（字符串值）
     */
    public void putUserExtra(Bundle extra) {
        // Null means there is nothing to add.
        if (extra == null) {
            return;
        }
        for (String key : extra.keySet()) {
            // Bundle.getString returns null for a value that is not a String, so such a key is
            // stored with a null value.
            userExtra.put(key, extra.getString(key));
        }
    }

    /**
     * 加入已保存的附加信息
     */
    public void putUserExtra(Map<String, String> extra) {
        if (extra == null) {
            return;
        }
        // New values overwrite existing keys.
        userExtra.putAll(extra);
    }
}
