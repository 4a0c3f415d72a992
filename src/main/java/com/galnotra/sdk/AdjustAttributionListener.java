/*
 * Stores the adid from each attribution change the Adjust SDK reports on the reporter, through
 * AdjustReporter.setAdid, so other code can read it from there.
 */
package com.galnotra.sdk;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;
import com.galnotra.sdk.base.report.adjust.AdjustReporter;

public class AdjustAttributionListener implements OnAttributionChangedListener {

    final AdjustReporter reporter;

    public AdjustAttributionListener(AdjustReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onAttributionChanged(AdjustAttribution attribution) {

                AdjustReporter.setAdid(reporter, attribution.adid);
    }

}
