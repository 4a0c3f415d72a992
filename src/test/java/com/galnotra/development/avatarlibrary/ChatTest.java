/*
 * Each test starts a local server and launches the game activity. It then runs the main looper
 * until the chat's React context exists. The tests read the chat through its CatalystInstance: its
 * native modules, view managers, the JS calls the bridge recorded, and what LLCConfig's get
 * resolves to. A listener registered on ChatEventBus before each test, and removed after it,
 * collects what reaches native listeners as "type data" strings. Settings are checked in two
 * places: LLCConfig and the SDKSettings shared preferences.
 */
package com.galnotra.development.avatarlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.views.rawhelper.RawResourceHelper;
import com.galnotra.sdk.SdkConstants;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sh.lilith.lilithchat.common.event.ChatEvent;
import sh.lilith.lilithchat.common.event.ChatEventBus;
import sh.lilith.lilithchat.jni.LilithChatInternal;
import sh.lilith.lilithchat.lib.async.AsyncExecutor;
import sh.lilith.lilithchat.open.ReactViewManager;
import sh.lilith.lilithchat.react.bridge.ReactBridgeUtil;
import sh.lilith.lilithchat.react.common.MessageQueueType;
import sh.lilith.lilithchat.sdk.SDKSettings;
import stand.in.server.ChatDesk;
import stand.in.server.StandInServer;

/**
 * The chat starts with the game's activity: its React Native host follows the activity, JS reaches
 * the chat's modules, the IM environment fills the settings, raw resources resolve by where the
 * bundle came from. (FastImageView and the bundle updates: ChatBundleTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private StandInServer server;
    /**
     * Holds each bus event as its type and data joined by a space, for example
     * "RN_OPEN_IMAGE_PICKER {path=/sdcard/a.jpg}".
     */
    private final List<String> busEvents = new ArrayList<String>();
    private final ChatEventBus.ChatEventListener busListener = new ChatEventBus.ChatEventListener() {
        @Override
        public void onChatEvent(ChatEvent.ChatEventType type, Object data) {
            busEvents.add(type + " " + data);
        }
    };

    @Before
    public void setUp() {
        // Starts the server on the SDK's configured port; tearDown stops it.
        server = StandInServer.start(SdkConstants.Server.getPort());
        ChatEventBus.getInstance().register(busListener);
    }

    @After
    public void tearDown() {
        // The bus is a singleton, so without this the listener would go on collecting into this
        // test's list during later tests.
        ChatEventBus.getInstance().unregister(busListener);
        server.stop();
    }

    /** Runs the main looper until the condition holds (15 s at most). */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before each idle, so one that already holds returns at once.
        // The 20 ms sleep gives background threads time between idles, and the 15 s limit is
        // wall-clock time.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static CatalystInstance awaitChat() throws InterruptedException {
        // The manager is checked first because the context is read from it, and the manager can
        // exist while its context is still null.
        await("the chat's React context", () -> ReactViewManager.getInstance().getReactInstanceManager() != null
                && ReactViewManager.getInstance().getReactInstanceManager().getCurrentReactContext() != null);
        return ReactViewManager.getInstance().getReactInstanceManager().getCurrentReactContext().getCatalystInstance();
    }

    private static ReadableMap config(CatalystInstance chat) throws Throwable {
        // get answers as a JsPromise, and its value is the resolved config map.
        return (ReadableMap) chat.callNativeMethod("LLCConfig", "get").value;
    }

    @Test
    public void chatStartsWithTheGameAndFollowsItsActivity() throws Throwable {
        ActivityController<AvatarUnityPlayerActivity> game = GameHost.launch();
        // Registered so that back, once JS passes on it, reaches Unity as
        // "QuitHandler.onBackPressed()".
        AppQuitHelper.registerObj("QuitHandler");
        CatalystInstance chat = awaitChat();
        ReactInstanceManager rn = ReactViewManager.getInstance().getReactInstanceManager();

        assertSame(RuntimeEnvironment.getApplication(), LilithChatInternal.getContext());
        assertTrue(ReactViewManager.getInstance().isReactSoLoaded);
        assertEquals("assets://llh_chat_js/lilithchat.android.jsbundle", chat.getSourceURL());
        List<String> modules = new ArrayList<String>();
        for (NativeModule module : chat.getNativeModules()) {
            modules.add(module.getName());
        }
        // Compared as an ordered list, so adding or reordering modules fails here.
        assertEquals(Arrays.asList("LLCConstants", "LLCConfig", "LLCMsgQ", "LLCJSExceptionHandler"), modules);
        assertEquals("FastImageView", chat.getViewManagers().iterator().next().getName());
        // the chat asked for the orientation the game gave preInit (6: auto rotation)
        assertTrue(UnityPlayer.sentMessages().contains("IMManager.screenRotate(AutoRotation)"));
        // The launched activity is resumed, and the React host mirrors that state.
        assertEquals(LifecycleState.RESUMED, rn.getLifecycleState());

        // back with no chat page open: JS is offered it first, then the game gets it
        UnityPlayer.clearMessages();
        game.get().onBackPressed();
        // Back is first emitted to JS as hardwareBackPress; with no chat page open, the game's
        // single onBackPressed message follows.
        assertTrue(chat.jsCalls().contains("RCTDeviceEventEmitter.emit(hardwareBackPress, null)"));
        assertEquals(Arrays.asList("QuitHandler.onBackPressed()"), UnityPlayer.sentMessages());

        // An array, so the anonymous listener can write results the test reads afterwards.
        final int[] result = new int[2];
        rn.getCurrentReactContext().addActivityEventListener(new ActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, android.content.Intent data) {
                result[0] = requestCode;
                result[1] = resultCode;
            }
        });
        // The activity must forward onActivityResult to React's listeners with the request and
        // result codes unchanged.
        game.get().onActivityResult(77, Activity.RESULT_OK, null);
        assertEquals(77, result[0]);
        assertEquals(Activity.RESULT_OK, result[1]);

        // Pause maps to BEFORE_RESUME, and stop plus destroy maps to BEFORE_CREATE.
        game.pause();
        assertEquals(LifecycleState.BEFORE_RESUME, rn.getLifecycleState());
        game.stop().destroy();
        assertEquals(LifecycleState.BEFORE_CREATE, rn.getLifecycleState());
    }

    @Test
    public void jsReachesTheChatModules() throws Throwable {
        GameHost.launch();
        CatalystInstance chat = awaitChat();

        Map<String, Object> constants = ((BaseJavaModule) chat.getNativeModule("LLCConstants")).getConstants();
        assertEquals(1, constants.get("UnreadCountTypeNewFriendRequest"));
        assertEquals(MessageQueueType.MESSAGE_PROTO_CHANGED, constants.get("MsgQTypeMessageProtoChanged"));
        assertEquals(1, constants.get("AddContactRequestSourceGame"));
        assertEquals("LilithChat_5.2.15", config(chat).getString("userAgent"));

        WritableMap data = Arguments.createMap();
        data.putString("path", "/sdcard/a.jpg");
        // broadcast resolves true, and the latest recorded JS call emits LLCMsgQCallEvent carrying
        // the type and data.
        assertEquals(true, chat.callNativeMethod("LLCMsgQ", "broadcast", 12, data).value);
        List<String> js = chat.jsCalls();
        assertEquals("RCTDeviceEventEmitter.emit(LLCMsgQCallEvent, {type=12, data={path=/sdcard/a.jpg}})", js.get(js.size() - 1));

        // JS asks native code to open the image picker with the number LLCConstants gave it
        assertEquals(true, chat.callNativeMethod("LLCMsgQ", "broadcastNative", constants.get("MsgQTypeOpenImagePicker"), data).value);
        // Bus delivery happens later, so the test waits instead of asserting at once.
        await("the native listeners", () -> !busEvents.isEmpty());
        assertEquals(Arrays.asList("RN_OPEN_IMAGE_PICKER {path=/sdcard/a.jpg}"), busEvents);

        // a type no native part takes is not relayed, and JS's await still ends
        CatalystInstance.JsPromise unmapped = chat.callNativeMethod("LLCMsgQ", "broadcastNative", MessageQueueType.UI_CLOSED, data);
        // The promise is already settled with false, so a JS await on an unrelayed type still
        // ends.
        assertTrue(unmapped.settled);
        assertEquals(false, unmapped.value);
        // Idling lets any posted relay run before the bus count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, busEvents.size());

        // a copied array keeps a millisecond timestamp whole
        WritableArray times = Arguments.createArray();
        // 1.7e12 is beyond int range, and the copy is compared with zero delta, so it must keep
        // the value exact.
        times.pushDouble(1700000000000d);
        assertEquals(1700000000000d, ReactBridgeUtil.copyArray(times).getDouble(0), 0);
    }

    @Test
    public void imEnvironmentFillsTheSettings() throws Throwable {
        // Set before launch, so the environment request made at start-up already sees proto
        // version 7.
        ChatDesk.current().setProtoVersion("production", 7);
        GameHost.launch();
        final CatalystInstance chat = awaitChat();
        // Rethrows as AssertionError because a BooleanSupplier cannot throw the checked Throwable
        // that callNativeMethod may raise.
        await("the IM env", () -> {
            try {
                ReadableMap config = config(chat);
                return config != null && config.getInt("protoVersion") == 7;
            } catch (Throwable e) {
                throw new AssertionError(e);
            }
        });
        ReadableMap config = config(chat);
        assertEquals("im.chat-service.example", config.getString("imHost"));
        assertEquals(8443, config.getInt("imPort"));
        assertEquals("https://biz.chat-service.example", config.getString("bizHostWithSchemeAndPort"));
        assertEquals("production", config.getString("serverName"));
        // Only the length is checked: 32 characters, the size of a hex MD5.
        assertEquals(32, config.getString("md5").length());
        assertEquals(Locale.getDefault().toLanguageTag(), config.getString("locale"));
        assertEquals("1.0", config.getString("version"));
        assertEquals(1000000, config.getInt("viewVersion"));
        Context app = RuntimeEnvironment.getApplication();
        // The proto version is also persisted under llc_proto_version in the SDKSettings
        // preferences.
        assertEquals(7, app.getSharedPreferences(SDKSettings.class.getName(), Context.MODE_PRIVATE).getInt("llc_proto_version", 0));
        // the image server (not mapped to this machine) is not reachable
        assertFalse(config.getBoolean("isPrimaryCDNAvailable"));
        // The change to 7 is also published on the bus, with 7 as its data.
        await("the proto change", () -> busEvents.contains("MESSAGE_PROTO_CHANGED 7"));
    }

    @Test
    public void anEnvAnswerOtherThanSuccessSetsNothing() throws Throwable {
        // Without the production environment, the server's answer to the env request is not a
        // success.
        ChatDesk.current().removeEnvironment("production");
        GameHost.launch();
        final CountDownLatch envDone = new CountDownLatch(1);
        // A marker task queued after launch; once it runs, the test treats the env request queued
        // at launch as done.
        AsyncExecutor.execute(envDone::countDown);
        await("the env request", () -> envDone.getCount() == 0);
        Application app = RuntimeEnvironment.getApplication();
        // The key must be absent altogether, not merely set to a default.
        assertFalse(app.getSharedPreferences(SDKSettings.class.getName(), Context.MODE_PRIVATE).contains("llc_proto_version"));
    }

    @Test
    public void rawResourcesResolveByWhereTheBundleCameFrom() throws Throwable {
        GameHost.launch();
        awaitChat();
        Context react = ReactViewManager.getInstance().getReactInstanceManager().getCurrentReactContext();
        // a bundle from the assets has its raw files beside it, and none is named 7
        assertEquals(Uri.EMPTY, RawResourceHelper.getInstance().getResourceUri(react, "7"));
        // The same name resolves differently depending on the context passed: the React context
        // gives Uri.EMPTY, while the application gives res:/7.
        assertEquals(Uri.parse("res:/7"), RawResourceHelper.getInstance().getResourceUri(RuntimeEnvironment.getApplication(), "7"));
    }
}
