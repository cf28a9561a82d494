/*
 * Shows start-up logos one at a time, centred on black, then hands off to the menu through
 * LoadingScreen.start2(1, -1). While introActive is true, draw and onTouch do nothing. In that
 * state update only counts calls in logoIndex and enters the menu on the sixth call. Otherwise
 * draw advances logoIndex every frameDelay frames during the firstLogo phase, and a press skips
 * ahead. Passing the last logo enters the menu, unless finishOnLast holds the phase at secondLogo.
 */
package com.game.ui.splash;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.a.a.a.loading.LoadingScreen;
import com.selnorex.BitmapLoader;
import com.selnorex.RenderContext;

public class SplashScreen {
	private Bitmap logo;
	private final int noLogo = -1, firstLogo = 0,
			secondLogo = 1;
	private int phase = secondLogo;
	private boolean finishOnLast = false;
	private final int slots[] = new int[3];
	private final byte logoCount = 3;
	private final byte frameDelay = 60;
	private byte frameCounter = 0;
	private byte logoIndex = 0;
	private boolean introActive = true;

	private void loadLogo(int i) {

		switch (i) {
		case firstLogo:
			 logo = BitmapLoader.loadAssetBitmap("logo/logo1.png");
			break;
		case secondLogo:
			 logo = BitmapLoader.loadAssetBitmap("logo/logo2.png");
			break;
		// Indices 1 and 2 load the same bitmap.
		case 2:
			 logo = BitmapLoader.loadAssetBitmap("logo/logo2.png");
			break;
		}
	}

	private void enterMenu() {
		LoadingScreen.start2(1, -1);
	}

	public void restart() {
		phase = firstLogo;
		loadLogo(logoIndex);
	}

	public void dispose() {

	}

	public void onTouch(MotionEvent me) {
		if (introActive)
			return;
		switch (me.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (phase == noLogo) {
				phase = firstLogo;
				loadLogo(logoIndex);
				return;
			}
			// On the last logo a press ends the sequence instead of advancing.
			if (logoIndex == 2) {
				if (finishOnLast)
					phase = secondLogo;
				else
					enterMenu();
				return;
			}
			if (logoIndex < logoCount - 1)
				logoIndex++;
			else
				return;
			frameCounter = 0;

			loadLogo(logoIndex);
			break;
		}
	}

	public void draw(RenderContext r, Paint p, Canvas c, int w, int h) {
		if (introActive)
			return;

		if (logo != null) {
			p.setColor(Color.BLACK);
			c.drawRect(0, 0, 800, 480, p);
			c.drawBitmap(logo, (800 >> 1) - (logo.getWidth() >> 1),
					(480 >> 1) - (logo.getHeight() >> 1), p);
			// while running, each logo stays for a fixed number of frames
			if (phase == firstLogo) {
				 // The check reads the old counter value, so a logo advances on its 62nd frame,
				 // when the counter is 61 and greater than 60.
				 if (frameCounter++ > frameDelay) {
					if (logoIndex < logoCount) {
						logoIndex++;
					frameCounter = 0;

						// Index 3 is past the last logo, so the sequence ends before loadLogo is
						// reached with it.
						if (logoIndex > 2) {
							if (finishOnLast)
								phase = secondLogo;
							else
								enterMenu();
							return;
						}
					}
					loadLogo(logoIndex);
				}
			}

		}

	}

	private int alpha = 255;
	boolean fadeUp = false;;

	public void update() {
		if (introActive) {
			// the intro only waits a few updates before opening the menu
			if (logoIndex++ == 5) {
				enterMenu();
			}
		} else {
			// alpha pulses between 0 and 255 in steps of 10, reversing at each end.
			if (fadeUp) {
				alpha += 10;
				if (alpha > 255) {
					alpha = 255;
					fadeUp = !fadeUp;
				}
			} else {
				alpha -= 10;
				if (alpha < 0) {
					alpha = 0;
					fadeUp = !fadeUp;
				}
			}
		}
	}
}
