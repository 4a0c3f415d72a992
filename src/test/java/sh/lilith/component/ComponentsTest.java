/*
 * Checks how Components is built and driven from a host. The host's builder registers all three
 * components with the host as a listener, and the notch component also listens to orientation.
 * Listeners can be removed one at a time, and a component stays until its last listener is
 * removed. A component class that cannot be instantiated, or whose onMount throws, makes each of
 * the three registration paths throw and leaves the component unregistered.
 */
package sh.lilith.component;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import sh.lilith.component.base.Component;
import sh.lilith.component.base.ComponentListener;
import sh.lilith.component.base.Components;
import sh.lilith.component.camera.CameraApi;
import sh.lilith.component.notch.NotchApi;
import sh.lilith.component.orientation.OrientationApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    @Test
    public void hostBuildsItsComponentsAndForwardsItsCallbacks() {
        HostActivity host = Hosts.launch();
        Components components = host.components;

        // All three components come from the host's onCreate builder, so each is present right
        // after launch.
        assertTrue(components.hasComponent(OrientationApi.API) && components.hasComponent(NotchApi.API)
                && components.hasComponent(CameraApi.API));
        // The notch component follows the orientation through its own listener.
        assertEquals(new HashSet<>(Arrays.asList(host, components.getComponent(NotchApi.API))),
                new HashSet<>(components.getComponentListeners(OrientationApi.API)));

        // HostActivity overrides setRequestedOrientation to forward the value, so the orientation
        // component can report it back to the host as a "requested" event.
        host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertTrue(host.events.contains("requested " + ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
    }

    @Test
    public void unregisteringOneListenerLeavesTheComponentToTheOthersAndTheLastOneUnmountsIt() {
        HostActivity host = Hosts.launch();
        Components components = host.components;
        final List<Integer> requested = new ArrayList<>();
        // Adds a second listener to the already registered orientation component. The component
        // now has three listeners: the host, the notch component and this one.
        components.registerComponent(OrientationApi.API, new OrientationApi.OrientationComponentListener() {
            @Override public void onConfigurationOrientationChanged(int orientation) { }
            @Override public void onDeviceOrientationChanged(int orientation) { }
            @Override public void onRequestedOrientationChanged(int orientation) { requested.add(orientation); }
            @Override public void onActualOrientationChanged(int orientation) { }
        });

        // Removing the host leaves two listeners, so the component stays mounted. The landscape
        // request below reaches only the test's listener, which records exactly that one value.
        components.unregisterComponent(OrientationApi.API, host);
        host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals(Arrays.asList(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE), requested);

        // The camera has one listener: removing it unmounts the component (its receiver goes) and
        // drops it, so a second call finds nothing to unmount.
        components.unregisterComponent(CameraApi.API, host);
        assertFalse(components.hasComponent(CameraApi.API));
        // The test passes only if this second call returns normally, with the component already
        // gone.
        components.unregisterComponent(CameraApi.API, host);
    }

    /** has no constructor without arguments */
    static class Unbuildable extends Component<ComponentListener> {
        Unbuildable(int unused) { }
        @Override protected void onMount(Components components, Activity activity) { }
        @Override protected void onUnmount(Components components, Activity activity) { }
    }

    /**
     * Adds the no-argument constructor, so instantiation succeeds and the failure moves to
     * onMount.
     */
    static class FailsToMount extends Unbuildable {
        FailsToMount() { super(0); }
        @Override protected void onMount(Components components, Activity activity) { throw new IllegalStateException(); }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aComponentThatCannotBeBuiltOrMountedFailsItsRegistrationAndStaysOut() {
        HostActivity host = Hosts.launch();
        Components components = host.components;
        ComponentListener listener = new ComponentListener() { };
        // A raw Class is used so both test classes can go through the generic registration
        // methods. The unchecked warning this causes is suppressed on the method.
        for (Class c : Arrays.asList(Unbuildable.class, FailsToMount.class)) {
            try {
                components.registerComponent(c, listener);
                // fail() throws an AssertionError, which is not a RuntimeException. It escapes the
                // catch below, so the test fails whenever a registration returns normally.
                fail();
            } catch (RuntimeException expected) { }
            try {
                components.registerComponent(c, Arrays.asList(listener));
                fail();
            } catch (RuntimeException expected) { }
            try {
                // The Builder path builds a separate Components. The check below uses the host's
                // instance and confirms that none of the three attempts left the class registered
                // there.
                new Components.Builder(host).withComponent(c, listener).build();
                fail();
            } catch (RuntimeException expected) { }
            assertFalse(components.hasComponent(c));
        }
    }
}
