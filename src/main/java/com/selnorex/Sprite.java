/*
 * Parses a .sprite text asset into a cell size, an anchor and per-action frame counts, then paints
 * one cell of a BitmapHolder image per draw call. Each instance keeps its own action and frame:
 * draw reads them to pick the source cell, and update and setAction change them.
 */
package com.selnorex;

import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * An animated figure: a png cut into equal cells, one row per action, one cell per frame.
 * <p>
 * A .sprite file is UTF-8 text holding whitespace-separated integers:
 * <pre>
 *     frameWidth frameHeight anchorX anchorY count0 count1 ... count(N-1)
 * </pre>
 * Its png (named by the caller, or given as a BitmapHolder) is a grid of frameWidth x frameHeight
 * cells: frame f of action a is the cell whose top-left corner is (f*frameWidth, a*frameHeight).
 * countA is the number of frames of action a; there are N actions. Drawing at (x,y) puts the
 * cell's point (anchorX,anchorY) on (x,y).
 * Example: "80 80 40 80 1 1 1 1" = 4 actions of 1 frame each, 80x80 cells, anchored at
 * bottom-centre.
 * <p>
 * draw/show paint the current frame and never advance; update/nextFrame/flush/reset advance
 * exactly one frame and wrap to 0. setAction/setAnimation/setState pick an action and restart at
 * frame 0; an action the file does not have picks action 0. The copy constructor shares the
 * parsed data and the image but keeps its own action and frame.
 */
public class Sprite {

	private BitmapHolder image;
	private int frameWidth, frameHeight;
	private int anchorX, anchorY;
	/**
	 * Holds one entry per action, taken from the numbers after the first four. Its length is the
	 * bound that setAction checks against.
	 */
	private int[] frameCounts;

	private int action;
	private int frame;

	/**
	 * Both Rects are reused on every draw, so painting a frame allocates no new Rect.
	 */
	private final Rect src = new Rect();
	private final Rect dst = new Rect();

	public Sprite(String spr, String png) {
		this(spr, new BitmapHolder(png));
	}

	public Sprite(String spr, BitmapHolder img) {
		this.image = img;
		int[] v = readInts(spr);
		this.frameWidth = v[0];
		this.frameHeight = v[1];
		this.anchorX = v[2];
		this.anchorY = v[3];
		// Every number after the first four is a frame count, so the action count is v.length - 4.
		// readInts guarantees there is at least one.
		this.frameCounts = new int[v.length - 4];
		System.arraycopy(v, 4, this.frameCounts, 0, this.frameCounts.length);
	}

	public Sprite(Sprite copy) {
		this.image = copy.image;
		this.frameWidth = copy.frameWidth;
		this.frameHeight = copy.frameHeight;
		this.anchorX = copy.anchorX;
		this.anchorY = copy.anchorY;
		// The counts array is shared, not copied, so the original and the copy read the same
		// array.
		this.frameCounts = copy.frameCounts;
		this.action = copy.action;
		this.frame = copy.frame;
	}

	/** Any failure comes out as a RuntimeException saying "not found", like BitmapHolder. */
	private static int[] readInts(String spr) {
		try {
			InputStream in = new AssetReader(spr).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[0x400];
			int n;
			// Reads the whole stream into memory before parsing; read returns -1 at the end of the
			// stream.
			while ((n = in.read(b)) >= 0) {
				out.write(b, 0, n);
			}
			// Trimming first keeps a leading or trailing newline from producing an empty token,
			// which parseInt would reject.
			String[] parts = new String(out.toByteArray(), "UTF-8").trim().split("\\s+");
			int[] v = new int[parts.length];
			for (int i = 0; i < parts.length; i++) {
				v[i] = Integer.parseInt(parts[i]);
			}
			// Fewer than five numbers would leave no action at all. This throw is caught just
			// below and rethrown with the same message.
			if (v.length < 5) {
				throw new RuntimeException(spr + " not found!");
			}
			return v;
		} catch (Exception e) {
			// A missing asset, a read error and a bad number all end here, so callers see a single
			// message.
			throw new RuntimeException(spr + " not found!");
		}
	}

	/** Paints the current frame with its anchor at (x,y); does not advance. */
	public void draw(RenderContext g, int x, int y) {
		// A frame at or past the action's count draws nothing. For example, setFrame(5) on a
		// 3-frame action gives a blank frame until update wraps it back to 0.
		if (this.frame >= getFrameCount()) {
			return;
		}
		int left = this.frame * this.frameWidth;
		int top = this.action * this.frameHeight;
		this.src.set(left, top, left + this.frameWidth, top + this.frameHeight);
		// The cell is shifted left and up by the anchor. With "80 80 40 80" and (x,y)=(100,200),
		// the cell covers x 60..140 and y 120..200.
		this.dst.set(x - this.anchorX, y - this.anchorY, x - this.anchorX + this.frameWidth, y - this.anchorY + this.frameHeight);
		Canvas c = g.getCanvas();
		c.drawBitmap(this.image.getBitmap(), this.src, this.dst, null);
	}

	public void show(RenderContext g, int x, int y) {
		draw(g, x, y);
	}

	/** Moves on one frame, back to 0 after the last. */
	public void update() {
		this.frame++;
		// For an action of 3 frames, the frame goes 0, 1, 2 and then back to 0.
		if (this.frame >= getFrameCount()) {
			this.frame = 0;
		}
	}

	public void nextFrame() {
		update();
	}

	public void flush() {
		update();
	}

	public void reset() {
		update();
	}

	/** Picks an action (0 when the file has no such action) and restarts it at frame 0. */
	public void setAction(int a) {
		// Negative values and values past the last action both fall back to action 0.
		this.action = (a >= 0 && a < this.frameCounts.length) ? a : 0;
		this.frame = 0;
	}

	public void setAnimation(int a) {
		setAction(a);
	}

	public void setState(int a) {
		setAction(a);
	}

	public int getAnimation() {
		return this.action;
	}

	public int getState() {
		return this.action;
	}

	public int getActionCount() {
		return this.frameCounts.length;
	}

	/** Number of frames of the current action. */
	public int getFrameCount() {
		return this.frameCounts[this.action];
	}

	public int getFrameIndex() {
		return this.frame;
	}

	public int getFrame() {
		return this.frame;
	}

	public void setFrame(int f) {
		this.frame = f;
	}
}
