/*
 * Modal two-button dialog: a touch starts a button's press animation, and the choice reaches the
 * ResultListener later from draw, once that animation reports finished. The dialog images and
 * buttons are laid out on an 800 by 480 canvas, and touch coordinates are scaled back into that
 * canvas before hit testing. visible is only a flag for the owner; neither draw nor onTouch checks
 * it.
 */
package com.game.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import app.dialog.GameOptions;
import com.dalravik.SoundManager;
import com.selnorex.RenderContext;
import com.braridor.HudOverlay;

/*
 * Panel with two buttons: the primary button reports result 0,
 * the secondary button reports result 1, and a touch elsewhere
 * reports result 2 while enabled.
 */

public class ButtonPanel {
	private Bitmap background = null;
	private Bitmap overlay = null;

	private ScaleButton primaryButton;
	private ScaleButton secondaryButton;
	private ResultListener listener;
	
	private boolean enabled=false;

	/**
	 * Passed back with every result, so one listener can serve several panels.
	 */
	public final int id;
	private boolean showBackground;

	public ButtonPanel(ScaleButton leftButton, ScaleButton rightButton,
			Bitmap background, Bitmap overlay, int id, boolean showBackground) {
		this.id = id;
		this.primaryButton = leftButton;
		this.secondaryButton = rightButton;
		this.background = background;
		this.overlay = overlay;
		this.showBackground = showBackground;
	}

	public void show() {
		this.visible = true;
	}

	public void onTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Screen pixels are divided by the GameOptions scale so that hits are compared against
			// the 800 by 480 layout the buttons use.
			float x = event.getX() / GameOptions.scaleX;
			float y = event.getY() / GameOptions.scaleY;
			if (primaryButton != null && primaryButton.containsPoint(x, y)) {
				primaryButton.start();
				SoundManager.playSound(0);
			} else if (secondaryButton != null
					&& secondaryButton.containsPoint(x, y)) {
				secondaryButton.start();
				SoundManager.playSound(0);
			}else if(enabled){
				// The outside-tap result is reported at once rather than from draw; setListener
				// must have been called first, since listener is used without a check.
				listener.onResult(id, 2);
				hide();
			}
		}
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	public void draw(RenderContext glContext, Paint paint, Canvas canvas,
			int width, int height) {
		if (showBackground) {
			HudOverlay.drawDimOverlay(canvas);
		}
		if (background != null) {
			// Centres the image: a 400 by 200 background lands at (200, 140).
			canvas.drawBitmap(background, (800 - background.getWidth()) / 2,
					(480 - background.getHeight()) / 2, paint);
		}
		if (overlay != null) {
			canvas.drawBitmap(overlay, (800 - overlay.getWidth()) / 2,
					(480 - overlay.getHeight()) / 2, paint);
		}
		if (primaryButton != null) {
			primaryButton.draw(canvas);
		}
		if (secondaryButton != null) {
			secondaryButton.draw(canvas);
		}

		// The finished flag is cleared before the listener runs, so the same press is reported
		// only once.
		if (primaryButton != null && primaryButton.finished) {
			primaryButton.finished = false;
			hide();

			listener.onResult(id, 0);
		} else if (secondaryButton != null && secondaryButton.finished) {
			secondaryButton.finished = false;
			hide();
			listener.onResult(id, 1);
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled=enabled;
	}

	public boolean visible = false;

	public void hide() {
		this.visible = false;
	}
}
