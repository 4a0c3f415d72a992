package com.galnotra.sdk;

import static com.galnotra.sdk.AgreementScreensTest.backKey;
import static com.galnotra.sdk.AgreementScreensTest.protocolPrefs;
import static com.galnotra.sdk.AgreementScreensTest.v1;
import static com.galnotra.sdk.AgreementScreensTest.v2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.galnotra.development.avatarlibrary.GameHost;
import com.galnotra.sdk.abroad.activity.ProtocolActivity;
import com.galnotra.sdk.abroad.activity.ProtocolV2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

/**
 * The second agreement screen with a version to accept: agreeing stores it; refusing stores -1,
 * closes every SDK screen and ends the SDK process. Its own JVM: the SDK side it ends is the one
 * this test started.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementRefusalTest {

    @Test
    public void refusalEndsTheGame() {
        GameHost.launch();
        // Version 7 is passed in the intent's "eula_version" extra.
        ProtocolV2Activity screen = v2(7L);
        screen.findViewById(R.id.btn_abroad_protocol_g2_confirm).performClick();
        // Agreeing stores the offered version. The default 0 keeps an absent key apart from both 7
        // and -1.
        assertEquals(7L, protocolPrefs().getLong("eula_version", 0));

        // disagree asks again; Return and the back key go between the agreement and that panel
        screen = v2(8L);
        View panel = screen.findViewById(R.id.ll_abroad_protocol_content_confirm);
        screen.findViewById(R.id.btn_abroad_protocol_g2_cancel).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        screen.findViewById(R.id.btn_protocol_confrim_back).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        backKey(screen);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // A second SDK screen stays open below, to show that refusal finishes it too.
        ProtocolActivity other = v1(ProtocolActivity.STYLE_VIEW);
        screen.findViewById(R.id.btn_protocol_confirm_noagree).performClick();
        assertEquals(-1L, protocolPrefs().getLong("eula_version", 0));
        assertTrue(screen.isFinishing() && other.isFinishing());
        // The process is not killed at the moment of refusal.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // The kill comes only after the main looper has run for 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(SdkRuntime.STATE_DESTROYED, SdkRuntime.getInstance().state);
    }
}
