/*
 * Sends events to Facebook App Events and looks up deferred app links. onInit initializes the
 * Facebook SDK, creates the logger, loads an optional per-event JSON config from assets, and
 * registers the Firebase push token. The start and resume hooks then request a deferred link
 * unless the report center already holds a target uri. buildEventData uses the config to rename
 * events, remap parameter names by position and add default parameters. Both report methods send
 * its result through the logger and do nothing while the logger is null.
 */
package com.galnotra.sdk.base.report.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.galnotra.sdk.FacebookDeferredLinkHandler;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.ReporterBase;
import com.galnotra.sdk.ReportCenter;
import com.galnotra.sdk.SdkRuntime;
import com.galnotra.sdk.common.util.AppUtils;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookReporter extends ReporterBase {

    /**
     * Holds the final event name and Bundle that buildEventData returns.
     */
    static class EventData {
        private String eventName;
        private Bundle params;

        private EventData() {
        }
    }

    /**
     * Stays null if onInit returned early or newLogger threw, and then neither report method sends
     * anything.
     */
    private AppEventsLogger logger;

    /**
     * The parsed asset config, keyed by event name. It is null when the asset is empty or fails to
     * parse, which makes buildEventData copy extra unchanged.
     */
    private JSONObject config;

    @Override
    protected void onClose() {

    }

    @Override
    protected void onInit() {
        Application application = LilithSDK.getInstance().getApplication();
        if (application == null) {
            return;
        }
        // The Facebook SDK is only initialized when it is not already, so a second init call does
        // not repeat it.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(application);
        }
        AppEventsLogger.activateApp(application);
        try {
            logger = AppEventsLogger.newLogger(application);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // 读取FB配置
        String content = AppUtils.readStringFromAssets(application, "lilith_sdk_fb_report.json");
        if (!TextUtils.isEmpty(content)) {
            try {
                config = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 初始化 Firebase 并设置推送注册 ID
        try {
            // Firebase failures are caught and printed, and the logger and config set above are
            // kept.
            FirebaseApp.initializeApp(application);
            AppEventsLogger.setPushNotificationsRegistrationId(FirebaseInstanceId.getInstance().getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchDeferredLink(Context context) {
        // Nothing is fetched without a report center or once a target uri is recorded, so a known
        // link stops the lifecycle hooks from fetching again. The result goes to
        // FacebookDeferredLinkHandler together with this reporter and the center.
        ReportCenter reportCenter = getReportCenter();
        if (reportCenter == null) {
            return;
        }
        if (reportCenter.getTargetUri() != null) {
            return;
        }
        AppLinkData.fetchDeferredAppLinkData(context, new FacebookDeferredLinkHandler(this, reportCenter));
    }

    @Override
    protected void onStart(Bundle argv) {
        fetchDeferredLink(LilithSDK.getInstance().getApplication());
    }

    @Override
    protected void onResume(Bundle argv) {
        fetchDeferredLink(LilithSDK.getInstance().getApplication());
    }

    /**
     * The launch url the game reads and the SDK observers live in the main process, so the
     * deferred link is also fetched on the main process's resume.
     */
    @Override
    public void doOnResumeInMainProcess(Activity activity) {
        fetchDeferredLink(LilithSDK.getInstance().getApplication());
    }

    private EventData buildEventData(String event, Map<String, String> extra) {
        String name = event;
        Bundle params = new Bundle();
        // For a configured event, "alias" replaces the event name; without an alias the original
        // name is kept.
        if (config != null && config.has(event)) {
            JSONObject eventConfig = config.optJSONObject(event);
            name = eventConfig.optString("alias", name);
            JSONArray paramConfig = eventConfig.optJSONArray("params");
            if (extra != null && !extra.isEmpty()) {
                // With no params array, or an empty one, non-empty pairs are copied under their
                // own keys.
                if (paramConfig == null || paramConfig.length() <= 0) {
                    for (String key : extra.keySet()) {
                        String value = extra.get(key);
                        if (TextUtils.isEmpty(key)) {
                            continue;
                        }
                        if (TextUtils.isEmpty(value)) {
                            continue;
                        }
                        params.putString(key, extra.get(key));
                    }
                } else {
                    // index advances for every extra entry visited, including skipped ones, so
                    // names line up with extra's iteration order. For example, with params
                    // ["a","b"] and extra iterating k1="x", k2="", k3="y", only a="x" is sent: k2
                    // moves index to 2 and k3 stops the loop.
                    int index = 0;
                    for (String key : extra.keySet()) {
                        String value = extra.get(key);
                        if (TextUtils.isEmpty(key)) {
                            index++;
                            continue;
                        }
                        if (index >= paramConfig.length()) {
                            break;
                        }
                        if (TextUtils.isEmpty(value)) {
                            index++;
                            continue;
                        }
                        // When the array has no value at this position, extra's own key is used as
                        // the name.
                        params.putString(paramConfig.optString(index, key), extra.get(key));
                        index++;
                    }
                }
            }

            // Defaults are added after the extra values, so a default with the same key replaces
            // them. Each value is stored with its JSON type; other types, such as nested objects
            // or arrays, are skipped.
            JSONObject paramDefault = eventConfig.optJSONObject("default");
            if (paramDefault != null && paramDefault.length() > 0) {
                Iterator<String> iterator = paramDefault.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = paramDefault.opt(key);
                    if (value instanceof Boolean) {
                        params.putBoolean(key, (Boolean) value);
                    } else if (value instanceof Integer) {
                        params.putInt(key, (Integer) value);
                    } else if (value instanceof Long) {
                        params.putLong(key, (Long) value);
                    } else if (value instanceof Float) {
                        params.putFloat(key, (Float) value);
                    } else if (value instanceof Double) {
                        params.putDouble(key, (Double) value);
                    } else if (value instanceof String) {
                        params.putString(key, (String) value);
                    }
                }
            }
        } else {
            // An event with no config entry copies every pair whose key and value are non-empty.
            if (extra != null && !extra.isEmpty()) {
                for (String key : extra.keySet()) {
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    if (TextUtils.isEmpty(extra.get(key))) {
                        continue;
                    }
                    params.putString(key, extra.get(key));
                }
            }
        }
        EventData eventData = new EventData();
        eventData.eventName = name;
        eventData.params = params;
        return eventData;
    }

    @Override
    public void report(String event, String label, Map<String, String> extra) {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        if (logger != null) {
            EventData eventData = buildEventData(event, extra);
            logger.logEvent(eventData.eventName, eventData.params);
        }
    }

    @Override
    public void reportWithRevenue(String event, String label, String currency, double revenue, Map<String, String> extra) {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        if (logger != null) {
            EventData eventData = buildEventData(event, extra);
            // Only the exact name "Purchase" uses logPurchase, with revenue as a BigDecimal and
            // the currency code resolved by Currency.getInstance, which throws for an unknown or
            // null code. This branch does not use the alias.
            if ("Purchase".equals(event)) {
                logger.logPurchase(BigDecimal.valueOf(revenue), Currency.getInstance(currency), eventData.params);
            } else {
                // fb_currency is set after buildEventData, so it replaces a same-named extra or
                // default entry. Revenue is passed as the event's value to sum, under the possibly
                // aliased name.
                eventData.params.putString("fb_currency", currency);
                logger.logEvent(eventData.eventName, revenue, eventData.params);
            }
        }
    }
}
