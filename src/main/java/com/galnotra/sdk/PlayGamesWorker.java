/*
 * Routes string commands to Google Sign-In and Play Games clients built on the current Activity.
 * Account commands are handled in execute, and every other command goes to play, which first needs
 * a signed-in account. Results come back through Task listeners. A failed interactive sign-in
 * launches the sign-in screen with RC_SIGN_IN, and its result returns through onActivityResult.
 * The Play Games screens launch with RC_GAMES_UI. The auto sign-in flag is kept in private shared
 * preferences and is read by initInActivity.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.galnotra.sdk.common.util.LogUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * GoogleComponents' component 0: Play Games for the player signed in with Google (LilithSDK's
 * google* calls). Commands: "initInActivity" (signs in silently when auto sign-in is on),
 * "connect" (silently, else through the sign-in screen), "signOut", "AutoSignIn" (kept for the
 * next start), "achievements" (unlock), "increment", "showAchievements", "leaderBorad" (submit a
 * score), "showLeaderBorad", and "onActivityResult" for the sign-in screen's result. The game's
 * calls do nothing while nobody is signed in.
 */
final class PlayGamesWorker implements WorkerHolder {

    private static final String TAG = "PlayGamesWorker";
    /**
     * Request code of the sign-in screen; onActivityResult only looks at results that carry this
     * code.
     */
    static final int RC_SIGN_IN = 20011;
    /**
     * Request code of the achievement and leaderboard screens; their results are not handled here.
     */
    private static final int RC_GAMES_UI = 20012;
    private static final String PREFS = "lilith_sdk_play_games";
    private static final String KEY_AUTO_SIGN_IN = "auto_sign_in";

    /**
     * Replaced on each initInActivity, so later clients, preferences and screens use the latest
     * Activity.
     */
    private Activity activity;

    PlayGamesWorker(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Object execute(String method, Object... args) {
        switch (method) {
            case "initInActivity":
                // args[0] must be an Activity, or the cast throws a ClassCastException.
                activity = (Activity) args[0];
                // The flag defaults to false, so nothing signs in at start until AutoSignIn has
                // stored true.
                if (prefs().getBoolean(KEY_AUTO_SIGN_IN, false)) {
                    signIn(false);
                }
                break;
            case "connect":
                signIn(true);
                break;
            case "signOut":
                signOut((GoogleSignOutCallback) args[0]);
                break;
            case "AutoSignIn":
                // args[0] must be a non-null Boolean, because the value is unboxed.
                prefs().edit().putBoolean(KEY_AUTO_SIGN_IN, (Boolean) args[0]).apply();
                break;
            case "onActivityResult":
                // args are the request code, the result code and the result Intent; the result
                // code is not read, and success comes from the Task built from the Intent.
                if ((Integer) args[0] == RC_SIGN_IN) {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent((Intent) args[2]);
                    LogUtils.d(TAG, "sign-in screen: " + (task.isSuccessful() ? "signed in" : task.getException()));
                }
                break;
            default:
                play(method, args);
                break;
        }
        return null;
    }

    private void play(String method, Object[] args) {
        // The last account Google Sign-In knows of, or null when there is none.
        GoogleSignInAccount player = GoogleSignIn.getLastSignedInAccount(activity);
        if (player == null) {
            LogUtils.d(TAG, method + ": nobody is signed in to Play Games");
            return;
        }
        switch (method) {
            case "achievements":
                Games.getAchievementsClient(activity, player).unlock((String) args[0]);
                break;
            case "increment":
                // args are the achievement id and the step count as an Integer.
                Games.getAchievementsClient(activity, player).increment((String) args[0], (Integer) args[1]);
                break;
            case "showAchievements":
                show(Games.getAchievementsClient(activity, player).getAchievementsIntent());
                break;
            case "leaderBorad":
                // args are the leaderboard id and the score as an Integer, which widens to the
                // long that submitScore takes.
                Games.getLeaderboardsClient(activity, player).submitScore((String) args[0], (Integer) args[1]);
                break;
            case "showLeaderBorad":
                show(Games.getLeaderboardsClient(activity, player).getLeaderboardIntent((String) args[0]));
                break;
            default:
                break;
        }
    }

    private GoogleSignInClient client() {
        return GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
    }

    /**
     * The silent path is always tried first; interactive only decides whether a failure opens the
     * sign-in screen.
     */
    private void signIn(final boolean interactive) {
        final GoogleSignInClient client = client();
        client.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                LogUtils.d(TAG, "silent sign-in: " + (task.isSuccessful() ? "signed in" : task.getException()));
                if (!task.isSuccessful() && interactive) {
                    activity.startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
                }
            }
        });
    }

    private void signOut(final GoogleSignOutCallback callback) {
        client().signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // A null callback is allowed; the sign-out still runs.
                if (callback != null) {
                    callback.onSignOut(task.isSuccessful());
                }
            }
        });
    }

    private void show(Task<Intent> screen) {
        screen.addOnCompleteListener(new OnCompleteListener<Intent>() {
            @Override
            public void onComplete(@NonNull Task<Intent> task) {
                // If the intent lookup fails, no screen opens and nothing is reported to the
                // caller.
                if (task.isSuccessful()) {
                    activity.startActivityForResult(task.getResult(), RC_GAMES_UI);
                }
            }
        });
    }

    private SharedPreferences prefs() {
        // Private mode keeps the flag readable only by this app.
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
