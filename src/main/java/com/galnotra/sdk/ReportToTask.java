/*
 * Holds a reporter type with an event, label and values, and run makes one reportTo call on the
 * runtime's report center with them.
 */
package com.galnotra.sdk;

/**
 * Carries updateStrings's reporter type and arguments to reportTo on the executor.
 */
class ReportToTask implements Runnable {

    /**
     * Only this type is reported to, not the pair 1 and 14.
     */
    final int type;
    final String event;
    final String label;
    final RemoteServiceProxy owner;
    /**
     * Kept by reference, so it is read when run is called.
     */
    final String[] values;

    ReportToTask(RemoteServiceProxy remoteServiceProxy, int type, String event, String label, String[] values) {
        super();
        this.owner = remoteServiceProxy;
        this.type = type;
        this.event = event;
        this.label = label;
        this.values = values;
    }

    public void run() {
        SdkRuntime.getInstance().getReporterCenter().reportTo(this.type, this.event, this.label, this.values);
    }

}
