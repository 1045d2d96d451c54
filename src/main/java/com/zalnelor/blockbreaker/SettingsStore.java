/*
 * Static helpers over the app's default preferences, so every screen reads and writes the same
 * sound, progress and high-score values. Writes go through apply, which changes the values in
 * memory at once and saves them in the background.
 */
package com.zalnelor.blockbreaker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The settings, in the default SharedPreferences that the menu fills from R.xml. */
public class SettingsStore {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isSoundEnabled(Context context) {
        // Sound counts as on until it is turned off.
        return prefs(context).getBoolean("sound", true);
    }

    public static void setSoundEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("sound", enabled).apply();
    }

    public static boolean hasGameInProgress(Context context) {
        // False when the flag was never written.
        return prefs(context).getBoolean("game_in_progress", false);
    }

    public static void setGameInProgress(Context context, boolean inProgress) {
        prefs(context).edit().putBoolean("game_in_progress", inProgress).apply();
    }

    public static int getHighScore(Context context) {
        // With no stored score the high score starts at 0.
        return prefs(context).getInt("high_score", 0);
    }

    public static void setHighScore(Context context, int score) {
        prefs(context).edit().putInt("high_score", score).apply();
    }

    /** The effects' volume, 0 to 1. */
    public static float getSoundVolume(Context context) {
        // The volume is kept as a string and parsed on every read; when it is unset the volume is
        // full.
        return Float.parseFloat(prefs(context).getString("sound_volume", "1.0"));
    }
}
