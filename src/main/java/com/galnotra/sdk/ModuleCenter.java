package com.galnotra.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one module per integer type. A module is created by createModule on first use and then
 * kept; a type for which createModule returns null has no module and is asked again next time.
 */
public abstract class ModuleCenter {

    /**
     * Guarded by its own lock. createModule runs while the lock is held, so it must not wait on
     * another thread that calls getModule.
     */
    private final Map<Integer, Object> modules = new HashMap<Integer, Object>();

    public void onCreate() {
    }

    /**
     * Drops every module; later lookups create new ones.
     */
    public void onDestroy() {
        synchronized (modules) {
            modules.clear();
        }
    }

    /**
     * Same as getModule.
     */
    public Object get(int type) {
        return getModule(type);
    }

    public Object getModule(int type) {
        synchronized (modules) {
            Object module = modules.get(type);
            if (module == null) {
                module = createModule(type);
                if (module != null) {
                    modules.put(type, module);
                }
            }
            return module;
        }
    }

    protected abstract Object createModule(int type);
}
