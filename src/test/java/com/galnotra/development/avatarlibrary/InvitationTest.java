/*
 * Tests that Unity's calls into MessageHelper's static methods build invitation cards and a single
 * error banner inside the game activity's message_root, and that the player's taps come back to
 * Unity as "object.method(arg)" messages. Each test first calls launch(), which registers
 * "InviteManager" through the same reflective path Unity uses and empties the message log. Both
 * unity() and tap() run GameHost.idle() after acting, so UI work that was posted has finished
 * before any assertion. card() finds a card by its rendered text, so it depends on the
 * "<inviterName> invites you to play Chess" wording.
 */
package com.galnotra.development.avatarlibrary;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnotra.development.avatarlibrary.invitation.MessageHelper;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Invitation cards and the error banner, as Unity drives them through MessageHelper's
 * statics (by reflection, as AndroidJavaClass does), and what the player's taps send back.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitationTest {

    /**
     * Set only by launch(), so every test must call launch() before it touches views.
     */
    AvatarUnityPlayerActivity act;

    /** Unity calls MessageHelper's statics by name (AndroidJavaClass.CallStatic). */
    static void unity(String method, Object... args) throws Exception {
        // Matching uses the name and the argument count only, so every declared method with that
        // name and arity is invoked; boxed arguments such as false and 0f are unboxed by
        // Method.invoke for primitive parameters.
        for (Method m : MessageHelper.class.getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                m.invoke(null, args);
            }
        }
        // Idling after the call lets UI work posted by the static method run before the caller
        // asserts.
        GameHost.idle();
    }

    void launch() throws Exception {
        act = GameHost.launch().get();
        unity("registerUnityObject", "InviteManager");
        // Emptying the log means the exact message lists asserted later hold only what the test
        // itself caused.
        UnityPlayer.clearMessages();
    }

    static String invite(String id) {
        // The inviter name repeats the id, so invite("a1") renders as "a1 invites you to play
        // Chess", the text card() matches.
        return "{\"inviteID\":\"" + id + "\",\"gameName\":\"Chess\",\"inviterName\":\"" + id + "\"}";
    }

    View card(String id) {
        ViewGroup cards = act.findViewById(R.id.message_root);
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView text = cards.getChildAt(i).findViewById(R.id.gameContent);
            if (text.getText().toString().equals(id + " invites you to play Chess")) {
                return cards.getChildAt(i);
            }
        }
        // Reached when no child of message_root shows the expected text.
        throw new AssertionError("no card " + id);
    }

    void tap(View view) {
        view.performClick();
        GameHost.idle();
    }

    @Test
    public void cardsTellUnityWhatThePlayerChose() throws Exception {
        launch();
        View dialog = act.findViewById(R.id.invitation_dialog);
        // The invitations differ only in their flags: a2's first flag is true, and its background
        // tap is reported without opening the dialog.
        unity("addInvitation", act, invite("a1"), false, true, false, 0f);
        unity("addInvitation", act, invite("a2"), true, true, false, 0f);
        // A JSON array adds one card per element, so these five calls leave six cards. With this
        // call's second flag false, closing a4 reports rejectInvitation, while closing a5 reports
        // closeInvitation.
        unity("addInvitation", act, "[" + invite("a3") + "," + invite("a4") + "]", false, false, false, 0f);
        unity("addInvitation", act, invite("a5"), false, true, false, 0f);
        unity("addInvitation", act, invite("a6"), false, true, false, 0f);
        assertEquals(6, ((ViewGroup) act.findViewById(R.id.message_root)).getChildCount());

        tap(card("a1").findViewById(R.id.background));
        assertEquals(View.VISIBLE, dialog.getVisibility());
        assertEquals("a1 invites you to play Chess", ((TextView) dialog.findViewById(R.id.contentText)).getText().toString());
        tap(dialog.findViewById(R.id.sureButton));
        assertEquals(View.INVISIBLE, dialog.getVisibility());
        tap(card("a3").findViewById(R.id.background));
        tap(dialog.findViewById(R.id.cancelButton));
        tap(card("a2").findViewById(R.id.background));
        assertEquals("a background tap is only reported", View.INVISIBLE, dialog.getVisibility());
        tap(card("a4").findViewById(R.id.close));
        tap(card("a5").findViewById(R.id.close));
        // Removal by Unity adds no message, as the expected list below shows.
        unity("destroyInvitation", act, "a6");

        assertEquals(0, ((ViewGroup) act.findViewById(R.id.message_root)).getChildCount());
        // Confirming or cancelling in the dialog sends removeDestroyTask before the join or reject
        // message.
        assertEquals(Arrays.asList(
                "InviteManager.removeDestroyTask(a1)", "InviteManager.joinInvitation(" + invite("a1") + ")",
                "InviteManager.removeDestroyTask(a3)", "InviteManager.rejectInvitation(" + invite("a3") + ")",
                "InviteManager.backgroundClick(" + invite("a2") + ")",
                "InviteManager.rejectInvitation(" + invite("a4") + ")",
                "InviteManager.closeInvitation(" + invite("a5") + ")"), UnityPlayer.sentMessages());
    }

    @Test
    public void oneErrorBannerShowsTheLatestError() throws Exception {
        launch();
        ViewGroup cards = act.findViewById(R.id.message_root);
        unity("addErrorMessage", act, "Connection lost");
        // The second error replaces the banner's text; no second child is added.
        unity("addErrorMessage", act, "Server busy");
        assertEquals(1, cards.getChildCount());
        assertEquals("Server busy", ((TextView) act.findViewById(R.id.errorContent)).getText().toString());
        unity("destroyErrorMessage", act);
        assertEquals(0, cards.getChildCount());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void autoDestroyAsksUnityInJsonOnAGermanPhone() throws Exception {
        launch();
        // The last two arguments, true and 5f, make the card ask Unity for auto-destroy. German
        // formats decimals with a comma, so the assertions check that the duration still arrives
        // as a JSON number, 5.0.
        unity("addInvitation", act, invite("a1"), false, true, true, 5f);
        String message = UnityPlayer.sentMessages().get(0);
        assertEquals("InviteManager.addAutoDestroy(", message.substring(0, message.indexOf('(') + 1));
        JSONObject json = new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1));
        assertEquals("a1", json.getString("inviteID"));
        assertEquals(5.0, json.getDouble("duration"), 0);
    }
}
