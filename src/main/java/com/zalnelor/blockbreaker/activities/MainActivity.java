/*
 * Main menu screen. onCreate sets up a process-wide analytics tracker and OneSignal, loads a
 * banner and applies default preference values. It also shows the stored sound setting through the
 * sound button's selected state. Start checks SettingsStore for a game in progress and launches
 * GameActivity in load mode (1) or new-game mode (0), asking through a ChoiceDialog when both are
 * possible. Back and quit go through a confirmation dialog, the like and rank buttons open the
 * app's store listing, and the lifecycle methods pause and resume the menu's SoundPlayer.
 */
package com.zalnelor.blockbreaker.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import com.zalnelor.blockbreaker.SettingsStore;
import com.zalnelor.blockbreaker.game.SoundPlayer;
import com.zalnelor.blockbreaker.dialogs.ChoiceDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OneSignal;

import org.blockbrickclassic.brickpuzzle.hd.R;

public class MainActivity extends Activity {

    /**
     * Static, so it outlives this activity instance; setupAnalytics builds it only while it is
     * still null.
     */
    private static Tracker analytics;
    private ChoiceDialog choiceDialog;
    private ChoiceDialog quitDialog;
    private SoundPlayer soundPlayer;
    private View soundButton;

    /**
     * Creates and configures the tracker on the first call in the process and sends one initial
     * hit; later calls do nothing.
     */
    private void setupAnalytics() {
        if (analytics == null) {
            Log.e("GaV4", "Configuring analytics");
            analytics = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.tracking_ga));
            analytics.a(true);
            analytics.c(true);
            analytics.b(true);
            analytics.a("MainActivity");
            analytics.send(new HitBuilders.c().build());
        }
    }

    public void resumeOrStartGame() {
        // The first choice resumes the saved game in mode 1; the second starts a new one in mode
        // 0. The level 1 passed matters only for a new game.
        if (SettingsStore.hasGameInProgress(getApplicationContext())) {
            //if user has an existing game in progress ... ask if they want to resume or not
            choiceDialog.showChoice(getString(R.string.title_resume_game),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            choiceDialog.dismiss();
                            //go to game activity to load game
                            startActivity(GameActivity.createIntent(MainActivity.this, 1, 1));
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            choiceDialog.dismiss();
                            //go to game activity to start new game
                            startActivity(GameActivity.createIntent(MainActivity.this, 0, 1));
                        }
                    });
        } else {
            //otherwise just start a new game
            startActivity(GameActivity.createIntent(MainActivity.this, 0, 1));
        }
    }

    @Override
    public void onBackPressed() {
        // The first listener confirms and finishes the activity; the second only closes the
        // dialog.
        quitDialog.showChoice(getString(R.string.title_quit_game),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        quitDialog.dismiss();
                        finish();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        quitDialog.dismiss();
                    }
                });
    }

    public void onClickStart(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_click));
        //start or resume game
        resumeOrStartGame();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //setup analytics
        setupAnalytics();
        // Push notifications are set up before the content view.
        OneSignal.startInit(this).init();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        AdView adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        //load the preference from defaults
        PreferenceManager.setDefaultValues(this, R.xml.simple_preferences, true);
        // With readAgain set to true, the defaults are read on every launch, but values the user
        // has already saved are kept.
        PreferenceManager.setDefaultValues(this, R.xml.advanced_preferences, true);
        soundPlayer = new SoundPlayer(this);
        choiceDialog = new ChoiceDialog(this);
        quitDialog = new ChoiceDialog(this);

        soundButton = findViewById(R.id.soundButtonMain);
        // Selected means muted, so the button is selected when sound is disabled.
        soundButton.setSelected(!SettingsStore.isSoundEnabled(getApplicationContext()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPlayer.release();
        soundPlayer = null;
    }

    /**
     * The store app's market URI is tried first; when no activity can handle it, the web listing
     * opens instead.
     */
    public void onLike(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_click));
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        soundPlayer.pauseMusic();
        soundPlayer.setPaused(true);
    }

    public void onQuit(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_click));
        // Quitting reuses the back-press confirmation, so both paths ask before finishing.
        onBackPressed();
    }

    public void onRank(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_click));
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        soundPlayer.setPaused(false);
        soundPlayer.resumeMusic();
    }

    public void onSoundChange(View view) {
        // The new selected state decides the setting: selected stores sound as disabled,
        // unselected as enabled. Both the saved preference and the static SoundPlayer.soundEnabled
        // flag are written, so they stay in step.
        soundButton.setSelected(!soundButton.isSelected());
        if (soundButton.isSelected()) {
            SettingsStore.setSoundEnabled(getApplicationContext(), false);
            SoundPlayer.soundEnabled = false;
        } else {
            SettingsStore.setSoundEnabled(getApplicationContext(), true);
            SoundPlayer.soundEnabled = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        soundPlayer.pauseMusic();
        soundPlayer.setPaused(true);
    }
}
