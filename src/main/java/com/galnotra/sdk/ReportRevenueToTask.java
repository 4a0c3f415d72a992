/*
 * Captures a reporter type together with an event, label, currency, revenue amount and values.
 * When run, it makes one reportRevenueTo call on the runtime's report center with them.
 */
package com.galnotra.sdk;

/**
 * Carries reportMetrics's arguments to the executor, so reportRevenueTo runs off the binder
 * thread.
 */
class ReportRevenueToTask implements Runnable {

    /**
     * Forwarded as given, so only the caller's type is reached, unlike the fixed-type tasks that
     * report to 1 and 14.
     */
    final int type;
    final String event;
    final String label;
    final RemoteServiceProxy owner;
    final String currency;
    final double revenue;
    /**
     * Kept by reference, not copied.
     */
    final String[] values;

    ReportRevenueToTask(RemoteServiceProxy remoteServiceProxy, int type, String event, String label, String currency, double revenue, String[] values) {
        super();
        this.owner = remoteServiceProxy;
        this.type = type;
        this.event = event;
        this.label = label;
        this.currency = currency;
        this.revenue = revenue;
        this.values = values;
    }

    public void run() {
        SdkRuntime.getInstance().getReporterCenter().reportRevenueTo(this.type, this.event, this.label, this.currency, this.revenue, this.values);
    }

}
