package com.zalnelor.blockbreaker.dialogs;

import android.view.View;

import com.zalnelor.blockbreaker.activities.GameActivity;

import org.blockbrickclassic.brickpuzzle.hd.R;

/** Resume, or Back, lets the game go on; Menu leaves the game screen, which stores the game. */
public class PauseDialog extends ChoiceDialog {

    private final GameActivity activity;

    public PauseDialog(final GameActivity activity) {
        super(activity);
        this.activity = activity;
        setChoice(activity.getString(R.string.title_pause), R.string.resume, R.string.menu,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        activity.finish();
                    }
                });
    }

    /** Dismissed first: GameActivity.onResume goes on only while the dialog is not showing. */
    @Override
    public void onBackPressed() {
        dismiss();
        activity.refresh();
    }
}
