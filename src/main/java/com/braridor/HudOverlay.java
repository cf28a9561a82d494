/*
 * Draws full-screen effects and small widgets in an 800 by 480 space, using static state shared by
 * all callers: a dim layer, a row of page dots, squashed or mirrored bitmaps, and a black fade.
 * drawDots draws nothing until loadDotIcons has run. After startFade, the fade advances one step
 * per drawFade call.
 */
package com.braridor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.selnorex.BitmapLoader;
import com.selnorex.RenderContext;

public class HudOverlay {
    /**
     * Index 0 marks the selected dot and index 1 the others; loadDotIcons fills it once.
     */
    private static Bitmap[] dotIcons;
    private static int dotY;
    private static int dotX;
    private static int cursorCount = 0;
    private static int cursorIndex = 0;
    private static Paint dimPaint = new Paint();
    private static Paint fadePaint = new Paint();
    private static int fadeAlpha = 255;
    private static boolean fading = false;

    public static void loadDotIcons() {
        if (dotIcons == null) {
            dotIcons = new Bitmap[2];

            for (int i = 0; i < 2; ++i) {
                dotIcons[i] = BitmapLoader.loadAssetBitmap("sysIcon/dian" + i + ".png");
            }
        }

    }

    public static void drawDimOverlay(Canvas canvas) {
        // setColor also replaces the alpha, so setAlpha must come after it; drawFade keeps the
        // same order.
        dimPaint.setColor(Color.BLACK);
        dimPaint.setAlpha(100);
        canvas.drawRect(0.0F, 0.0F, 800.0F, 480.0F, dimPaint);
    }

    // Draws a row of page-indicator dots centred on (centerX, centerY); the selected one uses the first icon.
    public static void drawDots(Canvas canvas, Paint paint, int selectedIndex, int dotCount, int totalWidth, int centerX, int centerY) {
        if (dotIcons == null) {
            System.out.println("bm_dian==null");
        } else {
            // Each dot owns a cell totalWidth / dotCount wide, and dotX puts the first icon in the
            // middle of its cell: centerX 400, totalWidth 300, dotCount 3 and a 20-pixel icon give
            // icons at 290, 390 and 490.
            dotX = centerX - totalWidth / 2 - dotIcons[0].getWidth() / 2 + totalWidth / dotCount / 2;
            dotY = centerY - dotIcons[0].getWidth() / 2;

            for (int i = 0; i < dotCount; ++i) {
                if (i == selectedIndex) {
                    canvas.drawBitmap(dotIcons[0], (float) (dotX + totalWidth / dotCount * i), (float) dotY, paint);
                } else {
                    canvas.drawBitmap(dotIcons[1], (float) (dotX + totalWidth / dotCount * i), (float) dotY, paint);
                }
            }

        }
    }

    public static void drawScaledBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float scale, int centerX, int centerY) {
        if (scale <= 0.0F) {
            return;
        }

        if (scale > 1.0F) {
            scale = 1.0F;
        }

        canvas.save();
        // Only the height is scaled, about centerY, so the image shrinks toward that line.
        canvas.scale(1.0F, scale, (float) centerX, (float) centerY);
        canvas.drawBitmap(bitmap, (float) centerX, (float) centerY - (float) (bitmap.getHeight() / 2), paint);
        canvas.restore();
    }

    public static void drawFlippedBitmap(Canvas canvas, Paint paint, RenderContext renderContext, Bitmap bitmap, int centerX, int centerY) {
        canvas.save();
        canvas.scale(1.0F, -1.0F, (float) centerX, (float) centerY);
        canvas.drawBitmap(bitmap, (float) centerX, (float) (centerY - bitmap.getHeight()), paint);
        canvas.restore();
    }

    public static void startFade() {
        fadeAlpha = 150;
        fading = true;
    }

    public static void drawFade(Canvas canvas) {
        if (fading) {
            // Starting from 150, the thirtieth call reaches 0 and the thirty-first clamps it and
            // ends the fade, still drawing one fully clear rect.
            fadeAlpha -= 5;
            if (fadeAlpha < 0) {
                fadeAlpha = 0;
                fading = false;
            }

            fadePaint.setColor(Color.BLACK);
            fadePaint.setAlpha(fadeAlpha);
            canvas.drawRect(0.0F, 0.0F, 800.0F, 480.0F, fadePaint);
        }

    }
}
