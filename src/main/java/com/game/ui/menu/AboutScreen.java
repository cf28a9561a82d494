/*
 * Shows one centred image on a black 800x480 field, with a back button in the bottom-right corner.
 * loadAssets must run before draw or onTouch, because both use the image and button it creates.
 * Touches are scaled into that 800x480 space, and a press on the button starts its animation.
 * goBack, polled by MenuScreen.updateMenu, returns to the menu once that animation has finished.
 */
package com.game.ui.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import app.dialog.GameOptions;
import com.game.ui.widget.ScaleButton;
import com.dalravik.SoundManager;
import com.core.GameCore;
import com.selnorex.BitmapLoader;
import com.selnorex.RenderContext;

public class AboutScreen {
	private Bitmap aboutImage;
	private Bitmap backIcon;
	private ScaleButton backButton;
	private int offsetX = 0;
	private int imageX = 0;
	private int bottomY = 0;
	private int imageHeight = 0;
	private boolean touching = false;

	public void loadAssets() {
		if (this.aboutImage == null) {
			this.aboutImage = BitmapLoader.loadAssetBitmap("menu/about.png");
			this.backIcon = BitmapLoader.loadAssetBitmap("sysIcon/sysBack.png");
			this.backButton = new ScaleButton(backIcon, 800
					- this.backIcon.getWidth(), 480 - backIcon.getHeight());
		}

		// (800 - width) / 2 centres the image, so a 600-pixel-wide image gives imageX 100. These
		// values are recomputed on every call, even when the bitmaps are already cached.
		this.imageX = (800 - aboutImage.getWidth()) / 2;
		this.bottomY = 480;
		this.imageHeight = aboutImage.getHeight();

	}

	public void onTouch(MotionEvent me) {
		// Dividing by GameOptions.scaleX and scaleY maps screen pixels into the fixed 800x480
		// layout that the button bounds use.
		float eventX = me.getX()/GameOptions.scaleX;
		float eventY = me.getY()/GameOptions.scaleY;
		if(me.getAction() == MotionEvent.ACTION_DOWN){
			if (backButton.containsPoint(eventX, eventY)) {
				backButton.start();
				SoundManager.playSound(0);
			} else {

				touching = true;
			}
		}else if(me.getAction() == MotionEvent.ACTION_UP){
			touching = false;
		}
	}

	public void draw(RenderContext r2, Paint p, Canvas c, int w, int h) {
		 p.setColor(Color.BLACK);
		 c.drawRect(0, 0, 800, 480, p);
		c.drawBitmap(
				this.aboutImage,
				(800 -  this.aboutImage.getWidth()) / 2,
				(480 - this.aboutImage.getHeight()) / 2,
				p);
		backButton.draw(c);
	}

	/**
	 * Polled each update. It leaves through menuScreen only after the button animation finishes,
	 * and clears the flag so it fires once.
	 */
	public void goBack() {
		if (backButton.finished) {
			backButton.finished = false;
			GameCore.instance.menuScreen.returnToMenu();
		}
	}

}
