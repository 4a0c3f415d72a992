// Stand-in for Facebook App Events (com.facebook.appevents.AppEventsLogger): keeps every event it
// is given, in order, as "name {param=value, ...}", "name valueToSum {...}" or, for a purchase,
// "fb_mobile_purchase amount {fb_currency=CODE, ...}" (the event the SDK logs for it), and the
// push registration id. activateApp logs "fb_mobile_activate_app". Nothing leaves the process;
// tests read loggedEvents().
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppEventsLogger {

    private static final List<String> sEvents = new ArrayList<String>();
    private static volatile String sPushRegistrationId;

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        log("fb_mobile_activate_app", null, new Bundle());
    }

    public static AppEventsLogger newLogger(Context context) {
        if (!FacebookSdk.isInitialized()) {
            // Facebook's SDK throws FacebookSdkNotInitializedException here, not
            // IllegalStateException.
            throw new IllegalStateException("The SDK has not been initialized");
        }
        return new AppEventsLogger();
    }

    public static void setPushNotificationsRegistrationId(String registrationId) {
        sPushRegistrationId = registrationId;
    }

    public void logEvent(String eventName, Bundle parameters) {
        log(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        log(eventName, valueToSum, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle params = parameters == null ? new Bundle() : new Bundle(parameters);
        params.putString("fb_currency", currency.getCurrencyCode());
        log("fb_mobile_purchase", purchaseAmount.doubleValue(), params);
    }

    public static List<String> loggedEvents() {
        synchronized (sEvents) {
            return new ArrayList<String>(sEvents);
        }
    }

    private static void log(String eventName, Double valueToSum, Bundle parameters) {
        Map<String, Object> params = new TreeMap<String, Object>();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                params.put(key, parameters.get(key));
            }
        }
        synchronized (sEvents) {
            sEvents.add(eventName + (valueToSum == null ? "" : " " + valueToSum) + " " + params);
        }
    }
}
