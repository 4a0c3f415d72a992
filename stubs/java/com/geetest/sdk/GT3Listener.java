// Stand-in for the GeeTest captcha SDK (com.geetest.sdk): what the captcha tells its caller.
package com.geetest.sdk;

public abstract class GT3Listener {

    /**
     * The player passed the captcha: JSON with geetest_challenge, geetest_validate and
     * geetest_seccode, for the game server to check.
     */
    public abstract void onDialogResult(String result);

    /** The player failed or closed the captcha. */
    public abstract void onFailed(String error);
}
