/*
 * Loads an asset image through AssetReader, decodes it and keeps its size alongside it. Any
 * failure, including a decode that yields no bitmap (setBitmap's getWidth then throws), surfaces
 * as a RuntimeException naming the file.
 */
package com.selnorex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public final class BitmapHolder {


	public static final BitmapHolder load(String resName) {
		return new BitmapHolder(resName);
	}

	private Bitmap bitmap;
	private int width, height;// 图片的尺寸
	public BitmapHolder(String resName) {
		try {
			InputStream i = new AssetReader(resName).openStream();
			if (i == null) {
				throw new RuntimeException(resName + " not found!");
			}
			setBitmap(BitmapFactory.decodeStream(i, null,
					new BitmapFactory.Options()));
		} catch (Exception e) {
			throw new RuntimeException(resName + " not found!");
		}
	}
	private final void setBitmap(Bitmap b) {
		// The width and height are read once here and cached for the getters.
		this.bitmap = b;
		this.width = b.getWidth();
		this.height = b.getHeight();
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}
}
