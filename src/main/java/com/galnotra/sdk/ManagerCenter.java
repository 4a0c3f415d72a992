package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Managers: 0 the login session, 1 the pay work queue, 2 the service manager. Each is a
 * WorkerHolder.
 */
public class ManagerCenter extends ModuleCenter {

    /**
     * Must match the cases of createModule, because init and getWorkQueues walk types 0 to
     * MANAGER_COUNT - 1.
     */
    private static final int MANAGER_COUNT = 3;

    @Override
    protected Object createModule(int type) {
        switch (type) {
            case 0:
                return new LoginSession();
            case 1:
                // The pay manager is wrapped, so callers get the wrapper, not GooglePayManager
                // itself.
                return new GooglePayManager.ManagerWrapper(new GooglePayManager());
            case 2:
                return new ServiceManager();
            default:
                return null;
        }
    }

    /**
     * Creates every manager.
     */
    public void init() {
        for (int i = 0; i < MANAGER_COUNT; i++) {
            getModule(i);
        }
    }

    public List<WorkerHolder> getWorkQueues() {
        List<WorkerHolder> workers = new ArrayList<WorkerHolder>();
        for (int i = 0; i < MANAGER_COUNT; i++) {
            // The cast relies on every module that createModule returns being a WorkerHolder.
            workers.add((WorkerHolder) getModule(i));
        }
        return workers;
    }

    /**
     * Told "doAfterLogin" after each login: the session and the service manager.
     */
    public Collection<WorkerHolder> getLoginWorkers() {
        List<WorkerHolder> workers = new ArrayList<WorkerHolder>();
        // Types 0 and 2 are fixed here. Renumbering createModule means changing these lists too.
        workers.add((WorkerHolder) getModule(0));
        workers.add((WorkerHolder) getModule(2));
        return workers;
    }

    /**
     * Told "reConsumePurchased" after each login: the pay work queue.
     */
    public Collection<WorkerHolder> getPayWorkers() {
        List<WorkerHolder> workers = new ArrayList<WorkerHolder>();
        workers.add((WorkerHolder) getModule(1));
        return workers;
    }
}
