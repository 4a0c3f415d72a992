/*
 * Runs the auto-login strategy end to end against the SDK runtime that SdkHost starts. The
 * strategy made by the factory reports its pre-login step to a listener, which records the success
 * flag, the code and the sent parameters. The final login result comes through a runtime event
 * listener that queues only events whose first element is 1. With no saved account the pre-login
 * fails; once a user and the last_login_ID preference are stored, the same strategy sends that
 * account, and since nothing answers the request the result is a network failure. Replies are then
 * fed straight into the runtime's login handler to check how they are parsed.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.AutoLoginStrategy;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The auto-login strategy registered for TYPE_AUTO_LOGIN: without a last login it fails
 * pre-login (-1); with one it sends the saved uid and token and keeps the account's own login
 * type. With nothing serving the login path the login result is a network failure (-2).
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginStrategyTest {

    @Test
    public void autoLoginSendsTheLastAccountOrFailsWithoutOne() throws Exception {
        SdkHost.start();
        SdkRuntime runtime = SdkRuntime.getInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Copy-on-write, because the listener may be called from a thread other than the test's.
        final List<Object[]> preLogin = new CopyOnWriteArrayList<Object[]>();
        BaseLoginStrategy strategy = LoginStrategyFactory.create(activity, LoginType.TYPE_AUTO_LOGIN,
                new BaseLoginStrategy.PreLoginListener() {
                    @Override
                    public void onSuccess(int code, Map<String, String> data, BaseLoginStrategy s) {
                        preLogin.add(new Object[]{true, code, data});
                    }

                    @Override
                    public void onFailure(int code, Map<String, String> data, BaseLoginStrategy s) {
                        preLogin.add(new Object[]{false, code, data});
                    }
                });

        strategy.startLogin();
        // Runs the pre-login work the strategy posted to the main looper before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, preLogin.get(0)[0]);
        // With no last login stored, pre-login fails with code -1.
        assertEquals(-1, preLogin.get(0)[1]);

        ((UserExtraProvider) runtime.getDBHelper(0)).saveUser(new User(42L, "token-42", LoginType.TYPE_QUICK_LOGIN));
        runtime.getSharedPreferences(SdkConstants.Prefs.NAME, Context.MODE_PRIVATE).edit()
                .putLong("last_login_ID", 42L).commit();
        final BlockingQueue<Object[]> loginResults = new LinkedBlockingQueue<Object[]>();
        runtime.registerListener(new EventListener() {
            @Override
            public void onEvent(Object[] msg) {
                // Only events whose first element is 1 are queued; in them, element 1 is the
                // success flag and element 2 the result code.
                if (Integer.valueOf(1).equals(msg[0])) {
                    loginResults.add(msg);
                }
            }
        }, ListenerDispatcher.HANDLER_CURRENT);
        strategy.startLogin();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, preLogin.get(1)[0]);
        Map<?, ?> sent = (Map<?, ?>) preLogin.get(1)[2];
        assertEquals("42", sent.get("app_uid"));
        assertEquals("token-42", sent.get("app_token"));
        assertEquals("12", sent.get("type"));
        assertEquals("0", strategy.extras.getString("type"));

        // The login request runs on another thread, so the result is awaited for up to 10 seconds;
        // null would mean it never came.
        Object[] result = loginResults.poll(10, TimeUnit.SECONDS);
        assertNotNull(result);
        assertEquals(false, result[1]);
        assertEquals(-2, result[2]);

        // replies: an error_code that is no number is a failed login; a null charge_limit logs in
        @SuppressWarnings("unchecked")
        Map<String, String> params = (Map<String, String>) sent;
        LoginHandler handler = (LoginHandler) runtime.getHandler(0);
        // An error_code that is not a number gives a failed login whose code is the 1002 passed
        // in.
        handler.handleResponse(1, params, null, false, 1002, new JSONObject("{\"error\":{\"error_code\":\"x\"},\"url\":\"u\"}"));
        assertEquals(1002, loginResults.poll(10, TimeUnit.SECONDS)[2]);
        // A reply with uid and token but a null charge_limit still counts as a successful login.
        handler.handleResponse(1, params, null, true, 0, new JSONObject("{\"app_uid\":7,\"app_token\":\"t7\",\"charge_limit\":null}"));
        assertEquals(true, loginResults.poll(10, TimeUnit.SECONDS)[1]);

        // a type without a login-type id still starts its login
        BaseLoginStrategy.createStrategy(activity, LoginType.TYPE_NONE, AutoLoginStrategy.class, null).startLogin();
        assertEquals(-2, loginResults.poll(10, TimeUnit.SECONDS)[2]);
    }
}
