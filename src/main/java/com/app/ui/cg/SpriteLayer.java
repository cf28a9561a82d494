/*
 * Runs a modal numbered popup. showId records the panel number, restarts the frame counter and
 * raises the showing flag. update and tick count frames while the popup shows, and draw paints a
 * dimmed screen, a framed box, the number and a blinking hint. The first touch-down clears the
 * flag, and callers poll isShowing to learn when to go on.
 */
package com.app.ui.cg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * The popup that script opcode 28 opens (GameCore.popupPanel): showId (stage) or setLevel (rest
 * screen) shows panel #id, and the script line waits while isShowing() is true. A touch closes it.
 * No picture names exist for the panels, so each is drawn as a plain panel with its number.
 */
public class SpriteLayer {
    private boolean showing;
    private int id;
    private int ticks;
    private final Paint paint = new Paint();

    /**
     * Called once by GameCore.init: gets the layer ready, with nothing shown.
     */
    public void init() {
        showing = false;
        id = 0;
        ticks = 0;
    }

    public void showId(int id) {
        this.id = id;
        // Restarting the counter makes every new popup begin with its hint visible.
        ticks = 0;
        showing = true;
    }

    public void setLevel(int id) {
        showId(id);
    }

    public boolean isShowing() {
        return showing;
    }

    public void onTouch(MotionEvent event) {
        // Only ACTION_DOWN counts, so moves and the release never change anything; a tap closes
        // the popup once.
        if (showing && event.getAction() == MotionEvent.ACTION_DOWN) {
            showing = false;
        }
    }

    /** Per-frame tick (GameScene mode 3). */
    public void update() {
        if (showing) {
            ticks++;
        }
    }

    /** Per-frame tick (RestScreen script state). */
    public void tick() {
        update();
    }

    public void draw(Canvas canvas, int x, int y) {
        if (!showing) {
            return;
        }
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x80000000);
        // The translucent black covers the whole 800x480 area at (x,y), dimming whatever is below.
        // The 400x200 box is then centred on (x+400, y+240).
        canvas.drawRect(x, y, x + 800, y + 480, paint);
        paint.setColor(0xFF2A1E12);
        canvas.drawRect(x + 200, y + 140, x + 600, y + 340, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(0xFFD8B870);
        canvas.drawRect(x + 200, y + 140, x + 600, y + 340, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(32);
        paint.setColor(Color.WHITE);
        canvas.drawText("Popup " + id, x + 400, y + 250, paint);
        // the hint blinks, on for 10 frames and off for 10
        if (ticks / 10 % 2 == 0) {
            paint.setTextSize(18);
            canvas.drawText("Tap to continue", x + 400, y + 310, paint);
        }
        // The Paint is a field reused on every frame, so the alignment is put back to LEFT. The
        // colour, style and size are set afresh on each call.
        paint.setTextAlign(Paint.Align.LEFT);
    }
}
