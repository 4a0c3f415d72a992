// Stand-in for Google Play Games (com.google.android.gms.games.LeaderboardsClient): keeps each
// player's best score per leaderboard; the leaderboard screen (Play Games' own, not rebuilt) is an
// intent with the action VIEW_LEADERBOARD and the board's id.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {

    public static final String VIEW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD";

    /** player + "/" + leaderboard id to the best score. */
    private static final Map<String, Long> BEST = new HashMap<String, Long>();

    private final String player;

    LeaderboardsClient(String player) {
        this.player = player;
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (BEST) {
            Long best = BEST.get(player + "/" + leaderboardId);
            // A higher score always wins here, while Play Games also has boards where the lowest
            // score is best.
            if (best == null || score > best) {
                BEST.put(player + "/" + leaderboardId, score);
            }
        }
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent(VIEW_LEADERBOARD).putExtra("player", player).putExtra("leaderboard", leaderboardId));
    }

    /** The stand-in's state: the player's best score on the board, null for none. */
    public static Long bestScore(String player, String leaderboardId) {
        synchronized (BEST) {
            return BEST.get(player + "/" + leaderboardId);
        }
    }
}
