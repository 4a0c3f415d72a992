/*
 * Builds one flat string map per event and hands it to the log manager's cpReportLog with the flag
 * true. Events whose extra map is null are dropped. The label goes in under "token" first and
 * extra is copied on top, so an extra key of the same name (or "currency" or "revenue" in the
 * revenue path) replaces the value set here. Any exception while building or sending is swallowed,
 * so callers never see a failure.
 */
package com.galnotra.sdk.base.report.ali;

import com.galnotra.sdk.ReporterBase;
import com.galnotra.sdk.logalihelper.AliLogerInteriorManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards events to the Ali log manager with the label stored under "token".
 */
public class AliExpediteReporter extends ReporterBase {

    @Override
    protected void onInit() {

    }

    @Override
    protected void onClose() {

    }

    @Override
    public void report(String event, String label, Map<String, String> extra) {
        try {
            if (extra == null) {
                return;
            }
            HashMap<String, String> output = new HashMap<>();

            output.put("token", label);
            output.putAll(extra);

            AliLogerInteriorManager.getInstance().cpReportLog(event, output, true);
        } catch (Exception e) {

        }
    }

    @Override
    public void reportWithRevenue(String event, String label, String currency, double revenue, Map<String, String> extra) {
        try {
            if (extra == null) {
                return;
            }
            HashMap<String, String> output = new HashMap<>();

            output.put("currency", currency);
            // Revenue is sent as the text from String.valueOf, so 9.99 becomes "9.99" and 10
            // becomes "10.0".
            output.put("revenue", String.valueOf(revenue));

            output.put("token", label);
            output.putAll(extra);

            AliLogerInteriorManager.getInstance().cpReportLog(event, output, true);
        } catch (Exception e) {

        }
    }
}
