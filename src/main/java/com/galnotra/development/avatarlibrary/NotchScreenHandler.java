/*
 * Decides whether the screen has a notch, sets the window so content can draw into it, and reports
 * the notch size through a listener. initNotchScreenParam is the entry point: from Android P it
 * puts an insets listener on the activity's decor view and reads the platform DisplayCutout, while
 * below P it identifies the ROM from system properties, Build fields and the manufacturer, then
 * runs the matching initScreenParam_ branch, which probes for a notch by reflection, a system
 * feature or a property. Results go into public static fields shared by every branch, so they hold
 * whatever the latest detection wrote.
 */
package com.galnotra.development.avatarlibrary;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Detects notch (display cutout) screens on Android P and on several vendor ROMs,
 * and enables drawing into the notch area where possible.
 */
public class NotchScreenHandler {

    /**
     * Labels that getSystemType returns to pick a branch below Android P; SYS_ANDROID_P_OR_MORE is
     * never returned there, because the P path is chosen by SDK level in initNotchScreenParam
     * instead.
     */
    public static final String SYS_ANDROID_P_OR_MORE = "SYS_ANDROID_P_OR_MORE";    // Google
    public static final String SYS_EMUI = "EMUI"; // 华为
    public static final String SYS_MIUI = "MIUI"; // 小米
    public static final String SYS_FLYME = "FLYME"; // 魅族
    public static final String SYS_OPPO = "OPPO"; // OPPO
    public static final String SYS_SMARTISAN = "SMARTISAN"; // 锤子
    public static final String SYS_VIVO = "VIVO"; // VIVO
    public static final String SYS_QIKU = "QIKU"; // 奇酷

    private static final String TAG = "NotchScreenHandler";
    // Huawei LayoutParamsEx flag that lets the window use the notch area
    private static final int FLAG_NOTCH_SUPPORT = 0x00010000;
    /**
     * Replaced on each initNotchScreenParam call and may be null, so every callback site checks it
     * before use.
     */
    private static INotchAreaListener sNotchAreaListener;
    /**
     * 是否使用刘海屏
     */
    public static boolean isNotchScreen;
    /**
     * 刘海屏尺寸
     */
    public static int[] notchSize = {0, 0};
    /**
     * Filled only on the Android P path, with the JSON array built by getNotchPos_P; the vendor
     * branches never write it.
     */
    public static String notchInfoStr="";
    /**
     * 系统刘海区域是否显示
     */
    public static boolean isSystemNotchAreaShowing;
    /**
     * 华为在设置界面可以隐藏刘海，如果用户设置隐藏，则不启用刘海
     */
    public static boolean isNotchSettingsOn_HW = true;

    /**
     * Receives the same array stored in notchSize, index 0 as width and index 1 as height; the
     * MIUI and HW branches call it only when the notch area was actually enabled, not merely
     * detected.
     */
    public interface INotchAreaListener {
        void onNotchSize(int[] notchSize);
    }

    /**
     * 检测刘海屏并启用刘海区域，结果通过监听回调
     */
    public static void initNotchScreenParam(Context context, Window window, INotchAreaListener inaListener) {
        // Stored before any branch runs because the branches read it statically; on Android P the
        // callback arrives later from the insets listener, not during this call.
        sNotchAreaListener = inaListener;

        // From P on, the platform cutout API is used whatever the ROM, so vendor probing runs only
        // on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            initScreenParam_P(context, window);
        } else {
            initNotchScreenParamByDevice(context, window);
        }
    }

    public static void initNotchScreenParamByDevice(Context context, Window window) {
        String sysType = getSystemType();
        Log.i(TAG, "sysType:" + sysType);
        // An empty type, SYS_FLYME or SYS_QIKU falls through with no change, so all static results
        // keep their earlier values.
        switch (sysType) {
            case SYS_MIUI: // xiaomi, self-define
                initScreenParam_MIUI(context, window);
                break;
            case SYS_EMUI: // huawei, self-define
                initScreenParam_HW(context, window);
                break;
            case SYS_FLYME: // meizu, not handled
                break;
            case SYS_OPPO: // OPPO
                initScreenParam_OPPO(context, window);
                break;
            case SYS_SMARTISAN: // Smartisan OS
                initScreenParam_SmartisanOS(context, window);
                break;
            case SYS_VIVO: // VIVO
                initScreenParam_VIVO(context, window);
                break;
            case SYS_QIKU: // QIKU, not handled
                break;
            default:
                break;
        }
    }

    public static String getSystemType() {
        // Checks run in a fixed order and the first match wins; the empty string comes back when
        // none match. Five of the checks read a property through getProperty, so a ROM late in the
        // chain costs up to five getprop process launches.
        String sysType = "";
        if (isMIUI()) {
            sysType = SYS_MIUI;
        } else if (isEMUI()) {
            sysType = SYS_EMUI;
        } else if (isFLYME()) {
            sysType = SYS_FLYME;
        } else if (isOPPO()) {
            sysType = SYS_OPPO;
        } else if (isSMARTISAN()) {
            sysType = SYS_SMARTISAN;
        } else if (isVIVO()) {
            sysType = SYS_VIVO;
        } else if (isQIKU()) {
            sysType = SYS_QIKU;
        }

        return sysType;
    }

    private static final String KEY_VERSION_MIUI = "ro.miui.ui.version.name";
    private static final String KEY_VERSION_EMUI = "ro.build.version.emui";
    private static final String KEY_VERSION_OPPO = "ro.build.version.opporom";
    private static final String KEY_VERSION_SMARTISAN = "ro.smartisan.version";
    private static final String KEY_VERSION_VIVO = "ro.vivo.os.version";

    /**
     * A ROM counts as detected when its version property reads non-empty; TextUtils.isEmpty treats
     * the null from a failed getProperty as empty, so a read failure means not detected.
     */
    private static boolean isMIUI() {
        return !TextUtils.isEmpty(getProperty(KEY_VERSION_MIUI));
    }

    private static boolean isEMUI() {
        return !TextUtils.isEmpty(getProperty(KEY_VERSION_EMUI));
    }

    private static boolean isFLYME() {
        // This check uses the build display string, matched case-insensitively, rather than a
        // system property.
        String display = Build.DISPLAY;
        Log.i(TAG, "Build.DISPLAY:" + display);
        return display.toUpperCase().contains("FLYME");
    }

    private static boolean isOPPO() {
        return !TextUtils.isEmpty(getProperty(KEY_VERSION_OPPO));
    }

    private static boolean isSMARTISAN() {
        return !TextUtils.isEmpty(getProperty(KEY_VERSION_SMARTISAN));
    }

    private static boolean isVIVO() {
        return !TextUtils.isEmpty(getProperty(KEY_VERSION_VIVO));
    }

    private static boolean isQIKU() {
        // Compares the upper-cased manufacturer for exact equality, so either accepted name passes
        // in any letter case.
        String manufacturer = Build.MANUFACTURER;
        return manufacturer.toUpperCase().equals("QIKU") ||
                manufacturer.toUpperCase().equals("360");
    }

    /**
     * Runs the getprop shell command and returns only the first line of its output. readLine gives
     * null when the command prints nothing, and an IOException while launching or reading also
     * gives null, so callers must treat null and empty alike.
     */
    public static String getProperty(String prop) {
        String line;
        BufferedReader input = null;
        java.lang.Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + prop);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            Log.i(TAG, "read prop:" + line);
            input.close();
        } catch (IOException ex) {
            Log.e(TAG, "Unable to read prop " + prop, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Destroying the child process in finally releases it on both the success and the
            // failure path.
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }

    /**
     * Follows the ContextWrapper chain through getBaseContext until an Activity appears; a chain
     * that ends in a non-wrapper that is not an Activity yields null.
     */
    public static Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.P)
    private static void useNotch_P(Window window) {
        // Short-edges mode lets the window's content extend into a cutout on the screen's short
        // edges; the changed params only take effect once passed back through setAttributes.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
    }
    @TargetApi(Build.VERSION_CODES.P)
    private static String getNotchPos_P(Context context) {
        // Builds one JSON object per cutout bounding rectangle with keys left, top, right and
        // bottom, or returns the empty string when insets, cutout or rectangles are missing. For
        // example, a single rect (400, 0, 680, 80) gives
        // [{"left":400,"top":0,"right":680,"bottom":80}].
        JSONArray array;
        String str= "";
        // The decor view comes from the activity reached through the context, not from a Window
        // argument, so the context must lead to an Activity.
        View decorView = findActivity(context).getWindow().getDecorView();
        if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
            if (rootWindowInsets != null) {
                DisplayCutout cutout = rootWindowInsets.getDisplayCutout();
                if (cutout != null) {
                    List<Rect> rects = cutout.getBoundingRects();
                    if (rects == null || rects.size() == 0) {
                        Log.i(TAG, "rects==null || rects.size()==0, is not notch screen");
                    } else {
                        Log.i(TAG, "rect size:"+rects.size());
                        array =new JSONArray();
                        for (Rect r:rects){
                            try {
                                JSONObject object=new JSONObject();
                                object.put("left",r.left);
                                object.put("top",r.top);
                                object.put("right",r.right);
                                object.put("bottom",r.bottom);
                                array.put(object);
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        return array.toString();
                    }
                }
            }
        }
        return str;
    }
    @TargetApi(Build.VERSION_CODES.P)
    private static int[] getNotchSize_P(Context context) {
        // Width stays 0 on every path; only the height comes from the cutout, and {0, 0} is
        // returned when there are no cutout rectangles.
        int width = 0;
        int height = 0;
        View decorView = findActivity(context).getWindow().getDecorView();
        if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
            if (rootWindowInsets != null) {
                DisplayCutout cutout = rootWindowInsets.getDisplayCutout();
                if (cutout != null) {
                    List<Rect> rects = cutout.getBoundingRects();
                    if (rects == null || rects.size() == 0) {
                        Log.i(TAG, "rects==null || rects.size()==0, is not notch screen");
                    } else {
                        Log.i(TAG, "rect size:"+rects.size());
                        for (Rect r:rects){
                            Log.i(TAG, "cutout.getSafeInsetTop():"+cutout.getSafeInsetTop()+", cutout.getSafeInsetBottom():"+cutout.getSafeInsetBottom()+", cutout.getSafeInsetLeft():"+cutout.getSafeInsetLeft()+", cutout.getSafeInsetRight():"+cutout.getSafeInsetRight()+", cutout.rects:"+r);
                        }
                        width = 0;
                        // The height is the top safe inset, the distance content must keep below a
                        // top cutout, not the height of any one rectangle; a safe inset top of 80
                        // px yields {0, 80}.
                        height = cutout.getSafeInsetTop();
                    }
                }
            }
        }
        int[] size = new int[2];
        size[0] = width;
        size[1] = height;
        return size;
    }

    //--------------------------------- Android P ---------------------------------
    @TargetApi(Build.VERSION_CODES.P)
    public static void initScreenParam_P(Context context, final Window window) {
        // A null window ends the call before any listener is installed, so no detection happens
        // and the static fields keep their earlier values.
        if (window == null) {
            return;
        }
        final View decorView = findActivity(context).getWindow().getDecorView();
        // Detection waits for insets dispatch because root insets are null until the view is
        // attached. The listener replaces any earlier one on the decor view and can run on every
        // later inset change, repeating the size update and the callback each time.
        decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @TargetApi(Build.VERSION_CODES.P)
            @Override
            public WindowInsets onApplyWindowInsets(View v, final WindowInsets insets) {
                // This reads the cutout from the decor view's root insets rather than from the
                // insets argument. The decor view's own inset handling still runs on the argument,
                // so the system bar backgrounds and child views still get the normal insets.
                DisplayCutout cutout = decorView.getRootWindowInsets().getDisplayCutout();
                if (cutout != null) {
                    List<Rect> rects = cutout.getBoundingRects();
                    if (rects == null || rects.size() == 0) {
                        // Only isNotchScreen is written in the no-cutout branches;
                        // isSystemNotchAreaShowing is set only in the branch below.
                        isNotchScreen = false;
                        Log.i(TAG, "Android P but not notch screen!");
                    } else {
                        isNotchScreen = true;
                        isSystemNotchAreaShowing = true;
                        Log.i(TAG, "Android P notch screen!");
                        // Size and rectangle JSON are both recomputed from the decor view's root
                        // insets, so they match the cutout just read.
                        notchSize = getNotchSize_P(context);
                        notchInfoStr = getNotchPos_P(context);
                        useNotch_P(window);
                        // Get notch screen switch status
                        checkNotchAreaShowing_P(context);
                        // The callback runs after short-edges mode and the HW settings check, so a
                        // listener can already read the refreshed isNotchSettingsOn_HW.
                        if (sNotchAreaListener != null) {
                            sNotchAreaListener.onNotchSize(notchSize);
                        }
                    }
                } else {
                    isNotchScreen = false;
                    Log.i(TAG, "Android P but not notch screen!");
                }
                return v.onApplyWindowInsets(insets);
            }
        });
    }

    /**
     * Get system notch default UI switch status
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static void checkNotchAreaShowing_P(Context context) {
        // Only a ROM passing the EMUI property check triggers the settings read; elsewhere
        // isNotchSettingsOn_HW keeps its prior value, which starts as true.
        if (isEMUI()) {
            checkNotchAreaShowing_HW_P(context);
        }
    }

    /**
     * Check Huawei notch screen switch status
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static void checkNotchAreaShowing_HW_P(Context context) {
        // A missing key reads as 0, which counts as showing the notch, so devices without the
        // setting leave the flag true.
        int status = Settings.Secure.getInt(context.getContentResolver(), "display_notch_status", 0);
        /* 0 表示显示刘海 1 表示隐藏刘海 */
        Log.i(TAG, "display_notch_status:" + status);
        if (status == 0) { // Show by default
            isNotchSettingsOn_HW = true;
        } else {
            isNotchSettingsOn_HW = false;
        }
    }

    //--------------------------------- Xiaomi ---------------------------------
    /**
     * To check whether current Xiaomi mobile phone has notch display screen through
     * system's property value <code>ro.miui.notch</code>
     */
    private static boolean hasNotchScreen_MIUI(Context context) {
        // Any reflection failure, including a missing class or method, is caught and leaves notch
        // at 0, so the answer is false rather than an exception.
        int notch = 0;
        try {
            ClassLoader cl = context.getClassLoader();
            // SystemProperties is loaded by name through the context's class loader since it is
            // not in the public SDK; its getInt is static, so invoke ignores the Class object
            // passed as receiver.
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            Class[] typeParams = new Class[2];
            typeParams[0] = String.class;
            typeParams[1] = int.class;
            //反射方法
            Method getInt = SystemProperties.getMethod("getInt", typeParams);
            //反射方法的参数
            Object[] valueParams = new Object[2];
            valueParams[0] = new String("ro.miui.notch");
            valueParams[1] = new Integer(0);
            notch = (Integer) getInt.invoke(SystemProperties, valueParams);
            Log.i(TAG, "ro.miui.notch:" + notch);
        } catch (Exception e) {
            Log.e(TAG, "systemProperties:" + e.getMessage());
        }
        // Any nonzero property value counts as a notch.
        return notch != 0;
    }

    private static int[] getNotchSize_MIUI(Context context) {
        // getIdentifier returns 0 when the framework has no dimension with that name, which the >
        // 0 checks below use to skip the lookup.
        int resourceIdWidth = context.getResources().getIdentifier("notch_width", "dimen", "android");
        int resourceIdHeight = context.getResources().getIdentifier("notch_height", "dimen", "android");
        int width = 0;
        int height = 0;
        if (resourceIdWidth > 0) {
            width = context.getResources().getDimensionPixelSize(resourceIdWidth);
        }
        if (resourceIdHeight > 0) {
            height = context.getResources().getDimensionPixelSize(resourceIdHeight);
        } else {
            int statusBarHeightId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (statusBarHeightId > 0) {
                height = context.getResources().getDimensionPixelSize(statusBarHeightId);
            }
        }
        int[] size = new int[2];
        size[0] = width;
        size[1] = height;
        return size;
    }

    /**
     * Xiaomi notch screen has two kinds show mode: notch area is shown by default, or
     * notch area is hidden ("force_black") through settings.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void initScreenParam_MIUI(Context context, Window window) {
        if (window == null) {
            return;
        }
        if (hasNotchScreen_MIUI(context)) {
            Log.i(TAG, "MIUI notch screen!");
            isNotchScreen = true;
            notchSize = getNotchSize_MIUI(context);
            // A value of 0, or a missing key, means the notch area is shown and gets enabled; any
            // other value leaves the window unchanged.
            int forceBlack = Settings.Global.getInt(context.getContentResolver(), "force_black", 0);
            Log.i(TAG, "forceBlack:" + forceBlack);
            if (forceBlack == 0) {
                Log.i(TAG, "MIUI notch area default");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    useNotch_P(window);
                    isSystemNotchAreaShowing = true;
                    Log.i(TAG, "MIUI use notch screen in Android P");
                } else {
                    try {
                        // Below P the flags are added through a Window method found by reflection;
                        // if it is absent, isSystemNotchAreaShowing becomes false and the callback
                        // below is skipped.
                        Method method = Window.class.getMethod("addExtraFlags", int.class);
                        method.invoke(window, 0x00000100 | 0x00000200); // 开启刘海显示
                        Log.i(TAG, "MIUI use notch screen");
                        isSystemNotchAreaShowing = true;
                    } catch (Exception e) {
                        isSystemNotchAreaShowing = false;
                        Log.e(TAG, "MIUI addExtraFlags not found.");
                    }
                }
            } else {
                Log.i(TAG, "MIUI notch area hide");
            }
            // The size is reported only when the notch area is enabled, not merely when a notch
            // exists.
            if (isSystemNotchAreaShowing && sNotchAreaListener != null) {
                sNotchAreaListener.onNotchSize(notchSize);
            }
        } else {
            Log.i(TAG, "not MIUI notch screen!");
        }
    }

    //--------------------------------- Huawei ---------------------------------
    /**
     * To check whether current Huawei mobile phone has notch display screen through
     * HwNotchSizeUtil.hasNotchInScreen()
     */
    private static boolean hasNotchScreen_HW(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // hasNotchInScreen is invoked as a static method on the vendor utility class loaded by
            // name.
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "hasNotchInScreen Exception");
        } finally {
            // Returning from finally also discards any Throwable not caught above, so every
            // failure ends in false.
            return ret;
        }
    }

    public static int[] getNotchSize_HW(Context context) {
        // Starts as {0, 0} so a failed lookup still returns a two-element array; on success the
        // array the vendor method returns is passed straight back.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "getNotchSize Exception");
        } finally {
            return ret;
        }
    }

    /**
     * Huawei notch screen has two kinds show mode: notch area is shown by default, or
     * notch area is hidden through settings ("display_notch_status").
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void initScreenParam_HW(Context context, Window win) {
        if (win == null) {
            return;
        }
        if (hasNotchScreen_HW(context)) {
            Log.i(TAG, "huawei notch screen!");
            isNotchScreen = true;
            notchSize = getNotchSize_HW(context);
            // Reads the same setting as checkNotchAreaShowing_HW_P, but this branch does not
            // update isNotchSettingsOn_HW.
            int status = Settings.Secure.getInt(context.getContentResolver(), "display_notch_status", 0);
            Log.i(TAG, "display_notch_status:" + status);
            if (status == 0) { // 默认是显示刘海
                Log.i(TAG, "huawei notch area default");
                // The params are read before the version check because the pre-P path wraps them
                // in the vendor LayoutParamsEx object.
                WindowManager.LayoutParams lp = win.getAttributes();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    useNotch_P(win);
                    isSystemNotchAreaShowing = true;
                    Log.i(TAG, "huawei use notch screen in Android P");
                } else {
                    try {
                        // The vendor LayoutParamsEx is built around the window's params and given
                        // FLAG_NOTCH_SUPPORT through addHwFlags; a failure anywhere in this chain
                        // marks the notch area as not showing.
                        Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
                        Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
                        Object layoutParamsExObj = con.newInstance(lp);
                        Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
                        method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
                        Log.i(TAG, "huawei use notch screen");
                        isSystemNotchAreaShowing = true;
                    } catch (Exception e) {
                        isSystemNotchAreaShowing = false;
                        Log.e(TAG, "huawei add notch screen flag api error");
                    }
                }
            } else {
                Log.i(TAG, "huawei notch area hide");
            }
            if (isSystemNotchAreaShowing && sNotchAreaListener != null) {
                sNotchAreaListener.onNotchSize(notchSize);
            }
        } else {
            Log.i(TAG, "not huawei notch screen!");
        }
    }

    //--------------------------------- OPPO ---------------------------------
    /**
     * To check whether current OPPO mobile phone has notch display screen through
     * the system feature "com.oppo.feature.screen.heteromorphism".
     */
    private static boolean hasNotchScreen_OPPO(Context context) {
        // The presence of this system feature alone decides the result; no size is queried from
        // the system.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static int[] getNotchSize_OPPO(Context context) {
        // The size is a fixed pair, width 0 and height 80, rather than a device query.
        int[] ret = new int[]{0, 0};
        ret[0] = 0;
        ret[1] = 80;
        return ret;
    }

    /**
     * OPPO doesn't have its own way to control notch screen, so below Android P the
     * system bars are hidden again whenever they become visible.
     */
    private static void initScreenParam_OPPO(Context context, final Window window) {
        if (window == null) {
            return;
        }
        if (hasNotchScreen_OPPO(context)) {
            Log.i(TAG, "OPPO notch screen!");
            isNotchScreen = true;
            notchSize = getNotchSize_OPPO(context);
            Log.i(TAG, "OPPO BUILD.VERSION:" + Build.VERSION.SDK_INT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    useNotch_P(window);
                    Log.i(TAG, "OPPO use notch screen in Android P");
                } else {
                    // Below P no cutout mode is set. Instead, whenever the system UI reports
                    // visibility equal to SYSTEM_UI_FLAG_VISIBLE (0, no flags left), the
                    // fullscreen immersive flags are applied again.
                    window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            Log.i(TAG, "OPPO onSystemUiVisibilityChange visibility: " + visibility);
                            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                                // Top bar and bottom bar will show along with this flag, so hide the two bars
                                setFullScreenWithSystemUi(window);
                            }
                        }
                    });
                }
            } else {
                Log.i(TAG, "Android system version is lower than 4.4, not notch");
                isNotchScreen = false;
            }
            Log.i(TAG, "OPPO use notch screen");
            // The showing flag and the callback follow every detected notch in this branch,
            // whichever version path ran above.
            isSystemNotchAreaShowing = true;

            if (sNotchAreaListener != null) {
                sNotchAreaListener.onNotchSize(notchSize);
            }
        } else {
            Log.i(TAG, "not OPPO notch screen!");
        }
    }

    /**
     * Builds a system UI visibility mask that lays content out behind the status and navigation
     * bars and hides both, adding sticky immersive mode from KitKat.
     */
    public static void setFullScreenWithSystemUi(Window window) {
        // Below JELLY_BEAN the mask stays 0, so the call clears all visibility flags rather than
        // hiding anything.
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sticky immersive mode makes bars revealed by a swipe hide again on their own.
            flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        window.getDecorView().setSystemUiVisibility(flag);
    }

    //--------------------------------- SmartisanOS ---------------------------------
    /**
     * To check whether current phone has notch display screen by reading SmartisanOS's system api
     */
    private static boolean hasNotchScreen_SmartisanOS(Context context) {
        boolean ret = false;
        try {
            // The vendor display utility is invoked statically with argument 1; any exception,
            // such as the class being absent, leaves the result false.
            Class displayUtilsSmt = Class.forName("smartisanos.api.DisplayUtilsSmt");
            Method method = displayUtilsSmt.getMethod("isFeatureSupport", int.class);
            ret = (boolean) method.invoke(displayUtilsSmt, 1);
        } catch (Exception e) {
            Log.i(TAG, "Smartisanos" + e.getMessage());
        }
        return ret;
    }

    public static int[] getNotchSize_SmartisanOS(Context context) {
        // A fixed pair, width 100 and height 82, not read from the device.
        int[] ret = new int[]{0, 0};
        ret[0] = 100;
        ret[1] = 82;
        return ret;
    }

    private static void initScreenParam_SmartisanOS(Context context, Window window) {
        if (window == null) {
            return;
        }
        // No window flags are changed here; a detected notch only updates the static fields and
        // fires the callback.
        if (hasNotchScreen_SmartisanOS(context)) {
            Log.i(TAG, "SmartisanOS notch screen!");
            isNotchScreen = true;
            notchSize = getNotchSize_SmartisanOS(context);
            Log.i(TAG, "SmartisanOS use notch screen");
            isSystemNotchAreaShowing = true;
            if (sNotchAreaListener != null) {
                sNotchAreaListener.onNotchSize(notchSize);
            }
        } else {
            Log.i(TAG, "not SmartisanOS notch screen!");
        }
    }

    //--------------------------------- VIVO ---------------------------------
    /**
     * To check whether current VIVO mobile phone has notch display screen though its own way
     */
    private static boolean hasNotchScreen_VIVO(Context context) {
        boolean ret = false;
        // The feature class is probed with a fixed feature code; the empty catch turns any failure
        // into false without logging.
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(FtFeature, 0x00000020);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Fixed VIVO notch size of 100dp x 27dp, converted to pixels.
     */
    public static int[] getNotchSize_VIVO(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            // applyDimension converts dp to pixels by display density and the cast truncates:
            // density 3.0 gives 300 x 81, density 2.75 gives 275 x 74 (74.25 truncated).
            ret[0] = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources().getDisplayMetrics());
            ret[1] = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, context.getResources().getDisplayMetrics());
        } catch (Exception e) {
            Log.e(TAG, "Can not get Vivo notch size");
        }

        return ret;
    }

    /**
     * VIVO notch area is treated as shown; below Android P the system bars are hidden
     * again whenever they become visible.
     */
    private static void initScreenParam_VIVO(Context context, Window window) {
        if (window == null) {
            return;
        }
        if (hasNotchScreen_VIVO(context)) {
            Log.i(TAG, "VIVO notch screen!");
            isNotchScreen = true;
            notchSize = getNotchSize_VIVO(context);
            // Here the callback fires before useNotch_P or the visibility listener is set up, so a
            // listener sees the size while the window is still unchanged.
            isSystemNotchAreaShowing = true;
            if (sNotchAreaListener != null) {
                sNotchAreaListener.onNotchSize(notchSize);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                useNotch_P(window);
                Log.i(TAG, "VIVO use notch screen in Android P");
            } else {
                // Same visibility handling as the OPPO branch: when the system UI reports no flags
                // set, the fullscreen immersive flags are reapplied.
                window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        Log.i(TAG, "VIVO onSystemUiVisibilityChange visibility: " + visibility);
                        if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                            // Top bar and bottom bar will show along with this flag, so hide the two bars
                            setFullScreenWithSystemUi(window);
                        }
                    }
                });
            }
        } else {
            Log.i(TAG, "not VIVO notch screen!");
        }
    }
}
