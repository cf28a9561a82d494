/*
 * Holds static screen-effect state: letterbox bar transitions, a timed map marker, random camera
 * shake and a countdown flag. Callers pick a transition with setTransition, then call
 * drawTransition once per frame. That method paints the bars and moves them 10 pixels per call
 * until a limit, where isTransitioning turns false. reset loads the bar bitmap and the marker
 * sprite, so it must run before drawMapPoint draws a marker. Though reset and update are called on
 * an instance, they change the static state shared by every caller; each update call advances the
 * shake and the flag countdown.
 */
package com.app.ui.cg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import app.dialog.GameUtils;
import com.selnorex.BitmapLoader;
import com.selnorex.RenderContext;
import com.selnorex.Sprite;
import com.braridor.HudOverlay;



public class SceneTransition {
    public static boolean visible;
    private static boolean shakingX;
    private static boolean shakingY;
    private static boolean paused;
    // set while a cast burst or a level-up freeze runs; MapController then skips the tile map and trees
    public static boolean hidden;
    private static int frameCount;
    private static int shakeXFrames;
    private static int shakeYFrames;


    /**
     * Rebuilt by update on each call: a value from GameUtils.randomRange(-5, 5) while a shake
     * runs, otherwise 0.
     */
    public static int offsetX;
    public static int offsetY;
    private static int mapPointX;
    private static int mapPointY;
    private static boolean mapActive;
    private static int mapPointFrames;
    private static int previousMode = -1;


    /**
     * Selects the drawTransition branch: 0 draws nothing, 10 or an unknown mode fills the screen
     * black, and the other listed modes draw bars.
     */
    private static int transitionMode;
    /**
     * This is the height in pixels of each black bar on the 800 by 480 screen. The top bar covers
     * 0 to this value, and the bottom bar rises the same height from 480.
     */
    private static int transitionOffset;
    private static int transitionStep;
    /**
     * True only while the offset is still moving toward its limit; isTransitioning returns it.
     */
    private static boolean transitionActive;
    public static boolean timedFlag;
    private static int timedFlagFrames;
    private static Sprite mapPointSprite;
    public static Bitmap transitionBitmap;

    /**
     * Sets the starting bar height for a mode. Negative modes shrink the bars: -4 from 60, -1 from
     * 120 and -2 from 260 down to 0, and -3 from 240 down to 120. Positive modes grow the bars: 1
     * from 0 up to 120, 4 from 0 up to 60, 2 from 0 up to 260, and 3 from 120 up to 240. Mode 10
     * starts at 240. Any other mode still sets transitionActive, but keeps the old offset.
     */
    public static void setTransition(int mode) {
        // Active is set before the switch, so even an unlisted mode reports a running transition
        // until drawTransition's default branch clears it on the next call.
        transitionMode = mode;
        transitionActive = true;
        switch (transitionMode) {
            case -4:
                transitionOffset = 60;
                transitionStep = 10;
                transitionActive = true;
                return;
            case -3:
                transitionOffset = 240;
                transitionStep = 10;
                transitionActive = true;
                return;
            case -2:
                transitionOffset = 260;
                transitionStep = 10;
                transitionActive = true;
                return;
            case -1:
                transitionOffset = 120;
                transitionStep = 10;
                transitionActive = true;
                return;
            case 1:
                transitionOffset = 0;
                transitionStep = 10;
                transitionActive = true;
                return;
            case 2:
                transitionOffset = 0;
                transitionStep = 10;
                transitionActive = true;
                return;
            case 3:
                transitionOffset = 120;
                transitionStep = 10;
                transitionActive = true;
                return;
            case 4:
                transitionOffset = 0;
                transitionStep = 10;
                transitionActive = true;
                return;
            // Mode 10 only records an offset; drawTransition paints it as a full black screen
            // whatever the offset.
            case 10:
                transitionOffset = 240;
                transitionActive = true;
                return;
            default:
                return;
        }
    }

    /**
     * The marker is drawn at (x, y) plus the offset passed to drawMapPoint, for 31 draw calls: the
     * count starts at 30 and the marker hides once it falls below 0.
     */
    public static void showMapPoint(int x, int y) {
        mapActive = true;
        mapPointX = x;
        mapPointY = y;
        mapPointFrames = 30;
    }

    public static void drawTransition(Canvas can) {
        Paint p = new Paint();
        // The bar bitmap is loaded lazily here as well as in reset, so drawing works even if reset
        // has not run.
        if(transitionBitmap==null){transitionBitmap= BitmapLoader.loadAssetBitmap("ui/tm.png");}
        switch (transitionMode) {
            case -4:
                p.setColor(Color.BLACK);
                // Each bar mode paints the same picture: a black top bar with the edge bitmap just
                // below it, and a black bottom bar with a flipped copy whose lower edge sits on it
                // at y = 480 - offset - bitmap height.
                can.drawRect(0.0F, 0.0F, 800.0F, transitionOffset, p);
                can.drawBitmap( transitionBitmap,  0.0F, transitionOffset, p);
                can.drawRect(0.0F, 480 - transitionOffset, 800.0F, 480.0F, p);
                HudOverlay.drawFlippedBitmap(can, null, null, transitionBitmap, 0, (480 - transitionOffset) - transitionBitmap.getHeight());
                // Modes -4, -2 and -1 shrink by 10 after each draw and, once below 0, drop to mode
                // 0 so later frames draw nothing. Starting from 60, mode -4 draws 60, 50, … 0 and
                // ends on its seventh call.
                if (transitionActive) {
                    transitionOffset -= 10;
                    if (transitionOffset < 0) {
                        transitionOffset = 0;
                        transitionActive = false;
                        transitionMode = 0;
                        return;
                    }
                    return;
                }
                return;
            case -3:
                p.setColor(Color.BLACK);
                can.drawRect(0.0F, 0.0F, 800.0F, transitionOffset, p);
                can.drawBitmap( transitionBitmap,0.0F, transitionOffset, p);
                can.drawRect(0.0F, 480 - transitionOffset, 800.0F, 480.0F, p);
                HudOverlay.drawFlippedBitmap(can, null, null, transitionBitmap, 0, (480 - transitionOffset) - transitionBitmap.getHeight());
                if (transitionActive) {
                    transitionOffset -= 10;
                    // Mode -3 stops at 120 but keeps its mode, so the half-height bars stay drawn
                    // on every later call.
                    if (transitionOffset < 120) {
                        transitionOffset = 120;
                        transitionActive = false;
                        return;
                    }
                    return;
                }
                return;
            case -2:
                p.setColor(Color.BLACK);
                can.drawRect(0.0F, 0.0F, 800.0F, transitionOffset, p);
                can.drawBitmap( transitionBitmap,0.0F, transitionOffset, p);
                can.drawRect(0.0F, 480 - transitionOffset, 800.0F, 480.0F, p);
                HudOverlay.drawFlippedBitmap(can, null, null, transitionBitmap, 0, (480 - transitionOffset) - transitionBitmap.getHeight());
                if (transitionActive) {
                    transitionOffset -= 10;
                    if (transitionOffset < 0) {
                        transitionOffset = 0;
                        transitionActive = false;
                        transitionMode = 0;
                        return;
                    }
                    return;
                }
                return;
            case -1:
                p.setColor(Color.BLACK);
                can.drawRect(0.0F, 0.0F, 800.0F, transitionOffset, p);
                can.drawBitmap( transitionBitmap, 0.0F, transitionOffset, p);
                can.drawRect(0.0F, 480 - transitionOffset, 800.0F, 480.0F, p);
                HudOverlay.drawFlippedBitmap(can, null, null, transitionBitmap, 0, (480 - transitionOffset) - transitionBitmap.getHeight());
                if (transitionActive) {
                    transitionOffset -= 10;
                    if (transitionOffset < 0) {
                        transitionOffset = 0;
                        transitionActive = false;
                        transitionMode = 0;
                        return;
                    }
                    return;
                }
                return;
            case 0:
                transitionActive = false;
                return;
            case 1:
                p.setColor(Color.BLACK);
                can.drawRect(0.0F, 0.0F, 800.0F, transitionOffset, p);
                can.drawBitmap( transitionBitmap,  0.0F, transitionOffset, p);
                can.drawRect(0.0F, 480 - transitionOffset, 800.0F, 480.0F, p);
                HudOverlay.drawFlippedBitmap(can, null, null, transitionBitmap, 0, (480 - transitionOffset) - transitionBitmap.getHeight());
                if (transitionActive) {
                    transitionOffset += 10;
                    // Starting from 0, mode 1 draws the bars at 0, 10, … 120, and the thirteenth
                    // call clamps to 120 and ends the transition. The bars then stay at 120.
                    if (transitionOffset > 120) {
                        transitionOffset = 120;
                        transitionActive = false;
                        return;
                    }
                    return;
                }
                return;
            case 2:
                p.setColor(Color.BLACK);
                can.drawRect(0.0F, 0.0F, 800.0F, transitionOffset, p);
                can.drawBitmap( transitionBitmap,  0.0F, transitionOffset, p);
                can.drawRect(0.0F, 480 - transitionOffset, 800.0F, 480.0F, p);
                HudOverlay.drawFlippedBitmap(can, null, null, transitionBitmap, 0, (480 - transitionOffset) - transitionBitmap.getHeight());
                if (transitionActive) {
                    transitionOffset += 10;
                    // At 260 the two bars together exceed the 480-pixel height, so switching to
                    // mode 10 keeps the screen black without drawing bars again.
                    if (transitionOffset > 260) {
                        transitionOffset = 260;
                        transitionActive = false;
                        transitionMode = 10;
                        return;
                    }
                    return;
                }
                return;
            case 3:
                p.setColor(Color.BLACK);
                can.drawRect(0.0F, 0.0F, 800.0F, transitionOffset, p);
                can.drawBitmap( transitionBitmap,  0.0F, transitionOffset, null);
                can.drawRect(0.0F, 480 - transitionOffset, 800.0F, 480.0F, p);
                HudOverlay.drawFlippedBitmap(can, null, null, transitionBitmap, 0, (480 - transitionOffset) - transitionBitmap.getHeight());
                if (transitionActive) {
                    transitionOffset += 10;
                    // At 240 the top bar covers 0 to 240 and the bottom bar 240 to 480, so the
                    // bars meet in the middle before mode 10 takes over.
                    if (transitionOffset > 240) {
                        transitionOffset = 240;
                        transitionActive = false;
                        transitionMode = 10;
                        return;
                    }
                    return;
                }
                return;
            case 4:
                p.setColor(Color.BLACK);
                can.drawRect(0.0F, 0.0F, 800.0F, transitionOffset, p);
                can.drawBitmap( transitionBitmap,  0.0F, transitionOffset, p);
                can.drawRect(0.0F, 480 - transitionOffset, 800.0F, 480.0F, p);
                HudOverlay.drawFlippedBitmap(can, null, null, transitionBitmap, 0, (480 - transitionOffset) - transitionBitmap.getHeight());
                if (transitionActive) {
                    transitionOffset += 10;
                    if (transitionOffset > 60) {
                        transitionOffset = 60;
                        transitionActive = false;
                        return;
                    }
                    return;
                }
                return;
            case 10 :
                p.setColor(Color.BLACK);
                can.drawRect(0.0F, 0.0F, 800.0F, 480.0F, p);
                transitionActive = false;
                return;
            default:
                p.setColor(Color.BLACK);
                can.drawRect(0.0F, 0.0F, 800.0F, 480.0F, p);
                transitionActive = false;
                return;
        }
    }

    public static void drawMapPoint( RenderContext g, Canvas can, int x, int y) {
        if (mapActive) {
            // Each call draws and advances the sprite animation once, so the marker's lifetime is
            // counted in draw calls rather than in time.
            mapPointSprite.draw(  g,mapPointX + x, mapPointY + y);
            mapPointSprite.nextFrame();
            mapPointFrames--;
            if (mapPointFrames < 0) {
                mapActive = false;
            }
        }
    }

    public static int getTransitionMode() {
        return transitionMode;
    }

    /**
     * A request made while a shake is running is ignored, so the first count holds until that
     * shake ends.
     */
    public static void shakeX(int count) {
        if (!shakingX) {
            shakingX = true;
            shakeXFrames = count;
        }
    }

    public static void shakeY(int count) {
        if (!shakingY) {
            shakingY = true;
            shakeYFrames = count;
        }
    }

    public static boolean isTransitioning() {
        return transitionActive;
    }

    /**
     * Only the counters, offsets and transition progress are cleared. transitionMode, the shake
     * flags and the marker keep their values, so a shake that is already running ends on the next
     * update.
     */
    public void reset() {
        shakeXFrames = 0;
        shakeYFrames = 0;
        offsetX = 0;
        offsetY = 0;
        if(transitionBitmap==null){transitionBitmap= BitmapLoader.loadAssetBitmap("ui/tm.png");}
        if (mapPointSprite == null) {
            mapPointSprite = new Sprite("/npc/map_point.sprite", "/npc/map_point.png");
        }
        transitionActive = false;
        transitionOffset = 0;
    }

    public void update() {
        if (shakingX) {
            // With a count of n, the offset is randomised on n + 1 update calls: n calls that
            // decrement, then one that ends the shake but still sets a random offset.
            if (shakeXFrames > 0) {
                shakeXFrames--;
            } else {
                shakingX = false;
            }
            offsetX = GameUtils.randomRange(-5, 5);
        } else {
            offsetX = 0;
        }
        if (shakingY) {
            if (shakeYFrames > 0) {
                shakeYFrames--;
            } else {
                shakingY = false;
            }
            offsetY = GameUtils.randomRange(-5, 5);
        } else {
            offsetY = 0;
        }
        // a frame count of -1 keeps the flag set until it is cleared elsewhere
        if (timedFlag && timedFlagFrames != -1) {
            // The flag clears on the call that brings the count to exactly 0.
            timedFlagFrames--;
            if (timedFlagFrames == 0) {
                timedFlag = false;
            }
        }
    }

}
