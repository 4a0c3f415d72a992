/*
 * Stores an event, role id, server id, role name and values at construction, and run makes one
 * reportRoleInfoToAliyun call on the runtime's report center.
 */
package com.galnotra.sdk;

/**
 * Carries logEntry's arguments, including its varargs array, to reportRoleInfoToAliyun on the
 * executor.
 */
class ReportRoleInfoTask implements Runnable {

    final String event;
    final String roleId;
    final RemoteServiceProxy owner;
    final String serverId;
    final String roleName;
    /**
     * The varargs array is held by reference, so its contents are read when the task runs, not
     * when it is created.
     */
    final String[] values;

    ReportRoleInfoTask(RemoteServiceProxy remoteServiceProxy, String event, String roleId, String serverId, String roleName, String[] values) {
        super();
        this.owner = remoteServiceProxy;
        this.event = event;
        this.roleId = roleId;
        this.serverId = serverId;
        this.roleName = roleName;
        this.values = values;
    }

    public void run() {
        // A single call with no reporter type, unlike the tasks that report to types 1 and 14.
        SdkRuntime.getInstance().getReporterCenter().reportRoleInfoToAliyun(this.event, this.roleId, this.serverId, this.roleName, this.values);
    }

}
