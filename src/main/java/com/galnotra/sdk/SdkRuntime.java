/*
 * Holds the process-wide SDK state as a lazily built singleton: config read from the app's
 * resources into a Bundle, a set of component centers, and a lifecycle state value. create()
 * installs an uncaught-exception handler, loads config, registers a connectivity receiver and
 * calls each component's onCreate in a fixed order. It then sets STATE_CREATED, which wakes
 * awaitReady callers, and initSdkComponents sets up logging, registers login and pay strategies,
 * inits managers and reporters and starts the service manager. Most getters throw while the state
 * is STATE_UNCREATED, so create must run first. The class also keys pending remote callbacks as
 * "millis_seq" strings, passes activity results to every registered handler, and builds parameter
 * maps for reports. destroy() tears the components down and unregisters both receivers.
 */
package com.galnotra.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.webkit.WebView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.AutoLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.exception.LilithSDKException;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;
import com.galnotra.sdk.logger.LogManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Current running(SDK process) info with every component.
 */
public class SdkRuntime {

    /**
     * Lifecycle values held in state. The getters below compare only against STATE_UNCREATED, so
     * after destroy they keep returning the torn-down components instead of throwing.
     */
    public static final int STATE_UNCREATED = 0;
    public static final int STATE_CREATED = 1;
    public static final int STATE_DESTROYED = 2;
    /**
     * Formats month-day and time down to milliseconds with no year, in the device's default time
     * zone.
     */
    public static final SimpleDateFormat LOG_DATE_FORMAT;
    /**
     * Monitor that getDeviceReportParams holds while it asks for the advertising id and then waits
     * on. It is package-private so other classes in this package can reach it.
     */
    static final Object ADVERTISING_ID_LOCK;
    private static final String TAG = "SDKRuntime";
    /**
     * 1000 * 60 * 30 = 1,800,000 ms.
     */
    private static final long SESSION_TIMEOUT_MILLIS = 1000 * 60 * 30; // 30min

    static {
        LOG_DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
        synchronized (SdkRuntime.class) {
            LOG_DATE_FORMAT.setTimeZone(TimeZone.getDefault());
        }
        ADVERTISING_ID_LOCK = new Object();
    }

    /**
     * Built on the first getInstance call and never reset, including by destroy.
     */
    private static SdkRuntime INSTANCE = null;
    /**
     * stateLock and stateCondition pair the state change in setState with the wait in awaitReady.
     * state itself is volatile, so the lock-free fast-path read in awaitReady still sees the
     * latest value.
     */
    private final Lock stateLock;
    private final Condition stateCondition;
    /**
     * Filled by loadMetaConfig. getWritableConfigInfo hands out this same object, so any write
     * through it changes what the is*() flags and later readable copies see.
     */
    private final Bundle configBundle;
    /**
     * Merged into by addOuterConfig with putAll, so a later call overwrites earlier values for the
     * same key.
     */
    private final Bundle outerConfigBundle;
    /**
     * Serializes key generation in storeCallback with the removals. Without it, two stores in the
     * same millisecond could both compute the same sequence number and one would overwrite the
     * other.
     */
    private final Lock callbackLock;

    /**
     * Maps "millis_seq" keys from storeCallback to callbacks. An entry leaves through
     * removeCallback or after dispatchResult delivers to it.
     */
    private final Map<String, RemoteCallback> pendingCallbacks;
    /**
     * Keyed by handler uuid, so at most one handler per uuid is held.
     */
    private final Map<String, ActivityResultHandler> resultHandlers = new ConcurrentHashMap<String, ActivityResultHandler>();
    /**
     * Built with this runtime and installed as the process default handler in create.
     */
    private final Thread.UncaughtExceptionHandler sdkExceptionHandler;
    private final SessionManager sessionManager;
    /**
     * The default handler that was in place before create replaced it. It is package-private so
     * other classes in this package can read it.
     */
    Thread.UncaughtExceptionHandler previousExceptionHandler;
    volatile int state;
    /**
     * Strong reference set in initSdkComponents. contextRef below is weak, so getContext returns
     * null once its context is collected.
     */
    private Context appContext;
    private String pendingText;
    private NetworkChangeReceiver networkChangeReceiver;
    private LogBroadcastReceiver logReceiver;
    private WeakReference<Context> contextRef;
    /**
     * Plain field with no lock or volatile; it is only read and written through the two accessors.
     */
    private boolean enabled;
    private HttpClient httpsEngine;
    private ListenerDispatcher listenerDispatcher;
    private ThreadManager threadManager;
    private HandlerCenter handlerCenter;
    private ManagerCenter managerCenter;
    private DbHelperCenter dbHelperCenter;
    private ReportCenter reporterCenter;
    private EventRecorder eventRecorder;
    private Diagnoser diagnoser;
    private PullGameVoucher pullGameVoucher;

    /**
     * Builds every component eagerly but calls none of their onCreate methods; that waits for
     * create(context).
     */
    private SdkRuntime() {
        enabled = false;
        stateLock = new ReentrantLock();
        stateCondition = stateLock.newCondition();
        configBundle = new Bundle();
        outerConfigBundle = new Bundle();
        state = STATE_UNCREATED;
        callbackLock = new ReentrantLock();
        pendingCallbacks = new ConcurrentHashMap<String, RemoteCallback>();
        sdkExceptionHandler = new SdkExceptionHandler(this);
        httpsEngine = new HttpClient();
        listenerDispatcher = new ListenerDispatcher();
        threadManager = new ThreadManager();
        handlerCenter = new HandlerCenter();
        managerCenter = new ManagerCenter();
        dbHelperCenter = new DbHelperCenter();
        reporterCenter = new ReportCenter();
        sessionManager = new SessionManager();
        eventRecorder = new EventRecorder();
        diagnoser = new Diagnoser();
        pullGameVoucher = new PullGameVoucher();
    }

    /**
     * Double-checked locking on the class object; only the first caller that finds INSTANCE null
     * builds it.
     */
    public static SdkRuntime getInstance() {
        if (INSTANCE == null) {
            synchronized (SdkRuntime.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SdkRuntime();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Each call creates a new single-thread scheduler and runs DeferredInitTask after 3 seconds;
     * the scheduler is shut down at once, so its thread ends after that task.
     * getDeviceReportParams calls this on every cache miss.
     */
    private void scheduleDeferredInit() {
        ScheduledExecutorService schedService = Executors.newSingleThreadScheduledExecutor();

        schedService.schedule(new DeferredInitTask(this), 3, TimeUnit.SECONDS);
        schedService.shutdown();
    }

    /**
     * @param enabled The enabled to set
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @return the enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @param state The state to set
     */
    private void setState(int state) {
        // The write and the signal happen under stateLock, so an awaitReady thread that has
        // checked the state but not yet awaited cannot miss the wake-up. Only the move to
        // STATE_CREATED signals; STATE_DESTROYED wakes nobody.
        stateLock.lock();
        try {
            this.state = state;
            if (this.state == STATE_CREATED) {
                stateCondition.signalAll();
            }
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Returns at once when already created. Otherwise it blocks until the state is STATE_CREATED
     * (setState signals it). An interrupt is only printed, and the method then returns even though
     * the runtime may not be ready. A call made after destroy, with state STATE_DESTROYED, waits
     * for a signal that only a later setState(STATE_CREATED) would send.
     */
    public void awaitReady() {
        // Lock-free fast path that relies on state being volatile.
        if (this.state == STATE_CREATED) {
            return;
        }

        stateLock.lock();
        try {
            // Loops rather than awaiting once, so a spurious wake-up re-checks the state before
            // returning.
            while (this.state != STATE_CREATED) {
                stateCondition.await();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * These flags read configBundle and need no created state. loadBooleanConfig stores every key
     * in BOOLEAN_CONFIG_KEYS, using false when no value is found. After loadMetaConfig, the true
     * defaults on isShowLilith and isShowProtocol therefore never apply; they only matter before
     * it runs.
     */
    public boolean isDevelop() {
        return configBundle.getBoolean("lilith_sdk_is_develop", false);
    }

    public boolean isDebug() {
        return configBundle.getBoolean("lilith_sdk_is_debug", false);
    }

    public boolean isForeign() {
        return configBundle.getBoolean("lilith_sdk_is_foreign", false);
    }

    public boolean isShowLilith() {
        return configBundle.getBoolean("lilith_sdk_show_lilith", true);
    }

    public boolean isHideLogo() {
        return configBundle.getBoolean("lilith_sdk_hide_logo", false);
    }

    public boolean isShowTermViewByServer() {
        return configBundle.getBoolean("lilith_sdk_show_term_view_by_server", false);
    }

    public boolean isShowOriProtocol() {
        return configBundle.getBoolean("lilith_sdk_show_ori_protocol", false);
    }

    public boolean isShowProtocol() {
        return configBundle.getBoolean("lilith_sdk_show_protocol", true);
    }

    public boolean isShowProtocolEn() {
        return configBundle.getBoolean("lilith_sdk_show_protocol_en", false);
    }

    /**
     * Null before create, or once the weakly held context has been collected; the methods just
     * below check for this.
     */
    public Context getContext() {
        if (this.contextRef == null)
            return null;

        return this.contextRef.get();
    }

    public SharedPreferences getSharedPreferences(String name, int mode) {
        Context context = getContext();
        if (context == null)
            return null;

        return context.getSharedPreferences(name, mode);
    }

    public String getPackageName() {
        Context context = getContext();
        if (context == null)
            return null;

        return context.getPackageName();
    }

    /**
     * This guard, repeated in the getters that follow, throws only while the state is
     * STATE_UNCREATED; STATE_DESTROYED passes.
     */
    public HttpClient getHttpsEngine() {
        if (state == STATE_UNCREATED)
            throw new LilithSDKException("Can not find HttpsEngine before create!");
        return httpsEngine;
    }

    public ThreadManager getThreadManager() {
        if (state == STATE_UNCREATED)
            throw new LilithSDKException("Can not find ThreadManager before create!");
        return threadManager;
    }

    /**
     * The entry for type is cast to WorkerHandler, so a type whose entry is another class fails
     * with ClassCastException.
     */
    public WorkerHandler getHandler(int type) {
        if (state == STATE_UNCREATED)
            throw new LilithSDKException("Can not find Handler before create!");
        return (WorkerHandler) handlerCenter.get(type);
    }

    public HandlerCenter getHandlerCenter() {
        if (state == STATE_UNCREATED)
            throw new LilithSDKException("Can not find Handler Center before create!");
        return handlerCenter;
    }

    public WorkerHolder getManager(int type) {
        if (state == STATE_UNCREATED)
            throw new LilithSDKException("Can not find Manager before create!");
        // Same cast rule as getHandler, here to WorkerHolder.
        return (WorkerHolder) managerCenter.get(type);
    }

    public ManagerCenter getManagerCenter() {
        if (state == STATE_UNCREATED)
            throw new LilithSDKException("Can not find Manager Center before create!");
        return managerCenter;
    }

    public SQLiteOpenHelper getDBHelper(int type) {
        if (state == STATE_UNCREATED)
            throw new LilithSDKException("Can not find DBHelper before create!");
        // The entry for type is cast to SQLiteOpenHelper.
        return (SQLiteOpenHelper) dbHelperCenter.get(type);
    }

    public ReporterBase getReporter(int type) {
        if (state == STATE_UNCREATED)
            throw new LilithSDKException("Can not find Reporter before create!");
        // The entry for type is cast to ReporterBase.
        return (ReporterBase) reporterCenter.get(type);
    }

    public ReportCenter getReporterCenter() {
        if (state == STATE_UNCREATED)
            throw new LilithSDKException("Can not find ReporterCenter before create!");
        return reporterCenter;
    }

    public EventRecorder getEventRecorder() {
        if (state == STATE_UNCREATED)
            throw new LilithSDKException("Can not find EventRecorder before create!");
        return eventRecorder;
    }

    public Diagnoser getDiagnoser() {
        if (state == STATE_UNCREATED)
            throw new LilithSDKException("Can not find Diagnoser before create!");
        return diagnoser;
    }

    /**
     * Returns a new Bundle with the same entries, so keys put into it never reach configBundle.
     */
    public Bundle getReadableConfigInfo() {
        if (state == STATE_UNCREATED)
            throw new LilithSDKException("Can not find readable ConfigInfo before create!");
        Bundle readableConfigBundle = new Bundle();
        readableConfigBundle.putAll(configBundle);

        return readableConfigBundle;
    }

    public Bundle getWritableConfigInfo() {
        if (state == STATE_UNCREATED)
            throw new LilithSDKException("Can not find writable ConfigInfo before create!");
        // Returns the live bundle, not a copy.
        return configBundle;
    }

    /**
     * Get a copy of the config passed in from outside the sdk.
     */
    public Bundle getOuterConfigInfo() {
        if (state == STATE_UNCREATED)
            throw new LilithSDKException("Can not find OuterConfigInfo before create!");
        Bundle outerBundle = new Bundle();
        outerBundle.putAll(outerConfigBundle);

        return outerBundle;
    }

    public PullGameVoucher getPullGameVoucher() {
        if (state == STATE_UNCREATED)
            throw new LilithSDKException("Can not find PullGameVoucher before create!");
        return pullGameVoucher;
    }

    /**
     * Unlike the other getters, this one is available before create, although the manager's
     * onCreate runs only inside create.
     */
    public SessionManager getSessionManager() {
        return this.sessionManager;
    }

    /**
     * The intent is limited to this app's package.
     *
     * @see Context#sendBroadcast(Intent)
     */
    public void sendBroadcast(Intent intent) {
        // Without a context the broadcast is silently dropped. setPackage changes the caller's own
        // Intent object.
        Context context = getContext();
        if (context != null) {
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    /**
     * Dispatch a message of the given type to the registered listeners.
     *
     * @param type Listener type
     * @param msg  Messages
     */
    public void dispatchMessage(int type, Object... msg) {
        // Prepends the type to the arguments. For example, dispatchMessage(5, "a", b) dispatches
        // [5, "a", b], and a null varargs array gives just [5]. NetworkChangeReceiver sends the
        // same shape with type 101.
        int argLength = 0;
        if (msg != null) {
            argLength = msg.length;
        }
        Object[] argWithType = new Object[argLength + 1];
        argWithType[0] = type;
        for (int i = 0; i < argLength; i++) {
            argWithType[i + 1] = msg[i];
        }
        listenerDispatcher.dispatch(argWithType);
    }

    /**
     * Null listeners are ignored here and in the other register and unregister overloads.
     */
    public void registerListener(EventListener listener) {
        if (listener == null) {
            return;
        }
        listenerDispatcher.register(listener);
    }

    public void registerListener(EventListener listener, int dispatchHandlerType) {
        if (listener == null) {
            return;
        }
        listenerDispatcher.register(listener, dispatchHandlerType);
    }

    /**
     * Register listener on a specific thread handler.
     */
    public void registerListener(EventListener listener, Handler customHandler) {
        if (listener == null) {
            return;
        }
        listenerDispatcher.register(listener, customHandler);
    }

    public void unregisterListener(EventListener listener) {
        if (listener == null) {
            return;
        }
        listenerDispatcher.unregister(listener);
    }

    public void killSdkProcessDelayed(long delay) {
        // The Handler is bound to the main looper, so DelayedRunnable runs on the main thread once
        // the delay in milliseconds has passed.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new DelayedRunnable(this), delay);
    }

    /**
     * Store callback for remove, and return a unique key to mark the callback.
     */
    public String storeCallback(RemoteCallback callback) {
        // Builds the key from the current millisecond and a sequence number. It scans the existing
        // keys for the same millisecond, takes the largest sequence and adds one. For example, at
        // 1000 with "1000_1" and "1000_2" stored, the new key is "1000_3"; at a fresh millisecond
        // it is "1000_1"-style with sequence 1. The result never equals a key still in the map. A
        // null callback returns null and leaves the map unchanged.
        String keyName;
        callbackLock.lock();
        try {
            if (callback == null) {
                return null;
            }
            long lastCallTime = System.currentTimeMillis();
            int lastSeqNo = 0;
            for (String callBackKey : pendingCallbacks.keySet()) {
                Pair<Long, Integer> callBackKeyPair = parseCallbackKey(callBackKey);
                // first is a Long compared with a long, so it is unboxed and compared by value,
                // not by reference.
                if (callBackKeyPair != null && callBackKeyPair.first == lastCallTime &&
                        lastSeqNo < callBackKeyPair.second) {
                    lastSeqNo = callBackKeyPair.second;
                }
            }
            lastSeqNo += 1;
            keyName = lastCallTime + "_" + lastSeqNo;
            pendingCallbacks.put(keyName, callback);
        } finally {
            callbackLock.unlock();
        }

        return keyName;
    }

    /**
     * Returns null when the key is absent or was already removed by dispatchResult.
     */
    public RemoteCallback removeCallback(String key) {
        callbackLock.lock();
        try {
            return pendingCallbacks.remove(key);
        } finally {
            callbackLock.unlock();
        }
    }

    /**
     * Registers a handler for the activity results of the SDK's screens (BaseActivity); a handler
     * with the same uuid is replaced.
     */
    public void addResultHandler(ActivityResultHandler handler) {
        if (handler != null) {
            resultHandlers.put(handler.uuid, handler);
        }
    }

    public void removeResultHandler(ActivityResultHandler handler) {
        if (handler != null) {
            // The two-argument remove deletes the entry only if it still maps to this very
            // handler. A handler that was replaced by a newer one with the same uuid therefore
            // cannot remove its replacement.
            resultHandlers.remove(handler.uuid, handler);
        }
    }

    /**
     * Every handler receives every result, so any filtering by requestCode is left to the handler.
     * Iterating a ConcurrentHashMap is weakly consistent, so a handler can add or remove handlers
     * during the loop without ConcurrentModificationException.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityResultHandler handler : resultHandlers.values()) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Delivers once and then drops the entry. The finally block removes it whether onResult
     * returns normally, throws RemoteException (which is logged) or throws an unchecked exception
     * (which propagates after removal). An unknown key does nothing.
     */
    public void dispatchResult(String callbackKey, boolean success, int code, Bundle result) {
        RemoteCallback callback = pendingCallbacks.get(callbackKey);
        if (callback != null) {
            try {
                callback.onResult(success, code, result);
            } catch (RemoteException e) {
                LogUtils.w(TAG, "warning:", e);
            } finally {
                callbackLock.lock();
                try {
                    pendingCallbacks.remove(callbackKey);
                } finally {
                    callbackLock.unlock();
                }
            }
        }
    }

    /**
     * Splits on "_" and parses the first two parts; for example, "1000_3" gives (1000, 3). Any
     * further parts are ignored. Empty input, fewer than two parts or a non-numeric part yields
     * null, and storeCallback then skips that key.
     */
    private Pair<Long, Integer> parseCallbackKey(String callbackKey) {
        if (TextUtils.isEmpty(callbackKey)) {
            return null;
        }
        String[] keyNameArray = callbackKey.split("_");
        if (keyNameArray == null || keyNameArray.length < 2) {
            return null;
        } else {
            try {
                return new Pair<Long, Integer>(Long.parseLong(keyNameArray[0]),
                        Integer.parseInt(keyNameArray[1]));
            } catch (NumberFormatException e) {
                LogUtils.w(TAG, "warning:", e);
                return null;
            }
        }
    }

    /**
     * A null context only logs the elapsed time. Component setup runs only from STATE_UNCREATED,
     * so a second call or a call after destroy skips it. initSdkComponents still runs on every
     * call that has a non-null context.
     */
    public void create(Context context) {
        long time = System.currentTimeMillis();
        if (context != null) {
            if (state == STATE_UNCREATED) {
                // The prior handler is saved before the SDK handler replaces it.
                previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(sdkExceptionHandler);
                // contextRef must be set before refreshNetworkInfo below, which reads
                // getContext().
                contextRef = new WeakReference<Context>(context);
                // Throws when the app id entry is missing. By then the exception handler is
                // already installed, and the state stays STATE_UNCREATED.
                loadMetaConfig(context);
                networkChangeReceiver = new NetworkChangeReceiver();
                // Seeds networkInfo before registering the receiver, so the first connectivity
                // broadcast has an earlier value to report as "old".
                networkChangeReceiver.refreshNetworkInfo();
                IntentFilter networkChangeFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(networkChangeReceiver, networkChangeFilter);
                // Each component's onCreate runs here in this order; destroy tears them down in a
                // different order.
                threadManager.onCreate();
                httpsEngine.onCreate();
                handlerCenter.onCreate();
                managerCenter.onCreate();
                dbHelperCenter.onCreate();
                reporterCenter.onCreate();
                sessionManager.onCreate();
                eventRecorder.onCreate();
                diagnoser.onCreate();
                pullGameVoucher.onCreate();

                // Set only after every onCreate has returned, so awaitReady callers wake to a
                // fully created runtime.
                setState(STATE_CREATED);
            }
            initSdkComponents(context);
        }

        LogUtils.d(TAG, "Create finished, interval = " + (System.currentTimeMillis() - time));
    }

    /**
     * Load a string value from the meta info xml into the bundle.
     */
    private void loadStringConfig(Context context, Bundle bundle, String key) {
        if (context == null || bundle == null || TextUtils.isEmpty(key))
            return;
        // A missing or empty value leaves the key out of the bundle, so getString on it later
        // returns null.
        String readValue = AppUtils.getConfigValue(context, key, null);
        if (!TextUtils.isEmpty(readValue)) {
            bundle.putString(key, readValue);
        }
    }

    private void loadBooleanConfig(Context context, Bundle bundle, String key) {
        if (context == null || bundle == null || TextUtils.isEmpty(key))
            return;
        boolean boolValue = AppUtils.getConfigValue(context, key, false);
        // Always stored, false when getConfigValue falls back to its default, so every listed key
        // is present after loading.
        bundle.putBoolean(key, boolValue);
    }

    private void loadIntConfig(Context context, Bundle bundle, String key) {
        if (context == null || bundle == null || TextUtils.isEmpty(key))
            return;
        int intValue = AppUtils.getConfigValue(context, key, 0);
        // Only positive values are stored. Zero, negative and missing values all read back as 0
        // through getInt.
        if (intValue > 0) {
            bundle.putInt(key, intValue);
        }
    }

    /**
     * Keys copied into configBundle as strings; a missing or empty value leaves the key out.
     */
    private static final String[] STRING_CONFIG_KEYS = {
            "lilith_sdk_game_id",
            "lilith_sdk_wechat_app_id",
            "lilith_sdk_qq_app_id",
            "lilith_sdk_payssion_api_key",
            "lilith_sdk_talking_data_app_id",
            "lilith_sdk_google_server_client_id",
            "lilith_sdk_facebook_app_id",
            "lilith_sdk_facebook_app_invite_url",
            "lilith_sdk_huawei_abroad_app_id",
            "lilith_sdk_line_channel_id",
            "com.twitter.sdk.android.CONSUMER_KEY",
            "com.twitter.sdk.android.CONSUMER_SECRET"
    };
    /**
     * Keys copied as booleans; each one is stored, either with the value found or with false.
     */
    private static final String[] BOOLEAN_CONFIG_KEYS = {
            "lilith_sdk_is_develop",
            "lilith_sdk_is_debug",
            "lilith_sdk_is_foreign",
            "lilith_sdk_show_lilith",
            "lilith_sdk_switcher_login_quick",
            "lilith_sdk_switcher_login_auto",
            "lilith_sdk_show_protocol_en",
            "lilith_sdk_hide_logo",
            "lilith_sdk_show_ori_protocol",
            "lilith_sdk_show_term_view_by_server",
            "lilith_sdk_switcher_login_lilith",
            "lilith_sdk_switcher_login_mobile",
            "lilith_sdk_switcher_login_wechat",
            "lilith_sdk_switcher_login_qq",
            "lilith_sdk_switcher_login_line",
            "lilith_sdk_switcher_login_twitter",
            "lilith_sdk_switcher_pay_ali",
            "lilith_sdk_switcher_pay_wechat",
            "lilith_sdk_switcher_pay_union",
            "lilith_sdk_switcher_login_fb",
            "lilith_sdk_switcher_login_google_plus",
            "lilith_sdk_switcher_login_google",
            "lilith_sdk_switcher_pay_google",
            "lilith_sdk_switcher_pay_play_phone",
            "lilith_sdk_switcher_pay_my_card",
            "lilith_sdk_switcher_pay_huawei_abroad",
            "lilith_sdk_switcher_pay_paypal",
            "lilith_sdk_switcher_pay_samsung"
    };
    /**
     * Keys copied as ints; only values above zero are stored.
     */
    private static final String[] INT_CONFIG_KEYS = {
            "lilith_sdk_report_trac"
    };

    private void loadMetaConfig(Context context) {
        if (context == null) {
            return;
        }
        // pack_name is always stored; fillBaseInfo and the report maps read it back.
        configBundle.putString("pack_name", context.getPackageName());
        // The app id is the only required entry. Without it loading stops with an exception before
        // any other key is read.
        String appId = AppUtils.getConfigValue(context, "lilith_sdk_app_id", null);
        if (TextUtils.isEmpty(appId)) {
            throw new LilithSDKException(
                    "Please specify app id for lilith sdk in your config file(/res/values/lilith_sdk_meta_info.xml)...");
        } else {
            configBundle.putString("app_id", appId);
        }
        // The Google Play services version is read from metadata as an Integer and stored only
        // when present.
        Integer gmsClientVersion = AppUtils.getMetaValue(context, "com.google.android.gms.version", Integer.class,
                null);
        if (gmsClientVersion != null) {
            configBundle.putInt("com.google.android.gms.version", gmsClientVersion);
        }
        // Booleans load first, then ints, then strings. The app id rewrite below runs last, so it
        // sees the loaded string value.
        for (String key : BOOLEAN_CONFIG_KEYS) {
            loadBooleanConfig(context, configBundle, key);
        }
        for (String key : INT_CONFIG_KEYS) {
            loadIntConfig(context, configBundle, key);
        }
        for (String key : STRING_CONFIG_KEYS) {
            loadStringConfig(context, configBundle, key);
        }

        // Strip the "tencent" prefix from the QQ app id
        String qqAppId = null;
        if (configBundle.containsKey("lilith_sdk_qq_app_id")) {
            qqAppId = configBundle.getString("lilith_sdk_qq_app_id");
        }
        if (!TextUtils.isEmpty(qqAppId)) {
            // The pattern must match the whole value: the fixed prefix followed by non-space
            // characters. For example, the prefix plus "12345" is stored as "12345". Values
            // without the prefix, or with whitespace, are left unchanged.
            Pattern p = Pattern.compile("^tencent(\\S+)$");
            Matcher m = p.matcher(qqAppId);
            if (m.matches()) {
                String id = m.group(1);
                if (!TextUtils.isEmpty(id)) {
                    configBundle.putString("lilith_sdk_qq_app_id", id);
                }
            }
        }
    }

    // Note: this will override xml config
    private void loadLocalProperties() {
        String path = FileUtils.getRootPath() + "lilith_sdk_local.properties";
        File file = new File(path);
        if (file.exists()) {
            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(new FileInputStream(file));
                Properties pro = new Properties();
                pro.load(bis);
                String localDebug = pro.getProperty("lilith_sdk_is_debug");
                if (!TextUtils.isEmpty(localDebug) && "true".equals(localDebug.trim())) {
                    configBundle.putBoolean("lilith_sdk_is_debug", true);
                }
            } catch (IOException e) {
                LogUtils.w(TAG, "warning:", e);
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        LogUtils.w(TAG, "warning:", e);
                    }
                }
            }
        }
    }

    /**
     * Reads through getReadableConfigInfo, so it throws before create. A missing game id puts a
     * null value into the map, which HashMap allows.
     */
    public void fillBaseInfo(Map<String, String> infoMap) {
        if (infoMap == null) {
            return;
        }
        Bundle configInfo = getReadableConfigInfo();

        infoMap.put("pack_name", configInfo.getString("pack_name"));
        infoMap.put("app_id", configInfo.getString("app_id"));
        infoMap.put("game_id", configInfo.getString("lilith_sdk_game_id"));
    }

    /**
     * With org.json, putting a null value removes the name, so a missing game id leaves "game_id"
     * out of the object instead of storing null.
     */
    public void fillBaseInfo(JSONObject infoObj) {
        if (infoObj == null) {
            return;
        }
        Bundle configInfo = getReadableConfigInfo();
        try {
            infoObj.put("pack_name", configInfo.getString("pack_name"));
            infoObj.put("app_id", configInfo.getString("app_id"));
            infoObj.put("game_id", configInfo.getString("lilith_sdk_game_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Add outer info config.
     */
    public void addOuterConfig(Bundle outerInfo) {
        // A null Bundle is ignored.
        if (outerInfo != null) {
            outerConfigBundle.putAll(outerInfo);
        }
    }

    /**
     * init some components
     */
    private void initSdkComponents(Context context) {
        // Keeps a strong reference to the context. The override file is read only when overrides
        // are enabled, and each of its three keys is applied only when present. A parse failure is
        // printed, and the override values stay as they were.
        appContext = context;
        if (SdkConstants.overrideConfig.overrideEnabled) {
            String overrideJson = AppUtils.readStringFromAssets(context, "lilith_sdk_override_configs.json");
            if (!TextUtils.isEmpty(overrideJson)) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(overrideJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    if (jsonObject.has("independent_newlog_host")) {
                        // The newlog host and bi_host values are both stored and pushed into
                        // LogManager, while "host" is only stored. All of this happens before
                        // LogManager.onCreate runs further down.
                        SdkConstants.overrideConfig.independentNewLogHost =
                                jsonObject.optString("independent_newlog_host");
                        LogManager.getInstance().setCPIndependentNewLogHost
                                (SdkConstants.overrideConfig.independentNewLogHost);
                    }
                    if (jsonObject.has("host")) {
                        SdkConstants.overrideConfig.host =
                                jsonObject.optString("host");
                    }
                    if (jsonObject.has("bi_host")) {
                        SdkConstants.overrideConfig.biHost =
                                jsonObject.optString("bi_host");
                        LogManager.getInstance().setOverrideLogHost(SdkConstants.overrideConfig.biHost);
                    }
                }
            }
        }
        // The debug flag comes from configBundle, which create loaded before this method.
        LogManager.getInstance().setDebug(isDebug());
        LogManager.getInstance().setChannelId(AppUtils.getChannelID(getContext()));
        LogManager.getInstance().setLogProcessListener(new LogProcessCallback(this, context));


        //log 阿里log服务初始化
        Boolean isDebuggable = false;
        // Uses the app's debuggable status, which is separate from the config-driven isDebug flag
        // above.
        if(AppUtils.isDebuggable(context))
            isDebuggable = true;
        LogConfigSettingHelper.getInstance().setDebug(isDebuggable);
        initAliLogListener(context);
        // The game id is read again from the application context, with "" as the default, rather
        // than from configBundle, where it may be absent.
        String gameid = AppUtils.getConfigValue(LilithSDK.getInstance().
                getApplication(), "lilith_sdk_game_id", "");
        // The log center's process listener is installed just above, before this init call.
        AliLogerLocalParmsCenter.getInstance().logerInit(LilithSDK.getInstance().getApplication(), gameid);
        LogManager.getInstance().onCreate(LilithSDK.getInstance().getApplication());
        //上传队列初始化
        if(LilithSDK.getInstance().isSDKProcess()) {//如果在sdk进程环境才能初始化上传队列
            LogManager.getInstance().reportInit();
            Log.d("LogManager","sdk process: report init");
        } else {
            Log.d("LogManager","mainProcess: report init");
        }

        // Register login strategy
        registerLoginStrategies();
        // Strategies are registered before managers and reporters are initialised.
        managerCenter.init();
        reporterCenter.init();

        // init activity orientation
        ActivityInfo mainActivityInfo = AppUtils.getMainActivityInfo(context);
        if (mainActivityInfo != null) {
            BaseActivity.setScreenOrientation(mainActivityInfo.screenOrientation);
        }

        if (isDebug() && context != null) {
            Toast.makeText(context.getApplicationContext(), "Attention!Debug Mode!!DONT PUBLISH THIS!!", Toast.LENGTH_SHORT)
                    .show();
            Toast.makeText(context.getApplicationContext(), "SDK Version: "
                            + AppUtils.getSDKVersionName(context.getApplicationContext()) + "("
                            + AppUtils.getSDKVersionCode(context.getApplicationContext()) + ")",
                    Toast.LENGTH_SHORT).show();
        }

        // Entry 2 of the manager center is cast to ServiceManager and started here, after
        // managerCenter.init.
        ServiceManager serviceManager = (ServiceManager) managerCenter.get(2);
        serviceManager.start();

        // NativeTombThread starts only when a "native_tomb" file exists in the app's files
        // directory; it is given this runtime and the file.
        File file = new File(context.getFilesDir(), "native_tomb");
        if (file.exists()) {
            new NativeTombThread(this, file).start();
        }
        // Registered for the single action that getLogAction returns for this context. destroy
        // unregisters it.
        logReceiver = new LogBroadcastReceiver();
        IntentFilter logIntentFilter = new IntentFilter();
        logIntentFilter.addAction(SdkConstants.broadcastActions.getLogAction(context));
        LilithSDK.registerAppReceiver(context, logReceiver, logIntentFilter);
        if (AppUtils.isDebuggable(context)) {
            // setWebContentsDebuggingEnabled exists from API 19. The call runs only for debuggable
            // apps at that level or above.
            if (Build.VERSION.SDK_INT >= 19) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    /**
     * Gives the log center a callback bound to this runtime and the context.
     */
    private void initAliLogListener(Context context){
        AliLogerLocalParmsCenter.getInstance().setLogProcessListener(new AliLogProcessCallback(this,context));
    }

    /**
     * Any exception is swallowed and the map is returned as filled so far. Before create,
     * fillBaseInfo throws at once, so the map comes back empty. The manager at entry 0 is cast to
     * LoginSession, and the uid is turned into text with + "".
     */
    public Map<String, String> getUserReportParams(Context context) {
        Map<String, String> infoMap = new HashMap<String, String>();
        try {

            fillBaseInfo(infoMap);
            LoginSession loginSession = (LoginSession) getManager(0);
            User user = loginSession.getUser();

            if (user != null) {
                infoMap.put("app_uid", user.getAppUid() + "");
            }
            String deviceAbi = DeviceUtils.retrieveDeviceAbi();
            if (!TextUtils.isEmpty(deviceAbi)) {
                infoMap.put("device_abi", deviceAbi);
            }

        } catch (Exception e) {

        }
        return infoMap;
    }

    /**
     * When the user exists, open_id is the lilith_sdk_altenor_app_id value, "-", and the app uid. If
     * the config entry is missing, the prefix is the text "null". Exceptions leave a partial map.
     */
    public Map<String, String> getLoginReportParams(Context context) {
        // Called before create, this method throws, unlike getUserReportParams, because
        // getReadableConfigInfo sits outside the try block.
        Bundle readableConfigInfo = getReadableConfigInfo();
        Map<String, String> infoMap = new HashMap<String, String>();
        try {
            infoMap.put("game_id", readableConfigInfo.getString("lilith_sdk_game_id"));
            infoMap.put("sdk_version", AppUtils.getSDKVersionName(context) + "");

            LoginSession loginSession = (LoginSession) getManager(0);
            User user = loginSession.getUser();

            if (user != null) {
                // The login type enum is reduced to its int code and stored as decimal text.
                infoMap.put("login_type", Integer.toString(user.getLoginType().getLoginType()));
                infoMap.put("open_id", AppUtils.getConfigValue(context,
                        "lilith_sdk_altenor_app_id", null) + "-" + user.getAppUid());
            }
        } catch (Exception e) {

        }
        return infoMap;
    }

    /**
     * Exceptions are swallowed and the partial map is returned. A cached advertising id in the
     * "<package>.device_info" preferences is used directly. Otherwise the calling thread asks for
     * it and blocks on ADVERTISING_ID_LOCK until the lock is notified.
     */
    public Map<String, String> getDeviceReportParams(Context context) {

        Map<String, String> infoMap = new HashMap<String, String>();
        try {
            // getInt returns 0 when the key was never stored, which covers missing and
            // non-positive config values alike.
            infoMap.put("lilith_trac",String.valueOf(SdkRuntime.getInstance().getReadableConfigInfo().getInt
                    ("lilith_sdk_report_trac")));
            fillBaseInfo(infoMap);

            String deviceAbi = DeviceUtils.retrieveDeviceAbi();
            if (!TextUtils.isEmpty(deviceAbi)) {
                infoMap.put("device_abi", deviceAbi);
            }
            infoMap.put("device_ram", DeviceUtils.getTotalRAM(context));
            SharedPreferences sharedPreferences = context.getSharedPreferences
                    (context.getPackageName() + ".device_info", Context.MODE_PRIVATE);
            // contains is checked instead of a null value, so a stored entry is used even if its
            // string is null.
            if (sharedPreferences.contains("google_aid_new")) {
                infoMap.put("google_aid_new", sharedPreferences.getString
                        ("google_aid_new", null));
            } else {
                scheduleDeferredInit();
                // Asked while holding the lock, so the callback cannot notify before the wait.
                synchronized (ADVERTISING_ID_LOCK) {
                    Adjust.getGoogleAdId(context, new AdIdCallback(this, sharedPreferences, infoMap));
                    try {
                        // An interrupt is printed, and the map is returned without the advertising
                        // id unless the callback has already filled it.
                        ADVERTISING_ID_LOCK.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {

        }
        return infoMap;
    }

    /**
     * Maps login and pay type constants to strategy classes, pay types included, in
     * LoginStrategyFactory. Most classes are given by fully qualified name rather than as class
     * literals. The isForeign flag chooses between two sets. Both sets register the quick-login
     * and account-login types, but under different class names.
     */
    private void registerLoginStrategies() {
        LoginStrategyFactory
                .register(LoginType.TYPE_AUTO_LOGIN,
                        AutoLoginStrategy.class);
        LoginStrategyFactory.register(LoginType.TYPE_FACEBOOK_LOGIN,
                "com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginStrategy");

        if (isForeign()) {
            LoginStrategyFactory.register(LoginType.TYPE_QUICK_LOGIN,
                    "com.galnotra.sdk.abroad.strategy.login.AbroadQuickLoginStrategy");
            LoginStrategyFactory.register(LoginType.TYPE_LILITH_LOGIN,
                    "com.galnotra.sdk.abroad.strategy.login.AbroadLilithLoginStrategy");

            LoginStrategyFactory.register(LoginType.TYPE_GOOGLE_LOGIN,
                    "com.galnotra.sdk.base.strategy.login.google.GoogleLoginStrategy");

            LoginStrategyFactory.register(LoginType.TYPE_LINE_LOGIN,
                    "com.galnotra.sdk.base.strategy.login.line.LineLoginStrategy");
            LoginStrategyFactory.register(LoginType.TYPE_TWITTER_LOGIN,
                    "com.galnotra.sdk.base.strategy.login.twitter.TwitterLoginStrategy");

            LoginStrategyFactory.register(LoginType.TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN,
                    "com.galnotra.sdk.base.strategy.login.google_plus.GooglePlusLoginStrategy");

            LoginStrategyFactory.register(PayType.TYPE_GOOGLE,
                    "com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy");

            LoginStrategyFactory.register(PayType.TYPE_PLAY_PHONE,
                    "com.galnotra.sdk.base.strategy.pay.playphone.PlayPhonePayStrategy");

            LoginStrategyFactory.register(PayType.TYPE_MY_CARD,
                    "com.galnotra.sdk.base.strategy.pay.mycard.MyCardPayStrategy");

            LoginStrategyFactory.register(PayType.TYPE_HUAWEI_ABROAD,
                    "com.galnotra.sdk.base.strategy.pay.payhuawei.abroad.HuaweiAbroadPayStrategy");

            LoginStrategyFactory.register(PayType.TYPE_SAMSUNG,
                    "com.galnotra.sdk.base.strategy.pay.samsung.SamsungPayStrategy");

        } else {
            LoginStrategyFactory.register(LoginType.TYPE_QUICK_LOGIN,
                    "com.galnotra.sdk.domestic.strategy.login.DomesticQuickLoginStrategy");
            LoginStrategyFactory.register(LoginType.TYPE_LILITH_LOGIN,
                    "com.galnotra.sdk.domestic.strategy.login.DomesticLilithLoginStrategy");

            LoginStrategyFactory
                    .register(LoginType.TYPE_MOBILE_LOGIN,
                            "com.galnotra.sdk.domestic.strategy.login.MobileLoginStrategy");

            LoginStrategyFactory
                    .register(LoginType.TYPE_WECHAT_LOGIN,
                            "com.galnotra.sdk.base.strategy.login.wechat.WeChatLoginStrategy");

            LoginStrategyFactory
                    .register(LoginType.TYPE_QQ_LOGIN,
                            "com.galnotra.sdk.base.strategy.login.qq.QQLoginStrategy");

            LoginStrategyFactory.register(PayType.TYPE_ALI,
                    "com.galnotra.sdk.base.strategy.pay.ali.AliPayStrategy");

            LoginStrategyFactory.register(PayType.TYPE_WECHAT,
                    "com.galnotra.sdk.base.strategy.pay.wechat.WechatPayStrategy");

            LoginStrategyFactory.register(PayType.TYPE_UNION,
                    "com.galnotra.sdk.base.strategy.pay.union.UnionPayStrategy");

            LoginStrategyFactory.register(PayType.TYPE_PAYSSION,
                    "com.galnotra.sdk.base.strategy.pay.paypayssion.PayssionPayStrategy");

            LoginStrategyFactory.register(PayType.TYPE_PAYPAL,
                    "com.galnotra.sdk.base.strategy.pay.paypal.PaypalPayStrategy");

        }
    }

    public void destroy() {
        // The state becomes STATE_DESTROYED before teardown. This does not signal awaitReady, and
        // the getters still return the components because they only reject STATE_UNCREATED.
        this.setState(STATE_DESTROYED);
        httpsEngine.onDestroy();
        // Clearing the dispatcher means later dispatchMessage and connectivity events reach no
        // listener registered before destroy.
        listenerDispatcher.clear();
        handlerCenter.onDestroy();
        managerCenter.onDestroy();
        dbHelperCenter.onDestroy();
        reporterCenter.onDestroy();
        threadManager.onDestroy();
        sessionManager.onDestroy();
        eventRecorder.onDestroy();
        diagnoser.onDestroy();
        if (networkChangeReceiver != null) {
            // Both receivers are unregistered through the weakly held context that create stored.
            SdkRuntime.getInstance().getContext().
                    unregisterReceiver(networkChangeReceiver);
        }
        if (logReceiver != null) {
            SdkRuntime.getInstance().getContext().unregisterReceiver(logReceiver);
        }

        LogManager.getInstance().onDestory();
    }

    public void fetchDeviceScore() {

        // Goes through getHttpsEngine, so it throws before create.
        DeviceScoreManager.getInstance().fetchDeviceScore(getHttpsEngine());
    }

    public void postPoolRequest(int width, int height) {
        // The app id is read again from config; without one the request is skipped.
        String poolAppId = AppUtils.getConfigValue(getContext(), "lilith_sdk_app_id", null);
        if (TextUtils.isEmpty(poolAppId)) {
            return;
        }
        Map<String, String> infoMap = new HashMap<String, String>();
        // For example, postPoolRequest(300, 300) sends pool_id, width "300" and height "300".
        // PoolCallback is given the same width and height.
        infoMap.put("pool_id", poolAppId);
        infoMap.put("width", String.valueOf(width));
        infoMap.put("height", String.valueOf(height));

        Runnable task = new PoolRequest(this, infoMap,
                new PoolCallback(this, width, height));

        // The request is posted to the thread manager's main handler, so it runs there rather than
        // on the caller's thread.
        getThreadManager().getMainHandler().post(task);
    }

    /**
     * The broadcast is sent with type 25 on the QR-code action. Called by PoolCallback with the
     * result of postPoolRequest.
     */
    void sendQrCodeResult(boolean success, String insidePath) {
        Context applicationContext = getContext();
        Intent it = new Intent(
                SdkConstants.broadcastActions.getQrCodeAction(applicationContext));
        // The extras carry the type, the success flag and the path. sendBroadcast below limits the
        // intent to this package and drops it when there is no context.
        it.putExtra("type", 25);
        it.putExtra("success", success);
        it.putExtra("qrcode_inside_path", insidePath);

        sendBroadcast(it);
    }

    /**
     * Inner (non-static) class, so it can reach this runtime's listenerDispatcher. It keeps the
     * last NetworkInfo it saw so each event carries both the old and the new value.
     */
    final class NetworkChangeReceiver extends BroadcastReceiver {

        private NetworkInfo networkInfo;

        private NetworkChangeReceiver() {
        }

        public void refreshNetworkInfo() {
            this.networkInfo = DeviceUtils.getNetworkInfo(SdkRuntime.this.getContext());
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    // old can be null if the previous refresh found no network info.
                    NetworkInfo old = this.networkInfo;
                    refreshNetworkInfo();
                    // Same array shape that dispatchMessage(101, old, new) would build, sent
                    // directly to the dispatcher.
                    listenerDispatcher.dispatch(new Object[]{101, old, this.networkInfo});
                }
            }
        }
    }

    /**
     * Static nested class that reaches the runtime only through getInstance; it handles log lines
     * and error reports sent by broadcast.
     */
    static final class LogBroadcastReceiver extends BroadcastReceiver {

        private LogBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            try {
                // The expected action is computed from the receiving context each time and
                // compared with the intent's action.
                String action = SdkConstants.broadcastActions.getLogAction(context);
                if (action != null && action.equals(intent.getAction())) {
                    String logType = null;
                    String logInfo = null;
                    if (intent.hasExtra("log_type")) {
                        logType = intent.getStringExtra("log_type");
                    }
                    if (intent.hasExtra("log_info")) {
                        logInfo = intent.getStringExtra("log_info");
                    }
                    // Both extras must be present before the log line is written.
                    if (logType != null && logInfo != null) {
                        LogUtils.re(logType,logInfo);
                    }
                    // Runs for every intent with the matching action, even one without the log
                    // extras.
                    handleErrorIntent(intent);
                }
            } catch (Exception e) {

            }
        }

        /**
         * type defaults to -1 when the extra is missing. An empty error text returns early. Types
         * 1008 and 1009 each queue a task with the text on the thread manager's executor, and
         * other types are ignored. Before create, getThreadManager throws, and the catch in
         * onReceive swallows it.
         */
        private void handleErrorIntent(Intent intent){
            int type=intent.getIntExtra("type", -1);
            String erroInfo=intent.getStringExtra("log_error_info");
            if(TextUtils.isEmpty(erroInfo)){
                return;
            }
            Log.i("SDKRuntime","onReceive"+type);
            switch (type){
                case 1008:
                    SdkRuntime.getInstance().getThreadManager().getExecutor().execute
                            (new ReportErrorTask(this,erroInfo));
                    break;
                case 1009:
                    SdkRuntime.getInstance().getThreadManager().getExecutor().execute
                            (new ReportWarningTask(this,erroInfo));
                    break;
                default:
                    break;
            }
        }

    }

}
