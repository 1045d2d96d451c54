/*
 * Holds one game's state and rules: the board cells, the falling piece's kind, turn and position,
 * and the score, level and cleared-row count. The game thread calls step, the controls call move,
 * rotate and drop, and drawing calls getCells. These methods and release share the session's lock,
 * so none of them sees a half-changed board. Locks that clear rows, and a new piece that can't be
 * placed, call back into the activity when one is set.
 */
package com.zalnelor.blockbreaker.game;

import android.content.Context;
import android.util.Log;

import com.zalnelor.blockbreaker.SettingsStore;
import com.zalnelor.blockbreaker.activities.GameActivity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;

/** One game: a board of 10 columns by 20 rows and the falling piece. */
public class GameSession implements Serializable {

    public static final int COLUMNS = 10;
    public static final int ROWS = 20;

    /** The seven pieces, I O T S Z J L: x,y of their four cells in a square box of SIZES. */
    private static final int[][] SHAPES = {
            {0, 1, 1, 1, 2, 1, 3, 1}, {0, 0, 1, 0, 0, 1, 1, 1}, {1, 0, 0, 1, 1, 1, 2, 1},
            {1, 0, 2, 0, 0, 1, 1, 1}, {0, 0, 1, 0, 1, 1, 2, 1}, {0, 0, 0, 1, 1, 1, 2, 1},
            {2, 0, 0, 1, 1, 1, 2, 1}};
    /**
     * Side of each kind's box, used to centre a new piece and to turn its cells.
     */
    private static final int[] SIZES = {4, 2, 3, 3, 3, 3, 3};

    private static final String FILE = "saved_game";

    /**
     * Neither field is stored. loadGame sets the context again, but activity stays null until
     * setActivity is called, and until then no sounds or stats callbacks happen.
     */
    private transient Context context;
    private transient GameActivity activity;
    private final Random random = new Random();
    /** 0 for a free cell, else the kind of the piece that left it, plus 1. */
    final int[] board = new int[COLUMNS * ROWS];
    int kind;
    int rotation;
    int pieceX;
    int pieceY;
    volatile long score;
    int level = 1;
    int rows;
    /**
     * False once a new piece can't be placed; step, move, rotate and drop then change nothing.
     */
    private volatile boolean playing = true;
    /**
     * Set from outside; the game thread steps the session only while this is true.
     */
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

    /** The stored game, or a new one when nothing is stored. */
    public static GameSession loadGame(Context context) {
        // A missing file, a read error and an unknown class all end in a new game.
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(FILE))) {
            GameSession session = (GameSession) in.readObject();
            session.context = context.getApplicationContext();
            return session;
        } catch (IOException | ClassNotFoundException e) {
            return newGame(context);
        }
    }

    public synchronized void release() {
        // Writes the whole session, random generator included, over the previous file; a failure
        // is only logged.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(FILE, Context.MODE_PRIVATE))) {
            out.writeObject(this);
        } catch (IOException e) {
            Log.e("GameSession", "The game could not be stored", e);
        }
    }

    private static int[] cells(int kind, int rotation) {
        int[] cells = SHAPES[kind].clone();
        for (int turn = 0; turn < rotation % 4; turn++) {
            for (int i = 0; i < cells.length; i += 2) {
                int x = cells[i];
                // Turns the cell a quarter clockwise inside the box: x' = size - 1 - y and y' = x.
                // Example: the T's cell (1,0) in a box of 3 goes to (2,1).
                cells[i] = SIZES[kind] - 1 - cells[i + 1];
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
            // A position fits when every cell lies inside the left, right and bottom edges and
            // sits on a free cell.
            if (column < 0 || column >= COLUMNS || row >= ROWS || board[row * COLUMNS + column] != 0) {
                return false;
            }
        }
        return true;
    }

    private int[] paint(int[] target) {
        int[] cells = cells(kind, rotation);
        for (int i = 0; i < cells.length; i += 2) {
            // Expects the piece to lie inside the board, as fits ensures before each move.
            target[(pieceY + cells[i + 1]) * COLUMNS + pieceX + cells[i]] = kind + 1;
        }
        return target;
    }

    /** A new piece at the top centre. When it can't be placed the game is over. */
    private void spawn() {
        kind = random.nextInt(SHAPES.length);
        rotation = 0;
        // Example: the I (box 4) and the three-wide pieces start at column 3, the O (box 2) at
        // column 4.
        pieceX = (COLUMNS - SIZES[kind]) / 2;
        pieceY = 0;
        // The piece is left overlapping the stack, which is why getCells stops drawing it after
        // the game ends.
        if (!fits(rotation, pieceX, pieceY)) {
            playing = false;
            if (activity != null) {
                activity.soundPlayer.playSound(3, getSoundVolume());
                activity.onGameEvent(score, playerName, level);
            }
        }
    }

    /** The piece falls a row, or locks: full rows clear, the rows above move down, a new piece comes. */
    public synchronized void step() {
        if (!playing) {
            return;
        }
        if (fits(rotation, pieceX, pieceY + 1)) {
            pieceY++;
            return;
        }
        paint(board);
        int cleared = 0;
        for (int row = 0; row < ROWS; row++) {
            boolean full = true;
            for (int column = 0; column < COLUMNS; column++) {
                full &= board[row * COLUMNS + column] != 0;
            }
            if (full) {
                // Moves every row above this one down by one, overwriting the full row, then
                // empties row 0. The rows above had already tested not full, so the loop misses
                // none by going on at row + 1. Example: a full row 18 sends rows 0 to 17 down to
                // rows 1 to 18.
                System.arraycopy(board, 0, board, COLUMNS, row * COLUMNS);
                Arrays.fill(board, 0, COLUMNS, 0);
                cleared++;
            }
        }
        // Scoring belongs to GameStats and is skipped when no activity is set.
        if (cleared > 0 && activity != null) {
            activity.gameStats.rowsCleared(this, cleared);
        }
        // A new piece comes after every lock, and spawning it may end the game.
        spawn();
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

    /** Hard drop: the piece falls to where it lands and locks. */
    public synchronized void drop() {
        // Moves the piece down as far as it fits; step then finds no room below and locks it.
        while (playing && fits(rotation, pieceX, pieceY + 1)) {
            pieceY++;
        }
        step();
    }

    /** The board with the falling piece: 0 for a free cell, else the piece's kind plus 1. */
    public synchronized int[] getCells() {
        // Returns a copy, so the caller can read it outside the lock.
        return playing ? paint(board.clone()) : board.clone();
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
