// Stand-in for the Adjust SDK (com.adjust.sdk.Adjust). getGoogleAdId: like Adjust, it asks Google
// Play services' advertising-id client off the calling thread. When that fails (no Play services)
// the answer is the empty id. The callback runs on that background thread.
// onCreate starts it once (a config without an app token is refused, a second start is ignored):
// this install gets an adid, and its attribution reaches the config's listener on the main
// thread, as when Adjust's server answers. Session callback parameters are kept and sent with each
// event. Each tracked event is kept, in order, as "token {callback parameters}" plus
// " revenue currency" when it has revenue; events before the start are dropped. Nothing leaves
// the process; tests read trackedEvents() and sessionCallbackParameters().
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class Adjust {

    private static final List<String> sEvents = new ArrayList<String>();
    private static final Map<String, String> sSessionParameters = new TreeMap<String, String>();
    private static volatile boolean sStarted;
    private static volatile AdjustAttribution sAttribution;

    public static void getGoogleAdId(final Context context, final OnDeviceIdsRead onDeviceIdRead) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onDeviceIdRead.onGoogleAdIdRead(readGoogleAdId(context));
            }
        }, "adjust-google-ad-id").start();
    }

    private static String readGoogleAdId(Context context) {
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static synchronized void onCreate(final AdjustConfig config) {
        if (sStarted || config == null || config.appToken == null || config.appToken.isEmpty()) {
            return;
        }
        sStarted = true;
        final AdjustAttribution attribution = new AdjustAttribution();
        attribution.adid = UUID.randomUUID().toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sAttribution = attribution;
                if (config.attributionListener != null) {
                    config.attributionListener.onAttributionChanged(attribution);
                }
            }
        });
    }

    public static AdjustAttribution getAttribution() {
        return sAttribution;
    }

    public static synchronized void addSessionCallbackParameter(String key, String value) {
        // Adjust drops a pair whose key or value is null or empty; this stub keeps it.
        sSessionParameters.put(key, value);
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (!sStarted || event == null || event.eventToken == null || event.eventToken.isEmpty()) {
            return;
        }
        Map<String, String> parameters = new TreeMap<String, String>(sSessionParameters);
        parameters.putAll(event.callbackParameters);
        sEvents.add(event.eventToken + " " + parameters + (event.revenue == null ? "" : " " + event.revenue + " " + event.currency));
    }

    public static synchronized List<String> trackedEvents() {
        return new ArrayList<String>(sEvents);
    }

    public static synchronized Map<String, String> sessionCallbackParameters() {
        return new TreeMap<String, String>(sSessionParameters);
    }
}
