/*
 * Gives ModuleCenter a new handler for each known type number: login, pay or the bind executor. An
 * unknown type gets null rather than an error.
 */
package com.galnotra.sdk;

/**
 * Request handlers: 0 login, 1 pay, 2 bind.
 */
public class HandlerCenter extends ModuleCenter {

    @Override
    protected Object createModule(int type) {
        switch (type) {
            case 0:
                return new LoginHandler();
            case 1:
                return new PayHandler();
            case 2:
                return new BindExecutor();
            default:
                return null;
        }
    }
}
