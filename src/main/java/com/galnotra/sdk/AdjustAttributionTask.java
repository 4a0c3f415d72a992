/*
 * Polls the Adjust SDK on a timer until it has an attribution. It then copies that attribution's
 * adid into the reporter if none is stored yet, sends the adid to LogManager and
 * AliLogerInteriorManager, and cancels the reporter's adid timer. If no attribution appears within
 * 60 seconds, it cancels the timer without reporting anything.
 */
package com.galnotra.sdk;

import android.app.Application;

import com.adjust.sdk.Adjust;
import com.galnotra.sdk.base.report.adjust.AdjustReporter;
import com.galnotra.sdk.logalihelper.AliLogerInteriorManager;
import com.galnotra.sdk.logger.LogManager;

import java.util.TimerTask;

public class AdjustAttributionTask extends TimerTask {

    final AdjustReporter reporter;

    final Application application;

    /**
     * Set when the task is built, so the 60000 ms limit counts from construction rather than from
     * the first run.
     */
    long startTime = System.currentTimeMillis();

    public AdjustAttributionTask(AdjustReporter reporter, Application application) {
        this.reporter = reporter;
        this.application = application;
    }

    @Override
    public void run() {

        if(Adjust.getAttribution() != null) {
            if(AdjustReporter.getAdid(reporter) == null || AdjustReporter.getAdid(reporter).isEmpty()) {
                AdjustReporter.setAdid(reporter, Adjust.getAttribution().adid);
            }
            if(AdjustReporter.getAdid(reporter) != null) {
                LogManager.getInstance().reportExtraId(application, AdjustReporter.getAdid(reporter));
                try
                {
                    AliLogerInteriorManager.getInstance().reportExtraId(application.getApplicationContext(), AdjustReporter.getAdid(reporter));
                }
                catch (Exception e)
                {}
                AdjustReporter.getAdidTimer(reporter).cancel();
            }
        } else if(System.currentTimeMillis() - startTime > 60000L) {
            //关闭定时器
            AdjustReporter.getAdidTimer(reporter).cancel();
        }

    }
}
