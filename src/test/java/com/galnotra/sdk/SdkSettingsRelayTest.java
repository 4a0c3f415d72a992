/*
 * Drives the LilithSDK facade after SdkHost.start and checks where each setting lands on the SDK
 * side. The locale goes to the application's resources, the orientation to a newly built
 * BaseActivity, the init bundle to SdkRuntime, and the audit flag to SdkRuntime.isEnabled. It also
 * checks that clearAutoLogin removes the stored login id from the SDK preferences, and that the
 * user queries return null or false when nobody has logged in.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.galnotra.sdk.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * The settings and queries of the facade reach the SDK side and come back.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkSettingsRelayTest {

    @Test
    public void settingsReachTheSdkSideAndQueriesAnswerWithoutUser() {
        // Start runs first so that the SDK side exists before SdkRuntime's state is read.
        Application app = SdkHost.start();
        LilithSDK sdk = LilithSDK.getInstance();
        SdkRuntime runtime = SdkRuntime.getInstance();

        sdk.setLocale(Locale.JAPAN);
        assertEquals(Locale.JAPAN, app.getResources().getConfiguration().getLocales().get(0));

        // An SDK screen opened afterwards takes the orientation the game set.
        sdk.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
                Robolectric.buildActivity(BaseActivity.class).create().get().getRequestedOrientation());

        Bundle config = new Bundle();
        config.putString("server_id", "s3");
        sdk.setInitConfig(config);
        // The bundle is read back from both sides: from SdkRuntime and from the facade's own
        // getInitConfig.
        assertEquals("s3", runtime.getOuterConfigInfo().getString("server_id"));
        assertEquals("s3", sdk.getInitConfig().getString("server_id"));

        sdk.setAudit(true);
        assertTrue(runtime.isEnabled());
        // Setting false afterwards shows that the flag follows each call and does not stay true
        // once set.
        sdk.setAudit(false);
        assertFalse(runtime.isEnabled());

        // A former login left its id for auto login; clearAutoLogin removes it.
        SharedPreferences prefs = app.getSharedPreferences(SdkConstants.Prefs.NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the id is stored before clearAutoLogin looks for it.
        prefs.edit().putLong("last_login_ID", 42L).commit();
        assertTrue(sdk.clearAutoLogin());
        assertFalse(prefs.contains("last_login_ID"));

        // No login happens in this test, so each user query has nothing to return.
        assertNull(sdk.queryCurrentUser());
        assertNull(sdk.queryCurrentUserInfo());
        assertFalse(sdk.isCurrentUserNewReg());
    }
}
