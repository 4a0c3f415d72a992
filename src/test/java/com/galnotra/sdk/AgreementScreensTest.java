/*
 * Drives the SDK's two agreement screens under Robolectric, with a Resources shadow that forces
 * the English-agreement flag on and can force the show-agreement flag off. The first screen is
 * built directly from an intent that carries a style extra. The second is built either directly
 * with a eula_version extra, through helpers AgreementRefusalTest also uses, or by calling native
 * entry points through GameHost and then building whatever activity the game recorded as started.
 * Results are read from the finishing state and result code, from an observer that records event
 * types, from the native call log and from the protocol SharedPreferences.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotra.development.avatarlibrary.GameHost;
import com.galnotra.sdk.abroad.activity.ProtocolActivity;
import com.galnotra.sdk.abroad.activity.ProtocolV2Activity;
import com.galnotra.sdk.base.activity.SDKBrowserActivity;
import com.galnotra.sdk.common.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stand.in.llhsdk.NativeCalls;

/**
 * The agreement screens: the second one as the game's native code starts it (JniBridge), its
 * links into the SDK browser with the "lilith" bridge, agree and disagree as observers and native
 * code get them, the final refusal that ends the game; the first one started by intent with each
 * style, and hidden by config. The final refusal, which ends the SDK side, is AgreementRefusalTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AgreementScreensTest.GameConfig.class)
public class AgreementScreensTest {

    /**
     * This build's config: the agreement in English, and hidden while hideAgreement is set.
     */
    @Implements(Resources.class)
    public static class GameConfig extends ShadowResources {
        /**
         * Static, so a test can set it without a handle on the shadow instance; it must be set
         * before the screen is built, and tearDown resets it so it does not carry into the next
         * test.
         */
        static boolean hideAgreement;
        @RealObject
        Resources real;

        /**
         * Forces the English-agreement flag to true, and the show-agreement flag to false only
         * while hideAgreement is set. Every other id, and the show-agreement flag when
         * hideAgreement is clear, gets the real resource value.
         */
        @Implementation
        protected boolean getBoolean(int id) {
            if (id == R.bool.lilith_sdk_show_protocol_en) {
                return true;
            }
            if (id == R.bool.lilith_sdk_show_agreement && hideAgreement) {
                return false;
            }
            // The @Direct reflector calls the real Resources.getBoolean and skips this shadow, so
            // the call does not loop back into this method.
            return reflector(ResourcesReflector.class, real).getBoolean(id);
        }

        @ForType(Resources.class)
        interface ResourcesReflector {
            @Direct
            boolean getBoolean(int id);
        }
    }

    /**
     * Event type codes in the order the SDK reported them; tests compare it to exact lists such as
     * [30], so any extra event fails them.
     */
    private final List<Integer> events = new ArrayList<Integer>();
    private final SDKObserver observer = new SDKObserver() {
        @Override
        protected void onUpdate(int type, Object[] args) {
            events.add(type);
            // Calling super keeps the observer's normal handling after the type is recorded.
            super.onUpdate(type, args);
        }
    };

    @After
    public void tearDown() {
        // The observer is added to the SDK singleton, so it must be removed here or later tests
        // would still feed this list.
        LilithSDK.getInstance().removeSDKObserver(observer);
        GameConfig.hideAgreement = false;
    }

    @Test
    public void v1EachStyle() {
        GameHost.launch();
        // The agree style hides the title's back button; the title is the English one because
        // GameConfig forces the English flag on.
        ProtocolActivity screen = v1(ProtocolActivity.STYLE_AGREE);
        assertEquals(View.GONE, titleBack(screen).getVisibility());
        assertEquals(text(R.string.lilith_sdk_abroad_protocol_en_title), textOf(screen, R.id.protocol_title_text));
        assertEquals(text(R.string.lilith_sdk_abroad_common_accept), textOf(screen, R.id.btn_confirm));
        TextView content = screen.findViewById(R.id.protocol_content);
        // The agreement text may only arrive after setup, so the loop runs the main looper and
        // yields for up to 100 rounds until the view is non-empty. If the text never arrives, the
        // equality check below fails.
        for (int i = 0; i < 100 && content.length() == 0; i++) {
            GameHost.idle();
            Thread.yield();
        }
        assertEquals(AppUtils.readStringFromAssets(screen, ProtocolActivity.CONTENT_FILE_NAME), content.getText().toString());
        ImageView logo = screen.findViewById(R.id.iv_title_logo);
        assertEquals(160, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());

        // decline: the exit dialog; Return keeps the agreement; back shows it again, back closes it
        screen.findViewById(R.id.btn_cancel).performClick();
        // Declining shows an alert carrying the warning text rather than finishing the screen.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.lilith_sdk_abroad_protocol_warning), shadowOf(dialog).getMessage().toString());
        // The positive button (Return) only dismisses the alert, and the agreement stays open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameHost.idle();
        assertFalse(dialog.isShowing() || screen.isFinishing());
        // The first back press shows the exit alert again; the second dismisses it, and the screen
        // still does not finish.
        backKey(screen);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        backKey(screen);
        assertFalse(dialog.isShowing() || screen.isFinishing());
        screen.findViewById(R.id.btn_confirm).performClick();
        assertResult(screen, Activity.RESULT_OK);

        // Exit on the dialog closes every SDK screen
        screen = v1(ProtocolActivity.STYLE_AGREE);
        // A second screen is opened on top, so the exit below must finish both of them and not
        // just the one showing the alert.
        ProtocolActivity below = v1(ProtocolActivity.STYLE_VIEW);
        screen.findViewById(R.id.btn_cancel).performClick();
        // The negative button (Exit) finishes every SDK screen, not only the one that showed the
        // alert.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        GameHost.idle();
        assertTrue(screen.isFinishing() && below.isFinishing());

        // view only: no buttons, the title's back button closes it
        screen = v1(ProtocolActivity.STYLE_VIEW);
        // The view style hides the whole button group; leaving through the title's back button
        // gives RESULT_CANCELED, not RESULT_OK.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_group).getVisibility());
        titleBack(screen).performClick();
        assertResult(screen, Activity.RESULT_CANCELED);
    }

    @Test
    public void v1HiddenAnswersOkAtOnce() {
        GameHost.launch();
        // Set after launch but before the screen is built, so only the screen's own read of the
        // show-agreement flag sees false.
        GameConfig.hideAgreement = true;
        ProtocolActivity screen = v1(ProtocolActivity.STYLE_AGREE);
        assertResult(screen, Activity.RESULT_OK);
        // A hidden agreement finishes with RESULT_OK right away and never inflates its content
        // view.
        assertNull(screen.findViewById(R.id.protocol_content));
    }

    @Test
    public void v2ConfirmFromNativeCode() throws Exception {
        Activity game = GameHost.launch().get();
        LilithSDK.getInstance().addSDKObserver(observer);
        // Only the part of the native call log after this length is checked later, so calls made
        // before this test do not count.
        int nativeBefore = NativeCalls.calls().length();
        GameHost.callNative("start");
        GameHost.callNative("setLanguage", "ko-KR");
        // Order matters: the SDK is started and its language set to ko-KR before the screen opens,
        // and the language selects the kr URLs checked below.
        GameHost.callNative("startProtocolViewV2Confrim");
        ProtocolV2Activity screen = startNext(game, ProtocolV2Activity.class);
        // The confirm variant hides the first button group and shows the agree/disagree group.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_abroad_protocol_btn_group1).getVisibility());
        TextView content = screen.findViewById(R.id.tv_abroad_protocol_content);
        assertEquals(text(R.string.lilith_sdk_abroad_protocol_tips) + text(R.string.lilith_sdk_abroad_protocol_terms)
                + text(R.string.lilith_sdk_abroad_protocol_policy), content.getText().toString());

        // each link opens its configured url, for the SDK locale, in the SDK browser
        tap(content, PolicyClickSpan.class);
        // The policy link is only checked as an intent; an orientation default of -1 makes a
        // missing extra fail the check.
        Intent policy = nextStarted(screen, SDKBrowserActivity.class);
        assertEquals("https://www.galnotra.example/kr/privacy.html", policy.getStringExtra("extra_url"));
        assertEquals(text(R.string.lilith_sdk_abroad_protocol_policy), policy.getStringExtra("extra_title"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, policy.getIntExtra("extra_orientation", -1));
        tap(content, TermsClickSpan.class);
        // The terms link is built into a real browser activity so that its loaded URL and its
        // lilith JavaScript interface can be checked.
        SDKBrowserActivity browser = startNext(screen, SDKBrowserActivity.class);
        WebView web = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.galnotra.example/kr/terms.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("lilith") instanceof JsBridgeHandler);

        screen.findViewById(R.id.btn_abroad_protocol_g2_confirm).performClick();
        GameHost.idle();
        assertResult(screen, Activity.RESULT_OK);
        assertEquals(Arrays.asList(30), events);
        // Agreeing is also passed to native code with accept=true.
        assertTrue(NativeCalls.calls().substring(nativeBefore).contains("llhsdk: callUserDoInProtocolView accept=true"));
        // no version was given: nothing is stored, in particular not the refusal marker
        assertFalse(protocolPrefs().contains("eula_version"));
    }

    /** Confirm-only answers nothing to observers; disagree (here in landscape) is event 29. */
    @Test
    public void v2OkConfirmsAndDisagreeLeaves() throws Exception {
        Activity game = GameHost.launch().get();
        LilithSDK.getInstance().addSDKObserver(observer);
        GameHost.callNative("startProtocolViewV2Ok");
        ProtocolV2Activity screen = startNext(game, ProtocolV2Activity.class);
        // The Ok variant hides the second group, and its single confirm reports no event to
        // observers.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_abroad_protocol_btn_group2).getVisibility());
        screen.findViewById(R.id.btn_abroad_protocol_g1_confirm).performClick();
        GameHost.idle();
        assertResult(screen, Activity.RESULT_OK);
        assertEquals(0, events.size());

        // The +land qualifier adds landscape to the current configuration, so only screens built
        // after this line see it.
        RuntimeEnvironment.setQualifiers("+land");
        GameHost.callNative("startProtocolViewV2Confrim");
        screen = startNext(game, ProtocolV2Activity.class);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ProtocolV2Activity.getOrientation(screen));
        screen.findViewById(R.id.btn_abroad_protocol_g2_cancel).performClick();
        GameHost.idle();
        // Disagreeing also finishes with RESULT_OK; the refusal shows only as event 29.
        assertResult(screen, Activity.RESULT_OK);
        assertEquals(Arrays.asList(29), events);
    }

    static ProtocolActivity v1(int style) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProtocolActivity.class)
                .putExtra(ProtocolActivity.EXTRA_PROTOCOL_STYLE, style);
        // setup() runs create, start and resume, so the returned screen is already laid out and
        // can take clicks.
        return Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
    }

    /**
     * The version is passed as a long extra; AgreementRefusalTest expects agreeing to store it and
     * the final refusal to store -1 in its place.
     */
    static ProtocolV2Activity v2(long eulaVersion) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProtocolV2Activity.class)
                .putExtra("eula_version", eulaVersion);
        return Robolectric.buildActivity(ProtocolV2Activity.class, intent).setup().get();
    }

    /** What the OS does with the next start of that screen from the activity. */
    private static <T extends Activity> T startNext(Activity from, Class<T> screen) {
        // Idling after setup runs the work the new screen posted while starting.
        T started = Robolectric.buildActivity(screen, nextStarted(from, screen)).setup().get();
        GameHost.idle();
        return started;
    }

    private static Intent nextStarted(Activity from, Class<?> screen) {
        Intent intent;
        // Starts recorded by the activity are taken in order, and those for other screens are
        // thrown away, so a later call never sees them again.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (screen.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(screen.getName() + " not started");
    }

    /** A tap on the link: what LinkMovementMethod does on a touch on it. */
    private static void tap(TextView text, Class<? extends ClickableSpan> link) {
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan found = null;
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            // Matches the exact class only, not subclasses, and asserts that exactly one such span
            // exists before clicking it.
            if (span.getClass() == link) {
                assertNull(found);
                found = span;
            }
        }
        assertNotNull(link.getName(), found);
        found.onClick(text);
    }

    /** The back button of the title bar, above the screen's own layout. */
    private static View titleBack(Activity screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The title bar is the first child of the content frame, and its back button is that bar's
        // first child.
        return ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    static void backKey(Activity screen) {
        // Both the down and the up event are sent, so the screen's key handling runs for either
        // one.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void assertResult(Activity screen, int resultCode) {
        assertTrue(screen.isFinishing());
        assertEquals(resultCode, shadowOf(screen).getResultCode());
    }

    static SharedPreferences protocolPrefs() {
        // Read through the SDK runtime's own preferences, which is where the screens store
        // eula_version.
        return SdkRuntime.getInstance().getSharedPreferences(SdkConstants.PrefNames.PROTOCOL, Context.MODE_PRIVATE);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String textOf(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
