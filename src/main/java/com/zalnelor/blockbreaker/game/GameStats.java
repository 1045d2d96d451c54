/*
 * Scores a lock that cleared rows and updates the session's rows and level. It then plays effect 1
 * and pushes the new score and speed to the game screen, plus the high score when it is beaten.
 */
package com.zalnelor.blockbreaker.game;

import com.zalnelor.blockbreaker.SettingsStore;
import com.zalnelor.blockbreaker.activities.GameActivity;

/** Points for the rows cleared at once, times the level; the level rises every 10 rows. */
public class GameStats {

    private static final int[] POINTS = {0, 40, 100, 300, 1200};

    private final GameActivity activity;

    public GameStats(GameActivity activity) {
        this.activity = activity;
    }

    void rowsCleared(GameSession session, int cleared) {
        // Example: 2 rows at level 3 add 100 × 3 = 300. cleared runs from 1 to 4, since a piece
        // spans at most four rows.
        session.score += POINTS[cleared] * session.level;
        session.rows += cleared;
        // Example: 8 rows plus 2 gives 10, and 10 / 10 = 1 beats 8 / 10 = 0, so the level goes up
        // once.
        if (session.rows / 10 > (session.rows - cleared) / 10) {
            session.level++;
        }
        activity.soundPlayer.playSound(1, session.getSoundVolume());
        activity.setScore((int) session.score);
        activity.setSpeed(session.getSpeed());
        if (session.score > SettingsStore.getHighScore(activity)) {
            SettingsStore.setHighScore(activity, (int) session.score);
            activity.setHighScore((int) session.score);
        }
    }
}
