/*
 * Registers an ActivityInfo for HostActivity with Robolectric's package manager and then builds
 * the activity, so it starts with the given theme, notch meta-data flag and configChanges. The
 * no-argument launch uses theme 0 and meta-data false, and returns the started activity instead of
 * its controller.
 */
package sh.lilith.component;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Declares HostActivity as a host's manifest would (theme, the notch meta-data, rotation handled
 * by the activity itself), then starts it.
 */
final class Hosts {

    static ActivityController<HostActivity> launch(int theme, boolean notchMetaData) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo info = new ActivityInfo();
        info.name = HostActivity.class.getName();
        info.packageName = app.getPackageName();
        info.theme = theme;
        // With orientation and screen size changes declared, a rotation is delivered to
        // onConfigurationChanged instead of recreating the activity. OrientationComponentTest's
        // configurationChange depends on this to reach the same host.
        info.configChanges = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE
                | ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE | ActivityInfo.CONFIG_SCREEN_LAYOUT;
        info.metaData = new Bundle();
        info.metaData.putBoolean("lilith.component.notch", notchMetaData);
        // Must happen before buildActivity, which takes the activity's info from the package
        // manager.
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        return Robolectric.buildActivity(HostActivity.class).setup();
    }

    static HostActivity launch() {
        // The default launch gives the theme 0 and turns the notch meta-data off.
        return launch(0, false).get();
    }
}
