/*
 * Sends events to AppsFlyer through the shared AppsFlyerLib instance. onInit turns on Android ID
 * and IMEI collection, supplies both values, and starts tracking with a key read from the app
 * config. report and reportWithRevenue copy extra into an insertion-ordered map and pass it to
 * trackEvent. Both paths drop entries whose key or value is empty.
 */
package com.galnotra.sdk.base.report.appsflyer;

import android.app.Application;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.ReporterBase;
import com.galnotra.sdk.SdkRuntime;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppsFlyerReporter extends ReporterBase {

    @Override
    protected void onClose() {

    }

    @Override
    protected void onInit() {
        Application application = LilithSDK.getInstance().getApplication();
        // Without an application nothing is configured and tracking is not started.
        if (application == null) {
            return;
        }
        AppsFlyerLib.getInstance().setCollectAndroidID(true);
        AppsFlyerLib.getInstance().setCollectIMEI(true);
        AppsFlyerLib.getInstance().setAndroidIdData(DeviceUtils.getAndroidId(application));
        AppsFlyerLib.getInstance().setImeiData(DeviceUtils.getDeviceId(application));
        // The key comes from the app config entry "lilith_sdk_apps_flyer_token", with null as the
        // default when it is absent.
        AppsFlyerLib.getInstance().startTracking(application, AppUtils.getConfigValue(application, "lilith_sdk_apps_flyer_token", String.class, null));
        AppsFlyerLib.getInstance().reportTrackSession(application.getApplicationContext());
    }

    @Override
    public void report(String event, String label, Map<String, String> extra) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        // A LinkedHashMap keeps the event values in extra's iteration order.
        Map<String, Object> args = new LinkedHashMap<>();
        if (extra != null && !extra.isEmpty()) {
            for (String key : extra.keySet()) {
                String value = extra.get(key);
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                // Pairs with a null or empty value are skipped, so {"a":"1","b":""} sends only
                // a=1.
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                args.put(key, extra.get(key));
            }
        }
        AppsFlyerLib.getInstance().trackEvent(SdkRuntime.getInstance().getContext(), event, args);
    }

    @Override
    public void reportWithRevenue(String event, String label, String currency, double revenue, Map<String, String> extra) {
        Map<String, Object> args = new LinkedHashMap<>();
        if (extra != null && !extra.isEmpty()) {
            for (String key : extra.keySet()) {
                String value = extra.get(key);
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                args.put(key, extra.get(key));
            }
        }
        // Currency and revenue are added after extra, so they replace extra entries with the same
        // names. Revenue stays a Double and is not converted to text.
        args.put("af_currency", currency);
        args.put("af_revenue", revenue);
        // "Purchase" in any letter case is sent as af_purchase, so "purchase" becomes af_purchase.
        // Other names pass through unchanged.
        if ("Purchase".equalsIgnoreCase(event)) {
            AppsFlyerLib.getInstance().trackEvent(SdkRuntime.getInstance().getContext(), "af_purchase", args);
        } else {
            AppsFlyerLib.getInstance().trackEvent(SdkRuntime.getInstance().getContext(), event, args);
        }
    }
}
