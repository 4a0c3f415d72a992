/*
 * Names the orientation component's registration class and its four callbacks, which report the
 * configuration orientation, the physical device orientation, the orientation the app requested
 * and the orientation actually in effect.
 */
package sh.lilith.component.orientation;

import sh.lilith.component.base.ComponentListener;

/**
 * 方向组件的入口：注册时使用{@link #API}，回调通过{@link OrientationComponentListener}。
 */
public class OrientationApi {

    public static final Class<OrientationComponent> API = OrientationComponent.class;

    /**
     * All values are ActivityInfo.SCREEN_ORIENTATION_*, except onConfigurationOrientationChanged,
     * which passes Configuration.ORIENTATION_*.
     */
    public interface OrientationComponentListener extends ComponentListener {

        void onConfigurationOrientationChanged(int orientation);

        void onDeviceOrientationChanged(int orientation);

        void onRequestedOrientationChanged(int orientation);

        void onActualOrientationChanged(int orientation);
    }
}
