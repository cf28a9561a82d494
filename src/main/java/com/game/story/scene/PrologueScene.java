/*
 * Runs a prologue sequence on an 800x480 virtual screen, chosen by the static mode field that
 * startMode sets. startMode creates the skip icon, skip button and transition once, then sets up
 * the state for the chosen mode. onTouch, update and drawFrame each branch on mode and on step,
 * which tracks progress within a mode. In the start mode, each press of the skip button turns a
 * ScrollingText page until none remain. Then a chapter title fades in, and after a wait the scene
 * hands off to LoadingScreen.
 */
package com.game.story.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.app.ui.cg.SceneTransition;
import com.a.a.a.loading.LoadingScreen;
import com.game.ui.widget.ScaleButton;
import com.selnorex.RenderContext;
import com.selnorex.BitmapLoader;
import com.braridor.HudOverlay;
import app.dialog.GameOptions;
import app.dialog.GameUtils;
import app.dialog.ScrollingText;

public class PrologueScene
{
	/**
	 * Static, so every instance shares it; all mode constants are negative and startMode is the
	 * only method here that writes it.
	 */
	public static int		mode					= -1;
	private static final int	MODE_START				= -1;
	private static final int	MODE_SCENE_2			= -2;
	private static final int	MODE_SCENE_3			= -3;
	private static final int	MODE_TRIAL_END			= -10;
	private static final int	MODE_FULL_END			= -11;
	private Bitmap			skipIcon;
	private ScaleButton		skipButton;
	private String[]		storyText							= {
			"秦始皇百年之后，秦二世继位。赋敛益重，戍徭无已，用法更为苛深，致使天下困疲不堪，人民陷于深重的苦难之中。"
					+ "&&终于，在秦二世元年七月，陈胜自立为将军，以吴广为都尉，以秦始皇长子扶苏与楚将项燕的名义号召群众起义。"
					+ "&&起义军迅速攻占蕲县，接着向关中挺进……&&",
			// Placeholder pages for the later scene modes, which read entries 3 and 4.
			"PROLOGUE TEXT 2", "PROLOGUE TEXT 3", "PROLOGUE TEXT 4", "PROLOGUE TEXT 5"};
	private int[]			pixelBuffer;
	/**
	 * Zero hides the title; prepareStoryText starts it at 60, so it takes (240-60)/5 = 36 frames
	 * to reach full brightness.
	 */
	private int				textAlpha;
	private int				textCenterX;
	private int				textTopY;
	private int				cgX									= 0;
	private int				cgY									= 0;
	private int				cgWidth								= 0;
	private int				cgHeight							= 0;
	private String[]		storyLines;
	private Bitmap			cgImage;
	private Bitmap[]		cgFrames;
	/**
	 * Sub-state within the current mode; startMode resets it to 0 for the start, scene 2 and scene
	 * 3 modes.
	 */
	private int				step								= 0;
	private int				slideX								= 0;
	private int				frameTimer							= 0;
	private int				waitTimer							= 0;
	private String[]		trialLines;
	private String			endMessage							= "体验结束。请购买正版游玩全内容！";
	/**
	 * Counts update ticks; only the trial-end mode sets it, and loading starts when it drops to
	 * zero.
	 */
	private int				skipCountdown						= 0;
	private int				reserved							= 0;
	SceneTransition			transition;

	private void setCgBounds(int x, int y, int w, int h) {
		cgX = x;
		cgY = y;
		cgWidth = w;
		cgHeight = h;
	}

	private void drawOverlay(Canvas canvas) {
		ScrollingText.instance.drawScroll(canvas);
	}

	/**
	 * Needs cgImage from showCgWithText; centres it horizontally, so a 600 px wide image lands at
	 * x=(800-600)/2=100.
	 */
	private void drawCgFrame(Canvas g, Paint paint) {
		g.drawBitmap(this.cgImage, (800 - this.cgImage.getWidth()) / 2, 0.0F, paint);
		ScrollingText.instance.drawPage(g, paint);
	}

	private void showDialog(String text) {
		// The box leaves a 32 px margin on each side: 32+736+32=800 and 32+416+32=480.
		ScrollingText.instance.startScroll(20, text, 32, 32, 736, 416);
	}

	private void showCgWithText(String text, int page) {
		this.cgImage = BitmapLoader.loadAssetBitmap("cg_res/chatu" + page + ".jpg");
		// The text box spans x 50 to 750 and ends at y 350+130=480, the bottom of the screen.
		ScrollingText.instance.layoutTextAt(20, text, 50, 350, 700, 130);
	}

	private void drawStoryText(Canvas g) {
		Paint paint = new Paint();
		if (this.textAlpha == 0)
		{
			return;
		}
		// Equal red, green and blue values give a grey that brightens as textAlpha rises.
		paint.setARGB(255, this.textAlpha, this.textAlpha, this.textAlpha);
		paint.setTextSize(40.0f);
		for (int i = 0; i < this.storyLines.length; i++)
		{
			g.drawText(this.storyLines[i], this.textCenterX - paint.measureText(this.storyLines[i]) / 2.0f, this.textTopY
					+ (i * 21), paint);
		}
		// Fade the text in until it reaches the maximum brightness
		this.textAlpha += 5;
		if (this.textAlpha >= 240)
		{
			this.textAlpha = 240;
		}
	}

	private void prepareStoryText(String title) {
		// Wraps at 764 px for size-40 text, with '&' as the break character.
		this.storyLines = GameUtils.wrapText(40, title, '&', 764);
		this.textAlpha = 60;
		this.textCenterX = 400;
		// Centres the block vertically; four lines give (480-84)/2=198.
		this.textTopY = (480 - this.storyLines.length * 21) / 2;
	}

	private void tickSkipCountdown() {
		// Because the count stops at zero, start2 fires once per countdown.
		if (this.skipCountdown > 0) {
			this.skipCountdown--;
			if (this.skipCountdown == 0) {
				LoadingScreen.start2(1, -1);
			}
		}
	}

	private void goToNextScene() {
		// From step 0 this shows the chapter title; from step 1 it moves to step 2 and starts
		// loading.
		switch (this.step) {
		case 0:
			this.step = 1;
			prepareStoryText("第一章 沛公起义");
			this.waitTimer = 0;
			break;
		case 1:
			this.step = 2;
			LoadingScreen.start2(2, 27);
			break;
		}
	}

	private void showNextDialog() {
		switch (this.step) {
		case 0:
			this.step = 1;
			showDialog(this.storyText[4]);
			break;
		case 1:
			this.step = 2;
			break;
		}
	}

	public void releaseResources() {
		// startMode reloads skipIcon once it is null, but scene 2 reloads cgFrames and pixelBuffer
		// only when that mode starts.
		this.skipIcon = null;
		this.cgFrames = null;
		this.pixelBuffer = null;
	}

	public void startMode(int mode) {
		PrologueScene.mode = mode;
		HudOverlay.startFade();
		if (skipIcon == null) {
			skipIcon = BitmapLoader.loadAssetBitmap("cg_res/skip.png");
		}
		// The button goes after the icon because its x position, 800 minus the icon width, puts it
		// in the top-right corner.
		if (skipButton == null) {
			skipButton = new ScaleButton(skipIcon, 800 - skipIcon.getWidth(), 0.0F);
			skipButton.setPressSound(0);
		}
		if (transition == null) {
			transition = new SceneTransition();
		}
		this.transition.reset();
		switch (mode) {
		case MODE_START:
			this.step = 0;
			this.slideX = 800;
			this.waitTimer = 0;
			showCgWithText(this.storyText[0], 0);
			break;
		case MODE_SCENE_2:
			this.step = 0;
			this.frameTimer = 100;
			this.waitTimer = 0;
			// Frame 5 sets both the buffer size and the bounds; for example, a 640x400 frame gives
			// 256000 ints and x=80.
			this.cgFrames = new Bitmap[6];
			for (int i = 0; i < this.cgFrames.length; i++)
			{
				this.cgFrames[i] = BitmapLoader.loadAssetBitmap("/cg/cg1_" + i + ".png");
			}
			this.pixelBuffer = new int[this.cgFrames[5].getWidth() * this.cgFrames[5].getHeight()];
			setCgBounds((800 - this.cgFrames[5].getWidth()) / 2, 4, this.cgFrames[5].getWidth(),
					this.cgFrames[5].getHeight());
			break;
		case MODE_SCENE_3:
			this.step = 0;
			this.slideX = 800;
			this.waitTimer = 0;
			showDialog(this.storyText[3]);
			break;
		case MODE_TRIAL_END:
		    skipCountdown = 200;
		    trialLines = null;
		    // Wraps the end message at 780 px for size-30 text.
		    trialLines = GameUtils.wrapText(30, endMessage, '&', 780);
		    break;
		}
	}

	public void onTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Dividing by the scale factors maps screen pixels into the 800x480 space that the
			// button uses.
			float tx = event.getX() / GameOptions.scaleX;
			float ty = event.getY() / GameOptions.scaleY;
			switch (mode) {
			case MODE_START:
				// Only the first step of the start mode reacts; update later picks up the button's
				// finished flag.
				if (step == 0 && skipButton.containsPoint(tx, ty)) {
					skipButton.start();
				}
				break;
			}
		}
	}

	public void drawFrame(RenderContext g, Paint paint, Canvas g2, int width, int height) {
		switch (mode) {
		case MODE_START:
			switch (step) {
			case 0:
				drawCgFrame(g2, paint);
				break;
			case 1:
				drawStoryText(g2);
				waitTimer++;
				// The title stays up for 51 frames before loading starts.
				if (waitTimer > 50) {
					goToNextScene();
					step = 2;
				}
				break;
			}
			break;
		case MODE_SCENE_3:
			switch (step) {
			case 0:
				drawOverlay(g2);
				// Scene 3 waits for each scroll to finish before it moves to the next page.
				if (ScrollingText.instance.isFinished()) {
					showDialog(this.storyText[4]);
					step = 1;
				}
				break;
			case 1:
				drawOverlay(g2);
				if (ScrollingText.instance.isFinished()) {
					showNextDialog();
					step = 2;
				}
				break;
			}
			break;
		case MODE_TRIAL_END:
		    if (trialLines == null) {
	            return;
	        }
	        // -1 is opaque white as an ARGB int.
	        paint.setColor(-1);
	        paint.setTextSize(30);
	        for (int i = 0; i < trialLines.length; i++) {
	            // Each line is centred on x=400, starting at y=240 with 32 px spacing.
	            g2.drawText(trialLines[i], 400 - paint.measureText(trialLines[i]) / 2, 240 + i * 32, paint);
	        }
		    break;
		case MODE_FULL_END:
			paint.setColor(-1);
			paint.setTextSize(20);
			g2.drawText("全剧终", 400, 240, paint);
			break;
		}
		// Draws overlays on top of the content from the first switch, then the HUD fade.
		switch (mode) {
		case MODE_FULL_END:
			// Blink the skip icon
			if (GameOptions.frameCount % 40 < 20) {
				g2.drawBitmap(skipIcon, 796.0F, 476.0F, null);
			}
			break;
		case MODE_SCENE_3:
		case MODE_START:
			if (step == 0) {
				skipButton.draw(g2);
			}
			break;
		case MODE_SCENE_2:
			// Both branches draw the fade and return, so scene 2 never reaches the final drawFade
			// call.
			switch (step) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				// The icon shows for 20 frames out of every 40.
				if (GameOptions.frameCount % 40 < 20) {
					g2.drawBitmap(skipIcon, 796.0F, 476.0F, null);
				}
				HudOverlay.drawFade(g2);
				return;
			default:
				HudOverlay.drawFade(g2);
				return;
			}
		}
		HudOverlay.drawFade(g2);
	}

	public void update() {
		switch (mode) {
		case MODE_START:
			if (step == 0 && skipButton.finished) {
				// Clearing the flag makes each press turn exactly one page.
				skipButton.finished = false;
				if (ScrollingText.instance.pageIndex < ScrollingText.instance.pageCount) {
					ScrollingText.instance.nextPage();
				} else {
					step = 1;
					prepareStoryText("第一章 沛公起义");
				}
			}
			break;
		case MODE_SCENE_2:
			if (!SceneTransition.isTransitioning()) {
				return;
			}
			return;
		case MODE_TRIAL_END:
		    // At one call per tick, the 200 set in startMode delays loading by 200 updates.
		    tickSkipCountdown();
		    break;
		}
	}
}
