// Stand-in for AppsFlyer's Android SDK 4.x (com.appsflyer.AppsFlyerLib): keeps the device ids it is
// given and, once startTracking has a dev key, each tracked session ("session <android id>") and
// event ("name {key=value, ...}") in order. Without a dev key nothing is tracked, as in the SDK.
// Nothing leaves the process; tests read trackedEvents().
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private final List<String> tracked = new ArrayList<String>();
    private boolean collectAndroidId;
    private boolean collectImei;
    private String androidId;
    private String imei;
    private String devKey;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public synchronized void setCollectAndroidID(boolean collect) {
        collectAndroidId = collect;
    }

    public synchronized void setCollectIMEI(boolean collect) {
        collectImei = collect;
    }

    public synchronized void setAndroidIdData(String id) {
        androidId = id;
    }

    public synchronized void setImeiData(String id) {
        imei = id;
    }

    public synchronized void startTracking(Application application, String key) {
        if (application != null && key != null && !key.isEmpty()) {
            devKey = key;
        }
    }

    public synchronized void reportTrackSession(Context context) {
        if (devKey != null) {
            tracked.add("session " + (collectAndroidId ? androidId : "") + (collectImei && imei != null ? " " + imei : ""));
        }
    }

    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (devKey != null) {
            tracked.add(eventName + " " + new TreeMap<String, Object>(eventValues));
        }
    }

    public synchronized List<String> trackedEvents() {
        return new ArrayList<String>(tracked);
    }
}
