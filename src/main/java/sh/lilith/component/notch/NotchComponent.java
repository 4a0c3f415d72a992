/*
 * Tracks the screen's safe-area insets and notch rectangles for one activity and pushes changes to
 * registered NotchApi listeners. On activity creation it picks a brand-specific INotchCompat
 * helper from Build.BRAND, lets the window draw into the cutout when the activity opts in through
 * manifest meta-data, and initialises the helper. triggerSafeAreaInsetsChangeEvent recomputes the
 * values on window focus gain, after each window-insets dispatch on Android 9 and above, and on
 * actual orientation changes. It chooses between the platform DisplayCutout API and the helper and
 * caches the result for the public getters.
 */
package sh.lilith.component.notch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sh.lilith.component.base.Component;
import sh.lilith.component.base.Components;
import sh.lilith.component.orientation.OrientationApi;

public class NotchComponent extends Component<NotchApi.NotchComponentListener>
        implements OrientationApi.OrientationComponentListener {

    /**
     * Held weakly so the component does not keep the activity alive; cleared on unmount, after
     * which getActivity returns null and recomputation yields empty results.
     */
    private WeakReference<Activity> activityWeakReference;
    
    /**
     * Makes the setup in onActivityCreate run once per mount; onMount resets it.
     */
    private boolean hasNotchCompatInited;

    /**
     * Stays null on brands without a helper; each use either checks for null or is reached only
     * after shouldAbandonSystemApiAfterPie returned true.
     */
    private INotchCompat notchCompat;

    // 当前的安全区域
    private Rect safeAreaInsets;

    // 当前的刘海区域，非全屏或无刘海信息时为null
    private List<Rect> notchAreas;

    protected NotchComponent() {
        super();
    }

    @Override
    protected void onMount(Components components, Activity activity) {

        this.activityWeakReference = new WeakReference<>(activity);

        // This registration is what delivers onActualOrientationChanged; onUnmount undoes it.
        components.registerComponent(OrientationApi.API, this);

        this.hasNotchCompatInited = false;
    }

    @Override
    protected void onUnmount(Components components, Activity activity) {

        components.unregisterComponent(OrientationApi.API, this);

        if (activityWeakReference != null) {
            activityWeakReference.clear();
        }
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreate(activity, savedInstanceState);

        // Below Android N nothing is set up, but the flag is still set so the check is not
        // repeated.
        if (!hasNotchCompatInited) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String brand = Build.BRAND;
                // Brands are matched case-insensitively; an unknown brand leaves notchCompat null,
                // which means the platform API on Android 9 and above and no notch data below it.
                if ("Xiaomi".equalsIgnoreCase(brand)) {
                    notchCompat = new NotchCompatMi();
                } else if ("OPPO".equalsIgnoreCase(brand)) {
                    notchCompat = new NotchCompatOppo();
                } else if ("vivo".equalsIgnoreCase(brand)) {
                    notchCompat = new NotchCompatVivo();
                } else if ("HUAWEI".equalsIgnoreCase(brand)
                        || "HONOR".equalsIgnoreCase(brand)) {
                    notchCompat = new NotchCompatHuawei();
                }

                if (shouldApplyNotch(activity)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                            && (notchCompat == null || !notchCompat.shouldAbandonSystemApiAfterPie())) {
                        // With no helper, or one that keeps the system API, the window extends
                        // into the short-edge cutout.
                        applyNotchAfterPie(activity);
                    } else {
                        // Android 9 以下，或厂商放弃系统API时，交由厂商适配处理，监听者禁用的品牌除外
                        if (notchCompat != null) {

                            // Brands disabled by any listener are combined into one set. The
                            // lookup uses the raw Build.BRAND string and is case-sensitive, unlike
                            // the selection above, and listeners registered after this point are
                            // not consulted.
                            Set<String> disabledBrands = new HashSet<>();

                            List<NotchApi.NotchComponentListener> listeners = getListeners();
                            if (listeners != null && !listeners.isEmpty()) {
                                for (NotchApi.NotchComponentListener listener : listeners) {
                                    Set<String> listenerDisabledBrands = listener.getDisabledBrands();
                                    if (listenerDisabledBrands != null) {
                                        disabledBrands.addAll(listenerDisabledBrands);
                                    }
                                }
                            }

                            if (!disabledBrands.contains(brand)) {
                                notchCompat.applyNotch(activity);
                            }
                        }
                    }
                }

                // The listener goes on the decor view of the activity held by the weak reference,
                // not on the parameter.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    getActivity().getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                        @Override
                        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                            // 放到 MessageQueue 的末尾触发
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    triggerSafeAreaInsetsChangeEvent();
                                }
                            });
                            // Delegating to the view's own handling keeps normal inset dispatch
                            // intact.
                            return v.onApplyWindowInsets(insets);
                        }
                    });
                }

                // The helper is initialised after the cutout mode is chosen; its init stops early
                // on Android 9 and above when it keeps the system API.
                if (notchCompat != null) {
                    notchCompat.init(activity, this);
                }
            }
            hasNotchCompatInited = true;
        }
    }

    @Override
    public void onActivityWindowFocusChanged(Activity activity, boolean hasFocus) {
        super.onActivityWindowFocusChanged(activity, hasFocus);

        // Regaining focus forces a recomputation, which notifies only when the insets differ from
        // the cached ones.
        if (hasFocus) {
            triggerSafeAreaInsetsChangeEvent();
        }
    }

    private Activity getActivity() {
        if (activityWeakReference == null) {
            return null;
        }
        return activityWeakReference.get();
    }

    /**
     * 配置使能全面屏
     */
    private boolean shouldApplyNotch(Activity activity) {
        // Reads the boolean meta-data "lilith.component.notch" from this activity's manifest
        // entry; a missing key, missing meta-data or any exception counts as false.
        try {
            ComponentName cn = new ComponentName(activity, activity.getClass());
            ActivityInfo info = activity.getPackageManager().getActivityInfo(cn, PackageManager.GET_META_DATA);
            if (info != null) {
                Bundle bundle = info.metaData;
                if (bundle != null) {
                    return bundle.getBoolean("lilith.component.notch");
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @TargetApi(Build.VERSION_CODES.P)
    private Rect getSafeAreaInsetsAfterPie(Activity activity) {
        // A null insets object or a null cutout yields an all-zero Rect.
        WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (windowInsets != null) {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout != null) {
                return new Rect(
                        displayCutout.getSafeInsetLeft(), // SafeInsetLeft
                        displayCutout.getSafeInsetTop(), // SafeInsetTop
                        displayCutout.getSafeInsetRight(), // SafeInsetRight
                        displayCutout.getSafeInsetBottom() // SafeInsetBottom
                );
            }
        }
        return new Rect();
    }

    @TargetApi(Build.VERSION_CODES.P)
    private List<Rect> getNotchAreasAfterPie(Activity activity) {
        WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (windowInsets != null) {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout != null) {
                // Returns the platform's list of cutout bounds; null when insets or cutout are
                // unavailable.
                return displayCutout.getBoundingRects();
            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.P)
    private void applyNotchAfterPie(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Short-edge mode lets content extend into a cutout on the screen's short edges in both
        // portrait and landscape.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(lp);
    }

    private boolean hasActionBar(Activity activity) {
        return activity.getActionBar() != null;
    }

    private Rect getSafeAreaInsetsImpl() {
        Activity activity = getActivity();
        if (activity != null) {
            // Any window that shows the status bar or has an action bar skips all lookups and gets
            // an all-zero Rect.
            boolean fullscreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
            // 只在非状态栏显示 && 非ActionBar的时候，才进行安全区域的填充
            // fullScreen 就是 !isShowStatusBar
            // 全屏情况下，才需要去取刘海来做修正
            if (fullscreen && !hasActionBar(activity)) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                    // Without a helper the platform path is used.
                    boolean shouldAbandonSystemApiAfterPie = notchCompat != null ? notchCompat.shouldAbandonSystemApiAfterPie() : false;

                    if (!shouldAbandonSystemApiAfterPie) {
                        return getSafeAreaInsetsAfterPie(activity);
                    } else {
                        return notchCompat.getSafeAreaInsets(activity);
                    }
                } else {
                    // Below Android 9 without a helper there is no data, so the method falls
                    // through to an all-zero Rect.
                    if (notchCompat != null) {
                        return notchCompat.getSafeAreaInsets(activity);
                    }
                }
            }
        }
        return new Rect();
    }

    /**
     * Mirrors getSafeAreaInsetsImpl branch by branch, but yields null instead of an empty
     * rectangle when nothing applies.
     */
    private List<Rect> getNotchAreasImpl() {
        Activity activity = getActivity();
        if (activity != null) {
            boolean fullscreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
            // 只在非状态栏显示 && 非ActionBar的时候，才进行安全区域的填充
            // fullScreen 就是 !isShowStatusBar
            // 全屏情况下，才需要去取刘海来做修正
            if (fullscreen && !hasActionBar(activity)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                    boolean shouldAbandonSystemApiAfterPie = notchCompat != null ? notchCompat.shouldAbandonSystemApiAfterPie() : false;

                    if (!shouldAbandonSystemApiAfterPie) {
                        return getNotchAreasAfterPie(activity);
                    } else {
                        return notchCompat.getNotchAreas(activity);
                    }
                } else {
                    if (notchCompat != null) {
                        return notchCompat.getNotchAreas(activity);
                    }
                }
            }
        }
        return null;
    }

    private void triggerSafeAreaInsetsChangeEvent() {
        Rect insets = getSafeAreaInsetsImpl();
        List<Rect> areas = getNotchAreasImpl();
        // The first call always notifies because the cache starts null. Only a change in insets
        // counts: notch areas are stored and reported together with the insets, so a change in the
        // areas alone is neither cached nor sent.
        boolean shouldNotify = safeAreaInsets == null || !insets.equals(safeAreaInsets);
        if (shouldNotify) {
            safeAreaInsets = insets;
            notchAreas = areas;
            List<NotchApi.NotchComponentListener> listeners = getListeners();
            if (listeners != null && !listeners.isEmpty()) {
                for (NotchApi.NotchComponentListener listener : listeners) {
                    // Each listener receives the cached objects themselves, the same ones the
                    // public getters return.
                    listener.onSafeAreaInsetsChanged(safeAreaInsets, notchAreas);
                }
            }
        }
    }

    /**
     * null until the first recomputation has run.
     */
    public Rect getSafeAreaInsets() {
        return safeAreaInsets;
    }

    public List<Rect> getNotchAreas() {
        return notchAreas;
    }

    // >>>>>>>>>>>>>>>>>>>> OrientationComponentListener >>>>>>>>>>>>>>>>>>>>

    @Override
    public void onConfigurationOrientationChanged(int orientation) {

    }

    @Override
    public void onDeviceOrientationChanged(int orientation) {

    }

    @Override
    public void onRequestedOrientationChanged(int orientation) {

    }

    @Override
    public void onActualOrientationChanged(int orientation) {
        // Only actual-orientation changes trigger work; the other orientation callbacks are
        // ignored.
        triggerSafeAreaInsetsChangeEvent();
    }

    // <<<<<<<<<<<<<<<<<<<< OrientationComponentListener <<<<<<<<<<<<<<<<<<<<

    int getActualOrientation() {
        // Returns -1 when getComponents returns null; the helpers' orientation switches fall to
        // their default branch for it.
        Components components = getComponents();
        if (components != null) {
            return components.getComponent(OrientationApi.API).getActualOrientation();
        }
        return -1;
    }

    /**
     * Per-brand contract: init is called once from onActivityCreate, after any applyNotch call.
     * The query methods are used only below Android 9 or when shouldAbandonSystemApiAfterPie
     * returns true.
     */
    interface INotchCompat {

        void init(Activity activity, NotchComponent component);

        /**
         * 厂商适配刘海屏信息获取
         */
        Rect getSafeAreaInsets(Activity activity);

        List<Rect> getNotchAreas(Activity activity);

        /**
         * Called only when the activity opts in through meta-data, the platform cutout mode is not
         * applied, and no listener disables the device brand.
         */
        void applyNotch(Activity activity);

        // 返回true时，Android 9及以上也使用厂商自己的API实现
        boolean shouldAbandonSystemApiAfterPie();
    }
}
