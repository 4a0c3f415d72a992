/*
 * Acts as the process-aware front door of the SDK. init reads the running process name, runs the
 * SDK-process side when the name is the package name plus SDK_PROCESS_NAME, and runs the
 * main-process side when it equals the package name exactly. The main side installs a crash
 * handler, loads a customer-service implementation by reflection, registers two broadcast
 * receivers and binds SDKRemoteService. Most public methods forward to the bound remoteService and
 * return false, 0 or null while it is unbound; some calls are instead cached in pendingState or
 * queued in pendingTasks, and flushPendingCalls replays them. Results come back as broadcasts,
 * which SdkEventReceiver turns into Object arrays for the registered SDKObservers or into dialogs
 * on the last resumed activity.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.galnotra.sdk.base.activity.SDKBrowserActivity;
import com.galnotra.sdk.base.activity.SDKBrowserInProcessActivity;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.service.SDKRemoteService;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LogUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One object is shared through the static instance field. Everything below is instance state of
 * that object, and it is filled only in the process whose init path set it up.
 */
public class LilithSDK extends AbstractLilithSDK implements CustomerServiceInterface {
  private static final String TAG = "LilithSDK";

  /**
   * Appended to the package name to form the SDK process name. For example, package
   * "com.example.game" gives "com.example.game:lilith_sdk", which isSDKProcess compares against.
   * On API 28+ it also becomes the WebView data directory suffix.
   */
  public static final String SDK_PROCESS_NAME = ":lilith_sdk";
  /**
   * Set only in startMainProcess, and only when a candidate class loads and implements
   * CustomerServiceProxy. While it stays null, every customer-service method below does nothing,
   * and getUnreadMsgCount returns 0.
   */
  public CustomerServiceProxy mCustomerServiceProxy;
  /**
   * A single static slot shared by LilithSDK and all its subclasses. getInstance(Class) overwrites
   * it when the held object is not of the requested type.
   */
  private static LilithSDK instance;
  private GoogleComponents googleComponents;

  /**
   * Equivalent to getInstance(LilithSDK.class). Any already-created subclass instance is returned
   * as is, because a subclass is assignable to LilithSDK.
   */
  public static LilithSDK getInstance() {
    return getInstance(LilithSDK.class);
  }

  /**
   * Creates the instance lazily through the no-arg constructor, and setAccessible lets a private
   * constructor be used. For example, if instance holds a LilithSDK and a subclass S is requested,
   * S is not assignable from LilithSDK, so a new S replaces it. If instance holds an S and
   * LilithSDK is requested, the S is kept. If construction throws, the exception is printed and
   * the previous value of instance is returned unchanged.
   */
  public static <T extends LilithSDK> T getInstance(Class<T> clz) {
    if (clz == null) {
      return null;
    }

    if (instance == null || !(clz.isAssignableFrom(instance.getClass()))) {
      // Locks on the requested class object. The second check inside the lock skips creation when
      // another thread asking for the same type finished first.
      synchronized (clz) {
        if (instance == null || !(clz.isAssignableFrom(instance.getClass()))) {
          try {
            Constructor<T> c = clz.getDeclaredConstructor();
            c.setAccessible(true);
            //noinspection unchecked
            instance = c.newInstance();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }

    //noinspection unchecked
    return (T) instance;
  }

  /**
   * attachApplication must run first so that getContext is non-null, and processName must be set
   * before isSDKProcess or isMainProcess, since both compare it. A process matching neither name
   * only gets the application attached.
   */
  public final void init(Application application) {
    attachApplication(application);
    Context context = getContext();
    if (context != null) {
      processName = AppUtils.getRunningProcessName(context);
      LogUtils.d(TAG, "process name = " + processName);
      if (isSDKProcess()) {
        startSdkProcess(context);
      } else if (isMainProcess()) {
        startMainProcess(context);
      }
    }
  }

  /**
   * Stops the matching side before detachApplication, because stopMainProcess needs getContext to
   * unregister receivers and unbind the service.
   */
  public final void unInit() {
    if (isSDKProcess()) {
      stopSdkProcess();
    } else if (isMainProcess()) {
      stopMainProcess();
    }
    detachApplication();
  }

  /**
   * Writes a static field of SdkConstants.overrideConfig, so the change is seen by every reader of
   * that shared config in this process, not just by this instance.
   */
  public void setShouldUseOverridedConfig(boolean useOverrided) {
    SdkConstants.overrideConfig.overrideEnabled = useOverrided;
  }

  /**
   * Returns a new Bundle holding the mappings of initConfig, so callers adding or removing keys do
   * not change the accumulated config.
   */
  public Bundle getInitConfig() {
    Bundle bundle = new Bundle();
    bundle.putAll(initConfig);
    return bundle;
  }

  /**
   * Both receivers are created and registered in startMainProcess. stopMainProcess uses a non-null
   * sdkReceiver as its sign that the main side was started.
   */
  private SdkEventReceiver sdkReceiver;
  private VerifyReceiver verifyReceiver;
  /**
   * A strong reference to the activity last passed to reportOnCreate, returned by getActivity.
   * Dialogs use the weak activityRef instead.
   */
  private Activity currentActivity = null;

  /**
   * Case 26 of SdkEventReceiver opens a captcha prompt only while this is null, which keeps it to
   * one such dialog at a time.
   */
  AlertDialog captchaDialog = null;
  /**
   * Updated by broadcast type 31, which falls back to true when the "success" extra is missing.
   */
  protected boolean verifyEnabled = true;
  /**
   * When true, VerifyReceiver answers a new type 1004 request at once with a failure broadcast
   * instead of starting another verification.
   */
  public boolean isCaptchaing = false;

  /**
   * Accumulates every bundle given to setInitConfig. A key set twice keeps the later value.
   */
  private Bundle initConfig = new Bundle();

  /**
   * Forwards the action and bundle together with the callback. When no service is bound, or the
   * call throws RemoteException, a non-null callback is answered here with success false, code -1
   * and errMsg "Service unavailable". This way a local failure still reaches the caller.
   */
  public void httpGeeTest(int action, Bundle bundle, RemoteCallback cb) {
    RemoteService srvc = getRemoteService();
    if (srvc != null) {
      try {
        srvc.invokeWithBundle(action, bundle, cb);
        return;
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    if (cb != null) {
      Bundle resp = new Bundle();
      resp.putString("errMsg", "Service unavailable");
          try {
              cb.onResult(false, -1, resp);
          } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Forwards to the remote finish call and returns nothing. Unlike addDiagnoseUrl, nothing is
   * queued when the service is unbound, so the request is dropped.
   */
  public void getDeviceScore() {
    RemoteService srvc = getRemoteService();
    if (srvc != null) {
      try {
        srvc.finish();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Null URLs are ignored. The URL travels as a Serializable under "url". While unbound, a
   * RemoteBundleSender is queued so that flushPendingCalls can send it later.
   */
  public void addDiagnoseUrl(URL url) {
    if (url == null) {
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putSerializable("url", url);
    RemoteService srvc = getRemoteService();
    if (srvc != null) {
      try {
        srvc.replaceBundle(bundle);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    } else {
      pendingTasks.offer(new RemoteBundleSender(this, bundle));
    }
  }

  /**
   * Null means no service is bound. Each forwarding method checks it, and stopMainProcess resets
   * it to null.
   */
  RemoteService remoteService = null;

  /**
   * Observers receive the Object arrays built in SdkEventReceiver and notifySDKObservers.
   */
  protected final ObserverList<SDKObserver> observers = new ObserverList<>();

  /**
   * Ignored inside the SDK process. Before init, getContext is null, so isSDKProcess is false and
   * the observer is accepted.
   */
  public void addSDKObserver(SDKObserver observer) {
    if (!isSDKProcess()) {
      observers.add(observer);
    }
  }

  /**
   * Same rule as the one-argument form. The handler is handed to ObserverList, which decides how
   * it is used for delivery.
   */
  public void addSDKObserver(SDKObserver observer, Handler handler) {
    if (!isSDKProcess()) {
      observers.add(observer, handler);
    }
  }

  /**
   * Follows the same process rule as add, so a removal made inside the SDK process is ignored.
   */
  public void removeSDKObserver(SDKObserver observer) {
    if (!isSDKProcess()) {
      observers.remove(observer);
    }
  }

  /**
   * Filled once by init from AppUtils.getRunningProcessName. Both process checks return false
   * while it is null or empty.
   */
  private String processName;

  /**
   * True only when the trimmed process name equals the package name exactly. It is false before
   * init, or when the name lookup gave nothing.
   */
  public final boolean isMainProcess() {
    Context context = getContext();
    if (context == null) {
      return false;
    }
    return !TextUtils.isEmpty(processName) && processName.trim().equals(context.getPackageName());
  }

  public final boolean isSDKProcess() {
    Context context = getContext();
    if (context == null) {
      return false;
    }
    // Requires an exact match with package name plus ":lilith_sdk". A process with any other
    // suffix counts as neither SDK nor main.
    return !TextUtils.isEmpty(processName) && processName.trim().equals(context.getPackageName() + SDK_PROCESS_NAME);
  }

  /**
   * Passes the timestamp to the remote setTimestamp. Nothing is sent or cached while unbound.
   */
  public final void killSDKProcess(long timestamp) {
    if (remoteService != null) {
      try {
        remoteService.setTimestamp(timestamp);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Holds the latest value of three settings made while unbound. Each set flag pairs with its
   * value, and a repeated call overwrites the previous one, so only the last value is replayed.
   * Clearing resets the value to null, or to -1 for orientation.
   */
  final class PendingState {
    private boolean localeSet = false;
    private Locale locale = null;
    private boolean orientationSet = false;
    private int orientation = -1;
    private boolean initConfigSet = false;
    private Bundle initConfigBundle = null;

    private PendingState() {
    }

    /**
     * Synchronized so the flag and value change together. The same holds for the other two cache
     * methods.
     */
    private synchronized void cacheLocale(boolean localeSet, Locale locale) {
      this.localeSet = localeSet;
      if (this.localeSet) {
        this.locale = locale;
      } else {
        this.locale = null;
      }
    }

    private synchronized void cacheOrientation(boolean orientationSet, int orientation) {
      this.orientationSet = orientationSet;
      if (this.orientationSet) {
        this.orientation = orientation;
      } else {
        this.orientation = -1;
      }
    }

    private synchronized void cacheInitConfig(boolean initConfigSet, Bundle bundle) {
      this.initConfigSet = initConfigSet;
      if (this.initConfigSet) {
        this.initConfigBundle = bundle;
      } else {
        this.initConfigBundle = null;
      }
    }
  }

  private final PendingState pendingState = new PendingState();

  /**
   * A thread-safe FIFO of one-shot Runnables. Unlike pendingState, entries pile up. For example,
   * two reportStart calls made while unbound queue two StartTasks, and both run on flush.
   */
  final Queue<Runnable> pendingTasks = new LinkedBlockingQueue<Runnable>();

  /**
   * Does nothing while unbound. It replays in a fixed order: init config, then locale, then
   * orientation, then queued tasks. A cached setting is cleared only after its remote call returns
   * without exception, so a RemoteException leaves it for a later flush.
   */
  final void flushPendingCalls() {
    if (remoteService != null) {
      // An empty or null bundle is neither sent nor cleared, so the flag stays set.
      if (pendingState.initConfigSet && pendingState.initConfigBundle != null && !pendingState.initConfigBundle.isEmpty()) {
        try {
          remoteService.setOptions(pendingState.initConfigBundle);
          pendingState.cacheInitConfig(false, null);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }

      if (pendingState.localeSet && pendingState.locale != null) {
        try {
          // The locale travels as two strings, language then country. For example, Locale("en",
          // "US") becomes "en" and "US".
          remoteService.putValue(pendingState.locale.getLanguage(), pendingState.locale.getCountry());
          pendingState.cacheLocale(false, null);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
      // There is no value check here, so any orientation that was flagged is sent, including -1.
      if (pendingState.orientationSet) {
        try {
          remoteService.setLevel(pendingState.orientation);
          pendingState.cacheOrientation(false, -1);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }

      // Drains the queue on the calling thread until poll returns null. Tasks added during the
      // drain also run. Each task looks up getRemoteService itself when it runs.
      for (; ; ) {
        Runnable task = pendingTasks.poll();

        if (task == null) {
          break;
        }

        task.run();
      }
    }
  }

  /**
   * The SDK process is handled entirely by SdkProcessManager.
   */
  protected void startSdkProcess(Context context) {
    SdkProcessManager.getInstance().create(context);
  }

  protected void stopSdkProcess() {
    SdkProcessManager.getInstance().destroy();
  }

  /**
   * Saves the previous default handler before installing crashHandler, so stopMainProcess can put
   * it back.
   */
  protected void startMainProcess(Context context) {
    defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(crashHandler);

    Class<?> customerServiceClass = null;
    // Tries the first candidate class on API 16+, and falls back to the second on API 14+ only if
    // the first did not load. A missing class is printed and skipped.
    if (Build.VERSION.SDK_INT >= 16) {
      try {
        customerServiceClass = Class.forName("com.galnotra.sdk.base.customerservice.helpshift.HelpShiftCustomerService");
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
    }
    if (customerServiceClass == null && Build.VERSION.SDK_INT >= 14) {
      try {
        customerServiceClass = Class.forName("com.galnotra.sdk.base.customerservice.altenor.AltenorCustomerService");
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
    }
    // The loaded class must implement CustomerServiceProxy, otherwise the proxy stays null.
    // newInstance needs an accessible no-arg constructor, and its instantiation failures are
    // printed.
    if (customerServiceClass != null && CustomerServiceProxy.class.isAssignableFrom(customerServiceClass)) {
      try {
        mCustomerServiceProxy = (CustomerServiceProxy) customerServiceClass.newInstance();
        mCustomerServiceProxy.setCaller(this);
        mCustomerServiceProxy.init(context);
      } catch (InstantiationException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }

    // Each receiver listens for one package-specific action from SdkConstants.Actions.
    // Registration goes through registerAppReceiver, which limits senders to this app.
    sdkReceiver = new SdkEventReceiver();
    IntentFilter eventFilter = new IntentFilter();
    eventFilter.addAction(SdkConstants.Actions.getBroadcastAction(context));
    registerAppReceiver(context, sdkReceiver, eventFilter);

    verifyReceiver = new VerifyReceiver();
    IntentFilter verifyFilter = new IntentFilter();
    verifyFilter.addAction(SdkConstants.Actions.getVerifyAction(context));
    registerAppReceiver(context, verifyReceiver, verifyFilter);

    Intent intent = new Intent(context, SDKRemoteService.class);
    // bindService is asynchronous, so remoteService is still null when this method returns. Calls
    // made right after init therefore take the unbound paths: cached, queued or dropped.
    context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    if (reportHelper != null) {
      reportHelper.onCreate();
      reportHelper.init();
    }

    // Registers a ShutdownHook built with this SDK on the JVM runtime, so it runs when the runtime
    // shuts down.
    Runtime.getRuntime().addShutdownHook(new ShutdownHook(this));

    initJniBridge();

    // From API 28, WebView data directories cannot be shared between processes of one app. A
    // suffix gives this process its own directory.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      WebView.setDataDirectorySuffix(SDK_PROCESS_NAME);
    }

  }

  /**
   * Only this app may send to the receiver: below API 33 senders must hold the app's own
   * signature permission DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION (declared in the manifest).
   */
  static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      // Uses the four-argument registerReceiver with a null scheduler, so onReceive runs on the
      // main thread.
      context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    }
  }

  /**
   * Skipped when the context is gone or sdkReceiver was never created, meaning startMainProcess
   * did not run. It unregisters both receivers, unbinds, clears remoteService, restores the old
   * crash handler and releases the helpers.
   */
  protected void stopMainProcess() {
    Context context = getContext();
    if (context != null && sdkReceiver != null) {
      context.unregisterReceiver(sdkReceiver);
      context.unregisterReceiver(verifyReceiver);
      context.unbindService(serviceConnection);
      remoteService = null;
      Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
      if (reportHelper != null) {
        reportHelper.onDestroy();
      }
      if (mCustomerServiceProxy != null) {
        mCustomerServiceProxy.release();
      }
    }
  }

  /**
   * Replaces the static JniBridge instance with a new one. This is called at the end of
   * startMainProcess.
   */
  public void initJniBridge() {
    /**
     * 初始化jni bridge
     */
    JniBridge.setInstance(new JniBridge());
  }

  /**
   * Tears the main side down first, then runs RestartTask 300 ms later. The no-arg Handler uses
   * the calling thread's Looper, so this must be called on a thread that has one; the broadcast
   * path calls it from the main thread.
   */
  final void restartSdkProcess() {
    stopMainProcess();
    new Handler().postDelayed(new RestartTask(this), 300);
  }

  /**
   * Null is ignored. When unbound, a copy is cached so later changes to the caller's bundle are
   * not sent. A second call before binding replaces the cached copy. For example, {a} then {b}
   * sends only {b}, while initConfig ends up holding a and b.
   */
  public void setInitConfig(Bundle init) {
    if (init != null) {
      if (remoteService != null) {
        try {
          remoteService.setOptions(init);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      } else {
        Bundle bundle = new Bundle();
        bundle.putAll(init);
        pendingState.cacheInitConfig(true, bundle);
      }
      initConfig.putAll(init);
    }
  }

  /**
   * The base class receives every locale, including null. The customer-service proxy and remote
   * service only see non-null ones, and the remote side gets the cached value if it is not yet
   * bound.
   */
  @Override
  public void setLocale(Locale locale) {
    super.setLocale(locale);
    if (locale != null) {
      if(mCustomerServiceProxy != null){
        mCustomerServiceProxy.setLocale(locale);
      }
      if (remoteService != null) {
        try {
          remoteService.putValue(locale.getLanguage(), locale.getCountry());
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      } else {
        pendingState.cacheLocale(true, locale);
      }
    }
  }

  /**
   * The bound path sends the value directly. Otherwise the value is kept in pendingState until
   * flushPendingCalls.
   */
  public void setOrientation(int orientation) {
    if (remoteService != null) {
      try {
        remoteService.setLevel(orientation);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    } else {
      pendingState.cacheOrientation(true, orientation);
    }
  }


  /**
   * The customer-service methods that follow delegate to mCustomerServiceProxy and do nothing
   * while no implementation was loaded.
   */
  @Override
  public void setCustomerServiceListener(CustomerServiceInterface.CustomerServiceListener cb) {
    if(mCustomerServiceProxy !=  null){
      mCustomerServiceProxy.setCustomerServiceListener(cb);
    }
  }

  @Override
  public void showFAQs(Activity activity, Bundle extras) {
    if(mCustomerServiceProxy != null){
      mCustomerServiceProxy.showFAQs(activity, extras);
    }
  }

  @Override
  public int getUnreadMsgCount() {
    if(mCustomerServiceProxy != null){
      return mCustomerServiceProxy.getUnreadMsgCount();
    }
    return 0;
  }

  @Override
  public void showConversation(Activity activity, Bundle extras) {
    if(mCustomerServiceProxy != null){
      mCustomerServiceProxy.showConversation(activity, extras);
    }
  }

  /**
   * Builds a "tags" string list holding "order_abnormity" and then goes through showConversation.
   * Without a proxy, nothing is shown.
   */
  @Override
  public void showConversationWithOrderAbnormity(Activity activity) {
    Bundle extras = new Bundle();
    extras.putStringArrayList("tags", new ArrayList<>(Collections.singletonList("order_abnormity")));
    showConversation(activity, extras);
  }

  @Override
  public void showRate(Activity activity, String interruptReason, CustomerServiceInterface.RateActionListener interruptListener) {
    if(mCustomerServiceProxy != null){
      mCustomerServiceProxy.showRate(activity, interruptReason, interruptListener);
    }
  }

  @Override
  public void saveExtraInfo(Bundle bundle) {
    if(mCustomerServiceProxy != null){
      mCustomerServiceProxy.saveExtraInfo(bundle);
    }
  }

  /**
   * A synchronous binder call. It reads the Serializable "User" from the remote options bundle,
   * and returns null when unbound, when the call fails, or when the bundle or key is missing.
   */
  @Override
  public User queryCurrentUser() {
    if (remoteService != null) {
      try {
        Bundle options = remoteService.getOptions();
        if (options != null) {
          return (User) options.getSerializable("User");
        }
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Works like queryCurrentUser, but reads "UserInfo" from the remote extras bundle.
   */
  @Override
  public UserInfo queryCurrentUserInfo() {
    if (remoteService != null) {
      try {
        Bundle extras = remoteService.getExtras();
        if (extras != null) {
          return (UserInfo) extras.getSerializable("UserInfo");
        }
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Returns false when unbound or on failure, which callers cannot tell apart from a user who is
   * not newly registered.
   */
  @Override
  public boolean isCurrentUserNewReg() {
    if (remoteService != null) {
      try {
        return remoteService.isActive();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  @Override
  public void setAudit(boolean audit) {
    if (remoteService != null) {
      try {
        remoteService.setEnabled(audit);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * True only when the remote reset call returned without throwing.
   */
  @Override
  public boolean clearAutoLogin() {
    if(remoteService != null) {
      try {
        remoteService.reset();
        return true;
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  /**
   * Always records locally through reportHelper first, whether or not the service is bound. The
   * return value reflects only the remote forwarding, so false can still mean the event was
   * recorded locally.
   */
  @Override
  public boolean report(String tag, String key, String... values) {
    reportHelper.reportInMainProcessAll(tag, key, values);
    if (remoteService != null) {
      try {
        remoteService.putStrings(tag, key, values);
        return true;
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  /**
   * The category picks the destination for both the local record and the remote updateStrings
   * call.
   */
  @Override
  public boolean report(int cat, String tag, String key, String... values) {
    reportHelper.reportInMainProcessTo(cat, tag, key, values);
    if (remoteService != null) {
      try {
        remoteService.updateStrings(cat, tag, key, values);
        return true;
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  /**
   * This method and the report methods below each forward to one remote call. They return true
   * once it completes, and false when unbound or on RemoteException. No local recording or
   * queueing happens.
   */
  public boolean reportInit() {
    if(remoteService != null){
      try{
        remoteService.start2();
        return true;
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  public boolean reportGetVersion() {
    if(remoteService != null) {
      try{
        remoteService.pause();
        return true;
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  public boolean reportBeginLogin(int platform, String username) {
    if(remoteService != null) {
      try{
        remoteService.setTag(platform, username);
        return true;
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  public boolean reportEndLogin(int time, String channelUid, String errCod, boolean isSign) {
    if(remoteService != null) {
      try{
        remoteService.setFlagForKey(time, channelUid, errCod, isSign);
        return true;
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  public boolean reportDownload(String fileName, int hashCode, String opt, String channelUid, boolean isSign) {
    if(remoteService != null){
      try {
        remoteService.updateStatus(fileName, hashCode, opt, channelUid, isSign);
        return true;
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  public boolean reportPrePay() {
    if(remoteService != null){
      try {
        remoteService.resume();
        return true;
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  public boolean reportPayFailed() {
    if(remoteService != null){
      try {
        remoteService.release();
        return true;
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  public boolean reportPaySuccess() {
    if(remoteService != null) {
      try {
        remoteService.flush();
        return true;
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  public boolean reportErrorLog(String errorLog) {
    if(remoteService != null) {
      try {
        remoteService.setName(errorLog);
        return true;
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  /**
   * Like report, it records locally first and returns only the remote result.
   */
  @Override
  public boolean reportWithRevenue(String event, String label, String currency, double revenue, String... extInfo) {
    reportHelper.reportRevenueInMainProcessAll(event, label, currency, revenue, extInfo);
    if (remoteService != null) {
      try {
        remoteService.logMetric(event, label, currency, revenue, extInfo);
        return true;
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  @Override
  public boolean reportWithRevenue(int cat, String event, String label, String currency, double revenue, String... extInfo) {
    reportHelper.reportRevenueInMainProcessTo(cat, event, label, currency, revenue, extInfo);
    if (remoteService != null) {
      try {
        remoteService.reportMetrics(cat, event, label, currency, revenue, extInfo);
        return true;
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  /**
   * This one has no local record, unlike reportWithRevenue, so it only reaches the remote logEntry
   * call.
   */
  public boolean reportWithRoleInfoToAliyun(String event, String roleId, String serverId, String roleName, String... info) {
    if(remoteService != null) {
      try {
        remoteService.logEntry(event, roleId, serverId, roleName, info);
        return true;
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  /**
   * Sends the event to categories 1 and 14 with a null key. The non-short-circuit & makes both
   * reports run even if the first returns false. While unbound, both record locally, and the
   * method returns false.
   */
  @Override
  public boolean reportToLilith(String event, String... info) {
    return report(1, event, null, info) & report(14, event, null, info);
  }

  @Override
  public boolean reportToLilithImmediate(String event, String... info) {
    // Same as reportToLilith but with the key "immediate" for both categories.
    return report(1, event, "immediate", info) & report(14, event, "immediate", info);
  }

  /**
   * The last resumed activity, held weakly so the SDK does not keep it alive. Dialog cases skip
   * showing when it is cleared or finishing.
   */
  WeakReference<Activity> activityRef;

  /**
   * Starts a new thread on each resume so the binder call runs off the calling thread. Nothing is
   * queued, so a resume seen before binding is not sent.
   */
  @Override
  public void reportResume(Activity activity) {
    super.reportResume(activity);
    reportHelper.onResumeInMainProcess(activity);
    activityRef = new WeakReference<>(activity);
    new ResumeTask(this, activity).start();
  }

  /**
   * Same pattern as reportResume. PauseTask only changes the remote method used.
   */
  @Override
  public void reportPause(Activity activity) {
    super.reportPause(activity);
    reportHelper.onPauseInMainProcess(activity);
    new PauseTask(this, activity).start();
  }

  /**
   * Installed as the default handler by startMainProcess. defaultExceptionHandler keeps what was
   * there before.
   */
  private final Thread.UncaughtExceptionHandler crashHandler = new CrashHandler(this);
  Thread.UncaughtExceptionHandler defaultExceptionHandler;
  private final ServiceConnection serviceConnection = new RemoteServiceConnection(this);
  private ReportCenter reportHelper = new ReportCenter();

  /**
   * Creates GoogleComponents for each non-null activity and gives component 0 "initInActivity". It
   * then reports the activity's intent through updateBundle, or queues an ActivityCreateTask while
   * unbound.
   */
  @Override
  public void reportOnCreate(Activity activity) {
    super.reportOnCreate(activity);
    this.currentActivity = activity;
    if (activity != null ) {
      googleComponents = new GoogleComponents();
      googleComponents.attach(activity);
      googleComponents.loadComponents();
      Log.i("GoogleSignIn", "reportOnCreate getComponent" );
      WorkerHolder workerHolder = (WorkerHolder) googleComponents.getComponent(0);
      if (workerHolder != null) {
        workerHolder.execute("initInActivity", activity);
      }
    }
    // A NullPointerException from the bridge is caught, so the intent report and reportHelper
    // still run.
    try {
      JniBridge.onActivityCreated(activity);
    } catch (NullPointerException e) {
      e.getStackTrace();
    }
    Bundle bundle = new Bundle();
    if (activity != null) {
      bundle.putParcelable("intent", activity.getIntent());
    }
    RemoteService srvc = getRemoteService();
    if (srvc != null) {
      try {
        srvc.updateBundle(bundle);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    } else {
      pendingTasks.offer(new ActivityCreateTask(this, bundle));
    }
    reportHelper.onActivity(activity);
  }

  /**
   * The new intent is put only when the activity is non-null. It is sent with mergeBundle, or
   * queued as a NewIntentTask while unbound.
   */
  @Override
  public void reportOnNewIntent(Activity activity, Intent intent) {
    super.reportOnNewIntent(activity, intent);
    Bundle bundle = new Bundle();
    if (activity != null) {
      bundle.putParcelable("intent", intent);
    }
    RemoteService srvc = getRemoteService();
    if (srvc != null) {
      try {
        srvc.mergeBundle(bundle);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    } else {
      pendingTasks.offer(new NewIntentTask(this, bundle));
    }
    reportHelper.onNewIntent(activity, intent);
  }

  /**
   * Fans the result out to the login helpers and then to component 0. That last step is skipped
   * until reportOnCreate has created googleComponents.
   */
  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    ThirdPartyLoginHelper.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    facebook.onActivityResult(activity, requestCode, resultCode, data);
    WorkerHolder playGames = googleComponents != null ? (WorkerHolder) googleComponents.getComponent(0) : null;
    if (playGames != null) {
      playGames.execute("onActivityResult", requestCode, resultCode, data);
    }
  }

  /**
   * Sends the activity's intent through setExtras. While unbound, a StartTask is queued for
   * flushPendingCalls.
   */
  @Override
  public void reportStart(Activity activity) {
    super.reportStart(activity);
    Bundle bundle = new Bundle();
    if (activity != null) {
      bundle.putParcelable("intent", activity.getIntent());
    }
    RemoteService srvc = getRemoteService();
    if (srvc != null) {
      try {
        srvc.setExtras(bundle);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    } else {
      pendingTasks.offer(new StartTask(this, bundle));
    }
  }

  public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

  }


  /**
   * Each Google method below needs reportOnCreate to have run first. Until then it is ignored
   * without any callback. Each one sends a command string and its arguments to component 0.
   */
  @Override
  public void googleSignOut(GoogleSignOutCallback callback) {
    if (googleComponents == null ) return;
    WorkerHolder workerHolder = (WorkerHolder) googleComponents.getComponent(0);
    if (workerHolder != null) {
      Log.i("GoogleSignIn", "googleSignout singout" );
      workerHolder.execute("signOut", callback);
    }
  }

  @Override
  public void setIsGoogleAutoSignIn(boolean autoSignIn) {
    if (googleComponents == null ) return;
    WorkerHolder workerHolder = (WorkerHolder) googleComponents.getComponent(0);
    if (workerHolder != null) {
      workerHolder.execute("AutoSignIn", autoSignIn);
    }
  }

  @Override
  public void googleSignIn(Activity activity ){
    if (googleComponents == null ) return;
    WorkerHolder workerHolder = (WorkerHolder) googleComponents.getComponent(0);
    if (workerHolder != null) {
      workerHolder.execute("connect");
    }

  }

  @Override
  public void googleAchievements(String achievementId) {
    if (googleComponents == null ) return;
    WorkerHolder workerHolder = (WorkerHolder) googleComponents.getComponent(0);
    if (workerHolder != null) {
      workerHolder.execute("achievements", achievementId);
    }
  }

  @Override
  public void googleAchievementsIncrement(String achievementId, int steps) {
    if (googleComponents == null ) return;
    WorkerHolder workerHolder = (WorkerHolder) googleComponents.getComponent(0);
    if (workerHolder != null) {
      workerHolder.execute("increment", achievementId, steps);
    }
  }

  @Override
  public void showGoogleAchievements() {
    if (googleComponents == null ) return;
    WorkerHolder workerHolder = (WorkerHolder) googleComponents.getComponent(0);
    if (workerHolder != null) {
      workerHolder.execute("showAchievements" );
    }
  }

  @Override
  public void googleLeaderBoard(String leaderboardId, int score) {
    if (googleComponents == null ) return;
    WorkerHolder workerHolder = (WorkerHolder) googleComponents.getComponent(0);
    if (workerHolder != null) {
      workerHolder.execute("leaderBorad", leaderboardId, score);
    }
  }

  @Override
  public void showGoogleLeaderBoard(String leaderboardId) {
    if (googleComponents == null ) return;
    WorkerHolder workerHolder = (WorkerHolder) googleComponents.getComponent(0);
    if (workerHolder != null) {
      workerHolder.execute("showLeaderBorad", leaderboardId);
    }
  }

  /**
   * Forwards the width and height as an int pair. Nothing happens while unbound.
   */
  @Override
  public void generateQRCode(int width, int height) {
    if (remoteService != null) {
      try {
        remoteService.setIntPair(width, height);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Unlike the Google methods, this targets component 1.
   */
  @Override
  public void startGeeTestVarify(String extInfo) {
    if(googleComponents == null) return;
    WorkerHolder workerHolder = (WorkerHolder) googleComponents.getComponent(1);
    if (workerHolder != null) {
      workerHolder.execute("startGeeTestVarify", extInfo);
    }
  }


  /**
   * Returns the strong reference from reportOnCreate, which may be null or an activity that has
   * since finished.
   */
  public Activity getActivity() {
    if (this.currentActivity != null)
      return currentActivity;
    return null;
  }

  /**
   * Same pattern as reportStart, but uses setConfig and StopTask.
   */
  @Override
  public void reportStop(Activity activity) {
    super.reportStop(activity);
    Bundle bundle = new Bundle();
    if (activity != null) {
      bundle.putParcelable("intent", activity.getIntent());
    }
    RemoteService srvc = getRemoteService();
    if (srvc != null) {
      try {
        srvc.setConfig(bundle);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    } else {
      pendingTasks.offer(new StopTask(this, bundle));
    }
  }

  /**
   * Asks the service synchronously for flags for this key. While unbound, nothing is sent and no
   * flags are handled.
   */
  @Override
  public void reportKeyUpEvent(Activity activity, int keyCode, KeyEvent keyEvent) {
    super.reportKeyUpEvent(activity, keyCode, keyEvent);
    RemoteService srvc = getRemoteService();
    if (srvc != null) {
      try {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_event", keyEvent);
        long flags = srvc.queryWithBundle(keyCode, bundle);
        handleKeyUp(activity, keyCode, keyEvent, flags);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Only bit 0 is acted on. For example, flags 3 (binary 11) has bit 0 set and starts
   * RemoteCheckTask, while flags 2 does nothing. A null activity also does nothing.
   */
  private void handleKeyUp(Activity activity, int keyCode, KeyEvent keyEvent, long flags) {
    if (flags != 0) {
      if ((flags & 1) == 1) {
        if (activity != null) {
          new RemoteCheckTask(this, activity, isForeign()).execute();
        }
      }
    }
  }

  /**
   * A null Throwable is ignored. A null thread is reported as id 0 with name "". The Throwable
   * travels as a Serializable under "ex", and nothing is sent while unbound.
   */
  public void log(Thread thread, Throwable ex) {
    if (ex == null) {
      return;
    }
    long threadId = 0;
    String name = "";
    if (thread != null) {
      threadId = thread.getId();
      name = thread.getName();
    }
    if (remoteService != null) {
      Bundle extras = new Bundle();
      extras.putSerializable("ex", ex);
      try {
        remoteService.sendEventWithBundle(threadId, name, extras);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * An empty group or event skips sending. The params map goes to putMap as given, including null.
   */
  public void log(String group, String event, final Map<String, String> params) {
    if (TextUtils.isEmpty(group) || TextUtils.isEmpty(event)) {
      return;
    }
    if (remoteService != null) {
      try {
        remoteService.putMap(group, event, params);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Returns null when unbound or on failure, so callers need to handle null separately from an
   * empty list.
   */
  public List<String> getUnHandledTransactions() {
    if (remoteService != null) {
      try {
        return remoteService.getItems();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  public void refreshUnHandledPurchase() {
    if (remoteService != null) {
      try {
        remoteService.close();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  public void closeSDKUI() {
    if (remoteService != null) {
      try {
        remoteService.stop();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Passing -1 as the orientation means no orientation extra is added.
   */
  public void startBrowserActivity(Activity context, String url, String title) {
    startBrowserActivity(context, url, title, -1);
  }

  /**
   * Nothing starts unless there is a non-empty url and an activity. The title and orientation
   * extras are added only when given. NEW_TASK plus CLEAR_TOP is added to the start intent.
   */
  public void startBrowserActivity(Activity context, String url, String title, int orientation) {
    if (!TextUtils.isEmpty(url) && context != null) {
      Intent intent = new Intent(context, SDKBrowserActivity.class);
      intent.putExtra("extra_url", url);
      if (!TextUtils.isEmpty(title)) {
        intent.putExtra("extra_title", title);
      }
      if (orientation != -1) {
        intent.putExtra("extra_orientation", orientation);
      }
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      context.startActivity(intent);
    }
  }

  /**
   * Builds the same extras as startBrowserActivity, but targets SDKBrowserInProcessActivity.
   */
  public void startBrowserInPorcessActivity(Activity context, String url, String title) {
    startBrowserInPorcesActivity(context, url, title, -1);
  }

  public void startBrowserInPorcesActivity(Activity context, String url, String title, int orientation) {
    if (!TextUtils.isEmpty(url) && context != null) {
      Intent intent = new Intent(context, SDKBrowserInProcessActivity.class);
      intent.putExtra("extra_url", url);
      if (!TextUtils.isEmpty(title)) {
        intent.putExtra("extra_title", title);
      }
      if (orientation != -1) {
        intent.putExtra("extra_orientation", orientation);
      }
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      context.startActivity(intent);
    }
  }

  /**
   * Returns the target URI from reportHelper as a string, or null when there is none.
   */
  public String getLaunchUrl() {
    Uri uri = reportHelper.getTargetUri();
    if (uri != null) {
      return uri.toString();
    }
    return null;
  }

  /**
   * Reads "lilith_sdk_app_id" from the app config and returns "" instead of null or empty.
   */
  @Override
  public String getAppId(Context context) {
    String appId = AppUtils.getConfigValue(context, "lilith_sdk_app_id", null);
    if (TextUtils.isEmpty(appId)) {
      return "";
    }
    return appId;
  }

  /**
   * Sends an arbitrary object to every registered observer, alongside the arrays built by
   * SdkEventReceiver.
   */
  public void notifySDKObservers(Object object) {
    observers.notifyObservers(object);
  }

  @Override
  public RemoteService getRemoteService() {
    return remoteService;
  }

  /**
   * Sends only when both arrays are non-empty and the service is bound. Otherwise the call is
   * dropped.
   */
  public void consumeGoods(String[] purchasedata, String[] skudata){
    if(purchasedata != null && purchasedata.length > 0 && skudata != null && skudata.length > 0 && remoteService != null){
      try{
        remoteService.setPairs(purchasedata, skudata);
      } catch (RemoteException e){
        e.printStackTrace();
      }
    }
  }

  /**
   * Runs after a successful type 3 broadcast. It queries the user synchronously, reports the end
   * of login with the login type and new-registration flag, records register or login in
   * reportHelper, and stores the app id and app uid. apply writes the preferences asynchronously.
   */
  private void saveLoginPrefs(Context context) {
    User user = queryCurrentUser();
    if (user != null) {
      reportEndLogin(user.getLoginType().getLoginType(), "", "", user.userInfo.isNewReg());
      if (reportHelper != null) {
        if (user.userInfo.isNewReg()) {
          reportHelper.reportRegisterUser(user);
        } else {
          reportHelper.reportLoginUser(user);
        }
      }
      SharedPreferences prefs = context.getSharedPreferences("lilithchat_sdk.prefs", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      String appId = getAppId(context);
      editor.putString("llc_app_id", appId);
      editor.putString("llc_app_uid", String.valueOf(user.getAppUid()));
      editor.apply();
    }
  }

  /**
   * Runs on the main thread. Each observer payload is an Object array whose first element is the
   * event type, and observers read the rest by position.
   */
  final class SdkEventReceiver extends BroadcastReceiver {
    private SdkEventReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = SdkConstants.Actions.getBroadcastAction(context);
      if (action != null && action.equals(intent.getAction())) {
        int eventType = intent.getIntExtra("type", -1);
        Log.i(TAG, "onReceive" + eventType);
        switch (eventType) {
          // Type 2 tears down and rebinds the main side through restartSdkProcess.
          case 2:
            restartSdkProcess();
            break;

          // A "success" extra that is missing counts as success. If it is present and false,
          // observers get [3, false, login_type, int]. Otherwise they get [3, uid, token,
          // login_type, ip], with ip "" when unknown, and the login is saved.
          case 3: {
            if (intent.hasExtra("success") && !intent.getBooleanExtra("success", false)) {
              observers.notifyObservers(new Object[]{eventType, false, intent.getSerializableExtra("login_type"),
                      intent.getIntExtra("", -1)});
              break;
            }
            UserInfo userInfo = queryCurrentUserInfo();
            String ip = "";
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getIp())) {
              ip = userInfo.getIp();
            }
            observers.notifyObservers(new Object[]{eventType, intent.getLongExtra("uid", 0), intent.getStringExtra("token"),
                    intent.getSerializableExtra("login_type"), ip});
            saveLoginPrefs(context);
            break;
          }

          // Type 4 carries success, uid, token and login_type, with uid defaulting to 0.
          case 4: {
            observers.notifyObservers(new Object[]{eventType, intent.getBooleanExtra("success", false), intent.getLongExtra("uid", 0), intent.getStringExtra("token"), intent.getSerializableExtra("login_type")});
            break;
          }

          // Type 5 notifies observers first, then reports the payment result to the service:
          // success goes to reportPaySuccess, anything else to reportPayFailed.
          case 5: {
            boolean success = intent.getBooleanExtra("success", false);
            int price = intent.getIntExtra("price", 0);
            String itemId = intent.getStringExtra("item_id");
            Serializable payType = intent.getSerializableExtra("pay_type");
            observers.notifyObservers(new Object[]{eventType, success, price, itemId, payType});
            if (success) {
              reportPaySuccess();
            } else {
              reportPayFailed();
            }
            break;
          }

          // Same success rule as type 3, but the success payload has no ip and no preferences are
          // saved.
          case 6: {
            if (intent.hasExtra("success") && !intent.getBooleanExtra("success", false)) {
              observers.notifyObservers(new Object[]{eventType, false, intent.getSerializableExtra("login_type"),
                      intent.getIntExtra("", -1)});
              break;
            }
            observers.notifyObservers(new Object[]{eventType, intent.getLongExtra("uid", 0), intent.getStringExtra("token"),
                    intent.getSerializableExtra("login_type")});
            break;
          }

          // Without a "region" extra, no notification is sent at all.
          case 7: {
            if (intent.hasExtra("region")) {
              observers.notifyObservers(new Object[]{eventType, intent.getStringExtra("region")});
            }
            break;
          }

          // Each of these types reaches observers as a one-element array.
          case 8:
          case 9:
          case 16:
          case 23:
          case 24:
          case 29:
          case 30:
            observers.notifyObservers(new Object[]{eventType});
            break;

          case 11: {
            observers.notifyObservers(new Object[]{eventType, intent.getIntExtra("price", 0)});
            break;
          }

          // A failure sends four elements (type, false, int, err_msg). A success sends two (type,
          // true).
          case 12: {
            if (!intent.getBooleanExtra("success", false)) {
              observers.notifyObservers(new Object[]{eventType, intent.getBooleanExtra("success", false)
                      , intent.getIntExtra("", 0)
                      , intent.getStringExtra("err_msg")});
              break;
            }
            observers.notifyObservers(new Object[]{eventType, intent.getBooleanExtra("success", true)});
            break;
          }

          // Shows a non-cancellable dialog whose texts come from the broadcast. It is shown only
          // when the last resumed activity is still alive; otherwise the event is dropped.
          case 13:
          case 27:
          case 28: {
            Activity activity = null;
            if (activityRef != null) {
              activity = activityRef.get();
            }
            if (activity != null && !activity.isFinishing()) {
              String alertMsg = intent.getStringExtra("alert_msg");
              String negativeTitle = intent.getStringExtra("negative_title");
              String positiveTitle = intent.getStringExtra("positive_title");
              AlertDialog dialog = ValidatorUtils.createAlertDialogBuilder(activity).setCancelable(false)
                      .setMessage(alertMsg)
                      .setNegativeButton(negativeTitle, new NegativeClickListener(this))
                      .setPositiveButton(positiveTitle, new PositiveClickListener(this)).create();
              dialog.setCanceledOnTouchOutside(false);
              ValidatorUtils.setDialogShowListenerNoLimits(dialog, null);
              dialog.show();
            }
            break;
          }

          case 15: {
            String name = intent.getStringExtra("name");
            String account = intent.getStringExtra("account");
            observers.notifyObservers(new Object[]{eventType, name, account});
            break;
          }

          case 17: {
            String phone_num = intent.getStringExtra("phone_num");
            observers.notifyObservers(new Object[]{eventType, phone_num});
            break;
          }

          // Uses string resources and a cancellable dialog. setAllCaps must come after show(),
          // since getButton returns null until the dialog is shown.
          case 18: {
            Activity activity = activityRef != null ? activityRef.get() : null;
            if (activity != null && !activity.isFinishing()) {
              AlertDialog dialog = ValidatorUtils.createAlertDialogBuilder(activity).setCancelable(true)
                      .setMessage(R.string.lilith_sdk_order_abnormal_to_altenor).setPositiveButton(R.string.lilith_sdk_hite_contact, new ContactClickListener(this)).setNegativeButton(R.string.lilith_sdk_hint_cancel, new CancelClickListener(this)).create();
              dialog.setCanceledOnTouchOutside(false);
              ValidatorUtils.setDialogShowListener(dialog, null);
              dialog.show();
              dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
              dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
            }

            break;
          }

          // Both types pass the "goods_skus" string array, which may be null.
          case 19:
          case 20:
            observers.notifyObservers(new Object[]{eventType, intent.getStringArrayExtra("goods_skus")});
            break;

          case 21:
            observers.notifyObservers(new Object[]{eventType, intent.getBooleanExtra("gee_test", false)});
            break;

          // Download results are not sent to observers. The broadcast extras are passed
          // positionally into reportDownload.
          case 22: {
            Log.d(TAG, "lilithsdk:reportDownload");
            String filename = intent.getStringExtra("fileName");
            int filesize = intent.getIntExtra("fileSize",0);
            String startTime = intent.getStringExtra("startTime");
            String endTime = intent.getStringExtra("endTime");
            boolean sign = intent.getBooleanExtra("result",false);
            reportDownload(filename, filesize, startTime, endTime, sign);
            break;
          }

          // The file path is read only on success and stays "" otherwise.
          case 25: {
            boolean success = intent.getBooleanExtra("success", false);
            String filePath = "";
            if (success) {
              filePath = intent.getStringExtra("qrcode_inside_path");
            }
            observers.notifyObservers(new Object[]{eventType, success, filePath});
            break;
          }

          // Opens at most one captcha prompt at a time, because captchaDialog is checked for null.
          // Back and outside taps cannot dismiss it.
          case 26: {
            Activity activity = null;
            if (activityRef != null) {
              activity = activityRef.get();
            }
            if (activity != null && !activity.isFinishing() && captchaDialog == null) {
              String alertMsg = intent.getStringExtra("alert_msg");
              String negativeTitle = intent.getStringExtra("negative_title");
              String positiveTitle = intent.getStringExtra("positive_title");
              AlertDialog.Builder builder = ValidatorUtils.createAlertDialogBuilder(activity).setCancelable(false)
                      .setMessage(alertMsg)
                      .setNegativeButton(negativeTitle, new GeeTestNegativeListener(this))
                      .setPositiveButton(positiveTitle, new GeeTestPositiveListener(this));
              captchaDialog = builder.create();
              captchaDialog.setCanceledOnTouchOutside(false);
              captchaDialog.setCancelable(false);
              ValidatorUtils.setDialogShowListenerNoLimits(captchaDialog, null);
              captchaDialog.show();
            }
            break;
          }

          // Sets verifyEnabled from the broadcast, defaulting to true when the extra is missing.
          case 31: {
            verifyEnabled = intent.getBooleanExtra("success", true);
            break;
          }

          // A token, notify_result or flag that is missing, empty or the literal "null" becomes
          // "". For example, a flag extra of "null" reaches observers as "". error_code defaults
          // to 0.
          case 32: {
            boolean success = intent.getBooleanExtra("success", false);
            String validate = "";
            String notifyResult = "";
            String flag = "";
            if (intent.hasExtra("token")) {
              validate = intent.getStringExtra("token");
              if (TextUtils.isEmpty(validate) || "null".equals(validate)) {
                validate = "";
              }
            }
            if (intent.hasExtra("notify_result")) {
              notifyResult = intent.getStringExtra("notify_result");
              if (TextUtils.isEmpty(notifyResult) || "null".equals(notifyResult)) {
                notifyResult = "";
              }
            }

            if (intent.hasExtra("flag")) {
              flag = intent.getStringExtra("flag");
              if (TextUtils.isEmpty(flag) || "null".equals(flag)) {
                flag = "";
              }
            }

            int error_code = intent.getIntExtra("error_code", 0);
            observers.notifyObservers(new Object[]{eventType, success, validate, notifyResult, error_code, flag});
            break;
          }

          // Observers get "" when "device_score" is missing.
          case 33: {
            String score = "";
            if (intent.hasExtra("device_score")) {
              score = intent.getStringExtra("device_score");
            }
            observers.notifyObservers(new Object[]{eventType, score});
            break;
          }

          case 34: {
            observers.notifyObservers(new Object[]{eventType});
            break;
          }

          default:
            break;
        }
      }
    }
  }
  
  /**
   * Handles type 1004, a verification request that needs activityRef and both the service type and
   * notify URL extras, and type 1000. Other types are ignored.
   */
  final class VerifyReceiver extends BroadcastReceiver {
    private VerifyReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = SdkConstants.Actions.getVerifyAction(context);
      if (action != null && action.equals(intent.getAction())) {
        int eventType = intent.getIntExtra("type", -1);
        Log.i(TAG, "onReceive" + eventType);
        if (eventType == 1004) {
          if (activityRef != null && intent.hasExtra("verify_service_type")
                  && intent.hasExtra("notify_url")) {
            String serviceType = intent.getStringExtra("verify_service_type");
            String notifyUrl = intent.getStringExtra("notify_url");
            String extInfo = intent.getStringExtra("context");
            String flag = intent.getStringExtra("flag");
            // While a captcha is in progress, the request is rejected at once with a type 1005
            // failure instead of starting another verification.
            if(isCaptchaing) {
              sendCaptchaFlag(context, flag);
            } else {
              // activityRef.get() can be null here; the null is passed on as is.
              startVerifyService(activityRef.get(), serviceType, extInfo, flag, notifyUrl);
            }
          }
        }
        //绑定帐号 回调的广播
        if (eventType == 1000) {
          if(activityRef != null){
            startBindAccount(activityRef.get());
          }
        }
      }
    }
  }

  /**
   * The argument order changes on the way through: notifyUrl comes before flag in the helper call,
   * and a null is added last.
   */
  public void startVerifyService(Activity activity, String serviceType, String extInfo, String flag, String notifyUrl) {
    ThirdPartyLoginHelper.getInstance().startVerifyService(activity, serviceType, extInfo, notifyUrl, flag, null);
  }

  /**
   * Replies on the verify action with type 1005, success false, empty token and result, error code
   * 100 and the original flag. setPackage limits delivery to this app. VerifyReceiver itself
   * ignores type 1005.
   */
  private void sendCaptchaFlag(Context context, String flag){
    Intent intent = new Intent(SdkConstants.Actions.getVerifyAction(context));
    intent.setPackage(context.getPackageName());
    intent.putExtra("type", 1005);
    intent.putExtra("success", false);
    intent.putExtra("token", "");
    intent.putExtra("notify_result", "");
    intent.putExtra("error_code", 100);
    intent.putExtra("flag", flag);
    context.sendBroadcast(intent);
  }

  // Main-side tasks.
  static final class StartTask implements Runnable {
    final LilithSDK sdk;
    final Bundle bundle;

    StartTask(LilithSDK sdk, Bundle bundle) {
      this.sdk = sdk;
      this.bundle = bundle;
    }

    /**
     * Reads the service again when it runs, so it does nothing if the service has been unbound
     * since it was queued.
     */
    @Override
    public void run() {
      RemoteService srvc = sdk.getRemoteService();
      if (srvc != null) {
        try {
          srvc.setExtras(bundle);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    }
  }

  // Resume sends the activity's intent with setState, pause (the subclass) with applyBundle.
  static class ResumeTask extends Thread {
    final LilithSDK sdk;
    final Activity activity;

    ResumeTask(LilithSDK sdk, Activity activity) {
      this.sdk = sdk;
      this.activity = activity;
    }

    /**
     * The hook PauseTask overrides. It is called on the worker thread.
     */
    void send(RemoteService srvc, Bundle bundle) throws RemoteException {
      srvc.setState(bundle);
    }

    /**
     * Runs on its own thread. If the service is unbound, the event is dropped, not queued.
     */
    @Override
    public void run() {
      RemoteService srvc = sdk.getRemoteService();
      if (srvc != null) {
        Bundle bundle = new Bundle();
        if (activity != null) {
          bundle.putParcelable("intent", activity.getIntent());
        }
        try {
          send(srvc, bundle);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Only send differs. The thread and the bundle building are inherited from ResumeTask.
   */
  static final class PauseTask extends ResumeTask {
    PauseTask(LilithSDK sdk, Activity activity) {
      super(sdk, activity);
    }

    @Override
    void send(RemoteService srvc, Bundle bundle) throws RemoteException {
      srvc.applyBundle(bundle);
    }
  }

  public interface CommandExecuteCallback {
    void onCallback(String command, String status, String result);
  }
}
