/*
 * Sends the SDK's analytics events to Firebase Analytics. initialize gets the application from the
 * SDK singleton, creates the analytics instance, caches two device ids and saves the instance-id
 * token in private preferences. Every report method does nothing while the analytics instance is
 * null, so initialize has to run first. Event maps become string parameters in a Bundle. Revenue
 * events also carry the currency, the price and the cached device ids. Register and login events
 * take their method parameter from the current user's login type.
 */
package com.galnotra.sdk.base.report.firebase;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.ReporterBase;

import java.util.Map;

public class FirebaseReporter extends ReporterBase {
    /**
     * Stays null unless initialize gets past the application check, and while it is null every
     * report method drops its event without any message.
     */
    private FirebaseAnalytics analytics;

    /**
     * Set once in initialize, and added only to revenue events by addDeviceIds.
     */
    private String androidId;
    private String macAddress;

    @Override
    protected void initialize() {
        Application application = LilithSDK.getInstance().getApplication();
        // With no application nothing is set up, so analytics stays null and all later reports are
        // skipped.
        if (application == null) {
            return;
        }

        analytics = FirebaseAnalytics.getInstance(application);
        androidId = DeviceUtils.getAndroidId(application);
        macAddress = DeviceUtils.getMacAddress(application);
        // Failures in this block are logged and swallowed; analytics and the device ids are
        // already set, so reporting still works without a stored token.
        try {
            FirebaseApp.initializeApp(application);
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            SharedPreferences.Editor editor = application.getSharedPreferences("lilith_fireBaeeToen", Context.MODE_PRIVATE).edit();
            // A null token leaves any token saved earlier unchanged.
            if (refreshedToken != null) {
                editor.putString("token", refreshedToken);
                // commit writes synchronously, so the token is on disk before initialize returns.
                editor.commit();
            }
        } catch (Exception e) {
            Log.e("FirebaseReporter", "FirebaseReporter" + e.getMessage());
        }
    }

    @Override
    public void report(String eventId, String category, Map<String, String> values) {
        if (analytics != null && !TextUtils.isEmpty(eventId)) {
            Bundle bundle = new Bundle();
            // The event id goes into the parameters under a fixed key as well as being passed as
            // the event name to logEvent.
            bundle.putString("new_event_name", eventId);
            if (values != null && !values.isEmpty()) {
                for (String key : values.keySet()) {
                    String value = values.get(key);
                    // Entries with an empty or null key or value are dropped; for example
                    // {"level":"5","note":""} sends only level=5 in addition to new_event_name.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        bundle.putString(key, value);
                    }
                }
            }

            analytics.logEvent(eventId, bundle);
        }
    }

    @Override
    public void reportWithRevenue(String eventId, String category, String currency, double price, Map<String, String> values) {
        if (analytics == null || TextUtils.isEmpty(eventId)) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("new_event_name", eventId);
        if (values != null && !values.isEmpty()) {
            for (String key : values.keySet()) {
                String value = values.get(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    bundle.putString(key, value);
                }
            }
        }
        // The price is sent twice, as "revenue" and as the standard value parameter.
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        bundle.putDouble("revenue", price);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);

        // Device ids are added after the caller's values, so a caller entry named android_id or
        // mac_address is overwritten.
        addDeviceIds(bundle);

        analytics.logEvent(eventId, bundle);
    }

    private void addDeviceIds(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        bundle.putString("android_id", this.androidId);
        bundle.putString("mac_address", this.macAddress);
    }

    @Override
    public void reportRegister() {
        if (analytics != null) {
            Bundle bundle = new Bundle();
            User user = LilithSDK.getInstance().queryCurrentUser();
            if (user != null) {
                // The method parameter is the enum constant name of the user's login type; with no
                // current user nothing is logged.
                bundle.putString(FirebaseAnalytics.Param.METHOD, user.getLoginType().name());
                analytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
                // The same bundle is logged a second time under this event name.
                analytics.logEvent("event_activation", bundle);
            }
        }
    }

    @Override
    public void reportLogin() {
        if (analytics != null) {
            Bundle bundle = new Bundle();
            User user = LilithSDK.getInstance().queryCurrentUser();
            if (user != null) {
                bundle.putString(FirebaseAnalytics.Param.METHOD, user.getLoginType().name());
                analytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
            }
        }
    }

    /**
     * Nothing is released and analytics stays set, so reports sent after this call are still
     * logged.
     */
    @Override
    protected void release() {
    }
}
