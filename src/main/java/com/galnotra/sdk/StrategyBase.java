package com.galnotra.sdk;

import android.app.Activity;

/**
 * Common base of the login and pay strategies: the activity a strategy runs in, its type (a
 * LoginType or PayType) and the listener it reports to.
 */
public abstract class StrategyBase<L, T> {

    private final Activity activity;

    protected final T type;

    /**
     * Not final, so setListener can swap it after construction, and nothing keeps it from being
     * null.
     */
    protected L callback;

    public StrategyBase(Activity activity, T type, L listener) {
        this.activity = activity;
        this.type = type;
        this.callback = listener;
    }

    public Activity getActivity() {
        return activity;
    }

    public T getType() {
        return type;
    }

    public void setListener(L listener) {
        this.callback = listener;
    }
}
