/*
 * Draws a three-slot save screen over the rest menu and turns taps into writes through
 * GameSaveManager. loadAssets must run before handleTouch, draw or handleClicks, since they use
 * the buttons and rectangles it builds, and release nulls them again. handleTouch only starts
 * button presses or opens the confirmation by setting subState to 1. handleClicks later reads each
 * button's finished flag, clears it and performs the save, delete or back action. The chosen slot
 * is kept in the shared GameSaveManager.currentSlot between the tap and the confirmation.
 */
package com.lanlavo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import com.game.ui.widget.ScaleButton;
import com.core.GameCore;
import com.selnorex.BitmapLoader;
import com.selnorex.RenderContext;
import com.braridor.HudOverlay;
import hud.Screen;
import app.dialog.GameOptions;
import game.npc.GameSaveManager;

public class SaveSlotView {
	/**
	 * Selects the touch and click rules: in case 0 slots can be saved and deleted, in case 1 the
	 * confirmation only opens and closes.
	 */
	private int state;
	/**
	 * 0 while the slots take taps, 1 while the yes/no confirmation is shown; draw shows the dim
	 * overlay and panel based on this value alone.
	 */
	private int subState;
	private Bitmap overlayBitmap;
	private Bitmap panelBitmap;
	private Bitmap[] slotPreviews;
	private Bitmap[] saveLabelBitmaps;
	private Bitmap deleteBitmap;
	private Bitmap emptySlotBitmap;
	private Bitmap backBitmap;
	private ScaleButton backButton;
	private Bitmap yesBitmap;
	private ScaleButton yesButton;
	private ScaleButton noButton;
	private RectF[] slotRects;
	private RectF[] deleteRects;
	private final int viewSlots;
	private final int viewConfirm;
	private final int dialogSlots;
	private final int dialogConfirm;
	private final int dialogDelete;
	/**
	 * Which confirmation is open: 0 overwrites an occupied slot, 2 deletes, and 1 is set only in
	 * mode 1. It also selects the label image save_<n>.png drawn in the panel, and is -1 until the
	 * first confirmation.
	 */
	private int pendingAction;
	
	public SaveSlotView() {
		viewSlots = 0;
		viewConfirm = 1;
		dialogSlots = 0;
		dialogConfirm = 1;
		dialogDelete = 2;
		pendingAction = -1;
	}
	/**
	 * Draws one 145-pixel-wide slot column with its top-left corner at offsetX, offsetY, centring
	 * each image as offset + (145 - width) / 2, so a 45-pixel bitmap lands 50 pixels in.
	 * slotData[0] == -1 marks an empty slot, slotData[4] picks the portrait (-1 for none), and a
	 * null row draws nothing.
	 */
	private void drawSlot(Paint paint, Canvas canvas, int offsetX, int offsetY, int[] slotData) {
		if (slotData == null) {
			return;
		}
		
		if (slotData[0] == -1) {
			canvas.drawBitmap(emptySlotBitmap, offsetX + (145 - emptySlotBitmap.getWidth()) / 2, offsetY + 40, paint);
		} else {
			if (slotData[4] != -1) {
				// The portrait is cached in the shared Screen.slotPortraits and loaded on
				// first use. Index 0 loads zhu1.png.
				if (Screen.slotPortraits[slotData[4]] == null) {
					Screen.slotPortraits[slotData[4]] = BitmapLoader.loadAssetBitmap("menu/save/zhu" + (slotData[4] + 1) + ".png");
				}
				
				canvas.drawBitmap(Screen.slotPortraits[slotData[4]], offsetX + (145 - Screen.slotPortraits[slotData[4]].getWidth()) / 2, offsetY + 30, paint);
			}
			
			// Joins the three values with slashes, so 12, 5 and 3 give "12/5/3", then centres the
			// text by its measured width at baseline offsetY + 76.
			final String dateText = slotData[1] + "/" + slotData[2] + "/" + slotData[3];
			paint.setTextSize(22f);
			paint.setColor(Color.WHITE);
			canvas.drawText(dateText, offsetX + (145 - paint.measureText(dateText)) / 2, offsetY + 76, paint);
			canvas.drawBitmap(deleteBitmap, offsetX + (145 - deleteBitmap.getWidth()) / 2, offsetY + 96, paint);
		}
	}
	/**
	 * Builds each group lazily behind its own null check, so repeated calls do nothing and a call
	 * after release rebuilds everything. Coordinates are in the fixed 800x480 layout that
	 * handleTouch maps touches into.
	 */
	public void loadAssets() {
		if (overlayBitmap == null) {
			overlayBitmap = BitmapLoader.loadAssetBitmap("menu/save/saveBan.png");
			panelBitmap = BitmapLoader.loadAssetBitmap("sysIcon/ban2.png");
		}
		
		if (backBitmap == null) {
			backBitmap = BitmapLoader.loadAssetBitmap("sysIcon/sysBack.png");
			yesBitmap = BitmapLoader.loadAssetBitmap("sysIcon/sysYes.png");
			// Back sits in the bottom-right corner; yes and no are centred on (150, 300) and (650,
			// 300), and no reuses the back image.
			backButton = new ScaleButton(backBitmap, 800 - backBitmap.getWidth(), 480 - backBitmap.getHeight());
			backButton.setPressSound(0);
			yesButton = new ScaleButton(yesBitmap, 150 - yesBitmap.getWidth() / 2, 300 - yesBitmap.getHeight() / 2);
			yesButton.setPressSound(0);
			noButton = new ScaleButton(backBitmap, 650 - backBitmap.getWidth() / 2, 300 - backBitmap.getHeight() / 2);
			noButton.setPressSound(0);
		}
		
		if (slotRects == null) {
			slotRects = new RectF[3];
			deleteRects = new RectF[3];
			final int slotStartX = 170;
			final int slotWidth = 145;
			final int slotSpacing = 12;
			
			for (int i = 0; i < 3; i++) {
				// Slot i spans x 170 + 157i to 315 + 157i and y 167..243, so slot 1 covers x
				// 327..472; these match the x positions draw passes to drawSlot at zero offset.
				slotRects[i] = new RectF(slotStartX + i * (slotWidth + slotSpacing), 167, slotStartX + slotWidth + i * (slotWidth + slotSpacing), 243);
				// The delete hit area is a 52-pixel square under each slot: slot 2 covers x
				// 532..584, y 255..307.
				deleteRects[i] = new RectF(slotStartX + 48 + i * (slotWidth + slotSpacing), 255, slotStartX + 100 + i * (slotWidth + slotSpacing), 307);
			}
		}
		
		if (saveLabelBitmaps == null) {
			saveLabelBitmaps = new Bitmap[3];
			
			for (int i = 0; i < 3; i++) {
				saveLabelBitmaps[i] = BitmapLoader.loadAssetBitmap("menu/save/save_" + i + ".png");
			}
			
			deleteBitmap = BitmapLoader.loadAssetBitmap("menu/save/del.png");
			emptySlotBitmap = BitmapLoader.loadAssetBitmap("menu/save/null.png");
		}
		
		if (slotPreviews == null) {
			slotPreviews = new Bitmap[10];
		}
	}
	/**
	 * Divides the raw touch by GameOptions.scaleX/scaleY to get layout coordinates and reacts to
	 * ACTION_DOWN only. Buttons are only started here; their action follows in handleClicks once
	 * the button reports finished.
	 */
	public void handleTouch(MotionEvent event) {
		final float touchX = event.getX() / GameOptions.scaleX;
		final float touchY = event.getY() / GameOptions.scaleY;
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (state) {
				case 0:
					switch (subState) {
						case 0:
							if (backButton.containsPoint(touchX, touchY)) {
								backButton.start();
							} else {
								// All three slots are tested, and the rectangles do not overlap,
								// so at most one slot or delete area matches a tap.
								for (int i = 0; i < 3; i++) {
									if (slotRects[i].contains(touchX, touchY)) {
										// An empty slot is written at once with no confirmation,
										// using snapshotRow, then saveMenu, then saveGame, the
										// same order handleClicks uses for a confirmed overwrite.
										if (GameSaveManager.menuArchive[i][0] == -1) {
											GameCore.instance.saveManager.snapshotRow(i);
											GameCore.instance.saveManager.saveMenu();
											GameCore.instance.saveManager.saveGame(i);
											Screen.startMessage("记录成功", false);
										} else {
											subState = 1;
											pendingAction = 0;
											// The slot goes into the shared currentSlot because
											// the confirmation is resolved later in handleClicks.
											GameSaveManager.currentSlot = i;
										}
									} else if (deleteRects[i].contains(touchX, touchY) && GameSaveManager.menuArchive[i][0] != -1) {
										subState = 1;
										pendingAction = 2;
										GameSaveManager.currentSlot = i;
									}
								}
							}
							break;
						case 1:
							if (yesButton.containsPoint(touchX, touchY)) {
								yesButton.start();
							} else if (noButton.containsPoint(touchX, touchY)) {
								noButton.start();
							}
							break;
					}
					break;
				// In this mode taps open the confirmation with action 1 or 2 without checking
				// occupancy or setting currentSlot.
				case 1:
					switch (subState) {
						case 0:
							if (backButton.containsPoint(touchX, touchY)) {
								backButton.start();
							} else {
								for (int i = 0; i < 3; i++) {
									if (slotRects[i].contains(touchX, touchY)) {
										subState = 1;
										pendingAction = 1;
									} else if (deleteRects[i].contains(touchX, touchY)) {
										subState = 1;
										pendingAction = 2;
									}
								}
							}
							break;
						case 1:
							if (yesButton.containsPoint(touchX, touchY)) {
								yesButton.start();
							} else if (noButton.containsPoint(touchX, touchY)) {
								noButton.start();
							}
							break;
					}
					break;
			}
		}
	}
	/**
	 * Layers the shared banner, the overlay, the three slots and the back button, then the
	 * confirmation on top when subState is 1. The offsets move the backgrounds, slots and panel
	 * but not the buttons or the hit rectangles.
	 */
	public void draw(RenderContext context , Paint paint, Canvas canvas, int offsetX, int offsetY) {
		canvas.drawBitmap(RestScreen.menuBanner, (800 - RestScreen.menuBanner.getWidth()) / 2 + offsetX, (480 - RestScreen.menuBanner.getHeight()) / 2 + offsetY, paint);
		canvas.drawBitmap(overlayBitmap, (800 - overlayBitmap.getWidth()) / 2 + offsetX, (480 - overlayBitmap.getHeight()) / 2 + offsetY, paint);
		drawSlot(paint, canvas, offsetX + 0 + 170, offsetY + 167, GameSaveManager.menuArchive[0]);
		drawSlot(paint, canvas, offsetX + 145 + 12 + 170, offsetY + 167, GameSaveManager.menuArchive[1]);
		drawSlot(paint, canvas, offsetX + 290 + 24 + 170, offsetY + 167, GameSaveManager.menuArchive[2]);
		backButton.draw(canvas);
		
		switch (subState) {
			case 1:
				HudOverlay.drawDimOverlay(canvas);
				canvas.drawBitmap(panelBitmap, offsetX + (800 - panelBitmap.getWidth()) / 2, offsetY + (480 - panelBitmap.getHeight()) / 2, paint);
				yesButton.draw(canvas);
				noButton.draw(canvas);
				
				// The label index equals pendingAction, so any value outside 0..2 draws the panel
				// with no label.
				switch (pendingAction) {
					case 0:
						canvas.drawBitmap(saveLabelBitmaps[0], offsetX + (800 - saveLabelBitmaps[0].getWidth()) / 2, offsetY + (480 - saveLabelBitmaps[0].getHeight()) / 2, paint);
						break;
					case 1:
						canvas.drawBitmap(saveLabelBitmaps[1], offsetX + (800 - saveLabelBitmaps[1].getWidth()) / 2, offsetY + (480 - saveLabelBitmaps[1].getHeight()) / 2, paint);
						break;
					case 2:
						canvas.drawBitmap(saveLabelBitmaps[2], offsetX + (800 - saveLabelBitmaps[2].getWidth()) / 2, offsetY + (480 - saveLabelBitmaps[2].getHeight()) / 2, paint);
						break;
				}
				break;
			
			}
	}
	/**
	 * Cached frame images in Screen are not cleared here. Every other field is nulled, so
	 * loadAssets rebuilds it.
	 */
	public void release() {
		overlayBitmap = null;
		panelBitmap = null;
		slotPreviews = null;
		saveLabelBitmaps = null;
		deleteBitmap = null;
		emptySlotBitmap = null;
		backBitmap = null;
		backButton = null;
		yesBitmap = null;
		yesButton = null;
		noButton = null;
		slotRects = null;
		deleteRects = null;
	}
	/**
	 * Runs after handleTouch; each branch consumes one finished flag and clears it so the action
	 * runs once. Back hands control to the rest screen through clearChoice.
	 */
	public void handleClicks() {
		switch (state) {
			case 0:
				switch (subState) {
					case 0:
						if (backButton.finished) {
							backButton.finished = false;
							GameCore.instance.restScreen.clearChoice();
						}
						break;
					case 1:
						if (yesButton.finished) {
							yesButton.finished = false;
							// subState returns to 0 before the save work, so the dialog closes
							// whichever action runs.
							subState = 0;
							
							// Delete clears the row and rewrites the menu data without calling
							// saveGame; any other pending action saves the game into currentSlot.
							if (pendingAction == 2) {
								GameCore.instance.saveManager.clearRow(GameSaveManager.currentSlot);
								GameCore.instance.saveManager.saveMenu();
								Screen.startMessage("删除成功", false);
							} else {
								GameCore.instance.saveManager.snapshotRow(GameSaveManager.currentSlot);
								GameCore.instance.saveManager.saveMenu();
								GameCore.instance.saveManager.saveGame(GameSaveManager.currentSlot);
								Screen.startMessage("记录成功", false);
							}
						} else if (noButton.finished) {
							noButton.finished = false;
							subState = 0;
						}
						break;
				}
				break;
			case 1:
				switch (subState) {
					case 0:
						if (backButton.finished) {
							backButton.finished = false;
							GameCore.instance.restScreen.clearChoice();
						}
						break;
					case 1:
						// In this mode yes and no both only close the dialog; no save data
						// changes.
						if (yesButton.finished) {
							yesButton.finished = false;
							subState = 0;
						} else if (noButton.finished) {
							noButton.finished = false;
							subState = 0;
						}
						break;
				}
				break;
		}
	}
}
