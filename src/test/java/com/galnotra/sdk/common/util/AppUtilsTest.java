/*
 * Tests three AppUtils lookups under Robolectric. getRealName reads an entry keyed by event and
 * reporter type from a JSON string. getConfigValue resolves a named resource of the type of its
 * default or of a given class, returning the default when the name is absent.
 * getRunningProcessName is checked against the package name.
 */
package com.galnotra.sdk.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    /**
     * Each event maps reporter types, written as string keys, to a name and an optional token;
     * type 5 under login has no token.
     */
    private static final String REPORT_JSON = "{"
            + "\"login\": {\"3\": {\"name\": \"login\", \"token\": \"ad1\"}, \"5\": {\"name\": \"af_login\"}},"
            + "\"pay\": {\"3\": {\"name\": \"purchase\", \"token\": \"ad2\"}}"
            + "}";

    @Test
    public void realNameIsLookedUpPerEventAndReporterType() {
        Pair<String, String> adjust = AppUtils.getRealName(REPORT_JSON, "login", 3);
        assertEquals("login", adjust.first);
        assertEquals("ad1", adjust.second);
        Pair<String, String> appsFlyer = AppUtils.getRealName(REPORT_JSON, "login", 5);
        assertEquals("af_login", appsFlyer.first);
        // A missing token comes back as the empty string, not null.
        assertEquals("", appsFlyer.second);
        assertEquals("ad2", AppUtils.getRealName(REPORT_JSON, "pay", 3).second);
        // no entry for this type, for this event, or no usable json
        assertNull(AppUtils.getRealName(REPORT_JSON, "pay", 5));
        assertNull(AppUtils.getRealName(REPORT_JSON, "logout", 3));
        assertNull(AppUtils.getRealName("not json", "login", 3));
    }

    @Test
    public void configValuesAreReadByResourceTypeWithDefaults() {
        Application app = RuntimeEnvironment.getApplication();
        // the framework package holds a string "ok", an integer "config_shortAnimTime" and a bool "config_showNavigationBar"
        Context framework = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "android";
            }
        };
        // The default's type selects the resource type: a String default reads a string, an int
        // default an integer, and a boolean default a bool.
        assertEquals(app.getString(android.R.string.ok), AppUtils.getConfigValue(framework, "ok", "x"));
        assertEquals(app.getResources().getInteger(android.R.integer.config_shortAnimTime),
                AppUtils.getConfigValue(framework, "config_shortAnimTime", -7));
        // This bool has no public constant, so its id is found by name and must be nonzero before
        // it is used.
        int boolId = app.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        assertTrue(boolId != 0);
        // The default passed is the opposite of the real value, so a match shows the resource was
        // read and not the fallback.
        assertEquals(app.getResources().getBoolean(boolId), AppUtils.getConfigValue(framework, "config_showNavigationBar", !app.getResources().getBoolean(boolId)));
        assertEquals(app.getString(android.R.string.ok), AppUtils.getConfigValue(framework, "ok", String.class, null));

        // Unknown names return each default unchanged, including null when a class is given; both
        // true and false are tried so that a fixed answer would fail.
        assertEquals("def", AppUtils.getConfigValue(app, "lilith_sdk_no_such_key", "def"));
        assertNull(AppUtils.getConfigValue(app, "lilith_sdk_no_such_key", String.class, null));
        assertTrue(AppUtils.getConfigValue(app, "lilith_sdk_no_such_key", true));
        assertFalse(AppUtils.getConfigValue(app, "lilith_sdk_no_such_key", false));
        assertEquals(5, AppUtils.getConfigValue(app, "lilith_sdk_no_such_key", 5));
    }

    @Test
    public void runningProcessNameOfTheAppIsItsPackageName() {
        Application app = RuntimeEnvironment.getApplication();
        // Under Robolectric the app runs in its main process, whose name is the package name.
        assertEquals(app.getPackageName(), AppUtils.getRunningProcessName(app));
    }
}
