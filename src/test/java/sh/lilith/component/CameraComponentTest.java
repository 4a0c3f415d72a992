/*
 * Drives the camera component of a HostActivity the way the system would. setUp grants the camera
 * permission, launches a host and clears its events. Each test then asks the component to start
 * the camera with request code 7 and builds the MainProcessCameraActivity from the recorded start
 * intent. It acts on that activity, tears it down and hands its result back to the host. The
 * host's events list records every listener callback in order, so the assertions compare the exact
 * sequence of opened, closed, taken, fail and error entries. The last test checks which activity
 * is chosen outside the main process and that a result for another request code is dropped.
 */
package sh.lilith.component;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;

import sh.lilith.component.camera.CameraApi;
import sh.lilith.component.camera.activity.MainProcessCameraActivity;
import sh.lilith.component.camera.activity.SubProcessCameraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraComponentTest {

    private HostActivity host;

    @Before
    public void setUp() {
        // Granted before the host launches, so every test starts with camera access already in
        // place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host = Hosts.launch();
        // Launching reports events of its own, such as the notch component's first insets entry,
        // so clearing here leaves only what the camera produces.
        host.events.clear();
    }

    /** Starts the camera for request code 7 and returns the start the host asked the system for. */
    private ShadowActivity.IntentForResult startCamera(String path, boolean isMainProcess) {
        host.components.getComponent(CameraApi.API).startCamera(7, new CameraApi.CameraRequest(path), isMainProcess);
        // Robolectric records the start instead of running it. The returned intent and request
        // code are what open and close use to build the camera activity and route its result back.
        return shadowOf(host).getNextStartedActivityForResult();
    }

    private ActivityController<MainProcessCameraActivity> open(ShadowActivity.IntentForResult started) {
        ActivityController<MainProcessCameraActivity> camera =
                Robolectric.buildActivity(MainProcessCameraActivity.class, started.intent).setup();
        // Runs work that the camera activity posted while starting, which includes the opened
        // callback, before the test presses or backs out.
        ShadowLooper.idleMainLooper();
        return camera;
    }

    /** What the system does once the camera activity has finished. */
    private void close(ActivityController<MainProcessCameraActivity> camera, ShadowActivity.IntentForResult started) {
        // The activity is torn down before its result reaches the host. The tests rely on this
        // order: "closed" always precedes "taken" or "fail" in the expected lists.
        camera.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        // receiveResult matches the stored intent to the request code 7 it was started with, then
        // calls the host's onActivityResult, which forwards to Components.
        shadowOf(host).receiveResult(started.intent, shadowOf(camera.get()).getResultCode(),
                shadowOf(camera.get()).getResultIntent());
    }

    private static void pressShutter(Activity camera) {
        // The first child of the content view is the camera layout's root, and the second child of
        // that root is clicked as the shutter. A change to the layout's child order breaks this
        // lookup.
        ViewGroup root = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(1).performClick();
    }

    @Test
    public void takenPictureIsSavedWhereTheRequestSays() {
        File picture = new File(host.getCacheDir(), "picture.jpg");
        ShadowActivity.IntentForResult started = startCamera(picture.getPath(), true);
        ActivityController<MainProcessCameraActivity> camera = open(started);
        pressShutter(camera.get());
        close(camera, started);

        assertTrue(picture.isFile());
        // Expects three events in this order: the camera opened at 1280x960, it closed, and then
        // the picture was reported at the requested path.
        assertEquals(Arrays.asList("opened 1280x960", "closed", "taken " + picture.getPath()), host.events);
    }

    @Test
    public void leavingTheCameraWithoutAPictureFails() {
        String path = new File(host.getCacheDir(), "picture.jpg").getPath();
        ShadowActivity.IntentForResult started = startCamera(path, true);
        ActivityController<MainProcessCameraActivity> camera = open(started);
        // Backing out finishes the camera without a picture. Its result code reaches the host as
        // RESULT_CANCELED, which the expected fail entry includes.
        camera.get().onBackPressed();
        close(camera, started);

        assertEquals(Arrays.asList("opened 1280x960", "closed", "fail " + Activity.RESULT_CANCELED + " " + path),
                host.events);
    }

    @Test
    public void pictureThatCannotBeSavedIsACameraErrorAndAFailure() {
        // The parent directory does not exist under the cache dir, so writing the picture to this
        // path fails.
        String path = new File(host.getCacheDir(), "no-such-dir/picture.jpg").getPath();
        ShadowActivity.IntentForResult started = startCamera(path, true);
        ActivityController<MainProcessCameraActivity> camera = open(started);
        pressShutter(camera.get());
        close(camera, started);

        // The error entry sits at index 1, right after "opened", and its message starts with the
        // output path. The failure entry at index 3 carries RESULT_CANCELED.
        assertTrue(host.events.get(1).startsWith("error " + path));
        assertEquals("fail " + Activity.RESULT_CANCELED + " " + path, host.events.get(3));
    }

    @Test
    public void subProcessCameraIsChosenAndOtherRequestCodesAreIgnored() {
        // The path is never used because the sub-process activity is not built here. Passing false
        // selects SubProcessCameraActivity as the target of the start.
        ShadowActivity.IntentForResult started = startCamera("unused", false);
        assertEquals(SubProcessCameraActivity.class.getName(), started.intent.getComponent().getClassName());

        // The camera was started with code 7, so a result for code 8 reaches the component but
        // produces no callback, and events stays empty.
        host.components.onActivityResult(host, 8, Activity.RESULT_OK, new Intent());
        assertTrue(host.events.isEmpty());
    }
}
