package com.zalnelor.blockbreaker.game;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalnelor.blockbreaker.SettingsStore;
import com.zalnelor.blockbreaker.activities.GameActivity;

import java.util.Random;

/**
 * One game: a board of 10 columns by 20 rows and the falling piece. The game thread steps it and
 * applies the controls; release() stores it, and loadGame gives it back.
 */
public class GameSession {

    public static final int COLUMNS = 10;
    public static final int ROWS = 20;

    /**
     * The seven pieces, I O T S Z J L, as x,y pairs of their four cells in a square box of the
     * size in SIZES.
     */
    private static final int[][] SHAPES = {
            {0, 1, 1, 1, 2, 1, 3, 1}, {0, 0, 1, 0, 0, 1, 1, 1}, {1, 0, 0, 1, 1, 1, 2, 1},
            {1, 0, 2, 0, 0, 1, 1, 1}, {0, 0, 1, 0, 1, 1, 2, 1}, {0, 0, 0, 1, 1, 1, 2, 1},
            {2, 0, 0, 1, 1, 1, 2, 1}};
    private static final int[] SIZES = {4, 2, 3, 3, 3, 3, 3};

    private final Context context;
    private final Random random = new Random();
    private GameActivity activity;
    /** 0 for a free cell, else the kind of the piece that left it, plus 1. */
    final int[] board = new int[COLUMNS * ROWS];
    int kind;
    int rotation;
    int pieceX;
    int pieceY;
    volatile long score;
    int level = 1;
    int rows;
    private volatile boolean playing = true;
    private volatile boolean running;
    private String playerName;
    private int soundState;

    private GameSession(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GameSession newGame(Context context) {
        GameSession session = new GameSession(context);
        session.spawn();
        return session;
    }

    /**
     * The stored game, or a new one when nothing is stored.
     */
    public static GameSession loadGame(Context context) {
        String saved = store(context).getString("game", null);
        if (saved == null) {
            return newGame(context);
        }
        GameSession session = new GameSession(context);
        String[] values = saved.split(",");
        for (int i = 0; i < session.board.length; i++) {
            session.board[i] = values[0].charAt(i) - '0';
        }
        session.kind = Integer.parseInt(values[1]);
        session.rotation = Integer.parseInt(values[2]);
        session.pieceX = Integer.parseInt(values[3]);
        session.pieceY = Integer.parseInt(values[4]);
        session.score = Long.parseLong(values[5]);
        session.level = Integer.parseInt(values[6]);
        session.rows = Integer.parseInt(values[7]);
        session.playing = Boolean.parseBoolean(values[8]);
        session.soundState = Integer.parseInt(values[9]);
        return session;
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("saved_game", Context.MODE_PRIVATE);
    }

    /**
     * Stores the game, so that loadGame gives it back.
     */
    public synchronized void release() {
        StringBuilder saved = new StringBuilder();
        for (int cell : board) {
            saved.append(cell);
        }
        for (Object value : new Object[]{kind, rotation, pieceX, pieceY, score, level, rows, playing, soundState}) {
            saved.append(',').append(value);
        }
        store(context).edit().putString("game", saved.toString()).apply();
    }

    /**
     * The cells of a piece turned a number of times, as x,y pairs.
     */
    static int[] cells(int kind, int rotation) {
        int[] cells = SHAPES[kind].clone();
        int last = SIZES[kind] - 1;
        for (int turn = 0; turn < rotation % 4; turn++) {
            for (int i = 0; i < cells.length; i += 2) {
                int x = cells[i];
                cells[i] = last - cells[i + 1];
                cells[i + 1] = x;
            }
        }
        return cells;
    }

    private boolean fits(int rotation, int x, int y) {
        int[] cells = cells(kind, rotation);
        for (int i = 0; i < cells.length; i += 2) {
            int column = x + cells[i];
            int row = y + cells[i + 1];
            if (column < 0 || column >= COLUMNS || row < 0 || row >= ROWS
                    || board[row * COLUMNS + column] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * A new piece at the top centre. When it can't be placed the game is over.
     */
    private void spawn() {
        kind = random.nextInt(SHAPES.length);
        rotation = 0;
        pieceX = (COLUMNS - SIZES[kind]) / 2;
        pieceY = 0;
        if (!fits(rotation, pieceX, pieceY)) {
            playing = false;
            if (activity != null) {
                activity.soundPlayer.playSound(3, getSoundVolume());
                activity.onGameEvent(score, playerName, level);
            }
        }
    }

    /**
     * One step: the piece falls a row, or locks where it can't fall further.
     */
    public synchronized void step() {
        if (!playing) {
            return;
        }
        if (fits(rotation, pieceX, pieceY + 1)) {
            pieceY++;
        } else {
            lock();
        }
    }

    public synchronized void move(int dx) {
        if (playing && fits(rotation, pieceX + dx, pieceY)) {
            pieceX += dx;
        }
    }

    public synchronized void rotate() {
        if (playing && fits(rotation + 1, pieceX, pieceY)) {
            rotation = (rotation + 1) % 4;
        }
    }

    /**
     * Hard drop: the piece falls to where it lands and locks.
     */
    public synchronized void drop() {
        if (!playing) {
            return;
        }
        while (fits(rotation, pieceX, pieceY + 1)) {
            pieceY++;
        }
        lock();
    }

    private void lock() {
        int[] cells = cells(kind, rotation);
        for (int i = 0; i < cells.length; i += 2) {
            board[(pieceY + cells[i + 1]) * COLUMNS + pieceX + cells[i]] = kind + 1;
        }
        int cleared = 0;
        for (int row = 0; row < ROWS; row++) {
            boolean full = true;
            for (int column = 0; column < COLUMNS; column++) {
                full &= board[row * COLUMNS + column] != 0;
            }
            if (full) {
                // the rows above move down one
                System.arraycopy(board, 0, board, COLUMNS, row * COLUMNS);
                java.util.Arrays.fill(board, 0, COLUMNS, 0);
                cleared++;
            }
        }
        if (cleared > 0 && activity != null) {
            activity.gameStats.rowsCleared(this, cleared);
        }
        spawn();
    }

    /**
     * The board with the falling piece in it: 0 for a free cell, else the piece's kind plus 1.
     */
    public synchronized int[] getCells() {
        int[] all = board.clone();
        if (playing) {
            int[] cells = cells(kind, rotation);
            for (int i = 0; i < cells.length; i += 2) {
                all[(pieceY + cells[i + 1]) * COLUMNS + pieceX + cells[i]] = kind + 1;
            }
        }
        return all;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public long getScore() {
        return score;
    }

    /**
     * Rises with the level.
     */
    public int getSpeed() {
        return level;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setActivity(GameActivity activity) {
        this.activity = activity;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getPlayerName() {
        return playerName;
    }

    public float getSoundVolume() {
        return SettingsStore.getSoundVolume(context);
    }

    public void setSoundState(int soundState) {
        this.soundState = soundState;
    }

    public int getSoundState() {
        return soundState;
    }
}
