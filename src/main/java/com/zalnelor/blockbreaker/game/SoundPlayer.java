/*
 * Plays looping music through a MediaPlayer and short effects through a SoundPool. The music
 * follows three flags: the screen wants it, sound is enabled, and the player isn't paused; every
 * change to a flag checks all three again. Effects load on their first play, and an effect
 * requested while its sample is still loading plays once the pool reports the load. After release
 * both players are freed and playSound does nothing.
 */
package com.zalnelor.blockbreaker.game;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseArray;

import com.zalnelor.blockbreaker.SettingsStore;
import com.zalnelor.blockbreaker.activities.GameActivity;

import org.blockbrickclassic.brickpuzzle.hd.R;

/** Looping music and effects, silent while sound is off or the player is paused. */
public class SoundPlayer implements SoundPool.OnLoadCompleteListener {

    /** By id: 1 rows cleared, 2 game start, 3 game over. */
    private static final int[] EFFECTS = {0, R.raw.effect_clear, R.raw.effect_start, R.raw.effect_over};

    /**
     * Static and shared by every instance, so a sound toggle made on one screen applies to all of
     * them; each constructor reloads it from the settings.
     */
    public static boolean soundEnabled;

    private final Context context;
    private MediaPlayer music;
    SoundPool soundPool;
    private final int[] sampleIds = new int[EFFECTS.length];
    private final SparseArray<Float> waiting = new SparseArray<Float>();
    private boolean musicWanted;
    private boolean paused;

    public SoundPlayer(Context context) {
        this.context = context;
        soundEnabled = SettingsStore.isSoundEnabled(context);
        // Plays up to 4 effects at once on the music stream.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(this);
        music = MediaPlayer.create(context, R.raw.music);
        if (music != null) {
            music.setLooping(true);
            // a game screen made again with its session goes on where the music stood
            if (context instanceof GameActivity) {
                // getSoundState gives a position in milliseconds, matching what seekTo takes.
                music.seekTo(((GameActivity) context).gameSession.getSoundState());
            }
        }
    }

    public synchronized void loadSounds() {
        for (int id = 1; id < EFFECTS.length; id++) {
            // A zero id means not loaded yet, so each effect loads only once per pool.
            if (sampleIds[id] == 0) {
                sampleIds[id] = soundPool.load(context, EFFECTS[id], 1);
            }
        }
    }

    /** An effect that the pool can't play yet, as it is still loading, plays once it has loaded. */
    public synchronized void playSound(int id, float volume) {
        if (soundPool != null && soundEnabled && !paused) {
            loadSounds();
            // play returns 0 when it couldn't play, for example while the sample is still loading;
            // the volume is kept under the sample id for onLoadComplete.
            if (soundPool.play(sampleIds[id], volume, volume, 1, 0, 1f) == 0) {
                waiting.put(sampleIds[id], volume);
            }
        }
    }

    @Override
    public synchronized void onLoadComplete(SoundPool pool, int sampleId, int status) {
        Float volume = waiting.get(sampleId);
        // The entry is removed either way, so a queued effect plays at most once.
        waiting.remove(sampleId);
        // Status 0 means the load succeeded.
        if (volume != null && status == 0) {
            pool.play(sampleId, volume, volume, 1, 0, 1f);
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
        // Acts only when the current state differs from the wanted one, so repeated calls neither
        // restart the music nor pause it twice.
        if (music != null && music.isPlaying() != (musicWanted && soundEnabled && !paused)) {
            if (music.isPlaying()) {
                music.pause();
            } else {
                music.start();
            }
        }
    }

    /** Where the music stands, in milliseconds. */
    public int getSoundState() {
        return music != null ? music.getCurrentPosition() : 0;
    }

    public synchronized void release() {
        if (music != null) {
            music.release();
            music = null;
        }
        // Nulled so that playSound skips effects after release.
        soundPool.release();
        soundPool = null;
    }
}
