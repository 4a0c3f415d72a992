// Stand-in for Google Play Games (com.google.android.gms.games.Games): the clients of a signed-in
// player. The player is the Google account (its id token); each client keeps that player's
// achievements or scores in this JVM (there is no Play Games server here).
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {

    private Games() {
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        // Keyed by id token here, so a new token starts a fresh player.
        return new AchievementsClient(account.getIdToken());
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(account.getIdToken());
    }
}
