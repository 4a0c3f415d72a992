/*
 * Starts the SDK, sends events the way the SDK side does, and checks what the main side does with
 * them. Observers get the type and extras on the expected thread, and alert types open
 * AlertDialogs on the activity last passed to reportResume. Recorder captures what one observer
 * got, and the dialog helpers read and press the newest dialog.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Events the SDK side broadcasts reach the observers added in the main process (on their
 * Handler when one was given, never after removal), and the alert events 13, 18 and 26 show their
 * dialogs on the game's activity.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkEventsTest {

    /** Sends an event the way the SDK side does (e.g. LoginHandler's region event). */
    private static void sdkSideBroadcasts(Intent event) {
        // Tags the intent with the action the main side's receiver listens on, then idles the main
        // looper so the receiver has run before the test checks anything.
        SdkRuntime.getInstance().sendBroadcast(event.setAction(SdkConstants.Broadcast.getAction(SdkRuntime.getInstance().getContext())));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps each args array it receives and the thread of the latest call; the latch opens on the
     * first delivery, so a test can block on it when delivery runs on another thread.
     */
    private static final class Recorder extends SDKObserver {
        final List<Object[]> events = new ArrayList<>();
        final CountDownLatch received = new CountDownLatch(1);
        Thread thread;

        @Override
        protected void onUpdate(int type, Object[] args) {
            thread = Thread.currentThread();
            events.add(args);
            received.countDown();
        }
    }

    @Test
    public void regionEventReachesAddedObserversOnTheirHandler() throws Exception {
        SdkHost.start();
        LilithSDK sdk = LilithSDK.getInstance();
        HandlerThread observerThread = new HandlerThread("observer");
        observerThread.start();
        Recorder onHandler = new Recorder();
        Recorder onCaller = new Recorder();
        Recorder removed = new Recorder();
        // One observer gets a Handler on its own thread, one gets none, and one is removed before
        // any event is sent.
        sdk.addSDKObserver(onHandler, new Handler(observerThread.getLooper()));
        sdk.addSDKObserver(onCaller);
        sdk.addSDKObserver(removed);
        sdk.removeSDKObserver(removed);

        sdkSideBroadcasts(new Intent().putExtra("type", 7).putExtra("region", "eu-west"));

        // Idling the main looper does not run the HandlerThread, so this waits up to 5 seconds;
        // args holds the type 7 at index 0 and the region extra at index 1.
        assertTrue(onHandler.received.await(5, TimeUnit.SECONDS));
        assertSame(observerThread, onHandler.thread);
        assertEquals(7, onHandler.events.get(0)[0]);
        assertEquals("eu-west", onHandler.events.get(0)[1]);
        assertEquals(1, onCaller.events.size());
        // The observer added without a Handler was called on the main looper's thread, already run
        // by sdkSideBroadcasts.
        assertSame(Looper.getMainLooper().getThread(), onCaller.thread);
        assertTrue(removed.events.isEmpty());
        observerThread.quit();
    }

    private static AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails unless a dialog exists and is still showing.
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void click(AlertDialog dialog, int button) {
        // Idling after the click lets the button's handling and the dismissal finish before
        // isShowing is checked.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types 13 and 26 take their message and both button titles from these extras.
     */
    private static Intent alert(int type, String msg) {
        return new Intent().putExtra("type", type).putExtra("alert_msg", msg)
                .putExtra("negative_title", "Later").putExtra("positive_title", "OK");
    }

    @Test
    public void alertEventsShowTheirDialogsWithTheirButtons() {
        SdkHost.start();
        LilithSDK sdk = LilithSDK.getInstance();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // reportResume makes this activity the one alert dialogs are shown on.
        sdk.reportResume(game);

        // 13: the message and the two titles the event carries
        sdkSideBroadcasts(alert(13, "Server maintenance at 10:00"));
        AlertDialog notice = shownDialog();
        assertEquals("Server maintenance at 10:00", message(notice));
        assertEquals("Later", notice.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("OK", notice.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(notice, DialogInterface.BUTTON_POSITIVE);
        assertFalse(notice.isShowing());

        // 18: the abnormal-order dialog, from the SDK's strings
        sdkSideBroadcasts(new Intent().putExtra("type", 18));
        AlertDialog order = shownDialog();
        assertNotSame(notice, order);
        // Type 18 needs no extras: its message is an SDK string resource and its buttons have
        // fixed titles.
        assertEquals(game.getString(R.string.lilith_sdk_order_abnormal_to_altenor), message(order));
        assertEquals("Contact us", order.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", order.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(order, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(order.isShowing());

        // 26: one captcha prompt at a time; answering it lets the next one show
        sdkSideBroadcasts(alert(26, "Please verify you are human"));
        AlertDialog captcha = shownDialog();
        // The captcha dialog is kept in sdk.captchaDialog; a second type 26 while it shows opens
        // no new dialog, and either button clears the field so the next one can show.
        assertSame(captcha, sdk.captchaDialog);
        assertEquals("Please verify you are human", message(captcha));
        sdkSideBroadcasts(alert(26, "again"));
        assertSame(captcha, ShadowAlertDialog.getLatestAlertDialog());
        click(captcha, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(captcha.isShowing());
        assertNull(sdk.captchaDialog);
        sdkSideBroadcasts(alert(26, "again"));
        AlertDialog again = shownDialog();
        assertEquals("again", message(again));
        click(again, DialogInterface.BUTTON_POSITIVE);
        assertNull(sdk.captchaDialog);

        // once the game's activity is gone, 18 shows nothing (and does not crash the receiver)
        game.finish();
        // The newest dialog staying the same object shows that type 18 created none once the
        // activity finished.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        sdkSideBroadcasts(new Intent().putExtra("type", 18));
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }
}
