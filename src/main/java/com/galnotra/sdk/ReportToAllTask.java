/*
 * Captures a tag, key and values, and run forwards them in one reportAll call to the runtime's
 * report center.
 */
package com.galnotra.sdk;

/**
 * Runs reportAll off the binder thread with the arguments as received.
 */
class ReportToAllTask implements Runnable {

    final String tag;
    final String key;
    /**
     * Stored by reference, not copied.
     */
    final String[] values;
    final RemoteServiceProxy owner;

    ReportToAllTask(RemoteServiceProxy remoteServiceProxy, String tag, String key, String[] values) {
        super();
        this.owner = remoteServiceProxy;
        this.tag = tag;
        this.key = key;
        this.values = values;
    }

    public void run() {
        // No reporter type is given here.
        SdkRuntime.getInstance().getReporterCenter().reportAll(this.tag, this.key, this.values);
    }

}
