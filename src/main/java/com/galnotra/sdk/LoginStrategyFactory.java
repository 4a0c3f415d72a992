package com.galnotra.sdk;

import android.app.Activity;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which strategy class serves each login and pay type (registered by SdkRuntime). Classes given
 * by name are only resolved when a strategy is created, so a name whose class is not packaged
 * gives no strategy.
 */
public final class LoginStrategyFactory {

    /**
     * A Class or a class name.
     */
    private static final Map<LoginType, Object> loginStrategies = new ConcurrentHashMap<LoginType, Object>();
    /**
     * Pay strategies are registered by class name only, so each one is resolved by reflection in
     * createStrategy.
     */
    private static final Map<PayType, String> payStrategies = new ConcurrentHashMap<PayType, String>();

    private LoginStrategyFactory() {
    }

    public static void register(LoginType type, Class<? extends BaseLoginStrategy> cls) {
        // A later registration for the same type replaces the earlier one, whether it was a Class
        // or a name.
        loginStrategies.put(type, cls);
    }

    public static void register(LoginType type, String className) {
        loginStrategies.put(type, className);
    }

    public static void register(PayType type, String className) {
        payStrategies.put(type, className);
    }

    /**
     * A new strategy of the class registered for the type, or null when none is registered or it
     * cannot be built.
     */
    @SuppressWarnings("unchecked")
    public static BaseLoginStrategy create(Activity activity, LoginType type, BaseLoginStrategy.PreLoginListener listener) {
        // A null type gives null here, because ConcurrentHashMap.get throws on a null key.
        Object registered = type == null ? null : loginStrategies.get(type);
        if (registered instanceof Class) {
            return BaseLoginStrategy.createStrategy(activity, type, (Class<? extends BaseLoginStrategy>) registered, listener);
        }
        // The name is passed on as given, and BaseLoginStrategy resolves it.
        if (registered instanceof String) {
            return BaseLoginStrategy.createStrategy(activity, type, (String) registered, listener);
        }
        return null;
    }

    /**
     * A new pay strategy of the class registered for the type, built with its (Activity, PayType,
     * PayCallback) constructor; null when none is registered or it cannot be built.
     */
    public static BasePayStrategy createStrategy(Activity activity, PayType type, BasePayStrategy.PayCallback callback) {
        // The same null-key guard as in create.
        String className = type == null ? null : payStrategies.get(type);
        if (className == null) {
            return null;
        }
        try {
            // asSubclass throws ClassCastException when the named class is not a BasePayStrategy.
            // The catch turns that, a missing class or constructor, and a throwing constructor
            // into null.
            return Class.forName(className).asSubclass(BasePayStrategy.class)
                    .getConstructor(Activity.class, PayType.class, BasePayStrategy.PayCallback.class)
                    .newInstance(activity, type, callback);
        } catch (Exception e) {
            LogUtils.w("LoginStrategyFactory", "no pay strategy for " + type + ": " + e);
            return null;
        }
    }
}
