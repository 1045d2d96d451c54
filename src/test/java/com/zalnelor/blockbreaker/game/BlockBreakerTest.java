/*
 * Drives the menu and game screens through Robolectric and checks behaviour end to end: menu
 * choices, settings, music, the controls, row clearing and scoring, game over, pause, storing and
 * resuming, rotation and the game thread. Media players are recorded in creation order, so
 * players.get(0) is the first screen's music. Every test starts with a stored high score of 77.
 * Tests set up boards and pieces directly through the session's package-private fields.
 */
package com.zalnelor.blockbreaker.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnelor.blockbreaker.SettingsStore;
import com.zalnelor.blockbreaker.activities.GameActivity;
import com.zalnelor.blockbreaker.activities.MainActivity;
import com.zalnelor.blockbreaker.dialogs.LevelDialog;

import org.blockbrickclassic.brickpuzzle.hd.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BlockBreakerTest {

    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<MainActivity> menuController;
    private MainActivity menu;
    private ActivityController<GameActivity> controller;
    private GameActivity game;
    private GameSession session;
    private BlockMover mover;

    @Before
    public void registerMusic() {
        // Every media source reports a 60 s length and no preparation delay, so music can start at
        // once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Collects players in creation order, so a recreated screen adds the next one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SettingsStore.setHighScore(RuntimeEnvironment.getApplication(), 77);
    }

    private void openMenu() {
        menuController = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        menu = menuController.get();
    }

    /** The menu's buttons in order: start, sound, like, rank, quit. */
    private void clickMenu(int button) {
        ((ViewGroup) menu.findViewById(R.id.adView).getParent()).getChildAt(button + 1).performClick();
    }

    /**
     * Mode 0 asks for a new game and mode 1 for the stored one. The looper is idled so posted work
     * is finished before the fields are read.
     */
    private void open(int mode, int level) {
        controller = Robolectric.buildActivity(GameActivity.class,
                GameActivity.createIntent(RuntimeEnvironment.getApplication(), mode, level)).setup();
        idle();
        game = controller.get();
        session = game.gameSession;
        mover = game.blockMover;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String label(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /** Clicks a button of the latest dialog, checking its title; tells whether it still shows. */
    private boolean answer(String title, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checked with startsWith, because some titles carry formatted numbers after their text.
        assertTrue(((TextView) dialog.findViewById(R.id.choiceTitle)).getText().toString().startsWith(title));
        dialog.findViewById(button).performClick();
        return dialog.isShowing();
    }

    /**
     * Every game started in these tests is at level 1; the method returns the mode.
     */
    private int startedMode(android.app.Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("level", -1));
        return started.getIntExtra("mode", -1);
    }

    /**
     * Puts an unturned piece of the given kind at x, y, bypassing spawn.
     */
    private void place(int kind, int x, int y) {
        session.kind = kind;
        session.rotation = 0;
        session.pieceX = x;
        session.pieceY = y;
    }

    @Test
    public void startOffersToResumeOnlyAGameInProgress() {
        openMenu();
        clickMenu(0);
        // With no game in progress, Start opens a new game at once.
        assertEquals(0, startedMode(menu));
        SettingsStore.setGameInProgress(menu, true);
        clickMenu(0);
        // With a stored game, Yes resumes it (mode 1), and No closes the prompt and starts a new
        // game.
        answer(menu.getString(R.string.title_resume_game), R.id.choiceYes);
        assertEquals(1, startedMode(menu));
        clickMenu(0);
        assertFalse(answer(menu.getString(R.string.title_resume_game), R.id.choiceNo));
        assertEquals(0, startedMode(menu));
    }

    @Test
    public void menuOpensWithTheDefaultSettingsAndKeepsTheSoundToggle() {
        openMenu();
        // A selected button means the sound is off.
        assertFalse(menu.findViewById(R.id.soundButtonMain).isSelected());
        assertEquals(1f, SettingsStore.getSoundVolume(menu), 0);
        clickMenu(1);
        assertFalse(SettingsStore.isSoundEnabled(menu));
        assertFalse(SoundPlayer.soundEnabled);
        openMenu();
        assertTrue(menu.findViewById(R.id.soundButtonMain).isSelected());
    }

    @Test
    public void likeAndRankOpenTheStorePageOrElseTheWebPage() {
        openMenu();
        clickMenu(2);
        // The first choice is the store app's page.
        assertEquals("market://details?id=" + menu.getPackageName(),
                shadowOf(menu).getNextStartedActivity().getDataString());
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + menu.getPackageName()));
        // Now only the web intent resolves, and checkActivities makes unresolved intents fail, so
        // Rank falls back to the web page.
        shadowOf(menu.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        shadowOf(menu.getApplication()).checkActivities(true);
        clickMenu(3);
        assertEquals(web.getData(), shadowOf(menu).getNextStartedActivity().getData());
    }

    @Test
    public void quitAndBackAskFirst() {
        openMenu();
        clickMenu(4);
        // No closes the prompt and leaves the menu open.
        assertFalse(answer(menu.getString(R.string.title_quit_game), R.id.choiceNo));
        assertFalse(menu.isFinishing());
        // Back asks the same question.
        menu.onBackPressed();
        answer(menu.getString(R.string.title_quit_game), R.id.choiceYes);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void menuMusicFollowsTheScreenAndTheSoundSetting() {
        openMenu();
        MediaPlayer music = players.get(0);
        assertTrue(music.isPlaying());
        menuController.pause();
        assertFalse(music.isPlaying());
        menuController.resume();
        assertTrue(music.isPlaying());
        // Stopping keeps the music silent. Once sound is turned off, restarting the screen must
        // not start it again.
        menuController.pause().stop();
        assertFalse(music.isPlaying());
        clickMenu(1);
        menuController.restart().resume();
        assertFalse(music.isPlaying());
        // Destroying the menu releases its player.
        menuController.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    @Test
    public void newGameHasAPieceAtTheTopThatFallsEachStep() {
        open(0, 3);
        assertEquals("77", label(R.id.tvGameHighScore));
        assertEquals("3", label(R.id.tvGameSpeed));
        assertEquals("0", label(R.id.tvGameScore));
        assertEquals(0, session.pieceY);
        // The new piece is centred: column 3 for boxes of 3 or 4, column 4 for the O.
        assertTrue(session.pieceX >= 3 && session.pieceX <= 4);
        session.step();
        assertEquals(1, session.pieceY);
    }

    @Test
    public void controlsMoveRotateAndDropUntilWallsOrCellsStopThem() {
        open(0, 1);
        // An O at column 1: the press moves it to 0, and the held repeat at 1000 ms meets the
        // wall.
        place(1, 1, 0);
        mover.startMoveLeft();
        mover.apply(session, 0);
        mover.apply(session, 1000);
        assertEquals(0, session.pieceX);
        mover.stopMoveLeft();
        // A cell at row 0, column 2 keeps the O from moving right.
        session.board[2] = 1;
        mover.startMoveRight();
        mover.apply(session, 0);
        assertEquals(0, session.pieceX);

        place(0, 3, 17);
        mover.touchDown(game.findViewById(R.id.boardView).getWidth() / 2f, 0);
        mover.apply(session, 0);
        assertEquals(0, session.rotation);
        session.pieceY = 0;
        mover.startRotate();
        mover.touchDown(0, 0);
        mover.startDrop();
        mover.apply(session, 0);
        assertEquals(1, session.board[16 * 10 + 4]);
        assertEquals(1, session.board[19 * 10 + 4]);
    }

    @Test
    public void fullRowsClearAndScoreLevelAndHighScoreFollow() {
        open(0, 3);
        // Rows 18 and 19 are full except for columns 0 and 1, and a lone cell sits above them at
        // row 17, column 5.
        for (int i = 18 * 10; i < 200; i++) {
            session.board[i] = i % 10 < 2 ? 0 : 5;
        }
        session.board[17 * 10 + 5] = 7;
        session.rows = 8;
        // The O fills the gap and clears two rows: 100 × level 3 = 300. 8 + 2 rows reach 10, so
        // the level becomes 4. The lone cell falls two rows to row 19.
        place(1, 0, 10);
        session.drop();
        assertEquals(7, session.board[19 * 10 + 5]);
        assertEquals(0, session.board[18 * 10 + 5]);
        assertEquals(100 * 3, session.getScore());
        assertEquals(4, session.getLevel());
        assertEquals(300, SettingsStore.getHighScore(game));
        // The labels change only after the main looper runs.
        idle();
        assertEquals("300", label(R.id.tvGameScore));
        assertEquals("4", label(R.id.tvGameSpeed));
    }

    @Test
    public void gameOverEndsOnceWithTheLevelDialog() {
        open(0, 1);
        SettingsStore.setGameInProgress(game, true);
        // Dropping pieces at the centre stacks them until a new one can't be placed.
        for (int i = 0; i < 100 && session.isPlaying(); i++) {
            session.drop();
        }
        // A further drop after game over must not bring a second dialog.
        session.drop();
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LevelDialog).count());
        assertFalse(SettingsStore.hasGameInProgress(game));
        answer("Game over", R.id.choiceYes);
        assertEquals(0, startedMode(game));
        // A fresh dialog tests the No button, which closes the game screen.
        new LevelDialog(game, 0, 0).findViewById(R.id.choiceNo).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void gameThreadRunsTheSessionWhileTheSurfaceLives() throws Exception {
        // At level 10 the thread steps every 280 ms.
        open(0, 10);
        SurfaceView board = game.findViewById(R.id.boardView);
        Set<SurfaceHolder.Callback> callbacks = shadowOf(board).getFakeSurfaceHolder().getCallbacks();
        callbacks.forEach(c -> c.surfaceCreated(board.getHolder()));
        // Waits up to about 2 s for the thread to make the piece fall.
        for (int i = 0; i < 100 && session.pieceY == 0; i++) {
            Thread.sleep(20);
        }
        callbacks.forEach(c -> c.surfaceDestroyed(board.getHolder()));
        int[] cells = session.getCells();
        assertTrue(session.pieceY > 0);
        // Longer than one step, so unchanged cells show that the thread stopped with the surface.
        Thread.sleep(400);
        assertArrayEquals(cells, session.getCells());
    }

    @Test
    public void pauseStopsGameAndMusicUntilResume() {
        open(0, 1);
        // Pausing stops the session and the music, while the game still counts as in progress.
        game.findViewById(R.id.pausebutton_1).performClick();
        assertFalse(session.isRunning());
        assertFalse(players.get(0).isPlaying());
        assertTrue(SettingsStore.hasGameInProgress(game));
        // Resume closes the dialog and restarts both.
        assertFalse(answer(game.getString(R.string.title_pause), R.id.choiceYes));
        assertTrue(session.isRunning());
        assertTrue(players.get(0).isPlaying());
        game.onBackPressed();
        // Back inside the pause dialog resumes as well.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(session.isRunning());
    }

    @Test
    public void menuFromPauseStoresTheGameForTheMenusResume() {
        open(0, 3);
        // Nothing is stored yet, so loading gives a new game at level 1.
        assertEquals(1, GameSession.loadGame(game).getLevel());
        session.score = 500;
        session.board[199] = 4;
        session.step();
        int[] cells = session.getCells();
        game.onBackPressed();
        answer(game.getString(R.string.title_pause), R.id.choiceNo);
        assertTrue(game.isFinishing());
        // After the screen is torn down, mode 1 brings back the same cells, the score and level 3,
        // not the level 1 passed in.
        controller.pause().stop().destroy();
        open(1, 1);
        assertArrayEquals(cells, session.getCells());
        assertEquals("500", label(R.id.tvGameScore));
        assertEquals(3, session.getLevel());
    }

    @Test
    public void rotationKeepsTheSessionAndTheMusicPosition() {
        open(0, 1);
        // The first screen's music stands at 5 s, and the recreated screen's player must seek
        // there.
        shadowOf(players.get(0)).setCurrentPosition(5000);
        Configuration landscape = new Configuration();
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        idle();
        // The same session object survives the configuration change.
        assertSame(session, controller.get().gameSession);
        assertTrue(players.get(1).getCurrentPosition() >= 5000);
    }

    @Test
    public void startEffectPlaysOnlyWithSoundOn() {
        open(0, 1);
        assertTrue(shadowOf(game.soundPlayer.soundPool).wasResourcePlayed(R.raw.effect_start));
        SettingsStore.setSoundEnabled(game, false);
        // A new screen opened with sound off plays no start effect on its own pool.
        open(0, 1);
        assertFalse(shadowOf(game.soundPlayer.soundPool).wasResourcePlayed(R.raw.effect_start));
    }
}
