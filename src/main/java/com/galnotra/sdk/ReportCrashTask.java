/*
 * Queued by RemoteServiceProxy.sendEventWithBundle. It reads the serializable under "ex" and, if
 * it is a Throwable, logs it as a crash with the given timestamp and tag.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.common.util.LogUtils;

import java.io.Serializable;

class ReportCrashTask implements Runnable {

    final RemoteServiceProxy owner;
    final Bundle bundle;
    final long timestamp;
    final String tag;

    ReportCrashTask(RemoteServiceProxy remoteServiceProxy, Bundle bundle, long timestamp, String tag) {
        super();
        this.owner = remoteServiceProxy;
        this.bundle = bundle;
        this.timestamp = timestamp;
        this.tag = tag;
    }

    public void run() {
        Serializable serializable = this.bundle.getSerializable("ex");
        // instanceof is false for null, so a bundle without "ex" or with a non-Throwable value
        // logs nothing.
        if (serializable instanceof Throwable) {
            Throwable throwable = (Throwable)serializable;
            LogUtils.crash(this.timestamp, this.tag, throwable);
        }
    }

}
