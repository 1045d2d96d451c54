/*
 * The game-over prompt. Its title formats the final score and the high score, Yes starts a fresh
 * game and No closes the game screen.
 */
package com.zalnelor.blockbreaker.dialogs;

import android.view.View;

import com.zalnelor.blockbreaker.activities.GameActivity;

import org.blockbrickclassic.brickpuzzle.hd.R;

/** The game-over dialog with the score and the high score: a new game, or the menu. */
public class LevelDialog extends ChoiceDialog {

    public LevelDialog(final GameActivity activity, long score, int highScore) {
        super(activity);
        setChoice(activity.getString(R.string.title_game_over, score, highScore), R.string.new_game, R.string.menu,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        // Mode 0 at level 1 starts a brand-new game rather than the stored one.
                        activity.startActivity(GameActivity.createIntent(activity, 0, 1));
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        // Dismissed before finishing so the dialog doesn't outlive its screen.
                        activity.finish();
                    }
                });
    }
}
