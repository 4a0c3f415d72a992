package sh.lilith.lilithchat.open;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sh.lilith.lilithchat.R;
import sh.lilith.lilithchat.lib.log.Logger;
import sh.lilith.lilithchat.react.RNConstants;
import sh.lilith.lilithchat.react.common.RNConfigWrapper;
import sh.lilith.lilithchat.react.common.RNJSExceptionHandlerModule;
import sh.lilith.lilithchat.react.common.RNMsgQWrapper;
import sh.lilith.lilithchat.react.loader.JsBundleLoadManager;
import sh.lilith.lilithchat.react.loader.JsBundleLoader;
import sh.lilith.lilithchat.react.views.fastimage.FastImageViewManager;

/**
 * The chat's React Native host: it loads the React Native library, starts the instance from the
 * bundle JsBundleLoadManager finds, with the chat's package, and hands it the host activity's
 * lifecycle, back presses and results.
 */
public class ReactViewManager implements DefaultHardwareBackBtnHandler {

    private static final ReactViewManager instance = new ReactViewManager();

    /**
     * Bridge maps can be made only once this is true.
     */
    public boolean isReactSoLoaded;

    private ReactInstanceManager reactInstanceManager;
    private Activity activity;
    private boolean resumed;

    public static ReactViewManager getInstance() {
        return instance;
    }

    /**
     * The chat's native modules (LLCConstants, LLCConfig, LLCMsgQ, LLCJSExceptionHandler) and
     * views (FastImageView).
     */
    static class LilithChatPackage implements ReactPackage {

        @Override
        public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
            return Arrays.<NativeModule>asList(
                    new RNConstants(reactContext),
                    new RNConfigWrapper(reactContext),
                    new RNMsgQWrapper(reactContext),
                    new RNJSExceptionHandlerModule(reactContext));
        }

        @Override
        public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
            return Collections.<ViewManager>singletonList(new FastImageViewManager());
        }
    }

    void init(final Activity activity, final int orientationMode) {
        this.activity = activity;
        try {
            System.loadLibrary("reactnativejni");
            isReactSoLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            Logger.error("React Native library not loaded: " + e);
            return;
        }
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(activity.getApplicationContext(), ImagePipelineConfig.newBuilder(activity.getApplicationContext())
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                    .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                    .experiment().setNativeCodeDisabled(true)
                    .build(), null, false);
        }
        JsBundleLoader.DeviceInfo deviceInfo = new JsBundleLoader.DeviceInfo();
        deviceInfo.env = activity.getString(R.string.lilithchat_sdk_env);
        deviceInfo.androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceInfo.brand = Build.BRAND;
        deviceInfo.model = Build.MODEL;
        deviceInfo.osVersion = Build.VERSION.RELEASE;
        JsBundleLoadManager.getInstance().attach(activity.getApplicationContext());
        JsBundleLoadManager.getInstance().load(deviceInfo, new JsBundleLoader.LoadCallback() {
            @Override
            public void onLoaded(ReactInstanceManagerBuilder builder, JsBundleLoader.BundleState state, boolean fresh) {
                Logger.info("JS bundle loaded: " + (state != null ? state.meta : null));
                // a builder of an earlier load has the package already
                if (fresh) {
                    builder.addPackage(new LilithChatPackage());
                }
                reactInstanceManager = builder.setApplication(activity.getApplication()).build();
                reactInstanceManager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                    @Override
                    public void onReactContextInitialized(ReactContext context) {
                        // the chat shows itself in the orientation the host asked for
                        LilithChat.requestOrientation(orientationMode);
                    }
                });
                reactInstanceManager.createReactContextInBackground();
                if (resumed && ReactViewManager.this.activity != null) {
                    reactInstanceManager.onHostResume(ReactViewManager.this.activity, ReactViewManager.this);
                }
            }
        });
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    void onStart() {
        JsBundleLoadManager.getInstance().start();
    }

    void onStop() {
        JsBundleLoadManager.getInstance().stop();
    }

    void onResume() {
        resumed = true;
        if (reactInstanceManager != null && activity != null) {
            reactInstanceManager.onHostResume(activity, this);
        }
    }

    void onPause() {
        resumed = false;
        if (reactInstanceManager != null && activity != null) {
            reactInstanceManager.onHostPause(activity);
        }
    }

    void onDestroy() {
        if (reactInstanceManager != null && activity != null) {
            reactInstanceManager.onHostDestroy(activity);
        }
        activity = null;
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (reactInstanceManager != null && activity != null) {
            reactInstanceManager.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * JS gets the back press first; one it does not use comes back to invokeDefaultOnBackPressed.
     */
    void onBackPressed() {
        if (reactInstanceManager != null) {
            reactInstanceManager.onBackPressed();
        } else {
            invokeDefaultOnBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        LilithChat.onDefaultBackPressed();
    }
}
