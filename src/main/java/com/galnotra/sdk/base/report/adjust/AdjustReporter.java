/*
 * Starts Adjust in production mode at init and then tracks each event under its label, taking the
 * label as the Adjust event token. The event name is not used. Two daemon timers give this
 * reporter to AdjustAttributionTask and AdjustOaidTask. The static getters and setters let those
 * tasks and the attribution listener read and write adid, oaid and adidTimer. onClose cancels
 * whichever timers were started.
 */
package com.galnotra.sdk.base.report.adjust;

import android.app.Application;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.galnotra.sdk.AdjustAttributionListener;
import com.galnotra.sdk.AdjustAttributionTask;
import com.galnotra.sdk.AdjustOaidTask;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.ReporterBase;
import com.galnotra.sdk.common.util.AppUtils;

import java.util.Map;
import java.util.Timer;

/**
 * Starts Adjust with the app token "lilith_sdk_adjust_app_token" and tracks events by the Adjust
 * event token that reportJson.txt gives as the label; the extras go as callback parameters. The
 * attribution adid (from the listener, or polled once a second by AdjustAttributionTask) is
 * handed to the SDK's and the Ali ad-id reports; the OAID, once known, is added to every session.
 */
public class AdjustReporter extends ReporterBase {

    /**
     * Only setAdid fills this. No code in this class sets it.
     */
    private String adid;

    private String oaid;

    private Timer adidTimer;

    private Timer oaidTimer;

    public static String getAdid(AdjustReporter reporter) {
        return reporter.adid;
    }

    public static void setAdid(AdjustReporter reporter, String adid) {
        reporter.adid = adid;
    }

    public static Timer getAdidTimer(AdjustReporter reporter) {
        return reporter.adidTimer;
    }

    public static String getOaid(AdjustReporter reporter) {
        return reporter.oaid;
    }

    public static void setOaid(AdjustReporter reporter, String oaid) {
        reporter.oaid = oaid;
    }

    @Override
    protected void onInit() {
        Application application = LilithSDK.getInstance().getApplication();
        // Without an Application no config is built and no timer starts. onClose then finds both
        // timers null.
        if (application == null) {
            return;
        }
        String appToken = AppUtils.getConfigValue(application, "lilith_sdk_adjust_app_token", String.class, null);
        AdjustConfig config = new AdjustConfig(application, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setOnAttributionChangedListener(new AdjustAttributionListener(this));
        Adjust.onCreate(config);

        // Timer(true) runs on a daemon thread. Each task first runs after 1000 ms and then every
        // 1000 ms until its timer is cancelled.
        adidTimer = new Timer(true);
        adidTimer.schedule(new AdjustAttributionTask(this, application), 1000, 1000);
        oaidTimer = new Timer(true);
        oaidTimer.schedule(new AdjustOaidTask(this, application, oaidTimer), 1000, 1000);
    }

    @Override
    protected void onClose() {
        if (adidTimer != null) {
            adidTimer.cancel();
        }
        if (oaidTimer != null) {
            oaidTimer.cancel();
        }
    }

    @Override
    public void report(String event, String label, Map<String, String> extra) {
        // An empty label means the event has no Adjust token, so nothing is tracked.
        if (TextUtils.isEmpty(label)) {
            return;
        }
        Adjust.trackEvent(buildEvent(label, extra));
    }

    @Override
    public void reportWithRevenue(String event, String label, String currency, double revenue, Map<String, String> extra) {
        if (TextUtils.isEmpty(label)) {
            return;
        }
        AdjustEvent adjustEvent = buildEvent(label, extra);
        adjustEvent.setRevenue(revenue, currency);
        Adjust.trackEvent(adjustEvent);
    }

    private AdjustEvent buildEvent(String token, Map<String, String> extra) {
        AdjustEvent adjustEvent = new AdjustEvent(token);
        if (extra != null) {
            for (String key : extra.keySet()) {
                // Entries with an empty key or value are left out. For example,
                // {"level":"5","note":""} adds only level.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(extra.get(key))) {
                    adjustEvent.addCallbackParameter(key, extra.get(key));
                }
            }
        }
        return adjustEvent;
    }
}
