/*
 * Draws the round-start, round, win and loss banners of a battle, and turns the win and loss
 * screens into the next scene. A caller enters a screen with setState, which loads that screen's
 * bitmaps and, for the win screen, pays the map's reward at once. draw is then called every frame
 * and times each banner with frameCounter, posX and animOffset. A touch only starts a ScaleButton;
 * draw polls the button's finished flag and passes a key to handleKey. For a win, handleKey saves
 * actor stats, moves the stage bag into bagStore and routes by RoleConfig.mapId.
 */
package com.app.ui.cg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import app.assets.ImageAssets;
import bag.BagData;
import bag.BagStore;
import com.a.a.a.loading.LoadingScreen;
import com.game.ui.widget.ScaleButton;
import com.dalravik.SoundManager;
import com.core.GameCore;
import com.selnorex.BitmapHolder;
import com.selnorex.BitmapLoader;
import com.selnorex.RenderContext;
import com.braridor.HudOverlay;
import app.dialog.GameOptions;
import game.npc.GameSaveManager;
import game.npc.RoleConfig;
import npc.NpcActor;

/**
 * Round banners, win and loss screens, and the reward payout for the current RoleConfig.mapId.
 */
public class CgResultView {
	private Bitmap startBitmap;
	private Bitmap roundBitmap = null;
	private Bitmap restRoundBitmap = null;
	private Bitmap backBitmap = null;
	private BitmapHolder resourceHolder = null;
	/**
	 * Frames since the current banner state began, raised by one in every draw call; setState
	 * zeroes it for states 0 to 3, 6 and 7, and the thresholds 20/30, 40/60 and 60/90 in draw
	 * split each banner into its phases.
	 */
	private int frameCounter = 0;
	private int[] shakeOffsets = { 3, 5, 10, 5, 3 };
	private int[] darkColors = { 558061, 6156797, 16777215, 6156797, 558061 };
	private int[] redColors = { 16719360, 16735627, 16777215, 16735627, 16719360 };
	private Bitmap lanternBitmap;
	private Bitmap ribbonBitmap;
	private int tick = 0;
	/**
	 * Horizontal center of the banner in states 1, 2, 6 and 7; every real state change resets it
	 * to 0, so each banner slides in from the left edge.
	 */
	private int posX;
	/**
	 * Stepped by 2 per frame and kept within -13..0 by the banner phases: 7 frames down to -13,
	 * then 7 frames back up to 0.
	 */
	private int offsetX;
	/**
	 * Grows by 0.1 on every drawLantern or drawRibbon call and is passed on as the scale argument,
	 * so the decoration changes frame by frame; setState resets it to 0.
	 */
	private float animOffset = 0.0F;
	private Bitmap menuIcon;
	private Bitmap rewardIcon;
	/**
	 * 2 pays through addMaterial, 3 through addConsumable, 4 as gold; any other value makes
	 * applyReward pay nothing.
	 */
	private int rewardType;
	private int rewardIndex;
	private int rewardAmount;
	private String rewardLabel;
	private ScaleButton confirmButton;
	private ScaleButton yesButton;
	private ScaleButton backButton;
	/**
	 * Shared by every instance because it is static; -1 makes draw, handleKey and onTouch do
	 * nothing, and loadImages sets it so the next setState call is always treated as a change.
	 */
	public static byte currentState = -1;

	private void drawLantern(Canvas c, int x, int y) {
		animOffset += 0.1;
		HudOverlay.drawScaledBitmap(c, null, lanternBitmap, animOffset, 0, 220);
	}

	/**
	 * Writes the actor's level and exp into its roleTable row (the row whose column 0 is the
	 * actor's role id), columns 1 and 2.
	 */
	private void storeRoleStats(NpcActor actor) {
		// Every row whose column 0 equals actor.startX is overwritten, because the loop does not
		// stop at the first match; an actor with no matching row writes nothing.
		for (int i = 0; i < RoleConfig.roleTable.length; ++i) {
			if (RoleConfig.roleTable[i][0] == actor.startX) {
				RoleConfig.roleTable[i][1] = actor.stats.level;
				RoleConfig.roleTable[i][2] = actor.stats.exp;
			}
		}
	}

	private void drawRibbon(Canvas c, int x, int y) {
		animOffset += 0.1;
		HudOverlay.drawScaledBitmap(c, null, ribbonBitmap, animOffset, 0, 220);
	}

	private void storeAllyStats() {
		for (int i = 0; i < GameScene.instance.world.entityManager.npcs.length; ++i) {
			NpcActor actor = GameScene.instance.world.entityManager.npcs[i];
			// Empty slots in the npcs array are skipped; only actors whose getSide() returns -1
			// have their level and exp saved.
			if (actor != null && actor.getSide() == -1) {
				storeRoleStats(actor);
			}
		}
	}

	private void drawRewardLabel(Canvas c, int x, int y) {
		Paint paint = new Paint();
		if (rewardIcon != null) {
			paint.setColor(Color.WHITE);
			paint.setTextSize(14.0F);

			// Centers the icon on (x+29, y+30); with the call from draw, (288, 337) gives a center
			// of (317, 367).
			c.drawBitmap(rewardIcon, (x + 29)
					- rewardIcon.getWidth() / 2, (y + 30) - rewardIcon.getHeight()
					/ 2, paint);
			// Both texts are centered on x+91 by subtracting half their measured width; the name's
			// baseline is at y+26 and the amount's at y+56, so 363 and 393 for the call from draw.
			c.drawText(rewardLabel,
					(x + 91) - paint.measureText(rewardLabel) / 2.0F, y+26, paint);
			c.drawText(String.valueOf(rewardAmount), (x + 91)
					- paint.measureText(String.valueOf(rewardAmount)) / 2.0F,
					y + 56, paint);
		}
	}

	/**
	 * Chooses the reward for RoleConfig.mapId and adds it to the bag or to gold immediately.
	 */
	private void applyReward() {
		// Map ids with no case, such as 21 to 25, leave the reward fields as an earlier call set
		// them, so the second switch repeats that payout. On a fresh instance rewardType is 0 and
		// rewardIcon is null, so nothing is paid and drawRewardLabel draws nothing.
		switch (RoleConfig.mapId) {
		case 0:
			rewardType = 4;
			rewardIndex = 0;
			rewardAmount = 3000;
			rewardIcon = ImageAssets.goldIcon;
			rewardLabel = "\u91d1\u94b1";
			break;
		case 1:
			rewardType = 4;
			rewardIndex = 0;
			rewardAmount = 4000;
			rewardIcon = ImageAssets.goldIcon;
			rewardLabel = "\u91d1\u94b1";
			break;
		case 2:
			rewardType = 3;
			rewardIndex = 14;
			rewardAmount = 1;
			rewardIcon = ImageAssets.toolIcons[rewardIndex];
			rewardLabel = BagData.toolNames[rewardIndex];
			break;
		case 3:
			rewardType = 3;
			rewardIndex = 11;
			rewardAmount = 1;
			rewardIcon = ImageAssets.toolIcons[rewardIndex];
			rewardLabel = BagData.toolNames[rewardIndex];
			break;
		case 4:
			rewardType = 3;
			rewardIndex = 10;
			rewardAmount = 1;
			rewardIcon = ImageAssets.toolIcons[rewardIndex];
			rewardLabel = BagData.toolNames[rewardIndex];
			break;
		case 5:
			rewardType = 3;
			rewardIndex = 12;
			rewardAmount = 1;
			rewardIcon = ImageAssets.toolIcons[rewardIndex];
			rewardLabel = BagData.toolNames[rewardIndex];
			break;
		case 6:
			rewardType = 3;
			rewardIndex = 8;
			rewardAmount = 1;
			rewardIcon = ImageAssets.toolIcons[rewardIndex];
			rewardLabel = BagData.toolNames[rewardIndex];
			break;
		case 7:
			rewardType = 4;
			rewardIndex = 0;
			rewardAmount = 3500;
			rewardIcon = ImageAssets.goldIcon;
			rewardLabel = "\u91d1\u94b1";
			break;
		case 8:
			rewardType = 4;
			rewardIndex = 0;
			rewardAmount = 4000;
			rewardIcon = ImageAssets.goldIcon;
			rewardLabel = "\u91d1\u94b1";
			break;
		case 9:
			rewardType = 4;
			rewardIndex = 0;
			rewardAmount = 5000;
			rewardIcon = ImageAssets.goldIcon;
			rewardLabel = "\u91d1\u94b1";
			break;
		case 10:
			rewardType = 4;
			rewardIndex = 0;
			rewardAmount = 6000;
			rewardIcon = ImageAssets.goldIcon;
			rewardLabel = "\u91d1\u94b1";
			break;
		case 11:
			rewardType = 4;
			rewardIndex = 0;
			rewardAmount = 2000;
			rewardIcon = ImageAssets.goldIcon;
			rewardLabel = "\u91d1\u94b1";
			break;
		case 12:
			rewardType = 2;
			rewardIndex = 7;
			rewardAmount = 2;
			rewardIcon = ImageAssets.equipIcons[rewardIndex];
			rewardLabel = BagData.equipNames[rewardIndex];
			break;
		case 13:
			rewardType = 4;
			rewardIndex = 0;
			rewardAmount = 3000;
			rewardIcon = ImageAssets.goldIcon;
			rewardLabel = "\u91d1\u94b1";
			break;
		case 14:
			rewardType = 2;
			rewardIndex = 7;
			rewardAmount = 3;
			rewardIcon = ImageAssets.equipIcons[rewardIndex];
			rewardLabel = BagData.equipNames[rewardIndex];
			break;
		case 15:
			rewardType = 4;
			rewardIndex = 0;
			rewardAmount = 4000;
			rewardIcon = ImageAssets.goldIcon;
			rewardLabel = "\u91d1\u94b1";
			break;
		case 16:
			rewardType = 2;
			rewardIndex = 7;
			rewardAmount = 4;
			rewardIcon = ImageAssets.equipIcons[rewardIndex];
			rewardLabel = BagData.equipNames[rewardIndex];
			break;
		case 17:
			rewardType = 4;
			rewardIndex = 0;
			rewardAmount = 5000;
			rewardIcon = ImageAssets.goldIcon;
			rewardLabel = "\u91d1\u94b1";
			break;
		case 18:
			rewardType = 2;
			rewardIndex = 7;
			rewardAmount = 5;
			rewardIcon = ImageAssets.equipIcons[rewardIndex];
			rewardLabel = BagData.equipNames[rewardIndex];
			break;
		case 19:
			rewardType = 4;
			rewardIndex = 0;
			rewardAmount = 6000;
			rewardIcon = ImageAssets.goldIcon;
			rewardLabel = "\u91d1\u94b1";
			break;
		case 20:
			rewardType = 2;
			rewardIndex = 7;
			rewardAmount = 6;
			rewardIcon = ImageAssets.equipIcons[rewardIndex];
			rewardLabel = BagData.equipNames[rewardIndex];
			break;
		case 26:
			rewardType = 4;
			rewardIndex = 0;
			rewardAmount = 5000;
			rewardIcon = ImageAssets.goldIcon;
			rewardLabel = "\u91d1\u94b1";
		}
		// The payout goes into the stage inventory, or into Inventory.gold for type 4; handleKey
		// later moves it to bagStore through backupRewardLists.
		switch (rewardType) {
		case 2:
			GameCore.instance.inventory.addMaterial(rewardIndex, rewardAmount);
			break;
		case 3:
			GameCore.instance.inventory.addConsumable(rewardIndex, rewardAmount);
			break;
		case 4:
			Inventory.addGold(rewardAmount);
		}
	}

	/**
	 * 加载动画资源
	 */
	public void loadImages() {
		// lanternBitmap is the guard for both decoration bitmaps, which are loaded together, so
		// repeated calls do not reload them.
		if (lanternBitmap == null) {
			ribbonBitmap = BitmapLoader.loadAssetBitmap("cg_res/caitiao.png");
			lanternBitmap = BitmapLoader.loadAssetBitmap("cg_res/lantiao.png");
		}

		currentState = -1;
	}

	/**
	 * 进入动画状态
	 * 
	 * @param state
	 *            状态
	 */
	public void setState(byte state) {
		// Asking again for the state already shown does nothing. This keeps applyReward from
		// paying twice while state 4 stays active, but entering state 4 again after another state
		// pays again.
		if (currentState != state) {
			posX = 0;
			currentState = state;
			animOffset = 0.0F;

			switch (currentState) {
			case 0:
				frameCounter = 0;
				offsetX = 0;
				startBitmap = BitmapLoader
						.loadAssetBitmap("cg_res/rd_start.png");
				break;
			case 1:
				frameCounter = 0;
				offsetX = 0;
				roundBitmap = BitmapLoader
						.loadAssetBitmap("cg_res/rd_0.png");
				SoundManager.playSound(3);
				break;
			case 2:
				frameCounter = 0;
				offsetX = 0;
				roundBitmap = BitmapLoader
						.loadAssetBitmap("cg_res/rd_1.png");
				SoundManager.playSound(3);
				break;
			case 3:
				frameCounter = 0;
				offsetX = 0;
				roundBitmap = BitmapLoader
						.loadAssetBitmap("cg_res/rd_start.png");
				break;
			case 4:
				roundBitmap = BitmapLoader
						.loadAssetBitmap("cg_res/cg_win.png");
				// The reward is chosen and added to the bag here, before the win screen draws, so
				// drawRewardLabel always shows what was already paid.
				applyReward();
				tick = 0;
				menuIcon = BitmapLoader
						.loadAssetBitmap("restmenu/renwu_5.png");
				if (confirmButton == null) {
					Bitmap xz = BitmapLoader
							.loadAssetBitmap("cg_res/xz.png");
					confirmButton = new ScaleButton(xz, 450.0F, 310.0F);
					confirmButton.setPressSound(0);
				}
				break;
			case 5:
				roundBitmap = BitmapLoader
						.loadAssetBitmap("cg_res/cg_lost.png");
				restRoundBitmap = BitmapLoader
						.loadAssetBitmap("cg_res/cg_restround.png");
				backBitmap = BitmapLoader.loadAssetBitmap("cg_res/cg_back.png");

				// yesButton and backButton are created together in this block, so a non-null
				// yesButton also means backButton exists; onTouch and draw rely on that.
				if (yesButton == null) {
					Bitmap yesBitmap = BitmapLoader.loadAssetBitmap("sysIcon/sysYes.png");
					// The buttons are placed in the 800x480 space that onTouch maps touches into:
					// yes at the bottom-left corner, back at the bottom-right.
					yesButton = new ScaleButton(yesBitmap, 0.0F, (480 - yesBitmap
							.getHeight()));
					yesButton.setPressSound(0);

					Bitmap backBitmap = BitmapLoader.loadAssetBitmap("sysIcon/sysBack.png");
					backButton = new ScaleButton(backBitmap,
							800 - backBitmap.getWidth(), (480 - backBitmap.getHeight()));
					backButton.setPressSound(0);
				}
				break;
			case 6:
				frameCounter = 0;
				offsetX = 0;
				roundBitmap = BitmapLoader
						.loadAssetBitmap("cg_res/rd_2.png");
				break;
			case 7:
				frameCounter = 0;
				offsetX = 0;
				roundBitmap = BitmapLoader
						.loadAssetBitmap("cg_res/rd_3.png");
			}
		}
	}

	/**
	 * 按钮点击
	 */
	public void handleKey(int key) {
		switch (currentState) {
		case 4:
			// In the win state every key value takes the default branch, so the key passed by draw
			// does not matter.
			switch (key) {
			default:
				// Stats and the bag are saved before the map branch, so they are stored whichever
				// scene comes next; a mapId with no case below gets only these shared steps, and
				// the state stays at 4.
				storeAllyStats();
				backupRewardLists();
				SceneTransition.setTransition(10);
				// Maps 1, 2, 4 and 6 move to maps 30, 31, 33 and 36 with storyProgress set to
				// mapId + 1. Maps 0, 3 and 5 return to GameScene.mode 0 and pick a script. Maps 11
				// to 20 set flags[mapId - 11].
				switch (RoleConfig.mapId) {
				case 0:
					SceneTransition.setTransition(0);
					GameScene.mode = 0;
					// Setting -1 here stops the win screen from being drawn on the next frame,
					// since this branch starts no loading screen.
					currentState = -1;
					GameScene.instance.world.scriptRunner.selectScript(2);
					break;
				case 1:
					RoleConfig.mapId = 30;
					RoleConfig.storyProgress = 2;
					LoadingScreen.start2(2, RoleConfig.mapId);
					break;
				case 2:
					RoleConfig.mapId = 31;
					RoleConfig.storyProgress = 3;
					LoadingScreen.start2(2, RoleConfig.mapId);
					break;
				case 3:
					SceneTransition.setTransition(10);
					GameScene.mode = 0;
					currentState = -1;
					GameScene.instance.world.scriptRunner.selectScript(2);
					break;
				case 4:
					RoleConfig.mapId = 33;
					RoleConfig.storyProgress = 5;
					LoadingScreen.start2(2, RoleConfig.mapId);
					break;
				case 5:
					SceneTransition.setTransition(10);
					GameScene.mode = 0;
					currentState = -1;
					GameScene.instance.world.scriptRunner.selectScript(4);
					break;
				case 6:
					RoleConfig.mapId = 36;
					RoleConfig.storyProgress = 7;
					LoadingScreen.start2(2, RoleConfig.mapId);
					break;
				case 11:
					RoleConfig.flags[0] = true;
					LoadingScreen.start2(5, 0);
					break;
				case 12:
					RoleConfig.flags[1] = true;
					LoadingScreen.start2(5, 0);
					break;
				case 13:
					RoleConfig.flags[2] = true;
					LoadingScreen.start2(5, 0);
					break;
				case 14:
					RoleConfig.flags[3] = true;
					LoadingScreen.start2(5, 0);
					break;
				case 15:
					RoleConfig.flags[4] = true;
					LoadingScreen.start2(5, 0);
					break;
				case 16:
					RoleConfig.flags[5] = true;
					LoadingScreen.start2(5, 0);
					break;
				case 17:
					RoleConfig.flags[6] = true;
					LoadingScreen.start2(5, 0);
					break;
				case 18:
					RoleConfig.flags[7] = true;
					LoadingScreen.start2(5, 0);
					break;
				case 19:
					RoleConfig.flags[8] = true;
					LoadingScreen.start2(5, 0);
					break;
				case 20:
					RoleConfig.flags[9] = true;
					LoadingScreen.start2(5, 0);
					break;
				// Map 26 records navArchive[5] = 1 and saves before loading; from then on draw no
				// longer shows the reward label for this map.
				case 26:
					GameSaveManager.navArchive[5] = 1;
					GameCore.instance.saveManager.saveMenu();
					LoadingScreen.start2(1, 1);
					break;
				}
				break;
			}
			break;
		case 5:
			switch (key) {
			// -6 comes from the yes button and reloads the same RoleConfig.mapId; -7 comes from
			// the back button.
			case -6:
				LoadingScreen.start2(2, RoleConfig.mapId);
				break;
			case -7:
				LoadingScreen.start2(1, -1);
				break;
			}
			break;
		}
	}

	/**
	 * 触屏相应
	 */
	public void onTouch(MotionEvent motion) {
		// Only the press starts a button; the action itself fires later, when draw sees the
		// button's finished flag.
		if (motion.getAction() == MotionEvent.ACTION_DOWN) {
			// Dividing by the option scale turns screen pixels into the 800x480 layout the buttons
			// were placed in.
			float x = motion.getX() / GameOptions.scaleX;
			float y = motion.getY() / GameOptions.scaleY;

			switch (currentState) {
			case 4:
				if ((confirmButton != null) && (confirmButton.containsPoint(x, y))) {
					confirmButton.start();
				}
				break;
			case 5:
				if (yesButton != null) {
					if (yesButton.containsPoint(x, y)) {
						yesButton.start();
					} else {
						// Only one button can start per press: yes is tested first, and back only
						// when the point is outside yes.
						if (backButton.containsPoint(x, y)) {
							backButton.start();
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * 绘图
	 */
	public void draw(RenderContext context, Canvas c, Paint paint, int x, int y) {
		switch (currentState) {
		case 0:
			if (startBitmap != null) {
				// Frames 1 to 29 show only the lantern, 30 to 59 add the start banner centered at
				// x 400, y 190, and from frame 60 offsetX climbs back.
				if (++frameCounter < 30) {
					offsetX -= 2;
					if (offsetX < -13) {
						offsetX = -13;
					}

					drawLantern(c, x, y);
				} else if (frameCounter < 60) {
					drawLantern(c, x, y);
					c.drawBitmap(startBitmap, 400 - startBitmap.getWidth() / 2,
							190.0F, paint);
				} else if (frameCounter < 90) {
					// Starting at -13, offsetX passes 0 on the seventh frame of this phase (frame
					// 66), which shows the summary and switches to state 1 long before frame 90.
					offsetX += 2;
					if (offsetX > 0) {
						offsetX = 0;

						GameScene.instance.showSummary();

						setState((byte) 1);
					}
					drawLantern(c, x, y);
				}

			}

			break;
		case 1:
			if (roundBitmap != null) {
				if (++frameCounter < 20) {
					offsetX -= 2;
					if (offsetX < -13) {
						offsetX = -13;
					}

					drawLantern(c, x, y);
					// Moving 30 per frame, the banner reaches the clamp at 400 on frame 14 (13 ×
					// 30 = 390, then 420 is cut to 400) and waits there until frame 40.
					posX += 30;
					if (posX > 400) {
						posX = 400;
					}
				} else if (frameCounter < 40) {
					drawLantern(c, x, y);
				}

				else if (frameCounter < 60) {
					offsetX += 2;
					if (offsetX > 0) {
						offsetX = 0;
					}

					// No clamp in this phase, so the banner keeps moving right; after frame 59 its
					// center stays at 400 + 20 × 30 = 1000, because nothing here changes the
					// state.
					posX += 30;
					drawLantern(c, x, y);
				}

				// Drawn on every frame of the state, after the phase logic, so the banner also
				// appears after the timed phases end.
				c.drawBitmap(roundBitmap, posX - roundBitmap.getWidth() / 2,
						190.0F, null);
			}
			break;
		case 2:
		case 6:
		case 7:
			if (roundBitmap != null) {
				if (++frameCounter < 20) {
					offsetX -= 2;
					if (offsetX < -13) {
						offsetX = -13;
					}

					posX += 30;
					if (posX > 400) {
						posX = 400;
					}
					drawRibbon(c, x, y);
				} else if (frameCounter < 40) {
					drawRibbon(c, x, y);
				}

				else if (frameCounter < 60) {
					offsetX += 2;
					if (offsetX > 0) {
						offsetX = 0;
					}

					drawRibbon(c, x, y);
					posX += 30;
				}

				c.drawBitmap(roundBitmap, posX - roundBitmap.getWidth() / 2,
						190.0F, null);
			}
			break;
		// Only the lantern is drawn here, for frames 1 to 59; roundBitmap, loaded by setState, is
		// not drawn in this state.
		case 3:
			if (++frameCounter < 20) {
				offsetX -= 2;
				if (offsetX < -13) {
					offsetX = -13;
				}

				drawLantern(c, x, y);
			} else if (frameCounter < 40) {
				drawLantern(c, x, y);
			}
			else if (frameCounter < 60) {
				offsetX += 2;
				if (offsetX > 0) {
					offsetX = 0;
				}

				drawLantern(c, x, y);
			}
			break;
		case 4:
			if (roundBitmap != null) {
				paint.setColor(Color.BLACK);
				c.drawRect(0.0F, 0.0F, 800.0F, 480.0F, paint);

				c.drawBitmap(roundBitmap,
						400 - roundBitmap.getWidth() / 2, 0.0F, paint);

				if (tick >= 50) {
				}
				// The reward label is skipped only for map 26 once navArchive[5] is 1.
				if ((RoleConfig.mapId != 26)
						|| (GameSaveManager.navArchive[5] != 1)) {
					drawRewardLabel(c, 288, 337);
				}
				if (confirmButton != null) {
					confirmButton.draw(c);

					// 下一步按钮
					if (confirmButton.finished) {
						// The flag is cleared before handleKey runs so the same press cannot fire
						// the action again on the next frame.
						confirmButton.finished = false;
						handleKey(-7);
					}
				}
			}

			break;
		case 5:
			// The screen is drawn only when both loss bitmaps are loaded, although only
			// roundBitmap is painted over the black fill.
			if ((roundBitmap != null) && (restRoundBitmap != null)) {
				paint.setColor(Color.BLACK);
				c.drawRect(0.0F, 0.0F, 800.0F, 480.0F, paint);

				c.drawBitmap(roundBitmap,
						400 - roundBitmap.getWidth() / 2, 0.0F, paint);
				if (yesButton != null) {
					yesButton.draw(c);

					if (yesButton.finished) {
						yesButton.finished = false;
						handleKey(-6);
					}

					backButton.draw(c);
					// 返回按钮
					if (backButton.finished) {
						backButton.finished = false;
						handleKey(-7);
					}
				}

			}
		}
	}

	/**
	 * Moves the whole stage bag (inventory) into the rest-screen bag (bagStore), list by
	 * list as GameScene.syncLists pairs them, and leaves the stage bag empty. Order matters: the
	 * backup is cleared first, then filled from the bag, and only then is the bag cleared; clearing
	 * the bag earlier would lose every item. Elements are added as they are, not cloned, and gold is
	 * recorded in BagStore.total rather than reset.
	 */
	public void backupRewardLists() {
		// Captures gold after applyReward has added any gold reward, so a gold payout ends up in
		// BagStore.total.
		BagStore.total = Inventory.gold;

		GameCore.instance.bagStore.equips.removeAllElements();
		GameCore.instance.bagStore.props.removeAllElements();
		GameCore.instance.bagStore.gems.removeAllElements();
		GameCore.instance.bagStore.items.removeAllElements();

		for (int i = 0; i < GameCore.instance.inventory.armors.size(); ++i) {
			GameCore.instance.bagStore.equips.addElement(GameCore.instance.inventory.armors
					.elementAt(i));
		}

		for (int i = 0; i < GameCore.instance.inventory.consumables.size(); ++i) {
			GameCore.instance.bagStore.props.addElement(GameCore.instance.inventory.consumables
					.elementAt(i));
		}
		for (int i = 0; i < GameCore.instance.inventory.materials.size(); ++i) {
			GameCore.instance.bagStore.gems.addElement(GameCore.instance.inventory.materials
					.elementAt(i));
		}
		for (int i = 0; i < GameCore.instance.inventory.weapons.size(); ++i) {
			GameCore.instance.bagStore.items.addElement(GameCore.instance.inventory.weapons
					.elementAt(i));
		}

		// The stage lists are cleared only after all four copy loops, since the bagStore lists
		// hold the same elements and would be empty if the clear came first.
		GameCore.instance.inventory.armors.removeAllElements();
		GameCore.instance.inventory.consumables.removeAllElements();
		GameCore.instance.inventory.materials.removeAllElements();
		GameCore.instance.inventory.weapons.removeAllElements();
	}

}
