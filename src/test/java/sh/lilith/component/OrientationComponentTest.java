/*
 * Feeds Robolectric's sensor manager and display to the orientation component of a HostActivity.
 * The first test sends one accelerometer reading and expects only a device event. It then switches
 * the resources to landscape, rotates the display and delivers the configuration change, expecting
 * configuration and actual events in that order. The second test starts on a display that is
 * landscape in its natural orientation and reads the device orientation the component reports
 * straight away.
 */
package sh.lilith.component;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Arrays;

import sh.lilith.component.orientation.OrientationApi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrientationComponentTest {

    @Test
    public void deviceOrientationFollowsTheSensorAndActualOrientationTheDisplay() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        // Added before the host launches, so the accelerometer is already in the manager when the
        // component registers for sensor events.
        sensors.addSensor(accelerometer);
        ActivityController<HostActivity> controller = Hosts.launch(0, false);
        HostActivity host = controller.get();
        // Drops the events that the launch produced, so the lists below hold only what the sensor
        // and the rotation cause.
        host.events.clear();

        // The phone is turned 90 degrees clockwise: its top is on the right, gravity along -x.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{-9.81f, 0, 0}).build());
        // Only the device orientation moves. The display and configuration are unchanged, so no
        // configuration or actual event appears yet.
        assertEquals(Arrays.asList("device " + ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE), host.events);

        // The system follows: the display turns and the activity gets the new configuration.
        host.events.clear();
        // Both steps are needed. The qualifier gives the configuration ORIENTATION_LANDSCAPE, and
        // the rotation of 270 is what the component reads as reverse landscape for the actual
        // orientation.
        RuntimeEnvironment.setQualifiers("+land");
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        // Because Hosts declares these configChanges, the new configuration reaches the existing
        // host's onConfigurationChanged instead of a recreated activity.
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(Arrays.asList("configuration " + Configuration.ORIENTATION_LANDSCAPE,
                "actual " + ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE), host.events);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeNaturalDeviceStartsInItsNaturalOrientation() {
        // A tablet held as built: landscape at rotation 0.
        ShadowDisplayManager.setNaturallyPortrait(Display.DEFAULT_DISPLAY, false);
        // Launched after the display is marked as not naturally portrait, so the component reads
        // that setting when it starts.
        HostActivity host = Hosts.launch();

        // At rotation 0, a naturally landscape display is plain LANDSCAPE, not portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                host.components.getComponent(OrientationApi.API).getDeviceOrientation());
    }
}
