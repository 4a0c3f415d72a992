/*
 * Holds an event, label, currency, revenue amount and values, and run passes all of them to
 * reportRevenueAll on the runtime's report center.
 */
package com.galnotra.sdk;

/**
 * Carries logMetric's arguments to the executor and passes them on to reportRevenueAll.
 */
class ReportRevenueTask implements Runnable {

    final String event;
    final String label;
    final RemoteServiceProxy owner;
    final String currency;
    /**
     * The amount is a double and is passed on with no rounding.
     */
    final double revenue;
    /**
     * Only the array reference is kept, so changes the caller makes before run are seen.
     */
    final String[] values;

    ReportRevenueTask(RemoteServiceProxy remoteServiceProxy, String event, String label, String currency, double revenue, String[] values) {
        super();
        this.owner = remoteServiceProxy;
        this.event = event;
        this.label = label;
        this.currency = currency;
        this.revenue = revenue;
        this.values = values;
    }

    public void run() {
        // Takes no reporter type, unlike the tasks that report to types 1 and 14.
        SdkRuntime.getInstance().getReporterCenter().reportRevenueAll(this.event, this.label, this.currency, this.revenue, this.values);
    }

}
