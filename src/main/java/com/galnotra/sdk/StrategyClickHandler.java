package com.galnotra.sdk;

import android.view.View;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;

/**
 * Click on a strategy's login button: the external click listener sees it first and may take it
 * (returning true); otherwise the strategy starts its login.
 */
public final class StrategyClickHandler {
    final BaseLoginStrategy strategy;

    public StrategyClickHandler(BaseLoginStrategy strategy) {
        this.strategy = strategy;
    }

    void onClick(View v) {
        BaseLoginStrategy.LoginClickCallback external = strategy.getExternalClickListener();
        // A listener that returns true takes the click and no login starts. False, or no listener,
        // starts the strategy's login.
        if (external != null && external.onClick(v, strategy)) {
            return;
        }
        strategy.startLogin();
    }
}
