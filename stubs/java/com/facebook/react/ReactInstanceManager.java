// Stand-in for React Native's ReactInstanceManager. createReactContextInBackground reads the JS
// bundle (an asset: source url "assets://<name>"; or a file: its path) on a worker thread, makes
// the ReactApplicationContext and its bridge (CatalystInstance), instantiates the packages'
// native modules and view managers and registers them, prints "[rn] ..." lines about it, then
// hands the context to the listeners on the main thread. No JS runs: the bridge plays the JS side.
// The host's lifecycle sets getLifecycleState(); a back press is offered to JS as the
// "hardwareBackPress" device event and, as the bundle registers no back handler, then goes to the
// host's default handler; activity results go to the context's activity listeners.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Application application;
    private final String jsBundleFile;
    private final String bundleAssetName;
    private final List<ReactPackage> packages;
    private final List<ReactInstanceEventListener> listeners = new CopyOnWriteArrayList<ReactInstanceEventListener>();
    private volatile ReactContext currentReactContext;
    private LifecycleState lifecycleState = LifecycleState.BEFORE_CREATE;
    private DefaultHardwareBackBtnHandler backBtnHandler;

    ReactInstanceManager(Application application, String jsBundleFile, String bundleAssetName, List<ReactPackage> packages) {
        this.application = application;
        this.jsBundleFile = jsBundleFile;
        this.bundleAssetName = bundleAssetName;
        this.packages = packages;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        listeners.add(listener);
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    /**
     * Every call here builds a fresh context on a new thread and replaces the current one. React
     * Native accepts only the first call.
     */
    public void createReactContextInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ReactContext context = createReactContext();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        currentReactContext = context;
                        for (ReactInstanceEventListener listener : listeners) {
                            listener.onReactContextInitialized(context);
                        }
                    }
                });
            }
        }, "create_react_context").start();
    }

    private ReactContext createReactContext() {
        String sourceURL = bundleAssetName != null ? "assets://" + bundleAssetName : jsBundleFile;
        String bundle;
        try {
            InputStream in = bundleAssetName != null ? application.getAssets().open(bundleAssetName) : new FileInputStream(jsBundleFile);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                bundle = out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("Unable to load script " + sourceURL, e);
        }
        ReactApplicationContext reactContext = new ReactApplicationContext(application);
        CatalystInstance catalystInstance = new CatalystInstance(reactContext, sourceURL, bundle);
        reactContext.initializeWithInstance(catalystInstance);
        List<String> moduleNames = new ArrayList<String>();
        List<String> viewNames = new ArrayList<String>();
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                catalystInstance.registerModule(module);
                moduleNames.add(module.getName());
            }
            for (ViewManager viewManager : reactPackage.createViewManagers(reactContext)) {
                catalystInstance.registerViewManager(viewManager);
                viewNames.add(viewManager.getName());
            }
        }
        System.out.println("[rn] bundle " + sourceURL + " (" + bundle.length() + " chars): " + bundle.trim());
        System.out.println("[rn] native modules " + moduleNames + ", view managers " + viewNames);
        return reactContext;
    }

    /**
     * Only the handler and the state are kept. React Native also passes the activity to the
     * context's lifecycle listeners, which this stub's context lacks.
     */
    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        backBtnHandler = defaultBackButtonImpl;
        lifecycleState = LifecycleState.RESUMED;
    }

    public void onHostPause(Activity activity) {
        lifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy(Activity activity) {
        lifecycleState = LifecycleState.BEFORE_CREATE;
    }

    public void onBackPressed() {
        ReactContext context = currentReactContext;
        if (context != null) {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("hardwareBackPress", null);
        }
        if (backBtnHandler != null) {
            backBtnHandler.invokeDefaultOnBackPressed();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ReactContext context = currentReactContext;
        if (context != null) {
            context.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
