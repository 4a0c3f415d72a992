/*
 * Maps each LoginType ordinal to a case number: three constants get 1 to 3, and every other
 * ordinal stays 0.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.common.constant.LoginType;

// Ordinal lookup table for switches over LoginType.
public class LoginTypeSwitchMap {
    public static final int[] CASE_BY_ORDINAL = new int[LoginType.values().length];

    static {
        // A NoSuchFieldError from a constant absent in the loaded LoginType is swallowed, so the
        // remaining entries are still filled.
        try {
            CASE_BY_ORDINAL[LoginType.TYPE_AUTO_LOGIN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_BY_ORDINAL[LoginType.TYPE_QUICK_LOGIN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_BY_ORDINAL[LoginType.TYPE_GOOGLE_LOGIN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }

    public LoginTypeSwitchMap() {
    }
}
