// Stand-in for the GeeTest captcha SDK (com.geetest.sdk.GT3GeetestUtils). The captcha is not
// drawn: startCustomFlow shows a new challenge and waits for the player, whom a test plays with
// answerShownChallenge(passed). A passed challenge gives the validate and seccode that GeeTest's
// service accepts for it (isValid, which the stand-in server asks); a failed one only tells the
// listener.
package com.geetest.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class GT3GeetestUtils {

    private static GT3GeetestUtils shown;

    private GT3Listener listener;
    private String challenge;

    public GT3GeetestUtils(Context context) {
    }

    public void init(GT3Listener listener) {
        this.listener = listener;
    }

    /** Shows a new challenge; the player's answer goes to the listener. */
    public void startCustomFlow() {
        challenge = UUID.randomUUID().toString().replace("-", "");
        synchronized (GT3GeetestUtils.class) {
            shown = this;
        }
    }

    public void dismissGeetestDialog() {
        synchronized (GT3GeetestUtils.class) {
            if (shown == this) {
                shown = null;
            }
        }
    }

    /** The stand-in's player: answers the challenge on screen. False when none is shown. */
    public static boolean answerShownChallenge(boolean passed) {
        GT3GeetestUtils captcha;
        synchronized (GT3GeetestUtils.class) {
            captcha = shown;
        }
        if (captcha == null) {
            return false;
        }
        if (!passed) {
            captcha.dismissGeetestDialog();
            captcha.listener.onFailed("captcha failed");
            return true;
        }
        String validate = validate(captcha.challenge);
        try {
            captcha.listener.onDialogResult(new JSONObject().put("geetest_challenge", captcha.challenge)
                    .put("geetest_validate", validate).put("geetest_seccode", validate + "|jordan").toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** GeeTest's service check of a passed challenge, as the game server asks it. */
    public static boolean isValid(String challenge, String validate, String seccode) {
        return !challenge.isEmpty() && validate(challenge).equals(validate) && (validate + "|jordan").equals(seccode);
    }

    private static String validate(String challenge) {
        return Integer.toHexString(new StringBuilder(challenge).reverse().toString().hashCode());
    }
}
