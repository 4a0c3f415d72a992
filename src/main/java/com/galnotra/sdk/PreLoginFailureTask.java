package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;

import java.util.Map;

/**
 * Posted to the main thread by BaseLoginStrategy.onPreLoginResult: tells the strategy's listener
 * that pre-login failed, with the strategy's error code.
 */
public final class PreLoginFailureTask implements Runnable {
    final BaseLoginStrategy strategy;
    final int code;
    final Map<String, String> loginData;

    public PreLoginFailureTask(BaseLoginStrategy strategy, int code, Map<String, String> loginData) {
        this.strategy = strategy;
        this.code = code;
        this.loginData = loginData;
    }

    @Override
    public void run() {
        // Read when the task runs, not when it was posted, so a listener cleared in between is not
        // called.
        BaseLoginStrategy.PreLoginListener listener = strategy.callback;
        if (listener != null) {
            // The strategy is passed back so the listener can tell which one failed.
            listener.onFailure(code, loginData, strategy);
        }
    }
}
