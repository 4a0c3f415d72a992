package com.galnotra.sdk;

import android.content.Context;

/**
 * Starts and stops the SDK side (SdkRuntime) in the :lilith_sdk process.
 */
public class SdkProcessManager {
    private static final SdkProcessManager INSTANCE = new SdkProcessManager();

    private SdkProcessManager() {
    }

    public static SdkProcessManager getInstance() {
        return INSTANCE;
    }

    /**
     * Both calls act on the one SdkRuntime instance, which can be created again after destroy.
     */
    public void create(Context context) {
        SdkRuntime.getInstance().create(context);
    }

    public void destroy() {
        SdkRuntime.getInstance().destroy();
    }
}
