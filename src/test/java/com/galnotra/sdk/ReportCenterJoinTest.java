package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Reports reach the SDK side's ReportCenter through the remote service's tasks: reportToLilith's
 * values arrive at the first-party reporter keyed event_value1..N, and the created activity's
 * intent (bundle "intent") sets the SDK side's launch uri.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportCenterJoinTest {

    @Test
    public void reportsAndTheLaunchIntentReachTheSdkSideReportCenter() {
        SdkHost.start();
        LilithSDK sdk = LilithSDK.getInstance();

        // The values map to event_value1 and event_value2 in argument order.
        assertTrue(sdk.reportToLilith("join_first_party", "a", "b"));
        assertEquals("join_first_party {\"event_value1\":\"a\",\"event_value2\":\"b\"}",
                SdkLogTest.awaitLog("CommonReporter", "join_first_party").msg);

        Uri uri = Uri.parse("avatar://launch/join");
        // Only create() runs. The VIEW intent carries the uri that reportOnCreate passes on.
        Activity activity = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, uri)).create().get();
        sdk.reportOnCreate(activity);
        ReportCenter sdkSide = SdkRuntime.getInstance().getReporterCenter();
        long end = System.currentTimeMillis() + 10000;
        // The target uri is set asynchronously. The loop idles the main looper and yields until it
        // is set or 10 s pass.
        while (sdkSide.getTargetUri() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertEquals(uri, sdkSide.getTargetUri());
    }
}
