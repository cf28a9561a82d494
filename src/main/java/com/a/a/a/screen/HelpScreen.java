/*
 * Shows six help pages side by side as a swipeable strip in the 800x480 logical space, with the
 * shared menu background behind each page, two pulsing arrow hints, page dots and a back button.
 * onTouch turns finger drags into dragDelta and, on release, into a new pageIndex. update then
 * slides scrollOffset toward pageIndex * -800 and sets scrolling, which makes onTouch ignore input
 * until the slide ends. loadAssets must run before draw, onTouch or update, because backButton and
 * the bitmap arrays are created there, and MainMenuScreen.menuBackground must already be loaded.
 * When the back button finishes, update sets MainMenuScreen.state to -1.
 */
package com.a.a.a.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.selnorex.BitmapLoader;
import com.selnorex.RenderContext;
import com.braridor.HudOverlay;
import com.game.ui.widget.ScaleButton;
import app.dialog.GameOptions;

public class HelpScreen
{
    /**
     * Current page, kept in the range 0 to 5 by the clamps in onTouch.
     */
    private int pageIndex;
    private Paint fadePaint;
    private float touchStartX;
    /**
     * Committed horizontal shift of the strip. At rest it equals pageIndex * -800, for example
     * -1600 on page 2.
     */
    private float scrollOffset;
    private Bitmap backBitmap;
    private ScaleButton backButton;
    private Bitmap[] pageBitmaps;
    private int scrollSpeed;
    /**
     * Live finger shift since touch-down, added on top of scrollOffset when drawing. It is zero
     * when no drag is active.
     */
    private float dragDelta;
    private boolean dragging;
    private Bitmap[] arrowBitmaps;
    private int lastTouchX;
    /**
     * True while update is still sliding toward the target page; onTouch drops all input
     * meanwhile.
     */
    private boolean scrolling;
    private boolean fadingIn;
    private int alpha;
    
    public HelpScreen() {
        this.pageIndex = 0;
        this.scrollOffset = 0.0f;
        this.dragDelta = 0.0f;
        this.dragging = false;
        this.scrolling = false;
        this.fadePaint = new Paint();
        this.alpha = 255;
        this.fadingIn = false;
    }
    
    /**
     * Both bitmaps are centred in the 800x480 area and then moved by the page's strip position, so
     * the background scrolls together with its page.
     */
    private void drawPage(final RenderContext renderContext, final Paint paint, final Canvas canvas, final float offsetX, final float offsetY, final int index) {
        canvas.drawBitmap(MainMenuScreen.menuBackground, (800 - MainMenuScreen.menuBackground.getWidth()) / 2 + offsetX, (480 - MainMenuScreen.menuBackground.getHeight()) / 2 + offsetY, paint);
        canvas.drawBitmap(this.pageBitmaps[index], (800 - this.pageBitmaps[index].getWidth()) / 2 + offsetX, (480 - this.pageBitmaps[index].getHeight()) / 2 + offsetY, paint);
    }
    
    public void onTouch(final MotionEvent touch) {
        // Dividing by the screen scale gives logical 800x480 units, which match the button and
        // drawing positions.
        final float x = touch.getX() / GameOptions.scaleX;
        final float y = touch.getY() / GameOptions.scaleY;
        if (!this.scrolling) {
            // Action 0 is MotionEvent.ACTION_DOWN, 1 is ACTION_UP and 2 is ACTION_MOVE. A press on
            // the back button does not start a drag.
            if (touch.getAction() == 0) {
                if (this.backButton.containsPoint(x, y)) {
                    this.backButton.start();
                }
                else if (!this.dragging) {
                    this.touchStartX = x;
                    this.dragging = true;
                }
            }
            else if (touch.getAction() == 1) {
                if (this.dragging) {
                    // A drag of more than 100 units turns the page
                    if (this.dragDelta > 100.0f) {
                        // A positive delta is a rightward drag, which moves back one page; a
                        // release at +150 on page 3 goes to page 2.
                        --this.pageIndex;
                        if (this.pageIndex < 0) {
                            this.pageIndex = 0;
                        }
                    }
                    else if (this.dragDelta < -100.0f) {
                        ++this.pageIndex;
                        if (this.pageIndex > 5) {
                            this.pageIndex = 5;
                        }
                    }
                    this.dragging = false;
                    // Folding the drag into scrollOffset keeps the strip where the finger left it,
                    // so update slides on from there. Dragging -150 on page 0 gives an offset of
                    // -150 and a target of -800.
                    this.scrollOffset += this.dragDelta;
                    this.dragDelta = 0.0f;
                }
            }
            else if (touch.getAction() == 2) {
                if (this.dragging) {
                    // dragDelta is x minus the start, so it is negative for leftward drags; when x
                    // equals the start, the previous value is kept.
                    if (x > this.touchStartX) {
                        this.dragDelta = x - this.touchStartX;
                    }
                    else if (x < this.touchStartX) {
                        this.dragDelta = x - this.touchStartX;
                    }
                }
                // This runs for every move event, dragging or not. The distance since the last
                // move becomes the slide speed that update uses after release.
                this.scrollSpeed = Math.abs((int)(this.lastTouchX - x));
                this.lastTouchX = (int)x;
            }
        }
    }
    
    public void loadAssets() {
        if (this.pageBitmaps == null) {
            this.pageBitmaps = new Bitmap[6];
            for (int i = 0; i < 6; ++i) {
                this.pageBitmaps[i] = BitmapLoader.loadAssetBitmap("menu/help/bangzhu" + i + ".png");
            }
            this.backBitmap = BitmapLoader.loadAssetBitmap("sysIcon/sysBack.png");
            this.backButton = new ScaleButton(this.backBitmap, 800 - this.backBitmap.getWidth(), 480 - this.backBitmap.getHeight());
            this.backButton.setPressSound(0);
        }
        if (this.arrowBitmaps == null) {
            this.arrowBitmaps = new Bitmap[2];
            for (int i = 0; i < 2; ++i) {
                this.arrowBitmaps[i] = BitmapLoader.loadAssetBitmap("sysIcon/hd_" + i + ".png");
            }
        }
    }
    
    public void draw(final RenderContext renderContext, final Paint paint, final Canvas canvas, final int offsetX, final int offsetY) {
        // All six pages are drawn each frame, whether or not they are visible.
        for (int i = 0; i < 6; ++i) {
            // A page is aligned with offsetX once scrollOffset reaches -800 * its index and no drag
            // is in progress.
            this.drawPage(renderContext, paint, canvas, i * 800 + offsetX + this.scrollOffset + this.dragDelta, offsetY, i);
        }
        // Pulse the arrow hints between transparent and opaque
        if (this.fadingIn) {
            // Alpha steps by 20 per draw, so a full sweep from 255 to 0 takes 13 frames before the
            // direction flips.
            this.alpha += 20;
            if (this.alpha > 255) {
                this.alpha = 255;
                this.fadingIn = !this.fadingIn;
            }
        }
        else {
            this.alpha -= 20;
            if (this.alpha < 0) {
                this.alpha = 0;
                this.fadingIn = !this.fadingIn;
            }
        }
        this.fadePaint.setAlpha(this.alpha);
        for (int i = 0; i < 2; ++i) {
            // The first arrow hugs the left edge and the second is right-aligned; both are centred
            // vertically and shifted only by offsetY.
            final int n = (i == 0) ? 0 : (800 - this.arrowBitmaps[i].getWidth());
            canvas.drawBitmap(this.arrowBitmaps[i], n, (480 - this.arrowBitmaps[i].getHeight()) / 2 + offsetY, this.fadePaint);
        }
        // The page dots get the current page and the total of six.
        HudOverlay.drawDots(canvas, paint, this.pageIndex, 6, 300, 400, 450);
        this.backButton.draw(canvas);
    }
    
    public void update() {
        // The back press is checked first, so a finished back button hands control to menu state
        // -1 without finishing the slide.
        if (this.backButton.finished) {
            this.backButton.finished = false;
            MainMenuScreen.state = -1;
        }
        else if (!this.dragging) {
            // Speeds under 20, including zero, are raised to 20 so the slide always makes
            // progress. A fling whose last move covered 35 units slides 35 per update.
            if (this.scrollSpeed > -20 && this.scrollSpeed < 0) {
                this.scrollSpeed = 20;
            }
            else if (this.scrollSpeed < 20 && this.scrollSpeed > 0) {
                this.scrollSpeed = 20;
            }
            else if (this.scrollSpeed == 0) {
                this.scrollSpeed = 20;
            }
            // Slide toward the current page until the offset is reached
            if (this.scrollOffset > this.pageIndex * -800) {
                this.scrollOffset -= this.scrollSpeed;
                this.scrolling = true;
                // Clamping the overshoot lands scrollOffset exactly on the page, so the final else
                // clears scrolling on the next update.
                if (this.scrollOffset < this.pageIndex * -800) {
                    this.scrollOffset = (float)(this.pageIndex * -800);
                }
            }
            else if (this.scrollOffset < this.pageIndex * -800) {
                this.scrollOffset += this.scrollSpeed;
                this.scrolling = true;
                if (this.scrollOffset > this.pageIndex * -800) {
                    this.scrollOffset = (float)(this.pageIndex * -800);
                }
            }
            else {
                this.scrolling = false;
            }
        }
    }
}
