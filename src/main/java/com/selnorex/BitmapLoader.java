/*
 * Decodes images straight from the app's assets through MainActivity.instance, so that field must
 * be set before any load; GameView uses this for the paused-screen icon.
 */
package com.selnorex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.chzb_hd_yd.MainActivity;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {

    public final static String fileSeparator = System.getProperty("file.separator", "\\");
    private static ClassLoader classLoader;
	static {
		try {
			classLoader = BitmapLoader.class.getClassLoader();
		} catch (Throwable e) {
			classLoader = null;
		}
	}

	/**
	 * The path is opened under assets; a leading "/" is dropped, as AssetReader does. Returns
	 * null when the file cannot be opened or decoded.
	 */
	public static Bitmap loadAssetBitmap(String fileName) {
		Bitmap image = null;
		BitmapFactory.Options bo = new BitmapFactory.Options();
		// Requests an alpha-only config with one byte per pixel, plus purgeable, shareable pixel
		// memory; the decoder may still choose another config.
		bo.inPreferredConfig = Bitmap.Config.ALPHA_8;
		bo.inPurgeable = true;
		bo.inInputShareable = true;
		InputStream is = null;

		try {

			is = MainActivity.instance.getAssets().open(fileName.startsWith("/") ? fileName.substring(1) : fileName);
		} catch (IOException e) {

			e.printStackTrace();
			System.out.println(e.toString() + "    " + fileName);
		}
		// A failed open is printed and leaves is null, which gives a null result instead of an
		// exception.
		if (is == null) {

			System.out.println(fileName + "   ===null");

		} else {

			// decodeStream itself returns null when the data cannot be decoded.
			image = (BitmapFactory.decodeStream(is, null, bo));
		}
		return image;

	}
	}
