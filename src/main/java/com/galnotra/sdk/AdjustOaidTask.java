/*
 * Runs on a timer until the reporter holds a non-empty oaid. Each run without one reloads it from
 * a private SharedPreferences file. The first run that finds one adds it as the Adjust session
 * callback parameter "oaid", logs it, and cancels the timer passed in.
 */
package com.galnotra.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.galnotra.sdk.base.report.adjust.AdjustReporter;

import java.util.Timer;
import java.util.TimerTask;

public class AdjustOaidTask extends TimerTask {
    final AdjustReporter reporter;

    final Application application;

    final Timer timer;

    public AdjustOaidTask(AdjustReporter reporter, Application application, Timer timer) {
        this.reporter = reporter;
        this.application = application;
        this.timer = timer;
    }

    @Override
    public void run() {
        if (AdjustReporter.getOaid(reporter) == null || "".equals(AdjustReporter.getOaid(reporter))) {
            //检查SharedPreferences
            SharedPreferences prefs = application.getSharedPreferences("lilith_oaid", Context.MODE_PRIVATE);
            // The default is an empty string, so when nothing has been saved yet the next run
            // reads the file again.
            AdjustReporter.setOaid(reporter, prefs.getString("oaid", ""));
        } else {
            Adjust.addSessionCallbackParameter("oaid", AdjustReporter.getOaid(reporter));
            Log.d("adjustreport", "timerTaskForOAID==" + AdjustReporter.getOaid(reporter));
            //stop
            timer.cancel();
        }
    }
}
