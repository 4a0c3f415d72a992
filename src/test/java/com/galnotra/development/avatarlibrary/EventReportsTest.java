/*
 * Checks that each report Unity can make reaches the SDK. The test launches the game, then swaps
 * the SDK's remoteService field for a proxy that records report calls and forwards every call to
 * the real service. It then calls each report method in turn and compares the recorded calls in
 * order. Finally it polls the CommonReporter log tag for the level_up event, which exists only
 * because the proxy still forwards.
 */
package com.galnotra.development.avatarlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.RemoteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The event reports Unity sends (the activity's report*, AdjustEvents' statics) reach the
 * SDK: its report calls to the SDK side (seen on the main side's binder to the SDK service), and
 * the first-party events on the SDK side's reporter.
 */
@RunWith(RobolectricTestRunner.class)
public class EventReportsTest {

    @Test
    public void unityReportsReachTheSdk() throws Exception {
        AvatarUnityPlayerActivity activity = GameHost.launch().get();
        // The field is swapped after launch, when the SDK start has set it.
        List<String> calls = recordReportCalls(LilithSDK.getInstance());

        activity.reportActivate();
        activity.reportRoleCreate();
        activity.reportTutorialComplete();
        activity.reportPlayIndeed();
        AdjustEvents.reportWithRoleInfoToAliyun("role_login", "r1", "s1", "name1", "x");
        AdjustEvents.reportToSDK("level_up", "3");

        // The four activity reports go as putStrings with an empty second argument and an empty
        // array. reportToSDK("level_up", "3") makes two updateStrings calls, with 1 and then 14.
        assertEquals(Arrays.asList(
                "putStrings [activation, , []]",
                "putStrings [role_create, , []]",
                "putStrings [tutorial_complete, , []]",
                "putStrings [play_indeed, , []]",
                "logEntry [role_login, r1, s1, name1, [x]]",
                "updateStrings [1, level_up, immediate, [3]]",
                "updateStrings [14, level_up, immediate, [3]]"), calls);
        // The trailing space keeps a longer event name that starts with level_up from matching.
        assertTrue(awaitSdkLog("level_up ").contains("\"event_value1\":\"3\""));
    }

    /** Wraps the main side's binder to the SDK service, keeping each report call it forwards. */
    private static List<String> recordReportCalls(LilithSDK sdk) throws Exception {
        // Synchronized because the proxy may be called from threads other than the test's.
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        Field field = LilithSDK.class.getDeclaredField("remoteService");
        field.setAccessible(true);
        final RemoteService service = (RemoteService) field.get(sdk);
        // The replacement implements only RemoteService, which works because the field is read as
        // that interface.
        field.set(sdk, Proxy.newProxyInstance(RemoteService.class.getClassLoader(), new Class<?>[]{RemoteService.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Only these three methods are recorded; every other call passes through
                        // unrecorded.
                        if (Arrays.asList("putStrings", "updateStrings", "logEntry").contains(method.getName())) {
                            // deepToString prints nested arrays, for example the varargs of
                            // logEntry as [x].
                            calls.add(method.getName() + " " + Arrays.deepToString(args));
                        }
                        // Forwarding to the real service keeps the reports flowing to the SDK
                        // side.
                        return method.invoke(service, args);
                    }
                }));
        return calls;
    }

    private static String awaitSdkLog(String msg) {
        // The deadline is 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // The main looper is idled on each pass so work posted there can produce the log.
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CommonReporter")) {
                if (item.msg.startsWith(msg)) {
                    return item.msg;
                }
            }
            Thread.yield();
        }
        // The failure lists every CommonReporter log seen.
        throw new AssertionError("no SDK report " + msg + " in " + ShadowLog.getLogsForTag("CommonReporter"));
    }
}
