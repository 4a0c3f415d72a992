/*
 * Checks the SDK lifecycle in two phases. Calls made on LilithSDK before SdkHost.start, while
 * getRemoteService is still null, must take effect once start delivers the binder, here an
 * SDKRemoteNull. SdkRuntime must then hold the application, an executor, the indexed managers, the
 * reporter center, the HTTPS engine and three broadcast receivers. After unInit and
 * SdkProcessManager.destroy, with the main looper drained, the facade's references, the bound
 * connections, the receivers and the CrashHandler default handler must all be gone.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.galnotra.sdk.base.service.SDKRemoteNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.util.Locale;

/**
 * Init binds the service and flushes the calls queued before binding; the SDK side's
 * SdkRuntime is created with its components; unInit releases both sides.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkStartStopTest {

    @Test
    public void startFlushesQueuedCallsAndUnInitReleasesBothSides() {
        LilithSDK sdk = LilithSDK.getInstance();
        // The Application has run init; the binder has not arrived yet, so these calls are queued.
        assertNull(sdk.getRemoteService());
        Bundle config = new Bundle();
        config.putString("server_id", "s7");
        // Both calls are made with no binder yet; the values s7 and GERMANY are checked after
        // start to show that the held calls were delivered.
        sdk.setInitConfig(config);
        sdk.setLocale(Locale.GERMANY);

        Application app = SdkHost.start();

        assertTrue(sdk.getRemoteService() instanceof SDKRemoteNull);
        SdkRuntime runtime = SdkRuntime.getInstance();
        assertEquals("s7", runtime.getOuterConfigInfo().getString("server_id"));
        assertEquals(Locale.GERMANY, app.getResources().getConfiguration().getLocales().get(0));
        assertSame(app, runtime.getContext());
        assertNotNull(runtime.getThreadManager().getExecutor());
        // Managers are read by index: slot 0 holds the login session and slot 2 the service
        // manager.
        assertTrue(runtime.getManager(0) instanceof LoginSession);
        assertTrue(runtime.getManager(2) instanceof ServiceManager);
        assertNotNull(runtime.getReporterCenter());
        assertNotNull(runtime.getHttpsEngine());
        // The actions are derived from the application, so app is passed both to build them and to
        // search its receivers.
        assertTrue(hasReceiverFor(app, SdkConstants.Actions.getBroadcastAction(app)));
        assertTrue(hasReceiverFor(app, SdkConstants.Actions.getVerifyAction(app)));
        assertTrue(hasReceiverFor(app, SdkConstants.broadcastActions.getLogAction(app)));

        sdk.unInit();
        // What LilithSDK.unInit does in the :lilith_sdk process.
        SdkProcessManager.getInstance().destroy();
        // Idling the main looper lets any work that unInit or destroy posted to the main thread
        // run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(sdk.getRemoteService());
        assertNull(sdk.getApplication());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertFalse(hasReceiverFor(app, SdkConstants.Actions.getBroadcastAction(app)));
        assertFalse(hasReceiverFor(app, SdkConstants.Actions.getVerifyAction(app)));
        assertFalse(hasReceiverFor(app, SdkConstants.broadcastActions.getLogAction(app)));
        // No CrashHandler may remain as the process-wide default uncaught exception handler.
        assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    }

    /**
     * Scans the receivers Robolectric recorded as registered on app and returns true at the first
     * whose IntentFilter lists the action; with none registered it returns false.
     */
    private static boolean hasReceiverFor(Application app, String action) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            IntentFilter filter = wrapper.getIntentFilter();
            if (filter.hasAction(action)) {
                return true;
            }
        }
        return false;
    }
}
