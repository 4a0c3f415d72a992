/*
 * Sends the login request, code 1, with the parameters and bundle built by LoginHandler.login. It
 * is handed to ParamsPreparer.prepare instead of being run directly.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import java.util.Map;

final class PreLoginTask implements Runnable
{
    final LoginHandler owner;
    final Map params;
    final Bundle bundle;

    PreLoginTask(LoginHandler owner, Map params, Bundle extras)
    {
        this.owner = owner;
        this.params = params;
        this.bundle = extras;
    }

    @Override
    public void run()
    {
        owner.sendRequest(1, this.params, this.bundle);
    }
}
