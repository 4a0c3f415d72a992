package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's crash and event logs reach the SDK side's LogUtils (seen in the log under their
 * tags).
 */
@RunWith(RobolectricTestRunner.class)
public class SdkLogTest {

    @Test
    public void crashAndEventLogsReachTheSdkSideLog() {
        SdkHost.start();
        LilithSDK sdk = LilithSDK.getInstance();

        Thread thread = new Thread("game-worker");
        IllegalStateException crash = new IllegalStateException("game crash");
        // Logged under the thread's name, with a message starting with "crash at " and the
        // throwable attached.
        sdk.log(thread, crash);
        Map<String, String> params = new HashMap<String, String>();
        params.put("level", "3");
        // Logged under the group tag as the event name followed by the params as JSON, e.g.
        // level_up {"level":"3"}.
        sdk.log("game_group", "level_up", params);
        // An empty group is dropped. The assertion below checks only the "" tag.
        sdk.log("", "dropped", params);

        assertSame(crash, awaitLog("game-worker", "crash at ").throwable);
        assertEquals("level_up {\"level\":\"3\"}", awaitLog("game_group", "level_up").msg);
        // a log without a group is not sent
        assertTrue(ShadowLog.getLogsForTag("").isEmpty());
    }

    /** The SDK side logs on its executor; waits for an entry under tag whose text starts with msg. */
    static ShadowLog.LogItem awaitLog(String tag, String msg) {
        // Polls for at most 10 s, every 20 ms. Each round idles the main looper so work handed to
        // the main thread runs.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.startsWith(msg)) {
                    return item;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of ending the wait early.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no log " + tag + ": " + msg + " in " + ShadowLog.getLogs());
    }
}
