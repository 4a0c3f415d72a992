package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galnotra.sdk.common.util.DeviceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stand.in.server.StandInServer;

/**
 * getDeviceScore → SDK side → HttpClient → the stand-in server (at the override config's
 * host) → event 33 with the score the server computed from the device fields sent. With no server
 * the observers get the default score with empty fields.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScoreTest {

    @Test
    public void observersGetTheScoreTheServerComputedForThisDevice() throws Exception {
        SdkHost.start();
        final List<String> scores = new CopyOnWriteArrayList<String>();
        // Only type 33 is kept. args[1] is the score JSON as a string.
        LilithSDK.getInstance().addSDKObserver(new SDKObserver() {
            @Override
            protected void onUpdate(int type, Object[] args) {
                if (type == 33) {
                    scores.add((String) args[1]);
                }
            }
        });

        // nothing listens on the configured port yet
        LilithSDK.getInstance().getDeviceScore();
        // Nothing listens yet, so the first event is the default score with empty bm_geekbench and
        // storage_type.
        JSONObject fallback = new JSONObject(awaitScore(scores, 1));
        assertEquals("", fallback.getString("bm_geekbench"));
        assertEquals("", fallback.getString("storage_type"));

        // Started only after the fallback is checked. Count 2 then picks the server's event, not
        // the fallback.
        StandInServer server = StandInServer.start(SdkConstants.Server.getPort());
        try {
            LilithSDK.getInstance().getDeviceScore();
            JSONObject score = new JSONObject(awaitScore(scores, 2));
            String model = DeviceUtils.getDeviceModel();
            String soc = DeviceUtils.getCPUHardWareName();
            assertEquals(model, score.getString("device_mode_name"));
            assertEquals(soc, score.getString("soc_mode_name"));
            // The expected score is computed from the same model and SoC values the device sends.
            assertEquals(String.valueOf(StandInServer.deviceScore(model, soc)), score.getString("bm_geekbench"));
        } finally {
            // Stopped in finally so a failed assert does not leave the port bound for later tests.
            server.stop();
        }
    }

    /** The request runs on the SDK side's executor; waits for the count-th score and returns it. */
    private static String awaitScore(List<String> scores, int count) {
        // 10-second deadline. count is 1-based and earlier events stay in the list.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idle each round so events posted to the main looper are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (scores.size() >= count) {
                return scores.get(count - 1);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no device score event #" + count + ", got " + scores);
    }
}
