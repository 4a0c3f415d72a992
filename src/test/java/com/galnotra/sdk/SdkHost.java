package com.galnotra.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of starting the SDK in this one JVM (GUIDE.md "How it runs here").
 * <p>
 * Robolectric has already created the manifest's Application (AvatarApplication), whose onCreate
 * ran {@code LilithSDK.getInstance().init(app)}: that is the main side, and it asked to bind
 * SDKRemoteService. {@link #start()} starts the :lilith_sdk side the way LilithSDK.init does in
 * that process (with the override config on, so the SDK's hosts point at the stand-in server),
 * makes sure bindService hands over the binder that SDKRemoteService.onBind returns, and runs the
 * main looper, so the binder reaches LilithSDK and the calls queued before it are flushed.
 * Needs {@code -Drobolectric.bindRealServices=true} (surefire), so that Robolectric binds the
 * real service, as the OS does.
 */
public final class SdkHost {

    private SdkHost() {
    }

    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        LilithSDK sdk = LilithSDK.getInstance();
        // Set before the SDK side is created, so its hosts come from the override config and reach
        // StandInServer.
        sdk.setShouldUseOverridedConfig(true);
        SdkProcessManager.getInstance().create(app);
        // Delivers the binder to LilithSDK and flushes the calls queued before it. Callers read
        // SDK-side state right after start relies on this.
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }
}
