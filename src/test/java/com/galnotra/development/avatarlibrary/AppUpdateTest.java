/*
 * Each test launches a fresh game activity, clears Unity's messages, then drives updateApp and
 * reads the results back. The offer and failure texts come from the latest AlertDialog. The
 * download comes from the id the activity keeps in the "default" preferences. Unity's quits are a
 * count of "Updater.QuitGameFromAndroid()". acceptUpdate is the shared way into a running
 * download; downloadEnds fakes its end by setting the recorded request's status and broadcasting
 * ACTION_DOWNLOAD_COMPLETE, so the activity's completion handling runs on the next idle.
 */
package com.galnotra.development.avatarlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Unity's updateApp(url, version, md5, object) offers the update, downloads the APK through
 * DownloadManager (Robolectric's: the test moves the download on), then offers the install; the
 * quit and failure paths tell Unity's object "Updater".
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    /**
     * The file name in this URL must reappear as the destination's file name checked in
     * acceptUpdate.
     */
    static final String APK = "https://cdn.example/avatar-2.1.0.apk";

    ActivityController<AvatarUnityPlayerActivity> game;
    AvatarUnityPlayerActivity act;

    @Before
    public void launch() {
        game = GameHost.launch();
        act = game.get();
        // Cleared after launch so quits() counts only what the test itself causes.
        UnityPlayer.clearMessages();
    }

    /** Unity's call, the player accepts the offer; returns the download's record. */
    ShadowDownloadManager.ShadowRequest acceptUpdate() {
        act.updateApp(APK, "2.1.0", "0cc175b9c0f1b6a831c399e269772661", "Updater");
        GameHost.idle();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The offer's text is app_update_msg formatted with the version string passed to
        // updateApp.
        assertEquals(act.getString(R.string.app_update_msg, "2.1.0"),
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameHost.idle();
        DownloadManager dm = (DownloadManager) act.getSystemService(Context.DOWNLOAD_SERVICE);
        // The activity stores the enqueued download's id here, so the test finds the request
        // without seeing enqueue's return value.
        long id = act.getSharedPreferences("default", Context.MODE_PRIVATE).getLong("extra_download_id", -1);
        // Two shadows: the DownloadManager's shadow hands back the Request, and the Request's own
        // shadow exposes uri, destination and status.
        ShadowDownloadManager.ShadowRequest download = shadowOf(shadowOf(dm).getRequest(id));
        assertEquals(APK, download.getUri().toString());
        assertTrue(download.getDestination().toString().endsWith("/avatar-2.1.0.apk"));
        return download;
    }

    static void downloadEnds(ShadowDownloadManager.ShadowRequest download, int status) {
        // The status must be set before the broadcast, since the completion handling runs during
        // the following idle and reads whatever status is set then.
        download.setStatus(status);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        GameHost.idle();
    }

    /**
     * Counts instead of checking presence, so a doubled quit shows up as 2, not as a pass.
     */
    static long quits() {
        return Collections.frequency(UnityPlayer.sentMessages(), "Updater.QuitGameFromAndroid()");
    }

    @Test
    public void downloadShowsProgressDialogThenOffersInstall() {
        ShadowDownloadManager.ShadowRequest download = acceptUpdate();
        AppUpdateDialog progress = (AppUpdateDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        downloadEnds(download, DownloadManager.STATUS_SUCCESSFUL);
        // Success starts an ACTION_VIEW intent typed as an APK, and no quit is sent to Unity.
        Intent install = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(0, quits());
    }

    @Test
    public void offerOfANewerVersionRemovesTheStoredDownload() {
        DownloadManager dm = (DownloadManager) act.getSystemService(Context.DOWNLOAD_SERVICE);
        // Seeds a download as a previous run would have left it, stored under version 2.0.0.
        long older = dm.enqueue(new DownloadManager.Request(Uri.parse("https://cdn.example/avatar-2.0.0.apk")));
        act.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putLong("extra_download_id", older).putString("extra_download_id_v", "2.0.0").commit();
        act.updateApp(APK, "2.1.0", "0cc175b9c0f1b6a831c399e269772661", "Updater");
        GameHost.idle();
        // Offering 2.1.0 removes the stored 2.0.0 request from the manager.
        assertNull(shadowOf(dm).getRequest(older));
    }

    @Test
    public void cancellingTheDownloadQuitsOnce() {
        acceptUpdate();
        AppUpdateDialog progress = (AppUpdateDialog) ShadowDialog.getLatestDialog();
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idleFor advances the looper clock by a second, so tasks posted with a delay up to that
        // long also run; a plain idle would run only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, quits());
    }

    @Test
    public void failedDownloadShownOnNextStartAndCloseQuits() {
        ShadowDownloadManager.ShadowRequest download = acceptUpdate();
        downloadEnds(download, DownloadManager.STATUS_FAILED);
        // Tears the activity down after the failure, so the next instance must learn of it from
        // state kept outside the old activity, such as the preferences.
        game.pause().stop().destroy();

        act = Robolectric.buildActivity(AvatarUnityPlayerActivity.class).setup().get();
        act.updateApp(APK, "2.1.0", "0cc175b9c0f1b6a831c399e269772661", "Updater");
        GameHost.idle();
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        // With a failure stored, updateApp shows app_update_failed instead of a new offer.
        assertEquals(act.getString(R.string.app_update_failed),
                ((TextView) failed.findViewById(android.R.id.message)).getText().toString());
        // Closing the failure dialog sends exactly one quit.
        failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GameHost.idle();
        assertEquals(1, quits());
    }
}
