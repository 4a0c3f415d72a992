/*
 * Abstract contract that a customer-service plug-in implements. Each CustomerServiceInterface call
 * has a counterpart here except showConversationWithOrderAbnormity, and init, setLocale and
 * release are added. The plug-in can reach the facade through caller.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.Locale;

/**
 * Base of the customer-service plug-ins that LilithSDK loads by class name; a plug-in needs a
 * public no-argument constructor.
 */
public abstract class CustomerServiceProxy {

    /**
     * Null until setCaller is called, so a subclass cannot rely on it in its constructor.
     */
    protected LilithSDK caller;

    public void setCaller(LilithSDK caller) {
        this.caller = caller;
    }

    public abstract void init(Context context);

    public abstract void setLocale(Locale locale);

    public abstract void setCustomerServiceListener(CustomerServiceInterface.CustomerServiceListener cb);

    public abstract void showFAQs(Activity activity, Bundle extras);

    public abstract int getUnreadMsgCount();

    public abstract void showConversation(Activity activity, Bundle extras);

    public abstract void showRate(Activity activity, String interruptReason, CustomerServiceInterface.RateActionListener interruptListener);

    public abstract void saveExtraInfo(Bundle bundle);

    public abstract void release();
}
