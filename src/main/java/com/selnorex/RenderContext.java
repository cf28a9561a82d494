/*
 * Carries the canvas of the current frame together with its width and height. setCanvas swaps all
 * three at once, and getCanvas hands the canvas to whatever draws.
 */
package com.selnorex;

import android.graphics.Canvas;

/**
 * Holds the canvas of the frame being drawn and its size. GameView reuses one and changes its
 * canvas each frame; Sprite draws through it.
 */
public class RenderContext {

	private Canvas canvas;
	private int width, height;

	public RenderContext(Canvas canvas, int width, int height) {
		setCanvas(canvas, width, height);
	}

	public void setCanvas(Canvas canvas, int width, int height) {
		this.canvas = canvas;
		this.width = width;
		this.height = height;
	}

	public Canvas getCanvas() {
		return canvas;
	}
}
