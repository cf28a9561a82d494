/*
 * Hosts the game in a single view driven by a background thread. The constructor records the
 * screen size and scale factors against an 800×480 layout, loads the paused-screen icon, then
 * starts GameCore, the sounds and the loop thread. Each frame the loop updates the scene, posts a
 * redraw, then sleeps to hold about 25 frames per second. updateScene, onDraw and onTouchEvent
 * share the view's monitor, and while MainActivity.paused is set the loop waits on that monitor
 * until a touch calls resumeGame.
 */
package com.example.chzb_hd_yd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import app.dialog.GameOptions;

import com.dalravik.SoundManager;
import com.core.GameCore;
import com.selnorex.BitmapLoader;
import com.selnorex.RenderContext;

public class GameView extends View implements SurfaceHolder.Callback, Runnable {

	private Paint paint;
	private RenderContext renderer;
	private Bitmap anyKeyIcon;
	private GameCore scene;

	/**
	 * The per-frame budget is 1000 / 25 = 40 ms.
	 */
	int targetFps = 25;

	float currentFps = 0f;
	long frameStart = 10L;
	long workTime = 100;
	long previousFrameStart = 10L;
	long frameInterval = 10L;

	public GameView(Context context) {
		super(context);
		setKeepScreenOn(true);
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		DisplayMetrics metric = getResources().getDisplayMetrics();
		GameOptions.screenWidth = metric.widthPixels;
		GameOptions.screenHeight = metric.heightPixels;
		// These factors map the 800×480 logical layout onto the screen; a 1600×960 display gives
		// 2.0 on both axes.
		GameOptions.scaleX = GameOptions.screenWidth / 800.0F;
		GameOptions.scaleY = GameOptions.screenHeight / 480.0F;
		System.out.println("Def.SCALE_X=" + GameOptions.scaleX + "Def.SCALE_Y="
				+ GameOptions.scaleY);
		anyKeyIcon = BitmapLoader.loadAssetBitmap("sysIcon/anyKey.png");

		setFocusableInTouchMode(true);
		startGame(); // 开始游戏
	}

	private void drawScene(RenderContext c, Paint paint, Canvas canvas) {

		if (MainActivity.paused) {

			paint.setColor(Color.BLACK);
			// While paused, the whole logical screen is blacked out and the icon is centred on
			// (400, 240).
			canvas.drawRect(0, 0, 800, 480, paint);
			canvas.drawBitmap(anyKeyIcon,
					400 - anyKeyIcon.getWidth() / 2,
					240 - anyKeyIcon.getHeight() / 2, null);
		} else {

			scene.render(c, paint, canvas, 0, 0);
			paint.setColor(0xff00ff00);
			paint.setTextSize(40);
			if (frameInterval != 0)
				currentFps = 1000 / frameInterval;

		}
	}

	private void startGame() {
		if (scene == null) {
			scene = new GameCore();
		}
		scene.init();
		SoundManager.initialize();
		new Thread(this).start();
	}

	// 每帧的更新动作在此处进行
	private synchronized void updateScene() {
		if (!MainActivity.paused) {
			scene.update();
		}
	}

	public void resumeGame() {
		// Clears paused and restarts music; the loop thread wakes once this block releases the
		// monitor.
		synchronized (this) {
			this.notify();
			MainActivity.paused=false;
			SoundManager.playMusic();
		}
	}

	public void run() {
		while (true) {
			GameOptions.frameCount++;
			// The counter wraps to 0 after passing 1,000,000, and changeMusic reads its parity.
			if (GameOptions.frameCount > 1000000)
				GameOptions.frameCount = 0;
			// Blocks until resumeGame notifies; this is checked once per frame, under the monitor
			// that resumeGame holds, so its notify cannot come between the check and the wait.
			synchronized (this) {
				if (MainActivity.paused) {
					try {
						this.wait();
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				}
			}
			frameStart = System.currentTimeMillis();
			// previousFrameStart keeps this frame's start so that frameInterval, measured after
			// the sleep, covers both the work and the sleep.
			previousFrameStart = frameStart;
			updateScene();
			postInvalidate();
			workTime = System.currentTimeMillis() - frameStart;
			// For example, 12 ms of work sleeps 40 - 12 = 28 ms, and 40 ms or more of work skips
			// the sleep.
			if (workTime < 1000 / targetFps) {
				try {
					Thread.sleep(1000 / targetFps - workTime); // 控制帧率
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
			frameInterval = System.currentTimeMillis() - previousFrameStart;

		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (canvas != null) {
			// Scaling the canvas first lets the scene draw in 800×480 coordinates.
			canvas.scale(GameOptions.scaleX, GameOptions.scaleY);

			// The render context is created once and then pointed at each new canvas.
			if (renderer == null) {
				renderer = new RenderContext(canvas, getWidth(), getHeight());
			} else {
				renderer.setCanvas(canvas, getWidth(), getHeight());
			}
			paint.setAlpha(255);
			drawScene(renderer, paint, canvas);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Synchronized with updateScene, so a touch never reaches the scene in the middle of an update.
	 */
	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {
		// A touch while paused only resumes the game and is not passed to the scene.
		if (MainActivity.paused) {
			resumeGame();
			System.out.println("游戏继续进行");
			return false;
		}
		scene.onTouch(event);
		return true;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	public void surfaceCreated(SurfaceHolder holder) {

	}

	public void surfaceDestroyed(SurfaceHolder holder) {

	}
}
