/*
 * Shows a loading screen while a worker thread prepares the next scene. start2 records the target
 * mode and value, blanks the current scene and restarts the countdown. update counts down,
 * launches a LoadingThread partway through, and switches to the target scene once the countdown
 * ends and the thread has set ready. loadResources must run before draw, because it loads the
 * background bitmap. Static fields carry mode, value and the last loaded mode between the screen
 * and the thread.
 */
package com.a.a.a.loading;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.dalravik.SoundManager;
import com.core.GameCore;
import com.selnorex.BitmapLoader;
import com.selnorex.RenderContext;
import com.selnorex.Sprite;
import app.dialog.GameOptions;

public class LoadingScreen {
	private Bitmap background;
	private Bitmap[] frameBitmaps; // 连续帧动画
	private static int timer = 0;
	static int loadedMode;
	static byte state = 0;
	int progress = 0;
	/**
	 * The loading thread writes this flag and update reads it from another thread, so volatile
	 * makes the change visible there.
	 */
	volatile boolean ready = false;
	public static Sprite sprite;
	private static String[] loadingLabels = new String[] { "载", "入", "中", ".",
			".", "." };
	private static int labelIndex = 0;
	public static boolean finished = false;
	static int mode;
	static int value;
	int lastIndex;

	/**
	 * Scene id -1 hands control to this screen, and timer 100 makes update start loading again
	 * after ten calls.
	 */
	public static void start2(int newMode, int newValue) {
		SoundManager.stopMusic();
		mode = newMode;
		value = newValue;
		GameCore.setSceneId(-1);
		timer = 100;
		finished = false;
		labelIndex = 0;
	}

	public LoadingScreen() {
		state = 0;
		if (sprite == null) {
			sprite = new Sprite("npc/n_20.sprite", "npc/n_20.png");
		}
		if (frameBitmaps == null) {
			frameBitmaps = new Bitmap[6];
			for (int i = 0; i < 6; i++) {
				if (i < 4) {
					frameBitmaps[i] = BitmapLoader.loadAssetBitmap("nowload/l_" + i + ".png");
				} else {
					// 后两个点复用第四张图
					frameBitmaps[i] = frameBitmaps[3];
				}
			}
		}
	}

	/**
	 * Modes 2 and 4 share track 3; mode 0 and any other value leave the music unchanged.
	 */
	final void applyMode() {
		switch (mode) {
		case 1:
			SoundManager.changeMusic(0);
			break;
		case 2:
		case 4:
			SoundManager.changeMusic(3);
			break;
		case 3:
			SoundManager.changeMusic(2);
			break;
		case 5:
			SoundManager.changeMusic(1);
			break;
		}
	}

	private void startLoadThread() {
		ready = false;
		new LoadingThread(this).start();
	}

	public void loadResources() {
		loadedMode = 0;
		timer = 100;
		background = BitmapLoader.loadAssetBitmap("nowload/duqubeijing.jpg");
		if (sprite == null) {
			sprite = new Sprite("npc/n_20.sprite", "npc/n_20.png");
		}
		sprite.setAction(1);
		System.out.println("加载spx完成");
	}

	public void onTouch(MotionEvent event) {
	}

	public void draw(RenderContext g, Paint mPaint, Canvas canvas, int x, int y) {
		canvas.drawBitmap(background, x, y, mPaint); //绘制背景
		
		// The highlight only advances when GameOptions.frameCount is a multiple of 3, and wraps from 5
		// back to 0.
		if (GameOptions.frameCount % 3 == 0) {
			labelIndex++; // 更换载入界面的文字
			if (labelIndex > loadingLabels.length - 1) {
				labelIndex = 0;
			}
		}
		lastIndex = 0;
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(20);//设置字体大小
		int offsetX=0;//用于横向平移文字
		for (int i = 0; i < loadingLabels.length; i++) {
			if (i < 4) {
				// The first four images sit 50 px apart and the dots 20 px apart, giving x
				// positions 550, 600, 650, 700, 720 and 740.
				offsetX = offsetX+ 50;
			} else {
				offsetX = offsetX + 20;
			}
			if (i == labelIndex) { // 当前字符上移10像素
				canvas.drawBitmap(
						frameBitmaps[i],
						offsetX + 500,
						458
								- frameBitmaps[i].getHeight(), mPaint);
			} else {
				canvas.drawBitmap(
						frameBitmaps[i],
						offsetX + 500,
						468
								- frameBitmaps[i].getHeight(), mPaint);
			}
		}
		sprite.draw(g, 500, 468);
		sprite.nextFrame();
	}

	/**
	 * Releases the scene of loadedMode, which is the last mode loaded.
	 */
	public void releaseLoadedScene() {
		switch (loadedMode) {
		case 0:
			GameCore.instance.releaseSplashScreen();
			break;
		case 1:
			GameCore.instance.releaseMenuScreen();
			break;
		case 2:
			GameCore.instance.releaseStageScene();
			break;
		case 3:
			GameCore.instance.releasePrologueScene();
			break;
		case 4:
			GameCore.instance.releaseStageScene();
			break;
		case 5:
			GameCore.instance.releaseRestScreen();
			break;
		}
	}

	public void update() {
		// Stepping by 2 from 100 hits exactly 80, so loading starts only once; this guard stops
		// the countdown at -2.
		if (timer >= 0) {
			timer -= 2;
		}
		// 计时到80时开始后台载入，计时结束且载入完成后切换场景
		if (timer == 80) {
			startLoadThread();
		} else if (timer <= 0 && ready) {
			ready = false;
			GameCore.setSceneId(mode);
			SoundManager.playMusic();
		}
	}
}
