/*
 * Runs the block-falling game screen. onCreate takes the GameSession kept across a configuration
 * change, or builds a new or loaded one from the "mode" and "level" extras. It then wires touches
 * on the board and the on-screen buttons to BlockMover and hands itself to the BlockBoardView as
 * host. Play is driven by a GameThread started through startGameThread, and the setScore, setSpeed
 * and setHighScore methods post text updates to the UI thread so other threads can call them.
 * Pausing and game end both show the interstitial ad first when one is loaded; the pauseRequested
 * flag tells the shared onAdClosed listener which dialog follows.
 */
package com.zalnelor.blockbreaker.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnelor.blockbreaker.BlockBoardView;
import com.zalnelor.blockbreaker.SettingsStore;
import com.zalnelor.blockbreaker.GameThread;
import com.zalnelor.blockbreaker.game.BlockMover;
import com.zalnelor.blockbreaker.game.GameStats;
import com.zalnelor.blockbreaker.game.GameSession;
import com.zalnelor.blockbreaker.game.SoundPlayer;
import com.zalnelor.blockbreaker.dialogs.LevelDialog;
import com.zalnelor.blockbreaker.dialogs.PauseDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.blockbrickclassic.brickpuzzle.hd.R;

public class GameActivity extends FragmentActivity {

    public BlockMover blockMover;

    public GameSession gameSession;
    public GameStats gameStats;
    public TextView scoreView;
    public TextView speedView;
    public TextView highScoreView;

    private GameThread gameThread;
    public SoundPlayer soundPlayer;

    private ImageButton pauseButton;
    private ImageButton rotateLeftButton;
    private ImageButton hardDropButton;
    private ImageButton leftButton;
    private ImageButton rightButton;

    private AdView adView;
    private InterstitialAd interstitialAd;
    private PauseDialog pauseDialog;
    private boolean pauseRequested;
    private LevelDialog levelDialog;

    /**
     * Mode 0 starts a new game at the given level and any other mode loads the saved game, as
     * onCreate reads them back. CLEAR_TOP finishes any activities above an existing instance in
     * the task.
     */
    public static Intent createIntent(Context context, int gameMode, int level) {
        return new Intent(context, GameActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("mode", gameMode)
                .putExtra("level", level);
    }

    private void loadAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * pauseRequested is set before the ad is shown so that onAdClosed routes to the pause dialog
     * instead of the level dialog; with no loaded ad the pause dialog opens at once.
     */
    private void pauseWithAd() {
        pauseRequested = true;
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            showPauseDialog();
        }
    }

    /**
     * Starts loading a fresh interstitial if none is loading or ready, so the next break can show
     * one. Clears the in-progress flag so the main menu will not offer a resume. The dialog shows
     * the stored high score.
     */
    void showLevelDialog(long score) {
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            loadAd();
        }
        SettingsStore.setGameInProgress(getApplicationContext(), false);
        levelDialog = new LevelDialog(this, score, SettingsStore.getHighScore(getApplicationContext()));
        levelDialog.show();
    }

    /**
     * Posted to the UI thread so the game thread can call it; the score, name and level arguments
     * are not read here, and showAdOrLevel takes the score from gameSession.
     */
    public void onGameEvent(final long score, String playerName, int level) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAdOrLevel();
            }
        });
    }

    /**
     * Press feedback scales the button to 90% and marks it pressed; releaseButton restores scale 1
     * and the unpressed state.
     */
    public void pressButton(ImageButton button) {
        button.setScaleX(0.9f);
        button.setScaleY(0.9f);
        button.setPressed(true);
    }

    /**
     * Both running flags and the unpaused state are set before start(), so they are already in
     * place when the new thread begins.
     */
    public void startGameThread(BlockBoardView blockBoardView) {
        gameThread = new GameThread(this, blockBoardView.getHolder());
        gameThread.setPaused(false);
        gameSession.setRunning(true);
        gameThread.setRunning(true);
        gameThread.start();
    }

    /**
     * The int is turned into a string by concatenation because an int passed to setText is treated
     * as a string resource id.
     */
    public void setScore(final int score) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scoreView.setText("" + score);
            }
        });
    }

    public void releaseButton(ImageButton button) {
        button.setScaleX(1);
        button.setScaleY(1);
        button.setPressed(false);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return gameSession;
    }

    public void setHighScore(final int score) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                highScoreView.setText("" + score);
            }
        });
    }

    public void setSpeed(final int speed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                speedView.setText("" + speed);
            }
        });
    }

    /**
     * One interstitial instance and one listener serve both pause and game end; each dialog method
     * reloads the ad when it is neither loading nor loaded.
     */
    void initAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ads_popup));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // pauseRequested is true only from pauseWithAd until showPauseDialog clears it, so
                // an ad shown through showAdOrLevel ends in the level dialog.
                if (pauseRequested) {
                    showPauseDialog();
                } else {
                    showLevelDialog(gameSession.getScore());
                }
            }
        });
        //and load the 1st
        loadAd();
        // The banner is a separate ad view from the layout, loaded once here.
        adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Reruns onResume's body, which restarts banner, music and session unless the pause dialog is
     * still showing.
     */
    public void refresh() {
        onResume();
    }

    /**
     * Clears the running flag and then blocks until the thread exits; an interrupt during join is
     * ignored and the join is retried, so the method returns only once the thread has ended.
     */
    public void stopGameThread() {
        boolean retry = true;
        gameThread.setRunning(false);
        // keep joining until the thread has finished
        while (retry) {
            try {
                gameThread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * pauseRequested is cleared first so that a later ad close counts as game end. The in-progress
     * flag lets MainActivity offer a resume, the dialog is built once and reused, and the direct
     * onPause call stops music, banner and session while it shows; onResume then leaves them
     * stopped as long as the dialog is showing.
     */
    void showPauseDialog() {
        pauseRequested = false;
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            loadAd();
        }
        SettingsStore.setGameInProgress(getApplicationContext(), true);
        if (pauseDialog == null) {
            pauseDialog = new PauseDialog(this);
        }
        pauseDialog.show();
        onPause();
    }

    /**
     * Used at game end; pauseRequested is not set on this path, so closing the ad leads on to the
     * level dialog.
     */
    void showAdOrLevel() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            showLevelDialog(gameSession.getScore());
        }
    }

    @Override
    public void onBackPressed() {
        pauseWithAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_game);

        initAds();

        highScoreView = findViewById(R.id.tvGameHighScore);
        scoreView = findViewById(R.id.tvGameScore);
        speedView = findViewById(R.id.tvGameSpeed);

        Bundle bundle = getIntent().getExtras();
        // Missing extras count as mode 0.
        final int gameMode = bundle != null ? bundle.getInt("mode") : 0;
        pauseButton = findViewById(R.id.pausebutton_1);
        leftButton = findViewById(R.id.leftButton);
        rightButton = findViewById(R.id.rightButton);
        rotateLeftButton = findViewById(R.id.rotateLeftButton);
        hardDropButton = findViewById(R.id.hardDropButton);

        // A session retained from a configuration change takes priority over the extras, so
        // rotating mid-game neither restarts nor reloads.
        gameSession = (GameSession) getLastCustomNonConfigurationInstance();
        if (gameSession == null) {
            if (gameMode == 0) {
                gameSession = GameSession.newGame(this);
                gameSession.setLevel(bundle.getInt("level"));
            } else {
                gameSession = GameSession.loadGame(this);
            }
        }

        gameSession.setActivity(this);
        blockMover = new BlockMover(this);
        gameStats = new GameStats(this);
        soundPlayer = new SoundPlayer(this);

        // Sound 2 plays only when the session is already in play and sound is enabled in settings.
        if (gameSession.isPlaying()) {
            if (SettingsStore.isSoundEnabled(getApplicationContext())) {
                soundPlayer.playSound(2, gameSession.getSoundVolume());
            }
        }

        soundPlayer.loadSounds();
        gameSession.setPlayerName(getResources().getString(R.string.anonymous));

        // A session that is no longer playing goes straight to the end-of-game path: ad if loaded,
        // otherwise the level dialog.
        if (!gameSession.isPlaying()) {
            onGameEvent(gameSession.getScore(), gameSession.getPlayerName(), gameSession.getLevel());
        }

        //pause button
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_click));
                pauseWithAd();
            }
        });

        BlockBoardView view = findViewById(R.id.boardView);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Down passes the touch coordinates to BlockMover and up ends the touch; other
                // actions such as moves are consumed without effect. Returning true keeps the rest
                // of the gesture coming to this listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    blockMover.touchDown(event.getX(), event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    blockMover.touchUp();
                }
                return true;
            }
        });

        // Holding the button moves continuously: movement starts on down and stops on up.
        findViewById(R.id.rightButton).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressButton(rightButton);
                    blockMover.startMoveRight();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    blockMover.stopMoveRight();
                    releaseButton(rightButton);
                }
                return true;
            }
        });

        findViewById(R.id.leftButton).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressButton(leftButton);
                    blockMover.startMoveLeft();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    releaseButton(leftButton);
                    blockMover.stopMoveLeft();
                }
                return true;
            }
        });

        findViewById(R.id.hardDropButton).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressButton(hardDropButton);
                    blockMover.startDrop();
                    hardDropButton.setPressed(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    releaseButton(hardDropButton);
                    blockMover.stopDrop();
                    hardDropButton.setPressed(false);
                }
                return true;
            }
        });

        findViewById(R.id.rotateLeftButton).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The click animation restarts on every event delivered to this listener, not only
                // on the down.
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_click));
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressButton(rotateLeftButton);
                    blockMover.startRotate();
                    rotateLeftButton.setPressed(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    releaseButton(rotateLeftButton);
                    blockMover.stopRotate();
                    rotateLeftButton.setPressed(false);
                }
                return true;
            }
        });

        // The initial texts come from the stored high score and the current session, so a restored
        // game shows its own speed and score.
        view.addSurfaceCallback();
        view.setHost(this);
        setHighScore(SettingsStore.getHighScore(getApplicationContext()));
        setSpeed(gameSession.getSpeed());
        // The session score is a long and is cast to int for display.
        setScore((int) gameSession.getScore());
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // The sound state is copied into the session before the player is released and nulled.
        gameSession.setSoundState(soundPlayer.getSoundState());
        soundPlayer.release();
        soundPlayer = null;
        gameSession.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
        soundPlayer.pauseMusic();
        soundPlayer.setPaused(true);
        gameSession.setRunning(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the pause dialog is visible, banner, music and session stay stopped.
        if (pauseDialog == null || !pauseDialog.isShowing()) {
            if (adView != null) {
                adView.resume();
            }
            soundPlayer.resumeMusic();
            soundPlayer.setPaused(false);
            gameSession.setRunning(true);
        }
    }

    @Override
    protected void onStop() {
        // Stops music without touching the session's running state, which onPause has already
        // cleared.
        super.onStop();
        soundPlayer.pauseMusic();
        soundPlayer.setPaused(true);
    }

}
