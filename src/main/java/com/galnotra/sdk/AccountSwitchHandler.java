/*
 * Declares account operations that a switch flow needs: a games connection check, quick-login
 * release, games sign-out, and switching or linking.
 */
package com.galnotra.sdk;

import android.app.Activity;

public interface AccountSwitchHandler {

    public abstract boolean isGoogleGamesConnected();

    public abstract void releaseQuickLoginAccount(SDKRemoteCallback rescallback);

    public abstract void signOutGoogleGames(SDKRemoteCallback rescallback);

    public abstract void switchOrLinkAccount(Activity actv);
}
