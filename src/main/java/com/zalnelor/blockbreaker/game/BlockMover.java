/*
 * Carries control input from the UI thread to the game thread. Button and touch handlers only
 * record presses and held states in atomic arrays. The game thread's apply then turns them into
 * moves, turns and drops on the session. Presses are counted rather than flagged, so several quick
 * taps between two passes all take effect.
 */
package com.zalnelor.blockbreaker.game;

import com.zalnelor.blockbreaker.activities.GameActivity;

import org.blockbrickclassic.brickpuzzle.hd.R;

import java.util.concurrent.atomic.AtomicIntegerArray;

/** The UI thread presses the controls; the game thread applies them to the session's piece. */
public class BlockMover {

    private static final int LEFT = 0, RIGHT = 1, ROTATE = 2, DROP = 3;

    private final GameActivity activity;
    /**
     * Presses not yet applied, one count per control; apply empties them.
     */
    private final AtomicIntegerArray presses = new AtomicIntegerArray(4);
    /**
     * 1 while a control is held down, else 0.
     */
    private final AtomicIntegerArray held = new AtomicIntegerArray(4);
    /**
     * Next repeat time for left and right only; read and written only inside apply, on the game
     * thread.
     */
    private final long[] repeatAt = new long[2];
    /**
     * The control that the last touch pressed, so touchUp releases that same control wherever the
     * finger ends.
     */
    private volatile int touched;

    public BlockMover(GameActivity activity) {
        this.activity = activity;
    }

    private void press(int control) {
        held.set(control, 1);
        presses.incrementAndGet(control);
    }

    public void startMoveLeft() {
        press(LEFT);
    }

    public void stopMoveLeft() {
        held.set(LEFT, 0);
    }

    public void startMoveRight() {
        press(RIGHT);
    }

    public void stopMoveRight() {
        held.set(RIGHT, 0);
    }

    public void startRotate() {
        press(ROTATE);
    }

    public void stopRotate() {
        held.set(ROTATE, 0);
    }

    public void startDrop() {
        press(DROP);
    }

    public void stopDrop() {
        held.set(DROP, 0);
    }

    /** The board's left third moves the piece left, the right third right, the middle turns it. */
    public void touchDown(float x, float y) {
        int width = activity.findViewById(R.id.boardView).getWidth();
        // Example: on a board 300 px wide, x = 50 moves left, x = 150 turns and x = 250 moves
        // right.
        touched = x < width / 3f ? LEFT : x > width * 2 / 3f ? RIGHT : ROTATE;
        press(touched);
    }

    public void touchUp() {
        held.set(touched, 0);
    }

    /** A press acts once; a held left or right repeats after 300 ms, then every 100 ms. */
    public void apply(GameSession session, long now) {
        for (int control = LEFT; control <= DROP; control++) {
            // getAndSet reads the count and clears it in one step, so a press that arrives
            // meanwhile is kept for the next pass.
            int count = presses.getAndSet(control, 0);
            // Example: left is pressed at 0 and held. The press moves the piece at once and sets
            // the repeat to 300; at 300 the hold moves it again and sets 400. A fresh press always
            // resets the delay to 300 ms.
            if (control <= RIGHT && (count > 0 || held.get(control) == 1 && now >= repeatAt[control])) {
                repeatAt[control] = now + (count > 0 ? 300 : 100);
                count = Math.max(count, 1);
            }
            // Rotate and drop act once for each counted press and never repeat while held.
            for (int i = 0; i < count; i++) {
                if (control == ROTATE) {
                    session.rotate();
                } else if (control == DROP) {
                    session.drop();
                } else {
                    session.move(control == LEFT ? -1 : 1);
                }
            }
        }
    }
}
