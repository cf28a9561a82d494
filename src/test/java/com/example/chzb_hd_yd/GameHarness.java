/*
 * Wraps one Robolectric MainActivity so that host code can drive the running game. waitMs is the
 * clock: it lets real time pass in 40 ms steps, idles the main looper and redraws the window into
 * screen. tap, waitScene and close are built on it. Callers read pixels from screen and game state
 * from static fields, and save writes the latest frame out as a PNG.
 */
package com.example.chzb_hd_yd;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.core.GameCore;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part of a run, shared by the start command (Launcher) and the tests: builds
 * MainActivity on the 800x480 display, lets the game's own loop thread run, and draws the GameView
 * into a bitmap at the loop's pace (Robolectric draws no frames itself). Taps are in game space.
 */
public class GameHarness {

	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public final Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);

	public GameHarness() {
		// The device's part: every res/raw file plays as a short clip.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Lets the loop run for about ms, drawing one frame each 40 ms as the device would: the window,
	 * its background first, then the GameView.
	 */
	public void waitMs(int ms) throws InterruptedException {
		for (int t = 0; t < ms; t += 40) {
			// This is a real sleep, so the game's own thread advances; idling the looper
			// afterwards runs any work posted to the main thread.
			Thread.sleep(40);
			shadowOf(Looper.getMainLooper()).idle();
			// Draws through a new Canvas over the same bitmap at each step, so screen always holds
			// the latest frame.
			activity.getWindow().getDecorView().draw(new Canvas(screen));
		}
	}

	/** Lets the loop run until the scene is the one given, or ms pass; returns the scene id. */
	public int waitScene(int scene, int ms) throws InterruptedException {
		// The scene is checked before each wait, so a scene already reached returns at once.
		for (int t = 0; t < ms && GameCore.sceneId != scene; t += 40) {
			waitMs(40);
		}
		return GameCore.sceneId;
	}

	public void tap(int x, int y) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The 80 ms between press and release and the 400 ms afterwards give the loop several
		// frames to handle each event before the caller checks state.
		waitMs(80);
		touch(MotionEvent.ACTION_UP, x, y);
		waitMs(400);
	}

	public void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		// The event is sent straight to the GameView, using the coordinates exactly as given.
		activity.gameView.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Lets a load under way end (the scene is -1 while loading), then pauses the activity, so that
	 * the loop thread parks for good and a later harness in the same JVM runs alone.
	 */
	public void close() throws InterruptedException {
		for (int t = 0; t < 10000 && GameCore.sceneId == -1; t += 40) {
			waitMs(40);
		}
		// Pausing lets the loop thread park. The paused flag is static, so it is cleared
		// afterwards to keep the next harness's activity from starting paused.
		controller.pause();
		// Gives the loop thread time to reach its parked state before the flag is cleared.
		Thread.sleep(100);
		MainActivity.paused = false;
	}

	public void save(File file) throws Exception {
		// Creates any missing parent folders first. The quality value of 100 has no effect,
		// because PNG is lossless.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
