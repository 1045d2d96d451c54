package com.zalnelor.blockbreaker.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.zalnelor.blockbreaker.SettingsStore;
import com.zalnelor.blockbreaker.activities.GameActivity;
import com.zalnelor.blockbreaker.dialogs.LevelDialog;

import org.blockbrickclassic.brickpuzzle.hd.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    private GameActivity activity;
    private GameSession session;

    @Before
    public void openGame() {
        activity = Robolectric.buildActivity(GameActivity.class,
                GameActivity.createIntent(RuntimeEnvironment.getApplication(), 0, 3)).setup().get();
        session = activity.gameSession;
    }

    private void place(int kind, int x, int y) {
        session.kind = kind;
        session.rotation = 0;
        session.pieceX = x;
        session.pieceY = y;
    }

    @Test
    public void newGameHasAPieceAtTheTopThatFallsEachStep() {
        assertEquals(3, session.getLevel());
        assertEquals(0, session.getScore());
        assertEquals(3, session.getSpeed());
        assertTrue(session.isPlaying());
        assertEquals(0, session.pieceY);
        assertTrue(session.pieceX >= 3 && session.pieceX <= 4);
        session.step();
        assertEquals(1, session.pieceY);
    }

    @Test
    public void controlsMoveRotateAndDropUntilWallsOrCellsStopThem() {
        place(1, 1, 0);
        activity.blockMover.startMoveLeft();
        activity.blockMover.apply(session, 0);
        assertEquals(0, session.pieceX);
        activity.blockMover.apply(session, 1000);
        assertEquals("the wall stops a held move", 0, session.pieceX);
        activity.blockMover.stopMoveLeft();
        session.board[2] = 1;
        activity.blockMover.startMoveRight();
        activity.blockMover.apply(session, 0);
        assertEquals("a cell stops the move", 0, session.pieceX);

        place(0, 0, 17);
        activity.blockMover.startRotate();
        activity.blockMover.apply(session, 0);
        assertEquals("no room to turn below", 0, session.rotation);
        place(0, 3, 0);
        activity.blockMover.touchDown(activity.findViewById(R.id.boardView).getWidth() / 2f, 0);
        activity.blockMover.apply(session, 0);
        assertEquals(1, session.rotation);

        place(1, 4, 0);
        activity.blockMover.touchDown(0, 0);
        activity.blockMover.apply(session, 0);
        assertEquals(3, session.pieceX);
        activity.blockMover.startDrop();
        activity.blockMover.apply(session, 0);
        assertEquals(2, session.board[19 * 10 + 3]);
        assertEquals(2, session.board[18 * 10 + 4]);
        assertEquals(0, session.pieceY);
    }

    @Test
    public void fullRowsClearAndScoreLevelAndHighScoreFollow() {
        for (int i = 18 * 10; i < 200; i++) {
            session.board[i] = i % 10 < 2 ? 0 : 5;
        }
        session.board[17 * 10 + 5] = 7;
        session.rows = 8;
        place(1, 0, 10);
        session.drop();
        assertEquals(7, session.board[19 * 10 + 5]);
        assertEquals(0, session.board[18 * 10 + 5]);
        assertEquals(100 * 3, session.getScore());
        assertEquals(4, session.getLevel());
        assertEquals(300, SettingsStore.getHighScore(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("300", ((TextView) activity.findViewById(R.id.tvGameScore)).getText().toString());
        assertEquals("4", ((TextView) activity.findViewById(R.id.tvGameSpeed)).getText().toString());
        assertEquals("300", ((TextView) activity.findViewById(R.id.tvGameHighScore)).getText().toString());
    }

    @Test
    public void gameEndsOnceWhenTheStackReachesTheTop() {
        for (int i = 0; i < 100 && session.isPlaying(); i++) {
            session.drop();
        }
        assertFalse(session.isPlaying());
        session.drop();
        session.step();
        shadowOf(Looper.getMainLooper()).idle();
        int shown = 0;
        for (Object dialog : ShadowDialog.getShownDialogs()) {
            shown += dialog instanceof LevelDialog ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    @Test
    public void releasedGameLoadsBackAndNothingStoredGivesANewGame() {
        assertEquals(0, GameSession.loadGame(activity).getScore());
        session.board[199] = 4;
        session.score = 1234;
        session.step();
        session.release();
        GameSession loaded = GameSession.loadGame(activity);
        assertArrayEquals(session.getCells(), loaded.getCells());
        assertEquals(1234, loaded.getScore());
        assertEquals(3, loaded.getLevel());
    }
}
