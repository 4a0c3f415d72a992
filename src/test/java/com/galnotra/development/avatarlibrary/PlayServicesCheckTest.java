package com.galnotra.development.avatarlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The Play-services check (checkGoogle, which Unity calls, and the check at start) with
 * services available and not. A failed check is reported to the SDK (seen on the SDK side's
 * first-party reporter) and offers the fix-up dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayServicesCheckTest {

    @Test
    public void theCheckOffersTheFixReportsAndPassesOnceServicesAreAvailable() {
        AvatarUnityPlayerActivity activity = GameHost.launch().get();

        // at start, without Play services, the fix is offered; taking it leaves the game running
        AlertDialog atStart = (AlertDialog) ShadowDialog.getLatestDialog();
        atStart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult fixUp = shadowOf(activity).getNextStartedActivityForResult();
        // The fix-up opens the Play Store page of Play services.
        assertEquals("market://details?id=com.google.android.gms", fixUp.intent.getDataString());
        assertFalse(atStart.isShowing());
        assertFalse(activity.isFinishing());

        // back from the fix-up with the services disabled: checked again, reported, offered again
        GoogleApiAvailability.getInstance().setAvailability(ConnectionResult.SERVICE_DISABLED);
        // Delivering the result runs onActivityResult, which checks again.
        shadowOf(activity).receiveResult(fixUp.intent, Activity.RESULT_CANCELED, null);
        // "3" is ConnectionResult.SERVICE_DISABLED, set just above.
        awaitSdkLog("checkGoogle {\"event_value1\":\"3\"");
        Dialog offered = ShadowDialog.getLatestDialog();
        assertTrue(offered != atStart && offered.isShowing());
        assertFalse(activity.checkGoogle());

        // Unity's check passes once the services are available, with no dialog
        GoogleApiAvailability.getInstance().setAvailability(ConnectionResult.SUCCESS);
        // Kept to prove the passing check shows no new dialog.
        Dialog last = ShadowDialog.getLatestDialog();
        assertTrue(activity.checkGoogle());
        assertSame(last, ShadowDialog.getLatestDialog());

        // cancelling an offered fix ends the game
        offered.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    static ShadowLog.LogItem awaitSdkLog(String msg) {
        // Waits 10 s at most. The reporter logs under the tag "CommonReporter", and its message
        // continues past the prefix matched.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CommonReporter")) {
                if (item.msg.startsWith(msg)) {
                    return item;
                }
            }
            Thread.yield();
        }
        throw new AssertionError("no SDK report " + msg + " in " + ShadowLog.getLogsForTag("CommonReporter"));
    }
}
