package com.galnotra.sdk;

import android.content.Intent;

/**
 * Receives the activity results of the SDK's screens while it is registered in the runtime
 * (SdkRuntime.addResultHandler); one handler per uuid.
 */
public abstract class ActivityResultHandler {
    final String uuid;

    public ActivityResultHandler(String uuid) {
        this.uuid = uuid;
    }

    protected abstract void onActivityResult(int requestCode, int respCode, Intent data);

    /**
     * Called when the owner releases the handler.
     */
    protected abstract void onRelease();

    /**
     * The owner is done with the handler.
     */
    public final void release() {
        // Final, so subclasses cannot bypass onRelease and put their teardown there instead.
        onRelease();
    }
}
