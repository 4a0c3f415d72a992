/*
 * Holds a login's platform and username from construction and, when run, passes them unchanged to
 * the runtime's report center for type 1 and then type 14.
 */
package com.galnotra.sdk;

/**
 * Reports the start of a login to reporter channels 1 and 14.
 */
class ReportBeginLoginTask implements Runnable {

    final int platform;
    final String username;
    final RemoteServiceProxy owner;

    ReportBeginLoginTask(RemoteServiceProxy remoteServiceProxy, int platform, String username) {
        super();
        this.owner = remoteServiceProxy;
        this.platform = platform;
        this.username = username;
    }

    public void run() {
        // Both calls send the same platform and username; only the reporter type differs.
        SdkRuntime.getInstance().getReporterCenter().reportBeginLoginTo(1, this.platform, this.username);
        SdkRuntime.getInstance().getReporterCenter().reportBeginLoginTo(14, this.platform, this.username);
    }

}
