package com.zalnelor.blockbreaker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalnelor.blockbreaker.activities.GameActivity;
import com.zalnelor.blockbreaker.game.GameSession;

/** The board's surface. Its creation starts the game thread and its end stops it. */
public class BlockBoardView extends SurfaceView implements SurfaceHolder.Callback {

    /** A colour for each kind of piece, I O T S Z J L. */
    private static final int[] COLORS = {0xFF00BCD4, 0xFFFFEB3B, 0xFF9C27B0, 0xFF4CAF50,
            0xFFF44336, 0xFF2196F3, 0xFFFF9800};

    private static final Paint paint = new Paint();
    private GameActivity host;

    public BlockBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSurfaceCallback() {
        getHolder().addCallback(this);
    }

    public void setHost(GameActivity host) {
        this.host = host;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        host.startGameThread(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // drawBoard fits the board to the canvas
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        host.stopGameThread();
    }

    /** Draws the stacked cells and the falling piece on the whole canvas, on a plain background. */
    public static void drawBoard(Canvas canvas, GameSession session) {
        canvas.drawColor(Color.BLACK);
        float size = Math.min(canvas.getWidth() / (float) GameSession.COLUMNS, canvas.getHeight() / (float) GameSession.ROWS);
        int[] cells = session.getCells();
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] != 0) {
                paint.setColor(COLORS[cells[i] - 1]);
                float x = (i % GameSession.COLUMNS) * size;
                float y = (i / GameSession.COLUMNS) * size;
                canvas.drawRect(x + 1, y + 1, x + size - 1, y + size - 1, paint);
            }
        }
    }
}
