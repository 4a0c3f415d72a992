/*
 * Builds the host's Components in onCreate and forwards destruction, configuration changes,
 * requested orientation, focus changes and activity results to it. Each of these is forwarded
 * after the super call, except destruction, which is forwarded before it. Each listener callback
 * appends one short text line to events. The tests clear that list and compare it entry by entry,
 * so the exact string formats here are part of their expectations.
 */
package sh.lilith.component;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import sh.lilith.component.base.Components;
import sh.lilith.component.camera.CameraApi;
import sh.lilith.component.notch.NotchApi;
import sh.lilith.component.orientation.OrientationApi;

/**
 * A host Activity as a user of the library writes it (README's example): it builds Components in
 * onCreate and forwards its callbacks. The listener bodies only record what they hear.
 */
public class HostActivity extends Activity implements OrientationApi.OrientationComponentListener,
        NotchApi.NotchComponentListener, CameraApi.CameraComponentListener2 {

    /**
     * Package-private so the tests in this package can reach it. It stays null until onCreate
     * runs.
     */
    Components components;
    /**
     * Entries are appended in callback order. Tests compare whole strings such as "fail 0 <path>",
     * so a format change here breaks their expectations.
     */
    final List<String> events = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is the listener of all three components. ComponentsTest relies on this when it
        // counts listeners and removes the host.
        components = new Components.Builder(this)
                .withComponent(OrientationApi.API, this)
                .withComponent(NotchApi.API, this)
                .withComponent(CameraApi.API, this)
                .build();
        // The components get the create callback right after they are built, with the same saved
        // state the activity received.
        components.onActivityCreate(this, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        components.onActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        components.onActivityConfigurationChanged(this, newConfig);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
        // The platform has no callback for a requested orientation, so this override is the only
        // way the orientation component learns of a new value.
        components.onActivitySetRequestedOrientation(this, requestedOrientation);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Forwarded on every focus change, whether focus was gained or lost.
        components.onActivityWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its request code. The camera component itself ignores
        // codes it did not start, as in CameraComponentTest's code 8 case.
        components.onActivityResult(this, requestCode, resultCode, data);
    }

    // orientation
    @Override public void onConfigurationOrientationChanged(int orientation) { events.add("configuration " + orientation); }
    @Override public void onDeviceOrientationChanged(int orientation) { events.add("device " + orientation); }
    @Override public void onRequestedOrientationChanged(int orientation) { events.add("requested " + orientation); }
    @Override public void onActualOrientationChanged(int orientation) { events.add("actual " + orientation); }

    // notch
    @Override public Set<String> getDisabledBrands() { return null; }
    /**
     * Formatted with Rect and List toString. An example entry is "insets Rect(0, 40 - 0, 0)
     * [Rect(120, 0 - 200, 40)]", and the list part reads null when no notch areas are given.
     */
    @Override public void onSafeAreaInsetsChanged(Rect safeAreaInsets, List<Rect> notchAreas) { events.add("insets " + safeAreaInsets + " " + notchAreas); }

    // camera
    @Override public void onPictureTaken(CameraApi.CameraRequest request) { events.add("taken " + request.outputPath); }
    /**
     * For example "fail 0 /cache/picture.jpg" when the camera was left with RESULT_CANCELED.
     */
    @Override public void onPictureTakeFail(int resultCode, CameraApi.CameraRequest request) { events.add("fail " + resultCode + " " + request.outputPath); }
    /**
     * Records the picture size from the camera configuration, for example "opened 1280x960".
     */
    @Override public void onCameraOpened(CameraApi.CameraConfigs configs) { events.add("opened " + configs.pictureWidth + "x" + configs.pictureHeight); }
    @Override public void onCameraClosed() { events.add("closed"); }
    @Override public void onCameraError(String message) { events.add("error " + message); }
}
