// Stand-in for Google Play Games (com.google.android.gms.games.AchievementsClient): unlocks and
// increments the player's achievements, kept per player; the achievements screen (Play Games' own,
// not rebuilt) is an intent with the action VIEW_ACHIEVEMENTS.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class AchievementsClient {

    public static final String VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

    /** Per player: achievement id to steps; -1 marks an unlocked achievement. */
    private static final Map<String, Map<String, Integer>> PLAYERS = new HashMap<String, Map<String, Integer>>();

    private final String player;

    AchievementsClient(String player) {
        this.player = player;
    }

    public void unlock(String id) {
        synchronized (PLAYERS) {
            achievements(player).put(id, -1);
        }
    }

    public void increment(String id, int numSteps) {
        synchronized (PLAYERS) {
            Integer steps = achievements(player).get(id);
            // There is no step total here, so increments never unlock, unlike Play Games at its
            // step count.
            if (steps == null || steps >= 0) {
                achievements(player).put(id, (steps == null ? 0 : steps) + numSteps);
            }
        }
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(VIEW_ACHIEVEMENTS).putExtra("player", player));
    }

    /** The stand-in's state: the player's steps of an achievement, -1 when unlocked, 0 for none. */
    public static int steps(String player, String id) {
        synchronized (PLAYERS) {
            Integer steps = achievements(player).get(id);
            return steps == null ? 0 : steps;
        }
    }

    private static Map<String, Integer> achievements(String player) {
        Map<String, Integer> achievements = PLAYERS.get(player);
        if (achievements == null) {
            achievements = new HashMap<String, Integer>();
            PLAYERS.put(player, achievements);
        }
        return achievements;
    }
}
