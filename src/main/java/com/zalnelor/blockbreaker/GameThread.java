/*
 * Runs the game loop on its own thread. Each pass of about 20 ms applies the queued controls,
 * steps the session once its step time has passed, and draws the board onto the surface. It reads
 * activity.gameSession again on every pass, so it picks up a session the activity swaps in. The
 * loop checks running before each pass, so setRunning(true) has to come before start(); clearing
 * running or interrupting the sleep ends the thread.
 */
package com.zalnelor.blockbreaker;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.zalnelor.blockbreaker.activities.GameActivity;
import com.zalnelor.blockbreaker.game.GameSession;

/** Applies the controls, steps the session at its speed and draws the board when it can. */
public class GameThread extends Thread {

    private final GameActivity activity;
    private final SurfaceHolder holder;
    private volatile boolean running;
    private volatile boolean paused;

    public GameThread(GameActivity activity, SurfaceHolder holder) {
        this.activity = activity;
        this.holder = holder;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** A step every 1000 ms at speed 1, 80 ms less for each speed above, and never under 100 ms. */
    private static long stepTime(GameSession session) {
        // Example: speed 3 gives 1000 - 160 = 840 ms and speed 10 gives 280 ms. From speed 13 on
        // the formula falls below 100, so the floor holds.
        return Math.max(100, 1000 - 80 * (session.getSpeed() - 1));
    }

    @Override
    public void run() {
        long nextStep = System.currentTimeMillis() + stepTime(activity.gameSession);
        while (running) {
            GameSession session = activity.gameSession;
            long now = System.currentTimeMillis();
            // While the session is stopped or paused the deadline keeps sliding forward, so after
            // a resume the piece waits a full step instead of falling at once.
            if (!session.isRunning() || paused) {
                nextStep = now + stepTime(session);
            } else {
                // Controls go first, so a move pressed during this pass acts before the piece
                // falls.
                activity.blockMover.apply(session, now);
                if (now >= nextStep) {
                    session.step();
                    nextStep = now + stepTime(session);
                }
            }
            // lockCanvas yields null while the surface isn't ready; the frame is then skipped, but
            // the timing above has already advanced.
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                try {
                    BlockBoardView.drawBoard(canvas, session);
                } finally {
                    // Placed in finally so the surface is unlocked even when drawing throws.
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            try {
                sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
