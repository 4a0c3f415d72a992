package com.galnotra.sdk;

/**
 * Database helpers: 0 the saved users and their extras (UserExtraProvider).
 */
public class DbHelperCenter extends ModuleCenter {

    @Override
    protected Object createModule(int type) {
        if (type == 0) {
            return new UserExtraProvider(SdkRuntime.getInstance().getContext());
        }
        // Every type other than 0 gives null.
        return null;
    }
}
