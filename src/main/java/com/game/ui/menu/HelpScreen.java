/*
 * Pages through six help images laid side by side 800 units apart. onTouch measures the drag and
 * sets pageIndex on release. update, polled each frame, eases scrollOffset toward -800 * pageIndex
 * and blocks input while it moves. draw shifts every page by scrollOffset plus the live drag. A
 * back button and two pulsing side icons sit over the pages.
 */
package com.game.ui.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import app.dialog.GameOptions;
import com.game.ui.widget.ScaleButton;
import com.dalravik.SoundManager;
import com.core.GameCore;
import com.selnorex.BitmapLoader;
import com.selnorex.RenderContext;
import com.braridor.HudOverlay;

public class HelpScreen {
	private Bitmap[] pages;
	private Bitmap backIcon;
	private ScaleButton backButton;
	private int pageIndex = 0;
	private float scrollOffset = 0.0F;
	private float touchStartX;
	private float dragDelta = 0.0F;
	private boolean dragging = false;
	private boolean animating = false;
	private int velocity;
	private int lastTouchX;
	private Bitmap[] hdIcons;
	private Paint fadePaint = new Paint();
	private int alpha = 255;
	private boolean fadeUp  = false;

	/**
	 * offsetX and offsetY shift the centred banner and page together, so each page moves as one unit.
	 */
	private void drawPage(RenderContext r, Paint p, Canvas c, float offsetX, float offsetY, int pIndex) {
		c.drawBitmap(MenuScreen.menuBanner, 
				(800 - MenuScreen.menuBanner.getWidth())/2 + offsetX,  
				(480 - MenuScreen.menuBanner.getHeight())/2 + offsetY, p);
		c.drawBitmap(pages[pIndex], (800 - pages[pIndex].getWidth())/2 + offsetX, (480 - pages[pIndex].getHeight())/2 + offsetY, p);

	}

	public void loadAssets() {
		if (this.pages == null) {
			// Six pages match the 0..5 clamp in onTouch and the loops in draw.
			this.pages = new Bitmap[6];

			for (int i = 0; i < 6; ++i) {
				this.pages[i] = BitmapLoader
						.loadAssetBitmap("menu/help/bangzhu" + i + ".png");
			}

			this.backIcon = BitmapLoader.loadAssetBitmap("sysIcon/sysBack.png");
			this.backButton = new ScaleButton(backIcon, 800
					- this.backIcon.getWidth(), 480 - backIcon.getHeight());
		}
		if (this.hdIcons == null) {
			this.hdIcons = new Bitmap[2];
			for (int i = 0; i < 2; ++i) {
				this.hdIcons[i] = BitmapLoader
						.loadAssetBitmap("sysIcon/hd_" + i+ ".png");
			}
		}
	}

	public void onTouch(MotionEvent me) {
		// Input is ignored while update is still sliding, so a new swipe cannot start
		// mid-animation.
		if (this.animating) {
			return;
		}

		float eventX = me.getX()/GameOptions.scaleX;
		float eventY = me.getY()/GameOptions.scaleY;

		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			if (backButton.containsPoint(eventX, eventY)) {
				backButton.start();
				SoundManager.playSound(0);
			} else {
				if (!dragging) {
					touchStartX = eventX;
					dragging = true;
				}
			}
		} else if (me.getAction() == MotionEvent.ACTION_UP) {
			if (dragging) {
				// A release needs more than 100 units of drag to turn the page. Dragging right by
				// 150 goes back one page and dragging left by 150 goes forward. A shorter drag
				// snaps back to the current page.
				if (this.dragDelta > 100.0F) {
					pageIndex--;
					if (pageIndex < 0) {
						pageIndex = 0;
					}
				}else if (this.dragDelta < -100.0F) {
					++pageIndex;
					if (pageIndex > 5) {
						pageIndex = 5;
					}
				}

				dragging = false;
				// The drag is folded into scrollOffset so the strip stays where the finger left
				// it, and update slides it on from there.
				scrollOffset += dragDelta;
				dragDelta = 0.0F;
			}
		} else if (me.getAction() == MotionEvent.ACTION_MOVE) {
			if (dragging) {
				if (eventX > touchStartX) {
					dragDelta = eventX - touchStartX;
				}  else if (eventX < touchStartX) {
					dragDelta = eventX - touchStartX;
				}
			}
			
			// The distance moved since the last MOVE event becomes the per-frame step that update
			// uses.
			velocity = (Math.abs((int)(lastTouchX - eventX)));
			lastTouchX = (int)eventX;
		}
	}

	public void draw(RenderContext r, Paint p, Canvas canvas, int weight,
			int height) {
		for (int i = 0; i < 6; i++) {
			// Page i sits at i*800 plus the offsets, so with scrollOffset -800 and weight 0, page
			// 1 lands at x=0.
			drawPage(r, p, canvas, (i * 800 + weight) + scrollOffset + dragDelta, height, i);
		}
		// alpha swings between 0 and 255 in steps of 20, about 13 frames each way, to pulse the
		// side icons.
		if(fadeUp){
			alpha +=20;
			if(alpha > 255){
				alpha = 255;
				fadeUp = !fadeUp;
			}
		}else{
			alpha -=20;
			if(alpha < 0){
				alpha = 0;
				fadeUp = !fadeUp;
			}
		}
		fadePaint.setAlpha(alpha);
		for (int i = 0; i < 2; i++) {
			int hdX = i == 0 ? 0 :800 - hdIcons[i].getWidth();
			canvas.drawBitmap(hdIcons[i]
					, hdX
					, 0 + ((480 - hdIcons[i].getHeight()) / 2) + height
					, fadePaint
					);
		}
		
		HudOverlay.drawDots(canvas, p, pageIndex, 6, 300, 400, 450);
		backButton.draw(canvas);
	}

	public void update() {

		if (backButton.finished) {
			backButton.finished = false;
			GameCore.instance.menuScreen.returnToMenu();
		}
		if(!dragging){
			// Steps below 20 are raised to 20, so even after a slow swipe the slide moves at least
			// 20 units a frame.
			if (velocity > -20 && velocity < 0) {
				velocity = 20;
			} else if (velocity < 20 && velocity > 0) {
				velocity = 20;
			}else if(velocity == 0){
				velocity = 20;
			}
			
			// slide the pages until the selected one is in place
			if (scrollOffset > (-800 * pageIndex)) {
				scrollOffset -= velocity;
				animating = true;
				// Clamping stops an overshoot. Going from -790 toward -800 with a step of 20 would
				// reach -810, so the offset is set to -800.
				if (scrollOffset < (-800 * pageIndex)) {
					scrollOffset = -800 * pageIndex;
				}
			} else if (scrollOffset < (-800 * pageIndex)) {
				scrollOffset += velocity;
				animating = true;
				if (scrollOffset > (-800 * pageIndex)) {
					scrollOffset = -800 * pageIndex;
				}
			} else {
				animating = false;
			}
		}
	}
}
