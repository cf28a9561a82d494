/*
 * Runs one page of the rest menu, with four tabs chosen by tabIndex: stats (0), equipment (1),
 * skills (2) and a leader biography (3). load must run first because it creates the bitmaps and
 * ScaleButtons, while draw builds the hit rectangles lazily and onTouchEvent then tests taps
 * against them. A tap only calls start() on a ScaleButton, and update acts on the next frame when
 * the button's finished flag is set. The equipment tab has a slot view and a picking view,
 * switched by active. While picking, candidate ids go into RestScreen.infoPanel.buffSlots, and
 * confirming moves bag items and copies those candidates into equipSlots and
 * RestScreen.rowData[3..5].
 */
package com.lanlavo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import app.dialog.GameOptions;
import app.dialog.GameUtils;
import bag.BagData;
import com.dalravik.SoundManager;
import com.core.GameCore;
import com.game.ui.widget.ScaleButton;
import com.selnorex.BitmapLoader;
import com.selnorex.RenderContext;
import com.braridor.HudOverlay;
import game.npc.RoleConfig;
import hud.Screen;
import map.SkillConfig;
import npc.NpcActor;
import app.assets.ImageAssets;

public class RestPage {
	
	/**
	 * True while the equipment picking view is open. selectCategory sets it, and back, confirm and
	 * unequip clear it. While it is true, tab 1 draws drawStatusPanel, the head and row buttons
	 * are hidden, and onTouchEvent ignores the row buttons and tab rectangles.
	 */
	private boolean active = false;
	private Bitmap arrowUp;
	private Bitmap arrowDown;
	/**
	 * Scratch text shared by every draw method for the number it is about to print; after a frame
	 * it just holds the last value drawn.
	 */
	String valueText;
	/**
	 * Four tab icons. drawTypeButtons draws typeIcons for the tab equal to tabIndex and
	 * typeIconsSelected for the other three.
	 */
	private Bitmap[] typeIcons;
	private Bitmap[] typeIconsSelected;
	/**
	 * Eighteen leader heads indexed by RestScreen.rowData[0], so that value must stay in 0..17.
	 */
	private Bitmap[] headIcons;
	private Bitmap sortBitmap;
	private Bitmap formationBitmap;
	private Bitmap skillBitmap;
	private Bitmap statusBitmap;
	private Bitmap formationChooseBitmap;
	/**
	 * Tab hit rectangles, created on the first drawTypeButtons call and read without a null check
	 * by onTouchEvent.
	 */
	private RectF[] typeRects;
	private Bitmap backBitmap;
	private ScaleButton backButton;
	private Bitmap confirmBitmap;
	private ScaleButton confirmButton;
	/**
	 * Three slot rectangles, in the same order as rowData[3], [4] and [5] and as category 0, 1 and
	 * 2.
	 */
	private RectF[] slotRects;
	/**
	 * Twelve item cells of the picking grid; index i is column i % 4, row i / 4.
	 */
	private RectF[] itemRects;
	/**
	 * Ten skill cells; cell k maps to infoPanel.rawData[k].
	 */
	private RectF[] skillRects;
	/**
	 * Index of the highlighted skill cell, reset to 0 by setTab(2) and by each row change in
	 * update.
	 */
	private int selectedSkill = 0;
	/**
	 * Values 0, 1 and 2 select bagStore.items, equips and props, the item, gem and tool name
	 * tables, buffSlots index 0, 1 and 2, and bag category 1, 2 and 3.
	 */
	private int category = 0;
	/**
	 * Cell 0..11 on the current page; the bag entry is pageIndex * 12 + selectedIndex.
	 */
	private int selectedIndex = 0;
	private int pageIndex = 0;
	private ScaleButton key3Button;
	private ScaleButton key2Button;
	private ScaleButton key1Button;
	private ScaleButton key0Button;
	private ScaleButton unequipButton;
	/**
	 * Static, so every instance shares the current tab; load resets it to 0.
	 */
	private static int tabIndex = 0;
	/**
	 * The name, description, type, rate and level texts are all filled by loadSkillInfo and drawn
	 * by drawSkillInfo.
	 */
	private String nameText = "";
	private String[] descLines = null;
	private String typeText = "";
	private String rateText = "";
	private String levelText = "";
	/**
	 * Set by loadIntroText. drawIntro reads its length without a null check, so setTab or a row
	 * change has to run before tab 3 is drawn.
	 */
	private String[] introLines;
	/**
	 * Detail texts of the picked bag entry, filled or cleared by showDetail.
	 */
	private String[] detailLines = null;
	private String detailTitle = "";
	private String detailCount = "";
	private boolean showing = true;
	/**
	 * Read by update when back finishes. Nothing in this class sets it back to false, so once
	 * requestClose runs, every later back press outside picking goes to returnToTeamPanel.
	 */
	private boolean closeRequested = false;
	/**
	 * Compares two values: up arrow when after is greater, down arrow when it is smaller, and
	 * nothing when they are equal. For example, before 10 and after 12 gives the up arrow.
	 */
	private void drawArrow(Canvas canvas, int before, int after, float x, float y) {
		if (after > before) {
			canvas.drawBitmap(arrowUp, x, y, null);
			return;
		}
		if (after < before) {
			canvas.drawBitmap(arrowDown, x, y, null);
			return;
		}
	}

	/**
	 * Draws the three equipped slots from rowData[3], [4] and [5], as item, gem and tool. Each
	 * icon is centred on the slot's centre and its name is centred below it.
	 */
	private void drawSlots(Canvas canvas, RenderContext ctx, Paint paint, int originX, int originY) {
		int itemId, i;
		// The hit rectangles are built once from the first origin passed in, and later origins do
		// not move them. touchEquipPage ignores slot taps until this has run.
		if (slotRects == null) {
			slotRects = new RectF[3];
			slotRects[0] = new RectF(originX, originY, originX + 60, originY + 80);
			// The middle slot sits 70 pixels lower than the outer two. Its icon centre (originX +
			// 105, originY + 92) lies inside this rectangle, and the three rectangles do not
			// overlap horizontally.
			slotRects[1] = new RectF(originX + 75, originY + 70, originX + 60 + 80, originY + 75 + 70);
			slotRects[2] = new RectF(originX + 150, originY, originX + 150 + 60, originY + 80);
		}
		paint.setColor(Color.WHITE);
		paint.setTextSize(12.0F);
		for (i = 0; i < 3; i++) {
			switch (i) {
			case 0:
				itemId = RestScreen.rowData[3];
				// A negative id means an empty slot, and nothing is drawn for it. A non-negative
				// id indexes both the name table and the icon table, so it must be within both.
				if (itemId >= 0) {
					String name = BagData.itemNames[itemId];
					canvas.drawBitmap(ImageAssets.itemIcons[itemId], originX + 28 - ImageAssets.itemIcons[itemId].getWidth() / 2, originY + 27 - ImageAssets.itemIcons[itemId]
							.getHeight() / 2, null);
					canvas.drawText(name, originX + 28 - paint.measureText(name) / 2.0F, originY + 27 + 45, paint);
				}
				break;
			case 1:
				itemId = RestScreen.rowData[4];
				if (itemId >= 0) {
					String name = BagData.gemNames[itemId];
					canvas.drawBitmap(ImageAssets.gemIcons[itemId], originX + 77 + 28 - ImageAssets.gemIcons[itemId].getWidth() / 2, originY + 65 + 27
							- ImageAssets.gemIcons[itemId].getHeight() / 2, null);
					canvas.drawText(name, originX + 77 + 28 - paint.measureText(name) / 2.0F, originY + 70 + 27 + 42, paint);
				}
				break;
			case 2:
				itemId = RestScreen.rowData[5];
				if (itemId >= 0) {
					String name = BagData.toolNames[itemId];
					canvas.drawBitmap(ImageAssets.toolIcons[itemId], originX + 150 + 28 - ImageAssets.toolIcons[itemId].getWidth() / 2, originY + 27
							- ImageAssets.toolIcons[itemId].getHeight() / 2, null);
					canvas.drawText(name, originX + 150 + 28 - paint.measureText(name) / 2.0F, originY + 27 + 45, paint);
				}
				break;
			}
		}
	}

	/**
	 * Wraps the biography of the given leader into lines for drawIntro, which draws them 18 pixels
	 * apart.
	 */
	private void loadIntroText(int leaderId) {
		introLines = GameUtils.wrapText(17, RoleConfig.biographies[leaderId], '&', 350);
	}

	/**
	 * Draws one page of the selected bag category as a 3 x 4 grid of 54-pixel cells on a 69-pixel
	 * pitch. For example, cell 6 is column 2, row 1, so its icon goes at originX + 141, originY +
	 * 72. Cells past the end of the list are skipped by continue, which also skips the selection
	 * marker for them.
	 */
	private void drawItemGrid(Canvas canvas, RenderContext ctx, Paint paint, int originX, int originY) {
		int i;
		if (itemRects == null) {
			itemRects = new RectF[12];
			for (int row = 0; row < 3; row++)
				for (int col = 0; col < 4; col++)
					itemRects[row * 4 + col] = new RectF(originX + col * 69, originY + row * 69, originX + 54 + col * 69, originY + 54 + row * 69);
		}
		paint.setColor(Color.BLUE);
		// Each page shows 12 entries of the selected category
		for (i = 0; i < itemRects.length; i++) {
			int[] item;
			switch (category) {
			case 0:
				// Entry pageIndex * 12 + i must be at most size - 1. With 14 items on page 1,
				// cells 0 and 1 show entries 12 and 13, and cells 2..11 stay blank.
				if (pageIndex * itemRects.length + i > GameCore.instance.bagStore.items.size() - 1)
					continue;
				item = (int[]) GameCore.instance.bagStore.items.elementAt(pageIndex * itemRects.length + i);
				canvas.drawBitmap(ImageAssets.itemIcons[item[0]], originX + 3 + i % 4 * 69, originY + 3 + i / 4 * 69, paint);
				break;
			case 1:
				if (pageIndex * itemRects.length + i > GameCore.instance.bagStore.equips.size() - 1)
					continue;
				item = (int[]) GameCore.instance.bagStore.equips.elementAt(pageIndex * itemRects.length + i);
				canvas.drawBitmap(ImageAssets.gemIcons[item[0]], originX + 3 + i % 4 * 69, originY + 3 + i / 4 * 69, paint);
				break;
			case 2:
				if (pageIndex * itemRects.length + i > GameCore.instance.bagStore.props.size() - 1)
					continue;
				item = (int[]) GameCore.instance.bagStore.props.elementAt(pageIndex * itemRects.length + i);
				canvas.drawBitmap(ImageAssets.toolIcons[item[0]], originX + 3 + i % 4 * 69, originY + 3 + i / 4 * 69, paint);
				break;
			default:
				break;
			}
			// The marker sprite advances one frame each time the selected cell is drawn, so its
			// animation runs at the draw rate.
			if (i == selectedIndex) {
				RestScreen.mapPointSprite.draw(ctx, originX + 3 + i % 4 * 69 + 27, originY + 25 + i / 4 * 69);
				RestScreen.mapPointSprite.nextFrame();
			}
		}
	}

	/**
	 * Tab 0 has no touch handling of its own; back, row and tab taps are handled in onTouchEvent
	 * before this is called.
	 */
	private void touchFirstPage(MotionEvent event) {}

	/**
	 * Stacks the four tab icons 70 pixels apart. Each hit rectangle is 35 x 62 and is anchored at
	 * the origin of the first call.
	 */
	private void drawTypeButtons(RenderContext ctx, Paint paint, Canvas canvas, int originX, int originY) {
		if (typeRects == null) {
			typeRects = new RectF[4];
			for (int i = 0; i < 4; i++)
				typeRects[i] = new RectF(originX, originY + i * 70, originX + 35, originY + 62 + i * 70);
		}
		for (int i = 0; i < 4; i++)
			if (i == tabIndex)
				canvas.drawBitmap(typeIcons[i], originX, originY + i * 70, paint);
			else
				canvas.drawBitmap(typeIconsSelected[i], originX, originY + i * 70, paint);
	}

	/**
	 * Opens picking for the slot that was tapped. buffSlots starts as a copy of equipSlots, so the
	 * preview starts equal to the current gear. The two slots that are not picked keep their ids
	 * when applySelection copies all three back.
	 */
	private void selectCategory(int index) {
		active = true;
		category = index;
		RestScreen.infoPanel.buffSlots[0] = RestScreen.infoPanel.equipSlots[0];
		RestScreen.infoPanel.buffSlots[1] = RestScreen.infoPanel.equipSlots[1];
		RestScreen.infoPanel.buffSlots[2] = RestScreen.infoPanel.equipSlots[2];
		selectedIndex = 0;
		pageIndex = 0;
		// Picking starts on the first page. May replace this category's pending slot with its
		// first entry, so the preview shows a candidate at once.
		showDetail(0);
	}

	/**
	 * Picking view. It dims the screen, redraws the banner and picker background over the tab
	 * icons, and draws the page buttons and the item grid. It then shows five stat rows comparing
	 * preview and current values, plus the text of the picked entry.
	 */
	private void drawStatusPanel(Canvas canvas, RenderContext ctx, Paint paint, int originX, int originY) {
		HudOverlay.drawDimOverlay(canvas);
		canvas.drawBitmap(RestScreen.menuBanner, originX + (800 - RestScreen.menuBanner.getWidth()) / 2, (480 - RestScreen.menuBanner.getHeight()) / 2,
				paint);
		canvas.drawBitmap(formationChooseBitmap, originX + (800 - sortBitmap.getWidth()) / 2, (480 - sortBitmap.getHeight()) / 2, paint);
		backButton.draw(canvas);
		confirmButton.draw(canvas);
		key1Button.draw(canvas);
		key0Button.draw(canvas);
		unequipButton.draw(canvas);
		drawItemGrid(canvas, ctx, paint, originX + 250, originY + 130);
		paint.setColor(Color.WHITE);
		paint.setTextSize(20.0F);
		// Each value is centred at textX + arrowX = originX + 168, and its arrow is drawn 80
		// pixels to the right of the value's left edge.
		int textX = originX + 38;
		int baseY = 155;
		int arrowX = 130;

		// Preview value is green when higher than the current one, red when lower
		valueText = new StringBuilder().append(RestScreen.infoPanel.getFinalDefense()).toString();
		int color = Color.WHITE;
		if (RestScreen.infoPanel.getFinalDefense() > RestScreen.infoPanel.getFinalAttack())
			color = Color.GREEN;
		else if (RestScreen.infoPanel.getFinalDefense() < RestScreen.infoPanel.getFinalAttack())
			color = Color.RED;
		Screen.drawOutlinedText(canvas, paint, valueText, 20, color, Color.BLACK, textX - paint.measureText(valueText) / 2.0F + arrowX,
				originY + baseY + 0);
		drawArrow(canvas, RestScreen.infoPanel.getFinalAttack(), RestScreen.infoPanel.getFinalDefense(), textX - paint.measureText(valueText) / 2.0F + arrowX + 80.0F,
				originY + 135 + 0);

		valueText = new StringBuilder().append(RestScreen.infoPanel.getFinalDodge()).toString();
		color = Color.WHITE;
		if (RestScreen.infoPanel.getFinalDodge() > RestScreen.infoPanel.getFinalHit())
			color = Color.GREEN;
		else if (RestScreen.infoPanel.getFinalDodge() < RestScreen.infoPanel.getFinalHit())
			color = Color.RED;
		Screen.drawOutlinedText(canvas, paint, valueText, 20, color, Color.BLACK, textX - paint.measureText(valueText) / 2.0F + arrowX,
				originY + baseY + 44);
		drawArrow(canvas, RestScreen.infoPanel.getFinalHit(), RestScreen.infoPanel.getFinalDodge(), textX - paint.measureText(valueText) / 2.0F + arrowX + 80.0F,
				originY + 135 + 44);

		valueText = new StringBuilder().append(RestScreen.infoPanel.getFinalAgility()).toString();
		color = Color.WHITE;
		if (RestScreen.infoPanel.getFinalAgility() > RestScreen.infoPanel.getFinalSpeed())
			color = Color.GREEN;
		else if (RestScreen.infoPanel.getFinalAgility() < RestScreen.infoPanel.getFinalSpeed())
			color = Color.RED;
		Screen.drawOutlinedText(canvas, paint, valueText, 20, color, Color.BLACK, textX - paint.measureText(valueText) / 2.0F + arrowX,
				originY + baseY + 88);
		drawArrow(canvas, RestScreen.infoPanel.getFinalSpeed(), RestScreen.infoPanel.getFinalAgility(), textX - paint.measureText(valueText) / 2.0F + arrowX + 80.0F,
				originY + 135 + 88);

		// The percent sign is part of valueText, so measureText includes it when the value is
		// centred.
		valueText = new StringBuilder().append(RestScreen.infoPanel.getPreviewCritRate()).append("%").toString();
		color = Color.WHITE;
		if (RestScreen.infoPanel.getPreviewCritRate() > RestScreen.infoPanel.getCritRate())
			color = Color.GREEN;
		else if (RestScreen.infoPanel.getPreviewCritRate() < RestScreen.infoPanel.getCritRate())
			color = Color.RED;
		Screen.drawOutlinedText(canvas, paint, valueText, 20, color, Color.BLACK, textX - paint.measureText(valueText) / 2.0F + arrowX,
				originY + baseY + 132);
		drawArrow(canvas, RestScreen.infoPanel.getCritRate(), RestScreen.infoPanel.getPreviewCritRate(), textX - paint.measureText(valueText) / 2.0F + arrowX + 80.0F,
				originY + 135 + 132);

		valueText = new StringBuilder().append(RestScreen.infoPanel.getPreviewDodgeRate()).append("%").toString();
		color = Color.WHITE;
		if (RestScreen.infoPanel.getPreviewDodgeRate() > RestScreen.infoPanel.getDodgeRate())
			color = Color.GREEN;
		else if (RestScreen.infoPanel.getPreviewDodgeRate() < RestScreen.infoPanel.getDodgeRate())
			color = Color.RED;
		Screen.drawOutlinedText(canvas, paint, valueText, 20, color, Color.BLACK, textX - paint.measureText(valueText) / 2.0F + arrowX,
				originY + baseY + 176);
		drawArrow(canvas, RestScreen.infoPanel.getDodgeRate(), RestScreen.infoPanel.getPreviewDodgeRate(), textX - paint.measureText(valueText) / 2.0F + arrowX + 80.0F,
				originY + 135 + 176);

		paint.setColor(Color.WHITE);
		// The title is centred at textX + 600 and the count at textX + 647. Description lines
		// start at originY + 237, 21 pixels apart, and are left-aligned at textX + 550.
		canvas.drawText(detailTitle, textX + 600 - paint.measureText(detailTitle) / 2.0F, originY + 148, paint);
		canvas.drawText(detailCount, textX + 647 - paint.measureText(detailCount) / 2.0F, originY + 184, paint);
		if (detailLines != null)
			for (int i = 0; i < detailLines.length; i++)
				canvas.drawText(detailLines[i], textX + 550, originY + 237 + i * 21, paint);
	}

	/**
	 * In picking mode, the buttons are tested in the order confirm, next page, previous page,
	 * unequip, and only then the item cells. Page changes happen at once, while confirm and
	 * unequip only start and are acted on by handleButtonClicks. Outside picking, a tap on a slot
	 * opens picking for that slot.
	 */
	private void touchEquipPage(MotionEvent event) {
		int i;
		// Dividing by the scale factors maps screen pixels into the 800 x 480 layout space that
		// every rectangle here is built in.
		float eventX = event.getX() / GameOptions.scaleX;
		float eventY = event.getY() / GameOptions.scaleY;
		if (active) {
			// itemRects is created by the first picking-view draw, so taps before that frame do
			// nothing.
			if (itemRects != null) {
				if (confirmButton.containsPoint(eventX, eventY)) {
					confirmButton.start();
				} else if (key1Button.containsPoint(eventX, eventY)) {
					key1Button.start();
					nextPage();
				} else if (key0Button.containsPoint(eventX, eventY)) {
					key0Button.start();
					previousPage();
				} else if (unequipButton.containsPoint(eventX, eventY)) {
					unequipButton.start();
				} else
					for (i = 0; i < itemRects.length; i++)
						if (itemRects[i].contains(eventX, eventY)) {
							SoundManager.playSound(1);
							showDetail(i);
						}
			}
		} else if (slotRects != null)
			for (i = 0; i < slotRects.length; i++)
				if (slotRects[i].contains(eventX, eventY)) {
					selectCategory(i);
					SoundManager.playSound(1);
				}
	}

	/**
	 * Draws the current leader's head with its bottom edge on originY.
	 */
	private void drawLeaderHead(RenderContext ctx, Paint paint, Canvas canvas, int originX, int originY) {
		canvas.drawBitmap(headIcons[RestScreen.rowData[0]], originX, originY - headIcons[RestScreen.rowData[0]].getHeight(), paint);
	}

	/**
	 * Picks cell index on the current page of the selected category. If the list is empty, the
	 * detail texts are cleared. If the entry exists, its id (entry[0]) goes into
	 * buffSlots[category] and its name, wrapped note and count (entry[1]) are loaded. An index
	 * past the end changes nothing: with 14 items on page 1, index 1 picks entry 13, and index 2
	 * is ignored.
	 */
	private void showDetail(int index) {
		switch (category) {
		case 0:
			if (GameCore.instance.bagStore.items.size() == 0) {
				detailLines = null;
				detailTitle = "";
				detailCount = "";
				break;
			}
			if (pageIndex * 12 + index <= GameCore.instance.bagStore.items.size() - 1) {
				selectedIndex = index;
				int itemId = GameCore.instance.bagStore.getItem(pageIndex * 12 + index)[0];
				// Stored as a byte, so only ids in -128..127 read back unchanged.
				RestScreen.infoPanel.buffSlots[0] = (byte) itemId;
				detailLines = GameUtils.wrapText(20, BagData.itemNotes[itemId], '&', 115);
				detailTitle = BagData.itemNames[itemId];
				detailCount = new StringBuilder().append(GameCore.instance.bagStore.getItem(pageIndex * 12 + index)[1]).toString();
			}
			break;
		case 1:
			if (GameCore.instance.bagStore.equips.size() == 0) {
				detailLines = null;
				detailTitle = "";
				detailCount = "";
				break;
			}
			if (pageIndex * 12 + index <= GameCore.instance.bagStore.equips.size() - 1) {
				selectedIndex = index;
				int gemId = GameCore.instance.bagStore.getEquip(pageIndex * 12 + index)[0];
				RestScreen.infoPanel.buffSlots[1] = (byte) gemId;
				detailLines = GameUtils.wrapText(20, BagData.gemNotes[gemId], '&', 115);
				detailTitle = BagData.gemNames[gemId];
				detailCount = new StringBuilder().append(GameCore.instance.bagStore.getEquip(pageIndex * 12 + index)[1]).toString();
			}
			break;
		case 2:
			if (GameCore.instance.bagStore.props.size() == 0) {
				detailLines = null;
				detailTitle = "";
				detailCount = "";
				break;
			}
			if (pageIndex * 12 + index <= GameCore.instance.bagStore.props.size() - 1) {
				selectedIndex = index;
				int toolId = GameCore.instance.bagStore.getProp(pageIndex * 12 + index)[0];
				RestScreen.infoPanel.buffSlots[2] = (byte) toolId;
				detailLines = GameUtils.wrapText(20, BagData.toolNotes[toolId], '&', 115);
				detailTitle = BagData.toolNames[toolId];
				detailCount = new StringBuilder().append(GameCore.instance.bagStore.getProp(pageIndex * 12 + index)[1]).toString();
			}
			break;
		}
	}

	/**
	 * Lays out the skill text: the name is centred at originX + 55, the type is at + 177, and the
	 * rate and level sit 31 pixels lower. Description lines start 62 pixels below, 21 pixels
	 * apart.
	 */
	private void drawSkillInfo(Canvas canvas, RenderContext ctx, Paint paint, int originX, int originY) {
		paint.setColor(Color.WHITE);
		paint.setTextSize(20.0F);
		canvas.drawText(nameText, originX + 55 - paint.measureText(nameText) / 2.0F, originY, paint);
		canvas.drawText(typeText, originX + 177, originY, paint);
		canvas.drawText(rateText, originX + 70, originY + 31, paint);
		Screen.drawOutlinedText(canvas, paint, levelText, 20, Color.WHITE, Color.BLACK, originX + 177 + 70, originY + 31);
		if (descLines != null)
			for (int i = 0; i < descLines.length; i++)
				canvas.drawText(descLines[i], originX + 50, originY + 62 + i * 21, paint);
	}

	/**
	 * A tap selects a skill cell only if the role has a skill at that index. The 60-pixel cells on
	 * a 70 x 65 pitch do not overlap, so one tap matches at most one cell.
	 */
	private void touchSkillPage(MotionEvent event) {
		if (skillRects != null) {
			float eventX = event.getX() / GameOptions.scaleX;
			float eventY = event.getY() / GameOptions.scaleY;
			for (int i = 0; i < skillRects.length; i++)
				if (skillRects[i].contains(eventX, eventY) && i < RestScreen.infoPanel.rawData.length) {
					SoundManager.playSound(1);
					selectedSkill = i;
					loadSkillInfo(RestScreen.infoPanel.rawData[i]);
				}
		}
	}

	/**
	 * Stats tab in two columns. The left column is at originX + 197 and the right is 180 pixels
	 * further. Rows are 45 pixels apart from originY + 155, and each label bitmap sits 12 pixels
	 * above its value. For example, the third row's label top is at originY + 155 + 90 - 12 =
	 * originY + 233. Extra info lines follow at size 15, 17 pixels apart.
	 */
	private void drawStatsPanel(RenderContext ctx, Paint paint, Canvas canvas, int originX, int originY) {
		valueText = "";
		canvas.drawBitmap(sortBitmap, originX + (800 - sortBitmap.getWidth()) / 2, (480 - sortBitmap.getHeight()) / 2, paint);
		backButton.draw(canvas);
		paint.setColor(Color.WHITE);
		paint.setTextSize(20.0F);
		int rowHeight = 45;
		int labelRise = 12;
		int columnX = 197;
		int topY = 155;
		valueText = NpcActor.npcNames[RestScreen.rowData[0]];
		Screen.drawOutlinedText(canvas, paint, valueText, 20, Color.WHITE, Color.BLACK, originX + columnX - paint.measureText(valueText) / 2.0F, originY + topY + 0);
		valueText = new StringBuilder().append(RestScreen.rowData[1]).toString();
		Screen.drawOutlinedText(canvas, paint, valueText, 20, Color.WHITE, Color.BLACK, originX + columnX - paint.measureText(valueText) / 2.0F,
				originY + topY + rowHeight);
		valueText = new StringBuilder().append(RestScreen.infoPanel.getHp()).append("/").append(RestScreen.infoPanel.getMaxHp()).toString();
		canvas.drawBitmap(Screen.statLabels[5], originX + columnX - Screen.statLabels[5].getWidth() / 2, originY + topY + rowHeight * 2 - labelRise, paint);
		Screen.drawOutlinedText(canvas, paint, valueText, 20, Color.WHITE, Color.BLACK, originX + columnX - paint.measureText(valueText) / 2.0F,
				originY + topY + rowHeight * 2);
		valueText = new StringBuilder().append(RestScreen.infoPanel.getDodgeRate()).append("%").toString();
		canvas.drawBitmap(Screen.statLabels[4], originX + columnX - Screen.statLabels[4].getWidth() / 2, originY + topY + rowHeight * 3 - labelRise, paint);
		Screen.drawOutlinedText(canvas, paint, valueText, 20, Color.WHITE, Color.BLACK, originX + columnX - paint.measureText(valueText) / 2.0F,
				originY + topY + rowHeight * 3);
		int columnGap = 180;
		valueText = new StringBuilder().append(RestScreen.infoPanel.getFinalAttack()).toString();
		canvas.drawBitmap(Screen.statLabels[0], originX + columnX - Screen.statLabels[0].getWidth() / 2 + columnGap, originY + topY + 0 - labelRise, paint);
		Screen
				.drawOutlinedText(canvas, paint, valueText, 20, Color.WHITE, Color.BLACK, originX + columnX - paint.measureText(valueText) / 2.0F + columnGap, originY + topY + 0);
		valueText = new StringBuilder().append(RestScreen.infoPanel.getFinalHit()).toString();
		canvas.drawBitmap(Screen.statLabels[1], originX + columnX - Screen.statLabels[1].getWidth() / 2 + columnGap, originY + topY + rowHeight - labelRise, paint);
		Screen.drawOutlinedText(canvas, paint, valueText, 20, Color.WHITE, Color.BLACK, originX + columnX - paint.measureText(valueText) / 2.0F + columnGap, originY
				+ topY + rowHeight);
		valueText = new StringBuilder().append(RestScreen.infoPanel.getFinalSpeed()).toString();
		canvas.drawBitmap(Screen.statLabels[2], originX + columnX - Screen.statLabels[2].getWidth() / 2 + columnGap, originY + topY + rowHeight * 2 - labelRise, paint);
		Screen.drawOutlinedText(canvas, paint, valueText, 20, Color.WHITE, Color.BLACK, originX + columnX - paint.measureText(valueText) / 2.0F + columnGap, originY
				+ topY + rowHeight * 2);
		valueText = new StringBuilder().append(RestScreen.infoPanel.getCritRate()).append("%").toString();
		canvas.drawBitmap(Screen.statLabels[3], originX + columnX - Screen.statLabels[3].getWidth() / 2 + columnGap, originY + topY + rowHeight * 3 - labelRise, paint);
		Screen.drawOutlinedText(canvas, paint, valueText, 20, Color.WHITE, Color.BLACK, originX + columnX - paint.measureText(valueText) / 2.0F + columnGap, originY
				+ topY + rowHeight * 3);
		paint.setTextSize(15.0F);
		if (RestScreen.infoLines != null)
			for (int n = 0; n < RestScreen.infoLines.length; n++)
				canvas.drawText(RestScreen.infoLines[n], originX + columnX - 70, originY + topY + 29 + 155 + n * 17, paint);
	}

	/**
	 * Commits picking. For the current category, one unit of the selected bag entry is removed
	 * from bag category 1, 2 or 3. If the slot held an id, that id is added back to the same
	 * category. The entry index is the one showDetail last put into buffSlots. An empty list skips
	 * the bag changes but still commits the buffers.
	 */
	private void applySelection() {
		switch (category) {
		case 0: 
			if (GameCore.instance.bagStore.items.size() != 0) {
				if (RestScreen.infoPanel.equipSlots[0] != -1) {
					GameCore.instance.bagStore.removeFromCategory(1, pageIndex * 12 + selectedIndex, 1);
					GameCore.instance.bagStore.addToCategory(1, RestScreen.infoPanel.equipSlots[0], 1);
				} else
					GameCore.instance.bagStore.removeFromCategory(1, pageIndex * 12 + selectedIndex, 1);
			}
			break;
		case 1: 
			if (GameCore.instance.bagStore.equips.size() != 0) {
				if (RestScreen.infoPanel.equipSlots[1] != -1) {
					GameCore.instance.bagStore.removeFromCategory(2, pageIndex * 12 + selectedIndex, 1);
					GameCore.instance.bagStore.addToCategory(2, RestScreen.infoPanel.equipSlots[1], 1);
				} else
					GameCore.instance.bagStore.removeFromCategory(2, pageIndex * 12 + selectedIndex, 1);
			}
			break;
		case 2: 
			if (GameCore.instance.bagStore.props.size() != 0) {
				if (RestScreen.infoPanel.equipSlots[2] != -1) {
					GameCore.instance.bagStore.removeFromCategory(3, pageIndex * 12 + selectedIndex, 1);
					GameCore.instance.bagStore.addToCategory(3, RestScreen.infoPanel.equipSlots[2], 1);
				} else
					GameCore.instance.bagStore.removeFromCategory(3, pageIndex * 12 + selectedIndex, 1);
			}
			break;
		}
		// All three slots are committed. This relies on selectCategory having copied equipSlots
		// into buffSlots, so the untouched slots keep their ids.
		RestScreen.infoPanel.equipSlots[0] = RestScreen.infoPanel.buffSlots[0];
		RestScreen.infoPanel.equipSlots[1] = RestScreen.infoPanel.buffSlots[1];
		RestScreen.infoPanel.equipSlots[2] = RestScreen.infoPanel.buffSlots[2];
		RestScreen.rowData[3] = RestScreen.infoPanel.equipSlots[0];
		RestScreen.rowData[4] = RestScreen.infoPanel.equipSlots[1];
		RestScreen.rowData[5] = RestScreen.infoPanel.equipSlots[2];
		// -1 marks the buffers as unused until the next selectCategory fills them again.
		RestScreen.infoPanel.buffSlots[0] = -1;
		RestScreen.infoPanel.buffSlots[1] = -1;
		RestScreen.infoPanel.buffSlots[2] = -1;
	}

	/**
	 * If the role's level is below SkillConfig.getStat5(skillId), a fixed locked label is shown
	 * and every other text is cleared. Otherwise the name and wrapped description are loaded. The
	 * type is one of two fixed labels chosen by getStat1 == 0, the level comes from getStat8, and
	 * the rate comes from getStat10 with "%".
	 */
	private void loadSkillInfo(int skillId) {
		if (RestScreen.infoPanel.level < SkillConfig.getStat5(skillId)) {
			nameText = "\u672A\u5F00\u542F";
			descLines = null;
			typeText = "";
			levelText = "";
			rateText = "";
			return;
		}
		nameText = SkillConfig.names[skillId];
		descLines = GameUtils.wrapText(20, SkillConfig.descriptions[skillId], '&', 280);
		typeText = SkillConfig.getStat1(skillId) == 0 ? "\u5355\u4F53" : "\u7FA4\u4F53";
		levelText = new StringBuilder().append(SkillConfig.getStat8(skillId)).toString();
		rateText = new StringBuilder().append(SkillConfig.getStat10(skillId)).append("%").toString();
	}

	/**
	 * Tab 3 has no touch handling beyond what onTouchEvent does first.
	 */
	private void touchIntroPage(MotionEvent event) {}

	/**
	 * Slot view of the equipment tab: equipped slots at originX + 115, originY + 145 and five
	 * current stat values. The values are centred at originX + 50 + 110 + 230 = originX + 390, on
	 * rows from originY + 172 or + 171. Info lines start at originY + 329.
	 */
	private void drawEquipPanel(RenderContext ctx, Paint paint, Canvas canvas, int originX, int originY) {
		canvas.drawBitmap(formationBitmap, originX + (800 - sortBitmap.getWidth()) / 2, (480 - sortBitmap.getHeight()) / 2, paint);
		backButton.draw(canvas);
		drawSlots(canvas, ctx, paint, originX + 115, originY + 145);
		paint.setColor(Color.WHITE);
		paint.setTextSize(20.0F);
		int k = 50;

		valueText = new StringBuilder().append(RestScreen.infoPanel.getFinalAttack()).toString();
		Screen.drawOutlinedText(canvas, paint, valueText, 20, Color.WHITE, Color.BLACK, originX + k - paint.measureText(valueText) / 2.0F + 110.0F
				+ 230.0F, originY + 172 + 0);
		valueText = new StringBuilder().append(RestScreen.infoPanel.getFinalHit()).toString();
		Screen.drawOutlinedText(canvas, paint, valueText, 20, Color.WHITE, Color.BLACK, originX + k - paint.measureText(valueText) / 2.0F + 110.0F
				+ 230.0F, originY + 172 + 43);
		valueText = new StringBuilder().append(RestScreen.infoPanel.getFinalSpeed()).toString();
		Screen.drawOutlinedText(canvas, paint, valueText, 20, Color.WHITE, Color.BLACK, originX + k - paint.measureText(valueText) / 2.0F + 110.0F
				+ 230.0F, originY + 172 + 88);
		valueText = new StringBuilder().append(RestScreen.infoPanel.getCritRate()).append("%").toString();
		Screen.drawOutlinedText(canvas, paint, valueText, 20, Color.WHITE, Color.BLACK, originX + k - paint.measureText(valueText) / 2.0F + 110.0F
				+ 230.0F, originY + 171 + 132);
		valueText = new StringBuilder().append(RestScreen.infoPanel.getDodgeRate()).append("%").toString();
		Screen.drawOutlinedText(canvas, paint, valueText, 20, Color.WHITE, Color.BLACK, originX + k - paint.measureText(valueText) / 2.0F + 110.0F
				+ 230.0F, originY + 171 + 176);
		paint.setTextSize(15.0F);
		if (RestScreen.infoLines != null)
			for (int m = 0; m < RestScreen.infoLines.length; m++)
				canvas.drawText(RestScreen.infoLines[m], originX + k + 90, originY + 200 + 129 + m * 17, paint);
	}

	/**
	 * Tab 0 needs no per-frame work; update still calls this through its tab switch.
	 */
	private void updateFirstPage() {}

	/**
	 * The grid's two 65-pixel rows take 130 pixels, so the skill text starts 147 pixels below the
	 * grid's top.
	 */
	private void drawSkillTab(RenderContext ctx, Paint paint, Canvas canvas, int originX, int originY) {
		canvas.drawBitmap(skillBitmap, originX + (800 - sortBitmap.getWidth()) / 2, (480 - sortBitmap.getHeight()) / 2, paint);
		backButton.draw(canvas);
		drawSkillGrid(ctx, paint, canvas, originX + 120, originY + 120);
		drawSkillInfo(canvas, ctx, paint, originX + 120, originY + 120 + 147);
	}

	/**
	 * Runs every update while tab 1 is shown and handles at most one of confirm and unequip per
	 * frame. Confirm commits the buffers, leaves picking, recalculates stats and refreshes the
	 * hint. Unequip only acts if the current slot holds an id: it returns that id to the bag and
	 * sets the slot to -1 in buffSlots, equipSlots and rowData. In every case it then recalculates
	 * and leaves picking.
	 */
	private void handleButtonClicks() {
		if (confirmButton.finished) {
			confirmButton.finished = false;
			applySelection();
			active = false;
			RestScreen.infoPanel.recalcStats();
			GameCore.instance.restScreen.refreshHint();
		} else if (unequipButton.finished) {
			unequipButton.finished = false;
			switch (category) {
			case 0: 
				if (RestScreen.infoPanel.equipSlots[0] != -1) {
					GameCore.instance.bagStore.addToCategory(1, RestScreen.infoPanel.equipSlots[0], 1);
					RestScreen.infoPanel.buffSlots[0] = -1;
					RestScreen.infoPanel.equipSlots[0] = RestScreen.infoPanel.buffSlots[0];
					RestScreen.rowData[3] = RestScreen.infoPanel.buffSlots[0];
				}
				break;
			case 1: 
				if (RestScreen.infoPanel.equipSlots[1] != -1) {
					GameCore.instance.bagStore.addToCategory(2, RestScreen.infoPanel.equipSlots[1], 1);
					RestScreen.infoPanel.buffSlots[1] = -1;
					RestScreen.infoPanel.equipSlots[1] = RestScreen.infoPanel.buffSlots[1];
					RestScreen.rowData[4] = RestScreen.infoPanel.equipSlots[1];
				}
				break;
			case 2: 
				if (RestScreen.infoPanel.equipSlots[2] != -1) {
					GameCore.instance.bagStore.addToCategory(3, RestScreen.infoPanel.equipSlots[2], 1);
					RestScreen.infoPanel.buffSlots[2] = -1;
					RestScreen.infoPanel.equipSlots[2] = RestScreen.infoPanel.buffSlots[2];
					RestScreen.rowData[5] = RestScreen.infoPanel.equipSlots[2];
				}
				break;
			}
			RestScreen.infoPanel.recalcStats();
			active = false;
			GameCore.instance.restScreen.refreshHint();
		}
	}

	/**
	 * Draws up to ten skill cells in two rows of five, one for each rawData entry. A cell shows
	 * the locked icon if the role's level is below the skill's getStat5 value, and the skill's
	 * icon inset by 2 pixels otherwise. The marker is tested against every cell index, whether or
	 * not that cell has a skill.
	 */
	private void drawSkillGrid(RenderContext ctx, Paint paint, Canvas canvas, int originX, int originY) {
		if (skillRects == null) {
			skillRects = new RectF[10];
			for (int i = 0; i < 2; i++)
				for (int j = 0; j < 5; j++)
					skillRects[i * 5 + j] = new RectF(originX + j * 70, originY + i * 65, originX + 60 + j * 70, originY + 60 + i * 65);
		}
		paint.setColor(Color.BLUE);
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 5; j++) {
				if (i * 5 + j < RestScreen.infoPanel.rawData.length) {
					canvas.drawBitmap(ImageAssets.slotBitmap, originX + j * 70, originY + i * 65, paint);
					if (RestScreen.infoPanel.rawData == null)
						System.out.println("RestMenu.role_This.m_SKILL==null");
					if (ImageAssets.skillIcons == null)
						System.out.println("UIM.im_SK_Icon==null");
					// Skills above the role's level are shown as locked
					if (RestScreen.infoPanel.level < SkillConfig.getStat5(RestScreen.infoPanel.rawData[i * 5 + j]))
						canvas.drawBitmap(RestScreen.nullIcon, originX + j * 70, originY + i * 65, paint);
					else
						canvas.drawBitmap(ImageAssets.skillIcons[SkillConfig.getIconIndex(RestScreen.infoPanel.rawData[i * 5 + j])], originX + 2 + j * 70, originY + 2 + i * 65, paint);
				}
				if (i * 5 + j == selectedSkill) {
					RestScreen.mapPointSprite.draw(ctx, originX + 3 + j * 70 + 27, originY + 25 + i * 65);
					RestScreen.mapPointSprite.nextFrame();
				}
			}
	}

	private void updateSkillPage() {}

	/**
	 * The background is centred on the fixed 800 x 480 layout without originX or originY. Text
	 * lines start at the given origin, which draw passes as originX + 119, originY + 168.
	 */
	private void drawIntro(RenderContext ctx, Paint paint, Canvas canvas, int originX, int originY) {
		canvas.drawBitmap(statusBitmap, (800 - sortBitmap.getWidth()) / 2, (480 - sortBitmap.getHeight()) / 2, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(17.0F);
		for (int i = 0; i < introLines.length; i++)
			canvas.drawText(introLines[i], originX, originY + i * 18, paint);
		backButton.draw(canvas);
	}

	private void updateIntroPage() {}

	/**
	 * Moves forward only while another page exists; the last page is ceil(size / 12) - 1. With 14
	 * entries, 14 % 12 = 2, so the last page is 14 / 12 = 1. With 24 entries, the remainder is 0,
	 * so the last page is 24 / 12 - 1 = 1. An empty list gives a limit of -1, so the page never
	 * moves.
	 */
	private void nextPage() {
		switch (category) {
		case 0: 
			if (GameCore.instance.bagStore.items.size() % 12 > 0) {
				if (pageIndex < GameCore.instance.bagStore.items.size() / 12)
					pageIndex++;
				break;
			}
			if (pageIndex < GameCore.instance.bagStore.items.size() / 12 - 1)
				pageIndex++;
			break;
		case 1: 
			if (GameCore.instance.bagStore.equips.size() % 12 > 0) {
				if (pageIndex < GameCore.instance.bagStore.equips.size() / 12)
					pageIndex++;
				break;
			}
			if (pageIndex < GameCore.instance.bagStore.equips.size() / 12 - 1)
				pageIndex++;
			break;
		case 2: 
			if (GameCore.instance.bagStore.props.size() % 12 > 0) {
				if (pageIndex < GameCore.instance.bagStore.props.size() / 12)
					pageIndex++;
				break;
			}
			if (pageIndex < GameCore.instance.bagStore.props.size() / 12 - 1)
				pageIndex++;
			break;
		}
		// The selection returns to cell 0, and showDetail(0) also replaces this category's buffer
		// slot with the first entry of the page.
		selectedIndex = 0;
		showDetail(0);
	}

	/**
	 * Stops at page 0 and, like nextPage, re-picks the first cell.
	 */
	private void previousPage() {
		if (pageIndex > 0)
			pageIndex--;
		selectedIndex = 0;
		showDetail(0);
	}

	/**
	 * Resets the page and the shared tab, then loads each bitmap and builds each button only if it
	 * is still null. Repeated calls reuse what exists, and after release only the dropped fields
	 * are rebuilt. draw, update and onTouchEvent use these buttons without null checks, so this
	 * must run first.
	 */
	public void load() {
		pageIndex = 0;
		tabIndex = 0;
		if (typeIcons == null) {
			typeIcons = new Bitmap[4];
			typeIconsSelected = new Bitmap[4];
			for (int i = 0; i < 4; i++) {
				typeIcons[i] = BitmapLoader.loadAssetBitmap("rest/restZhengBei/type_" + i + ".png");
				typeIconsSelected[i] = BitmapLoader.loadAssetBitmap("rest/restZhengBei/type_b_" + i + ".png");
			}
		}
		if (arrowUp == null) {
			arrowUp = BitmapLoader.loadAssetBitmap("rest/jt_u.png");
			arrowDown = BitmapLoader.loadAssetBitmap("rest/jt_d.png");
		}
		if (sortBitmap == null)
			sortBitmap = BitmapLoader.loadAssetBitmap("rest/restZhengBei/rest_sx.png");
		if (formationBitmap == null) {
			formationBitmap = BitmapLoader.loadAssetBitmap("rest/restZhengBei/rest_zb.png");
			formationChooseBitmap = BitmapLoader.loadAssetBitmap("rest/restZhengBei/rest_zb_choose.png");
		}
		if (skillBitmap == null)
			skillBitmap = BitmapLoader.loadAssetBitmap("rest/restZhengBei/rest_jn.png");
		if (statusBitmap == null)
			statusBitmap = BitmapLoader.loadAssetBitmap("rest/restZhengBei/rest_zj.png");
		if (headIcons == null) {
			headIcons = new Bitmap[18];
			for (int i = 0; i < 18; i++)
				headIcons[i] = BitmapLoader.loadAssetBitmap("rest/lHead/LHead_" + i + ".png");
		}
		if (backButton == null) {
			backBitmap = BitmapLoader.loadAssetBitmap("sysIcon/sysBack.png");
			// Back sits in the bottom-right corner of the 800 x 480 layout and confirm in the
			// bottom-left.
			backButton = new ScaleButton(backBitmap, 800 - backBitmap.getWidth(), 480 - backBitmap.getHeight());
			backButton.setPressSound(0);
		}
		if (confirmButton == null) {
			confirmBitmap = BitmapLoader.loadAssetBitmap("sysIcon/sysYes.png");
			// Its y position uses backBitmap's height, so the back-button block above must run
			// first to load backBitmap.
			confirmButton = new ScaleButton(confirmBitmap, 0.0F, 480 - backBitmap.getHeight());
			confirmButton.setPressSound(0);
		}
		if (key3Button == null) {
			Bitmap img = BitmapLoader.loadAssetBitmap("sysIcon/key_3.png");
			// The two row buttons share y = 380: key3 starts at x = 450, and key2 ends at x = 350.
			key3Button = new ScaleButton(img, 450.0F, 380.0F);
			key3Button.setPressSound(1);
		}
		if (key2Button == null) {
			Bitmap img = BitmapLoader.loadAssetBitmap("sysIcon/key_2.png");
			key2Button = new ScaleButton(img, 350 - img.getWidth(), 380.0F);
			key2Button.setPressSound(1);
		}
		if (key1Button == null) {
			Bitmap img = BitmapLoader.loadAssetBitmap("sysIcon/key_1.png");
			// Both page buttons are at x = 525: key1 at y = 270, and key0 ends at y = 180.
			key1Button = new ScaleButton(img, 525.0F, 270.0F);
			key1Button.setPressSound(1);
		}
		if (key0Button == null) {
			Bitmap img = BitmapLoader.loadAssetBitmap("sysIcon/key_0.png");
			key0Button = new ScaleButton(img, 525.0F, 180 - img.getHeight());
			key0Button.setPressSound(1);
		}
		if (unequipButton == null) {
			Bitmap img = BitmapLoader.loadAssetBitmap("rest/restZhengBei/rest_zb_xiexia.png");
			unequipButton = new ScaleButton(img, 640 - img.getWidth() / 2, 280.0F);
			unequipButton.setPressSound(1);
		}
	}

	/**
	 * Switches tab and reloads the biography for the current leader. Only tab 2 resets anything
	 * else: it selects skill 0 and loads its info, which needs at least one entry in rawData.
	 */
	public void setTab(int tab) {
		tabIndex = tab;
		loadIntroText(RestScreen.rowData[0]);
		switch (tab) {
		case 2: // skill
			selectedSkill = 0;
			loadSkillInfo(RestScreen.infoPanel.rawData[selectedSkill]);
			break;
		}
	}

	/**
	 * Acts only on action 0, the press. Back is always live, but the row buttons and tab
	 * rectangles respond only outside picking. Afterwards the same event is always passed to the
	 * current tab's handler. After a tab change, the new tab sees this same tap.
	 */
	public void onTouchEvent(MotionEvent event) {
		if (event.getAction() == 0) {
			float eventX = event.getX() / GameOptions.scaleX;
			float eventY = event.getY() / GameOptions.scaleY;
			if (backButton.containsPoint(eventX, eventY))
				backButton.start();
			else if (key3Button.containsPoint(eventX, eventY)) {
				if (!active)
					key3Button.start();
			} else if (key2Button.containsPoint(eventX, eventY)) {
				if (!active)
					key2Button.start();
			} else if (!active)
				for (int i = 0; i < 4; i++)
					if (typeRects[i].contains(eventX, eventY)) {
						setTab(i);
						SoundManager.playSound(1);
					}
			switch (tabIndex) {
			case 0:
				touchFirstPage(event);
				break;
			case 1:
				touchEquipPage(event);
				break;
			case 2:
				touchSkillPage(event);
				break;
			case 3:
				touchIntroPage(event);
				break;
			}
		}
	}

	/**
	 * Draws the banner and the tab icons, then the current tab's content. Outside picking, it
	 * draws the leader head and row buttons last so they sit on top. In picking mode,
	 * drawStatusPanel dims and redraws over the tab icons.
	 */
	public void draw(RenderContext ctx, Paint paint, Canvas canvas, int originX, int originY) {
		canvas.drawBitmap(RestScreen.menuBanner, originX + (800 - RestScreen.menuBanner.getWidth()) / 2, (480 - RestScreen.menuBanner.getHeight()) / 2,
				paint);
		drawTypeButtons(ctx, paint, canvas, originX + 70, originY + 100);
		switch (tabIndex) {
		case 0:
			drawStatsPanel(ctx, paint, canvas, originX, originY);
			break;
		case 1:
			if (active)
				drawStatusPanel(canvas, ctx, paint, originX, originY);
			else
				drawEquipPanel(ctx, paint, canvas, originX, originY);
			break;
		case 2:
			drawSkillTab(ctx, paint, canvas, originX, originY);
			break;
		case 3:
			drawIntro(ctx, paint, canvas, originX + 119, originY + 168);
			break;
		}
		if (!active) {
			// The head's bottom edge is at originY + 360.
			drawLeaderHead(ctx, paint, canvas, originX + 470, originY + 245 + 115);
			key3Button.draw(canvas);
			key2Button.draw(canvas);
		}
	}

	/**
	 * Makes the back button leave through returnToTeamPanel instead of clearChoice once no picking is
	 * in progress.
	 */
	public void requestClose() {
		// showing is only written here.
		closeRequested = true;
		showing = false;
	}

	/**
	 * Drops only these fields; arrows, row, page and unequip buttons and the picker background
	 * stay loaded. slotRects, itemRects and skillRects are also kept with their first-built
	 * positions, while typeRects is rebuilt on the next draw.
	 */
	public void release() {
		typeIcons = null;
		typeIconsSelected = null;
		headIcons = null;
		sortBitmap = null;
		formationBitmap = null;
		skillBitmap = null;
		statusBitmap = null;
		typeRects = null;
		backBitmap = null;
		backButton = null;
		confirmBitmap = null;
		confirmButton = null;
	}

	/**
	 * Handles at most one of back, next row and previous row per frame, then runs the current
	 * tab's hook. Back in picking only leaves picking, without clearing buffSlots; selectCategory
	 * recopies them the next time picking opens. Outside picking, back goes to returnToTeamPanel
	 * if requestClose ran, or to clearChoice otherwise.
	 */
	public void update() {
		if (backButton.finished) {
			backButton.finished = false;
			if (active)
				active = false;
			else if (closeRequested)
				GameCore.instance.restScreen.returnToTeamPanel();
			else
				GameCore.instance.restScreen.clearChoice();
		} else if (key3Button.finished) {
			key3Button.finished = false;
			GameCore.instance.restScreen.selectNextRow();
			// After the row changes, the biography and selected skill are reloaded from the new
			// rowData and infoPanel, so these calls must follow the row change.
			loadIntroText(RestScreen.rowData[0]);
			selectedSkill = 0;
			loadSkillInfo(RestScreen.infoPanel.rawData[selectedSkill]);
		} else if (key2Button.finished) {
			key2Button.finished = false;
			GameCore.instance.restScreen.selectPrevRow();
			loadIntroText(RestScreen.rowData[0]);
			selectedSkill = 0;
			loadSkillInfo(RestScreen.infoPanel.rawData[selectedSkill]);
		}
		switch (tabIndex) {
		case 0:
			updateFirstPage();
			break;
		case 1:
			handleButtonClicks();
			break;
		case 2:
			updateSkillPage();
			break;
		case 3:
			updateIntroPage();
			break;
		}
	}
}
