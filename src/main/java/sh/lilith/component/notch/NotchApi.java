package sh.lilith.component.notch;

import android.graphics.Rect;

import java.util.List;
import java.util.Set;

import sh.lilith.component.base.ComponentListener;

/**
 * 刘海屏组件的入口：注册时使用{@link #API}，回调通过{@link NotchComponentListener}。
 */
public class NotchApi {

    public static final Class<NotchComponent> API = NotchComponent.class;

    /**
     * Android 9 added the platform DisplayCutout API, so the brand list only matters on older
     * devices.
     */
    public interface NotchComponentListener extends ComponentListener {

        /**
         * Build.BRAND values whose vendor notch mode must not be applied below Android 9; null
         * disables none.
         */
        Set<String> getDisabledBrands();

        /**
         * 安全区域或刘海区域变化。notchAreas is null when the window is not fullscreen or no notch
         * is known.
         */
        void onSafeAreaInsetsChanged(Rect safeAreaInsets, List<Rect> notchAreas);
    }
}
