package com.galnotra.sdk;

import android.view.View;

/**
 * The OnClickListener set on a strategy's login button; it hands the click to the strategy's
 * StrategyClickHandler.
 */
public final class LoginClickListener implements View.OnClickListener {
    final StrategyClickHandler handler;

    public LoginClickListener(StrategyClickHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        // Passes the clicked view through unchanged. The handler is not null-checked.
        handler.onClick(v);
    }
}
