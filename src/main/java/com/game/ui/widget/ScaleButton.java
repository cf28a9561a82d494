/*
 * Image button that plays a shrink-then-grow animation when pressed and raises finished when the
 * animation ends; owners poll finished and clear it to act on the press. Each draw call advances
 * the animation by one step, so its length is counted in frames.
 */
package com.game.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.dalravik.SoundManager;

public class ScaleButton {
	public Bitmap image;
	public Paint paint;
	private float scale = 1.f;
	private float scaleStep = -0.2f;

	public boolean shrinking = false;
	private float offsetX = 0;
	private float offsetY = 0;

	private int pressSound = 0;
	private boolean hasPressSound = false;
	private Bitmap scaledBitmap = null;
	public boolean finished = false;
	public boolean animating=false;

	public RectF bounds;
	RectF originBounds;

	public ScaleButton(Bitmap image, float left, float top) {
		this.image = image;
		paint = new Paint();
		offsetX = 0;
		offsetY = 0;
		// Bounds match the image size, placed at the given top-left corner.
		bounds = new RectF(left, top, left + this.image.getWidth(), top
				+ this.image.getHeight());
		originBounds = new RectF(bounds);
		hasPressSound = false;
	}

	public Bitmap scaleBitmap(Bitmap origin, float ratioWidth, float ratioHeight,
			RectF bounds) {
		Bitmap bmp;
		Matrix m = new Matrix();
		float px = bounds.centerX();
		float py = bounds.centerY();
		m.postScale(ratioWidth, ratioHeight, px, py);
		bmp = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(),
				origin.getHeight(), m, true);
		return bmp;
	}

	public void start() {
		animating = true;
		shrinking = true;
		scale = 1.f;
		if (hasPressSound)
			SoundManager.playSound(pressSound);
	}

	public void setPressSound(int sound) {
		hasPressSound = true;
		pressSound = sound;
	}

	public void draw(Canvas canvas) {
		if (animating) {
			if (shrinking) {
				// The scale drops by 0.2 per frame, going from 1.0 to 0.8 and then 0.6. The next
				// step gives 0.4, which is under 0.5, so it is reset to 0.2 before the button
				// grows back.
				scale = (float) (scale - 0.2);
				if (scale < 0.5f) {
					scale = 0.2f;
					shrinking = false;
				}
			} else {
				scale = (float) (scale + 0.2);
				// Once the scale passes 1 it is clamped and finished is raised, which is the
				// signal ButtonPanel and ShopScreen wait for.
				if (scale > 1.f) {
					scale = 1.f;
					animating = false;
					finished = true;
				}
			}
			scaledBitmap = scaleBitmap(image, scale, scale, bounds);
			// The scaled copy is centred on the centre of bounds, so the button shrinks toward its
			// middle.
			canvas.drawBitmap(scaledBitmap,
					bounds.centerX() - scaledBitmap.getWidth() / 2 + offsetX,
					bounds.centerY() - scaledBitmap.getHeight() / 2 + offsetY,
					null);
		} else {
			canvas.drawBitmap(image, null, bounds, null);
		}
	}

	public boolean containsPoint(float x, float y) {
		// Presses are ignored while the animation runs, so a running animation is never restarted.
		if(animating)return false;
		return bounds.contains(x, y);
	}
}
