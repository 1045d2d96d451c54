package com.zalnelor.blockbreaker.game;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.zalnelor.blockbreaker.SettingsStore;
import com.zalnelor.blockbreaker.activities.GameActivity;

import org.blockbrickclassic.brickpuzzle.hd.R;

/**
 * Looping background music and the game's effects. Nothing sounds while sound is off or the
 * player is paused.
 */
public class SoundPlayer implements SoundPool.OnLoadCompleteListener {

    /**
     * The effects by id: 1 rows cleared, 2 game start, 3 game over.
     */
    private static final int[] EFFECTS = {0, R.raw.effect_clear, R.raw.effect_start, R.raw.effect_over};

    public static boolean soundEnabled;

    private final Context context;
    private MediaPlayer music;
    private SoundPool soundPool;
    private final int[] sampleIds = new int[EFFECTS.length];
    private final SparseBooleanArray loaded = new SparseBooleanArray();
    private final SparseArray<Float> waiting = new SparseArray<Float>();
    private boolean musicWanted;
    private boolean paused;

    /**
     * A game screen made with a session that kept a sound state lets the music go on from there.
     */
    public SoundPlayer(Context context) {
        this.context = context;
        soundEnabled = SettingsStore.isSoundEnabled(context);
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(this);
        music = MediaPlayer.create(context, R.raw.music);
        if (music != null) {
            music.setLooping(true);
            if (context instanceof GameActivity) {
                music.seekTo(((GameActivity) context).gameSession.getSoundState());
            }
        }
    }

    public void loadSounds() {
        for (int id = 1; id < EFFECTS.length; id++) {
            if (sampleIds[id] == 0) {
                sampleIds[id] = soundPool.load(context, EFFECTS[id], 1);
            }
        }
    }

    /**
     * An effect that is still loading plays once it has loaded.
     */
    public synchronized void playSound(int id, float volume) {
        if (soundPool == null) {
            return;
        }
        loadSounds();
        if (loaded.get(sampleIds[id])) {
            play(sampleIds[id], volume);
        } else {
            waiting.put(sampleIds[id], volume);
        }
    }

    @Override
    public synchronized void onLoadComplete(SoundPool pool, int sampleId, int status) {
        loaded.put(sampleId, status == 0);
        Float volume = waiting.get(sampleId);
        waiting.remove(sampleId);
        if (volume != null && status == 0) {
            play(sampleId, volume);
        }
    }

    private void play(int sampleId, float volume) {
        if (soundEnabled && !paused) {
            soundPool.play(sampleId, volume, volume, 1, 0, 1f);
        }
    }

    public void pauseMusic() {
        musicWanted = false;
        updateMusic();
    }

    public void resumeMusic() {
        musicWanted = true;
        updateMusic();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        updateMusic();
    }

    private void updateMusic() {
        if (music == null) {
            return;
        }
        if (musicWanted && soundEnabled && !paused) {
            if (!music.isPlaying()) {
                music.start();
            }
        } else if (music.isPlaying()) {
            music.pause();
        }
    }

    /**
     * Where the music stands, in milliseconds.
     */
    public int getSoundState() {
        return music != null ? music.getCurrentPosition() : 0;
    }

    public synchronized void release() {
        if (music != null) {
            music.release();
            music = null;
        }
        soundPool.release();
        soundPool = null;
    }
}
