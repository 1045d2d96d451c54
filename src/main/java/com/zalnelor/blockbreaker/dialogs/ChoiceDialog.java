/*
 * Gives every yes/no prompt the same layout and window. Subclasses fill in the title, both button
 * labels and both click actions through setChoice, and showChoice does the same with plain Yes and
 * No labels and then shows the dialog.
 */
package com.zalnelor.blockbreaker.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import org.blockbrickclassic.brickpuzzle.hd.R;

/** A title and two buttons, yes and no. */
public class ChoiceDialog extends Dialog {

    public ChoiceDialog(Activity activity) {
        super(activity);
        // Has to come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choice);
    }

    /**
     * Labels are string resource ids. The listeners are attached as given, so each one has to
     * dismiss the dialog itself if the dialog should close.
     */
    void setChoice(String title, int yesText, int noText, View.OnClickListener yes, View.OnClickListener no) {
        ((TextView) findViewById(R.id.choiceTitle)).setText(title);
        Button yesButton = findViewById(R.id.choiceYes);
        yesButton.setText(yesText);
        yesButton.setOnClickListener(yes);
        Button noButton = findViewById(R.id.choiceNo);
        noButton.setText(noText);
        noButton.setOnClickListener(no);
    }

    public void showChoice(String title, View.OnClickListener yes, View.OnClickListener no) {
        setChoice(title, R.string.yes, R.string.no, yes, no);
        show();
    }
}
