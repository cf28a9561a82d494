/*
 * Runs a team picker: a two-page grid of 18 character heads, a row of up to 8 picked heads that
 * can be removed, a preview of the last tapped character, and buttons to page, show info, go back
 * or start. Picks live in the shared RoleConfig.selectedFlags, so they outlast release. When
 * TaskPanel.levelStarted is true, required heroes and the map id use RoleConfig.stage + 11,
 * otherwise storyProgress. handleTouch toggles picks or starts buttons, and handleClicks acts on
 * finished ones. draw must run before the first touch because it builds removeRects.
 */
package com.lanlavo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import com.a.a.a.loading.LoadingScreen;
import com.game.ui.widget.ScaleButton;
import com.dalravik.SoundManager;
import com.core.GameCore;
import com.selnorex.BitmapHolder;
import com.selnorex.BitmapLoader;
import com.selnorex.RenderContext;
import com.selnorex.Sprite;
import app.dialog.GameOptions;
import hud.Screen;
import npc.ArmyTable;
import npc.NpcActor;
import game.npc.RoleConfig;

public class TeamSelectView {
	/**
	 * Character index of the current preview; it is static so that loadAssets can restore it after
	 * the info button opens the bag panel.
	 */
	public static int selectedIndex=0;
	/**
	 * Set by the info button before leaving; loadAssets then restores the preview of selectedIndex
	 * instead of resetting it to 0, and clears the flag.
	 */
	public static boolean needsRefresh=false;
	private ScaleButton backButton;
	private ScaleButton startButton;
	private Bitmap backgroundBitmap;
	private Bitmap frameBitmap;
	private Bitmap[] headBitmaps;
	/**
	 * 0 or 1; the grid shows characters from pageIndex * 10 onward, and handleClicks clamps the
	 * value.
	 */
	private int pageIndex;
	private RectF[] slotRects;
	private ScaleButton nextButton;
	private ScaleButton prevButton;
	private ScaleButton infoButton;
	private RectF[] removeRects;
	private Bitmap removeIconBitmap;
	private Bitmap equipIconBitmap;
	private Sprite previewSprite;
	private BitmapHolder previewSheet;
	private String npcName;
	private String levelText;
	private int removeRowX;
	private int removeRowY;
	private int gridX;
	private int gridY;
	private final int cellSpacing;
	private final int pageSize;
	/**
	 * Cursor cell 0..9 within the current page, not a character index.
	 */
	private int selectedSlot;
	/**
	 * True only while a joined character is previewed; it gates the info button in draw and
	 * handleTouch.
	 */
	private boolean hasSelection;
	
	public TeamSelectView() {
		removeRowX = 112;
		removeRowY = 300;
		gridX = 112;
		gridY = 146;
		cellSpacing = 62;
		pageSize = 10;
		selectedSlot = 0;
		npcName = "";
		levelText = "";
		hasSelection  = false;
	}
	/**
	 * A character not yet joined at storyProgress clears the name, level and sprite and leaves
	 * selectedIndex unchanged. Otherwise character 0 copies LoadingScreen.sprite, others load
	 * n_<npcSpriteIndex>.png with its .sprite file, animation 1 starts, and the level reads
	 * roleTable[slot][1], so 7 gives "Lv.7".
	 */
	private void showPreview(int slot) {
		if (RoleConfig.hasNotJoined(RoleConfig.storyProgress, slot)) {
			npcName = "";
			previewSprite = null;
			hasSelection = false;
			levelText = "";
		} else {
			npcName = NpcActor.npcNames[slot];
			
			if (slot == 0) {
				previewSprite = new Sprite(LoadingScreen.sprite);
			} else {
				previewSheet = BitmapHolder.load("/npc/n_" + NpcActor.npcSpriteIndex[slot] + ".png");
				previewSprite = new Sprite("/npc/n_" + NpcActor.npcSpriteIndex[slot]+ ".sprite", previewSheet);
			}
			
			previewSprite.setAnimation(1);
			selectedIndex=slot;
			hasSelection = true;
			levelText = "Lv."+RoleConfig.roleTable[slot][1];
		}
	}
	/**
	 * slot is a position in the remove row, not a character index. The loop counts set flags in
	 * index order and clears the slot-th one unless it is a required hero, so flags 1,0,1,1 with
	 * slot 1 clear character 2. A position past the last pick matches nothing, and the branches
	 * differ only in the required-hero key.
	 */
	private void removeSelected(int slot) {
		int count = 0;
		if (TaskPanel.levelStarted) {
			for (int i = 0; i < RoleConfig.selectedFlags.length; i++) {
				if (RoleConfig.selectedFlags[i] != 0) {
					if (count == slot) {
						// 检查该角色是否为必选人物
						if (ArmyTable.isRequiredHero(RoleConfig.stage+11, i)) {
							Screen.startMessage("必选人物", false);
						} else {
							RoleConfig.selectedFlags[i] = 0;
						}
					}
					count++;
				}
			}
		} else {
			for (int i = 0; i < RoleConfig.selectedFlags.length; i++) {
				if (RoleConfig.selectedFlags[i] != 0) {
					if (count == slot) {
						// 检查该角色是否为必选人物
						if (ArmyTable.isRequiredHero(RoleConfig.storyProgress, i)) {
							Screen.startMessage("必选人物", false);
						} else {
							RoleConfig.selectedFlags[i] = 0;
						}
					}
					count++;
				}
			}
		}
		System.out.println("清除所选角色");
	}
	/**
	 * Animation 9 plays once to its last frame and then returns to 1. It only starts from
	 * animation 1 when GameOptions.frameCount is a multiple of 100.
	 */
	private void drawPreview(RenderContext context , Paint paint, Canvas canvas, int x, int y) {
		if (previewSprite != null) {
			previewSprite.draw(context , x, y);
			// The end check comes before nextFrame, so the last frame of animation 9 is drawn once
			// before the switch back.
			if (previewSprite.getAnimation() == 9 && previewSprite.getFrame() == previewSprite.getFrameCount() - 1) {
				previewSprite.setAnimation(1);
			} else {
				previewSprite.nextFrame();
				if (GameOptions.frameCount % 100 == 0 && previewSprite.getAnimation() == 1) {
					previewSprite.setAnimation(9);
				}
			}
		}
	}
	private void drawName(RenderContext context ,Paint paint, Canvas canvas, int x, int y) {
		paint.setColor(Color.WHITE);
		paint.setTextSize(20f);
		canvas.drawText(npcName, x-paint.measureText(npcName)/2, y, paint);
	}
	private void drawLevel(RenderContext context ,Paint paint, Canvas canvas, int x, int y) {
		paint.setColor(Color.WHITE);
		paint.setTextSize(20f);
		canvas.drawText(levelText, x-paint.measureText(levelText)/2, y, paint);
	}
	/**
	 * copySelected runs before mapId is set, and mapId is stage + 11 here, unlike startStoryBattle.
	 */
	private void startMission() {
		RoleConfig.copySelected();
		RoleConfig.mapId = RoleConfig.stage + 11;
		LoadingScreen.start2(2, RoleConfig.mapId);
	}
	/**
	 * startX/startY already include the draw offset. Cells step 62 pixels over 5 columns and 2
	 * rows, and count is the character index, so page 1 starts at 10, ends after 17 and leaves its
	 * last two cells undrawn.
	 */
	private void drawGrid(RenderContext context , Paint paint, Canvas canvas, int startX, int startY) {
		int count = pageIndex * 10;
		for (int row = 0; row < 2; row++) {
			for (int col = 0; col < 5; col++) {
				// only 18 heads exist
				if (count > 17) {
					return;
				}

				// Characters not yet joined show RestScreen.nullIcon; joined ones get the frame,
				// the head inset by 2 pixels and, when picked, the equip icon at +12, +22.
				if (RoleConfig.hasNotJoined(RoleConfig.storyProgress, count)) {
					canvas.drawBitmap(RestScreen.nullIcon, startX + col * 62, startY + row * 62, paint);
				} else {
					canvas.drawBitmap(frameBitmap, startX + col * 62, startY + row * 62, paint);
					canvas.drawBitmap(headBitmaps[count], startX + col * 62 + 2, startY + row * 62 + 2, paint);
					
					if (RoleConfig.selectedFlags[count] == 1) {
						canvas.drawBitmap(equipIconBitmap, startX + col * 62 + 2 + 10, startY + row * 62 + 2 + 20, paint);
					}
				}
				
				// selectedSlot is compared with the page-relative cell, and the map point sprite
				// advances one frame each time it is drawn.
				if (selectedSlot == row * 5 + col) {
					RestScreen.mapPointSprite.draw(context , startX + col * 62 + frameBitmap.getWidth() / 2, startY + row * 62 + frameBitmap.getHeight() / 2 - 2);
					RestScreen.mapPointSprite.nextFrame();
				}

				count++;
			}
		}
	}
	private void startStoryBattle() {
		RoleConfig.copySelected();
		// In story mode the map id is storyProgress itself; copySelected again runs first.
		RoleConfig.mapId = RoleConfig.storyProgress;
		LoadingScreen.start2(2, RoleConfig.mapId);
	}
	/**
	 * removeRects are built once from the first call's position, offset included: 8 squares of 60
	 * pixels at a 73-pixel pitch, which handleTouch later tests.
	 */
	private void drawRemoveRow(RenderContext context , Paint paint, Canvas canvas, int startX, int startY) {
		int count = 0;
		if (removeRects == null) {
			removeRects = new RectF[8];
			
			for (int i = 0; i < removeRects.length; i++) {
				removeRects[i] = new RectF(startX + i * 73, startY, startX + i * 73 + 60, startY + 60);
			}
		}
		for (int i = 0; i < 8; i++) {
			canvas.drawBitmap(frameBitmap, startX + i * 73, startY, paint);
		}
		
		// Picked heads are packed left in index order, so the n-th pick sits at x = startX + 73n +
		// 2, matching removeSelected's counting; the remove icon aligns to the head's bottom-right
		// corner.
		for (int i = 0; i < RoleConfig.selectedFlags.length; i++) {
			if (RoleConfig.selectedFlags[i] == 1) {
				canvas.drawBitmap(headBitmaps[i], startX + count * 73 + 2, startY + 1, paint);
				canvas.drawBitmap(removeIconBitmap, startX + count * 73 + 2 + (headBitmaps[i].getWidth() - removeIconBitmap.getWidth()), startY + 1 + (headBitmaps[i].getHeight() - removeIconBitmap.getHeight()), paint);
				count++;
			}
		}
	}
	private void drawButtons(RenderContext context , Paint paint, Canvas canvas, int offsetX, int offsetY) {
		nextButton.draw(canvas);
		prevButton.draw(canvas);
	}
	/**
	 * Each group loads behind its own null check, but the preview is reset on every call.
	 */
	public void loadAssets() {
		if (backButton == null) {
			startButton = new ScaleButton(RestScreen.confirmIcons[0], 0, 480 - RestScreen.confirmIcons[0].getHeight());
			startButton.setPressSound(0);
			backButton = new ScaleButton(RestScreen.confirmIcons[1], 800 - RestScreen.confirmIcons[1].getWidth(), 480 - RestScreen.confirmIcons[1].getHeight());
			backButton.setPressSound(0);
		}
		
		if (removeIconBitmap == null) {
			removeIconBitmap = BitmapLoader.loadAssetBitmap("rest/rm_head.png");
		}
		
		if (equipIconBitmap == null) {
			equipIconBitmap = BitmapLoader.loadAssetBitmap("rest/zb.png");
		}
		
		if (backgroundBitmap == null) {
			backgroundBitmap = BitmapLoader.loadAssetBitmap("rest/restZhengZhan/ban2.png");
		}
		
		if (frameBitmap == null) {
			frameBitmap = BitmapLoader.loadAssetBitmap("rest/restZhengZhan/kuangzi.png");
			headBitmaps = new Bitmap[18];
			
			for (int i = 0; i < 18; i++) {
				headBitmaps[i] = BitmapLoader.loadAssetBitmap("rest/sHead/t" + i + ".png");
			}
			
			// Hit cells are squares the width of head 0, placed at gridX/gridY with drawGrid's
			// 62-pixel pitch and no draw offset.
			slotRects = new RectF[10];
			final int cellWidth = headBitmaps[0].getWidth();
			
			for (int row = 0; row < 2; row++) {
				for (int col = 0; col < 5; col++) {
					final int cellLeft = gridX + col * 62;
					final int cellTop = gridY + row * 62;
					slotRects[row * 5 + col] = new RectF(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellWidth);
				}
			}
		}
		
		if (nextButton == null) {
			Bitmap btn = BitmapLoader.loadAssetBitmap("rest/next.png");
			nextButton = new ScaleButton(btn, 436, 210);
			nextButton.setPressSound(1);
		}
		
		if (prevButton == null) {
			Bitmap btn2 = BitmapLoader.loadAssetBitmap("rest/last.png");
			prevButton = new ScaleButton(btn2, 436, 150);
			prevButton.setPressSound(1);
		}
		
		if (infoButton == null) {
			Bitmap infoBmp = BitmapLoader.loadAssetBitmap("sysIcon/xinxi.png");
			infoButton = new ScaleButton(infoBmp, 495, 190);
			infoButton.setPressSound(0);
		}
		
		// After the info button, needsRefresh restores the previous preview; otherwise the preview
		// resets to character 0.
		if (needsRefresh) {
			showPreview(selectedIndex);
			needsRefresh = false;
		} else {
			showPreview(0);
			selectedIndex=0;
			needsRefresh = false;
		}
	}
	/**
	 * Buttons are tested in the order back, start, next, prev, info, and the first hit wins; info
	 * starts only while hasSelection is true. A tap on none of them is checked against both the
	 * grid and the remove row.
	 */
	public void handleTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			final float touchX = event.getX() / GameOptions.scaleX;
			final float touchY = event.getY() / GameOptions.scaleY;
			
			if (backButton.containsPoint(touchX, touchY)) {
				backButton.start();
			} else {
				if (startButton.containsPoint(touchX, touchY)) {
					startButton.start();
				} else {
					if (nextButton.containsPoint(touchX, touchY)) {
						nextButton.start();
					} else {
						if (prevButton.containsPoint(touchX, touchY)) {
							prevButton.start();
						} else if (infoButton.containsPoint(touchX, touchY)) {
							if (hasSelection) {
								infoButton.start();
							}
						} else {
							for (int i = 0; i < slotRects.length; i++) {
								// The character index is pageIndex * 10 + i and must fall inside
								// selectedFlags, so page 1 cell 3 is character 13.
								if (slotRects[i].contains(touchX, touchY) && pageIndex * slotRects.length + i <= RoleConfig.selectedFlags.length - 1) {
									SoundManager.playSound(1);
									
									// Checks run in order: a required hero cannot be toggled, a
									// character not yet joined cannot be picked, a picked one is
									// unpicked, and an unpicked one is added only while isFull is
									// false.
									if (TaskPanel.levelStarted) {
										if (ArmyTable.isRequiredHero(RoleConfig.stage + 11, pageIndex * slotRects.length + i)) {
											Screen.startMessage("必选人物", false);
										} else {
											if (RoleConfig.hasNotJoined(RoleConfig.storyProgress, pageIndex * slotRects.length + i)) {
												Screen.startMessage("角色未加入", false);
											} else {
												if (RoleConfig.selectedFlags[pageIndex * slotRects.length + i] != 0) {
													RoleConfig.selectedFlags[pageIndex * slotRects.length + i] = 0;
													System.out.println("选择角色滞空~~~~~");
												} else {
													if (!RoleConfig.isFull()) {
														RoleConfig.selectedFlags[pageIndex * slotRects.length + i] = 1;
													}
												}
											}
										}
									} else {
										if (ArmyTable.isRequiredHero(RoleConfig.storyProgress, pageIndex * slotRects.length + i)) {
											Screen.startMessage("必选人物", false);
										} else {
											if (RoleConfig.hasNotJoined(RoleConfig.storyProgress, pageIndex * slotRects.length + i)) {
												Screen.startMessage("角色未加入", false);
											} else {
												if (RoleConfig.selectedFlags[pageIndex * slotRects.length + i] != 0) {
													RoleConfig.selectedFlags[pageIndex * slotRects.length + i] = 0;
													System.out.println("选择角色滞空~~~~~");
												} else {
													if (!RoleConfig.isFull()) {
														RoleConfig.selectedFlags[pageIndex * slotRects.length + i] = 1;
													}
												}
											}
										}
									}
									
									// The cursor and preview move to the tapped cell whatever the
									// toggle outcome.
									selectedSlot = i;
									showPreview(pageIndex * slotRects.length + i);
								}
							}
							
							for (int i = 0; i < removeRects.length; i++) {
								if (removeRects[i].contains(touchX, touchY)) {
									SoundManager.playSound(1);
									removeSelected(i);
								}
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Background, grid, remove row and page buttons follow the offset; the preview, level, name
	 * and the info, back and start buttons use fixed positions.
	 */
	public void draw(RenderContext context , Paint paint, Canvas canvas, int offsetX, int offsetY) {
		canvas.drawBitmap(RestScreen.menuBanner, (800 - RestScreen.menuBanner.getWidth()) / 2 + offsetX, (480 - RestScreen.menuBanner.getHeight()) / 2 + offsetY, paint);
		canvas.drawBitmap(backgroundBitmap, (800 - backgroundBitmap.getWidth()) / 2 + offsetX, (480 - backgroundBitmap.getHeight()) / 2 + offsetY, paint);
		drawGrid(context , paint, canvas, offsetX + gridX, offsetY + gridY);
		drawRemoveRow(context , paint, canvas, offsetX + removeRowX, offsetY + removeRowY);
		drawButtons(context , paint, canvas, offsetX, offsetY);
		drawPreview(context , paint, canvas, 650, 240);
		drawLevel(context , paint, canvas, 650, 265);
		drawName(context , paint, canvas, 546, 167);
		
		if (hasSelection) {
			infoButton.draw(canvas);
		}
		
		backButton.draw(canvas);
		startButton.draw(canvas);
	}
	/**
	 * Replaces the current picks with exactly the required heroes of map stage + 11.
	 */
	public void applyTeam() {
		RoleConfig.clearSelected();
		
		for (int i = 0; i < ArmyTable.requiredHeroes[RoleConfig.stage + 11].length; i++) {
			RoleConfig.selectedFlags[ArmyTable.requiredHeroes[RoleConfig.stage + 11][i]] = 1;
		}
		
		System.out.println("执行必选人物");
	}
	/**
	 * removeRects, the two icon bitmaps and the preview sprite are kept; loadAssets rebuilds only
	 * what is nulled here.
	 */
	public void release() {
		backButton = null;
		startButton = null;
		backgroundBitmap = null;
		frameBitmap = null;
		headBitmaps = null;
		slotRects = null;
		nextButton = null;
		prevButton = null;
		infoButton = null;
	}
	/**
	 * Acts on at most one finished button per call, in the order back, start, next, prev, info,
	 * and clears that button's flag.
	 */
	public void handleClicks() {
		if (backButton.finished) {
			backButton.finished = false;
			
			// In mission mode back returns to the task panel and keeps the picks; otherwise it
			// leaves to the rest menu and clears them.
			if (TaskPanel.levelStarted) {
				GameCore.instance.restScreen.openTaskPanel();
			} else {
				GameCore.instance.restScreen.clearChoice();
				RoleConfig.clearSelected();
			}
		} else if (startButton.finished) {
			startButton.finished = false;
			
			// Starting needs a full team; mission mode shows a message when it is not full, story
			// mode does nothing.
			if (TaskPanel.levelStarted) {
				if (RoleConfig.isFull()) {
					startMission();
				} else {
					Screen.startMessage("仍有英雄未准备，无法出征！", false);
				}
			} else {
				if (RoleConfig.isFull()) {
					startStoryBattle();
				}
			}
		} else if (nextButton.finished) {
			nextButton.finished = false;
			pageIndex++;
			
			// pageIndex is clamped to 0..1; paging resets the cursor to cell 0 and previews the
			// page's first character, 0 or 10.
			if (pageIndex > 1) {
				pageIndex=1;
			}
			
			selectedSlot = 0;
			showPreview(pageIndex * slotRects.length + 0);
		} else if (prevButton.finished) {
			prevButton.finished = false;
			pageIndex--;
			
			if (pageIndex < 0) {
				pageIndex=0;
			}
			
			selectedSlot = 0;
			showPreview(pageIndex * slotRects.length + 0);
		} else if (infoButton.finished) {
			infoButton.finished = false;
			// needsRefresh is set before the bag panel opens, so the next loadAssets restores this
			// preview.
			needsRefresh = true;
			GameCore.instance.restScreen.openBagPanel();
		}
	}
}
