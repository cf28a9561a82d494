/*
 * Runs the warehouse panel of the rest screen, which shows four tabs of bag contents as pages of
 * twelve slots with a detail area for the chosen entry. Call reset first: it loads the bitmaps and
 * buttons that draw and handleTouch use. handleTouch changes the tab, page and slot, and then
 * calls loadItem to refill the detail strings. draw paints from that state each frame, and it also
 * builds the tab and slot hit rectangles the first time it runs. flushPending closes the panel
 * once a started close press has finished.
 */
package com.lanlavo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import app.assets.ImageAssets;

public class WarehousePanel {
	/**
	 * Static, so every instance shares it; 0 reads bagStore.gems, 1 reads items, 2 reads equips
	 * and 3 reads props, the same mapping in every switch below.
	 */
	public static int tabIndex = 0;
	/**
	 * Zero-based page within the current tab; page p covers list indices p*12 to p*12+11.
	 */
	private int pageIndex = 0;
	private Bitmap bannerIcon;
	private Bitmap titleBanner;
	private RectF[] tabBounds;
	private Bitmap[] activeTabBitmaps;
	private Bitmap[] inactiveTabBitmaps;
	private ScaleButton closeButton;
	private ScaleButton nextPageButton, prevPageButton;
	private RectF[] slotBounds;
	/**
	 * Absolute list index of the selection, pageIndex*12 plus the slot; it may point past the end
	 * of the list, and then loadItem blanks the details.
	 */
	private int selectedIndex = 0;
	private String itemName = "";// 物品名
	private String itemQuantity = "";// 数量
	private String[] statLines = { "" };// 详细说明(装备文本或道具说明)
	private String[] descriptionLines = { "" };// 描述
	/**
	 * Slot 0 to 11 on the current page that gets the selection marker.
	 */
	private int selectedSlot = 0;
	/**
	 * Set only by loadItem, so it describes the tab that was loaded last; the icon drawers return
	 * early when it is true.
	 */
	private boolean emptyList = false;

	/** 加载物品信息 */
	private void loadItem(int index) {
		// Each case fills the detail fields from the entry at index, whose element 0 indexes the
		// name, note and description tables and whose element 1 is the count; an empty list sets
		// emptyList and blanks every field.
		switch (WarehousePanel.tabIndex) {
		case 0:// 装备
			if (GameCore.instance.bagStore.gems.size() == 0) {
				this.emptyList = true;
				this.itemName = "";
				this.itemQuantity = "";
				this.statLines = null;
				this.descriptionLines = null;
				return;
			}
			this.emptyList = false;
			// A selection past the end, such as slot 5 when only 3 entries exist, blanks the
			// details but leaves emptyList false, so the icon drawers still run.
			if (index < GameCore.instance.bagStore.gems.size()) {
				int[] entry = (int[]) GameCore.instance.bagStore.gems
						.elementAt(index);
				this.itemName = BagData.equipNames[entry[0]];
				this.itemQuantity = entry[1] + "";
				// The arrays returned here go to drawDetails, which draws one element per row; the
				// stats use the 114 argument and the description uses 565.
				this.statLines = GameUtils.wrapText(20,BagData.equipNotes[entry[0]], '&', 114);// 装备文本
				this.descriptionLines = GameUtils.wrapText(20,BagData.equipDescriptions[entry[0]], '&', 565);// 描述
			} else {
				this.itemName = "";
				this.itemQuantity = "";
				this.statLines = null;
				this.descriptionLines = null;
			}
			return;
		case 1:// 部件
			if (GameCore.instance.bagStore.items.size() == 0) {
				this.emptyList = true;
				this.itemName = "";
				this.itemQuantity = "";
				this.statLines = null;
				this.descriptionLines = null;
				return;
			}
			this.emptyList = false;
			if (index < GameCore.instance.bagStore.items.size()) {
				int[] entry = (int[]) GameCore.instance.bagStore.items.elementAt(index);
				this.itemName = BagData.itemNames[entry[0]];
				this.itemQuantity = entry[1] + "";
				this.statLines = GameUtils.wrapText(20,
						BagData.itemNotes[entry[0]], '&', 114);// 详细说明
				this.descriptionLines = GameUtils.wrapText(20,
						BagData.itemDescriptions[entry[0]], '&', 565);// 描述
			} else {
				this.itemName = "";
				this.itemQuantity = "";
				this.statLines = null;
				this.descriptionLines = null;
			}
			return;
		case 2:// 材料
			if (GameCore.instance.bagStore.equips.size() == 0) {
				this.emptyList = true;
				this.itemName = "";
				this.itemQuantity = "";
				this.statLines = null;
				this.descriptionLines = null;
				return;
			}
			this.emptyList = false;
			if (index < GameCore.instance.bagStore.equips.size()) {
				int[] entry = (int[]) GameCore.instance.bagStore.equips
						.elementAt(index);
				this.itemName = BagData.gemNames[entry[0]];
				this.itemQuantity = entry[1] + "";
				this.statLines = GameUtils.wrapText(20,
						BagData.gemNotes[entry[0]], '&', 114);// 详细说明
				this.descriptionLines = GameUtils.wrapText(20,
						BagData.gemDescriptions[entry[0]], '&', 565);// 描述
			} else {
				this.itemName = "";
				this.itemQuantity = "";
				this.statLines = null;
				this.descriptionLines = null;
			}
			return;
		case 3:// 道具
			if (GameCore.instance.bagStore.props.size() == 0) {
				this.emptyList = true;
				this.itemName = "";
				this.itemQuantity = "";
				this.statLines = null;
				this.descriptionLines = null;
				return;
			}
			this.emptyList = false;
			if (index < GameCore.instance.bagStore.props.size()) {
				int[] entry = (int[]) GameCore.instance.bagStore.props.elementAt(index);
				this.itemName = BagData.toolNames[entry[0]];
				this.itemQuantity = entry[1] + "";
				this.statLines = GameUtils.wrapText(20,
						BagData.toolNotes[entry[0]], '&', 114);// 详细说明
				this.descriptionLines = GameUtils.wrapText(20,
						BagData.toolDescriptions[entry[0]], '&', 565);// 描述
			} else {
				this.itemName = "";
				this.itemQuantity = "";
				this.statLines = null;
				this.descriptionLines = null;
			}
			return;
		}
	}

	/**
	 * Draws the tab 0 icon for list index, centred on the point 28,29 inside its 55-pixel slot by
	 * subtracting half the bitmap's width and height.
	 */
	private void drawEntryIcon(Canvas g, RenderContext p, int index, int x,
			int y, Paint pt) {
		if (this.emptyList)
			return;
		int[] entry = (int[]) GameCore.instance.bagStore.gems.elementAt(index);
		g.drawBitmap(ImageAssets.equipIcons[entry[0]],
				x + 28 - ImageAssets.equipIcons[entry[0]].getWidth() / 2, y + 29
						- ImageAssets.equipIcons[entry[0]].getHeight() / 2, pt);
	}

	/** 加载底部描述 */
	private void drawDetails(Canvas g, RenderContext p, int x, int y,
			Paint pt) {
		// Sets white and size 20 on the shared Paint, so these values stay in effect for any
		// drawing that follows with the same Paint.
		pt.setColor(0xffffffff);
		pt.setTextSize(20f);
		// Centres the name around x+625 by subtracting half its measured width; a 100-pixel-wide
		// name starts at x+575.
		g.drawText(this.itemName, (float) (x + 625 - pt
				.measureText(this.itemName) / 2), (float) (y + 148), pt);
		g.drawText(this.itemQuantity, (float) (x + 655), (float) (y + 178), pt);
		// Null after an empty or out-of-range selection, in which case no rows are drawn;
		// otherwise row i sits at y+235+i*21.
		if (this.statLines != null)
			for (int i = 0; i < this.statLines.length; i++)
				g.drawText(this.statLines[i], (float) (x + 575),
						(float) (y + 235 + i * 21), pt);
		if (this.descriptionLines != null)
			for (int i = 0; i < this.descriptionLines.length; i++)
				g.drawText(this.descriptionLines[i], (float) (x + 115),
						(float) (y + 330 + i * 21), pt);
	}

	/**
	 * Same placement as drawEntryIcon, but reads bagStore.items and itemIcons for tab 1.
	 */
	private void drawPartIcon(Canvas g, RenderContext p, int index, int x,
			int y, Paint pt) {
		if (this.emptyList)
			return;
		int[] entry = (int[]) GameCore.instance.bagStore.items.elementAt(index);
		g.drawBitmap(ImageAssets.itemIcons[entry[0]], x + 28
				- ImageAssets.itemIcons[entry[0]].getWidth() / 2, y + 29
				- ImageAssets.itemIcons[entry[0]].getHeight() / 2, pt);
	}

	private void drawTabs(RenderContext p, Paint pt, Canvas g, int x,
			int y) {
		// The hit rectangles are built only on the first call, from the x and y passed then; later
		// calls with other offsets move the bitmaps but not these rectangles, until release clears
		// them.
		if (this.tabBounds == null) {
			this.tabBounds = new RectF[4];
			for (int i = 0; i < 4; i++)
				this.tabBounds[i] = new RectF(x + i * 100, y, 76 + i * 100 + x, 35 + y);
		}
		for (int i = 0; i < 4; i++) {
			if (i == tabIndex)
				g.drawBitmap(this.activeTabBitmaps[i], i * 100 + x, y, pt);
			else
				g.drawBitmap(this.inactiveTabBitmaps[i], i * 100 + x, y, pt);
		}
	}

	/**
	 * Tab 2 icon: reads bagStore.equips but draws from gemIcons, matching the gemNames lookup that
	 * loadItem uses for the same tab.
	 */
	private void drawMaterialIcon(Canvas g, RenderContext p, int index,
			int x, int y, Paint pt) {
		if (this.emptyList)
			return;
		int[] entry = (int[]) GameCore.instance.bagStore.equips
				.elementAt(index);
		g.drawBitmap(ImageAssets.gemIcons[entry[0]], x + 28
				- ImageAssets.gemIcons[entry[0]].getWidth() / 2, y + 29
				- ImageAssets.gemIcons[entry[0]].getHeight() / 2, pt);
	}

	/** 初始化格子区域 */
	private void drawSlotGrid(RenderContext p, Paint pt, Canvas g,
			int x, int y) {
		// Twelve slot rectangles of 55 by 55 in two rows of six, 66 pixels apart across and 60
		// down; slot i*6+j of row 1, column 2 is index 8 at x+132, y+60.
		if (this.slotBounds == null) {
			this.slotBounds = new RectF[12];
			for (int i = 0; i < 2; i++) {
				for (int j = 0; j < 6; j++)
					this.slotBounds[i * 6 + j] = new RectF(j * 66 + x, i * 60 + y, 55 + j
							* 66 + x, 55 + i * 60 + y);
			}
		}
		// Leaves blue on the Paint; drawDetails later sets white before any text is drawn.
		pt.setColor(0xff0000ff);
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 6; j++) {
				g.drawBitmap(this.bannerIcon, j * 66 + x, i * 60 + y, pt);
			}
		}
	}

	/**
	 * Tab 3 icon, read from bagStore.props and toolIcons.
	 */
	private void drawToolIcon(Canvas g, RenderContext p, int index, int x,
			int y, Paint pt) {
		if (this.emptyList)
			return;
		int[] entry = (int[]) GameCore.instance.bagStore.props
				.elementAt(index);
		g.drawBitmap(ImageAssets.toolIcons[entry[0]], x + 28
				- ImageAssets.toolIcons[entry[0]].getWidth() / 2, y + 29
				- ImageAssets.toolIcons[entry[0]].getHeight() / 2, pt);
	}

	private void nextPage() {
		switch (tabIndex) {
		case 0:
			// The last page index is size/12 when a partial page exists and size/12-1 otherwise;
			// with 25 entries 25%12 is 1, so the last page is 2, and with 24 it is 1.
			if (GameCore.instance.bagStore.gems.size() % 12 > 0) {
				if (this.pageIndex < GameCore.instance.bagStore.gems.size()
						/ 12)
					this.pageIndex++;
			} else {
				// With an empty list the limit is -1, so the page never advances.
				if (this.pageIndex < GameCore.instance.bagStore.gems.size()
						/ 12 - 1)
					this.pageIndex++;
			}
			break;
		case 1:
			if (GameCore.instance.bagStore.items.size() % 12 > 0) {
				if (this.pageIndex < GameCore.instance.bagStore.items.size() / 12)
					this.pageIndex++;
			} else {
				if (this.pageIndex < GameCore.instance.bagStore.items.size() / 12 - 1)
					this.pageIndex++;
			}
			break;
		case 2:
			if (GameCore.instance.bagStore.equips.size() % 12 > 0) {
				if (this.pageIndex < GameCore.instance.bagStore.equips.size() / 12)
					this.pageIndex++;
			} else {
				if (this.pageIndex < GameCore.instance.bagStore.equips.size() / 12 - 1)
					this.pageIndex++;
			}
			break;
		case 3:
			if (GameCore.instance.bagStore.props.size() % 12 > 0) {
				if (this.pageIndex < GameCore.instance.bagStore.props.size() / 12)
					this.pageIndex++;
			} else {
				if (this.pageIndex < GameCore.instance.bagStore.props.size() / 12 - 1)
					this.pageIndex++;
			}
			break;
		}
		// Runs even when the page did not change, so pressing next on the last page still moves
		// the marker back to slot 0.
		this.selectedSlot = 0;
	}

	/**
	 * Draws only the slots that hold an entry: slot i*6+j on page p shows list index p*12+i*6+j,
	 * kept when it is at most size-1.
	 */
	private void drawEntryGrid(RenderContext p, Paint pt, Canvas g,
			int x, int y) {
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 6; j++) {
				if ((i * 6 + j + this.pageIndex * 12) <= GameCore.instance.bagStore.gems.size() - 1) {
					this.drawEntryIcon(g, p, i * 6 + j + this.pageIndex * 12, x + j * 66,
							y + i * 60, pt);
					// The marker appears only on a filled slot; show places it, and update is
					// called after show once per frame.
					if ((i * 6 + j) == this.selectedSlot) {
						RestScreen.mapPointSprite.show(p, 27 + j * 66 + x,
								25 + i * 60 + y);
						RestScreen.mapPointSprite.update();
					}
				}
			}
		}
	}

	/**
	 * Stops at page 0 and always resets the slot, the same as nextPage.
	 */
	private void previousPage() {
		if (this.pageIndex > 0)
			this.pageIndex--;
		this.selectedSlot = 0;
	}

	/**
	 * Same slot-filling loop as drawEntryGrid, run over bagStore.items for tab 1.
	 */
	private void drawPartGrid(RenderContext p, Paint pt, Canvas g,
			int x, int y) {
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 6; j++) {
				if ((i * 6 + j + this.pageIndex * 12) <= GameCore.instance.bagStore.items.size() - 1) {
					this.drawPartIcon(g, p, i * 6 + j + this.pageIndex * 12, x + j * 66, y
							+ i * 60, pt);
					if ((i * 6 + j) == this.selectedSlot) {
						RestScreen.mapPointSprite.show(p, 27 + j * 66 + x, 25 + i
								* 60 + y);
						RestScreen.mapPointSprite.update();
					}
				}
			}
		}
	}

	/**
	 * Same loop over bagStore.equips for tab 2.
	 */
	private void drawMaterialGrid(RenderContext p, Paint pt, Canvas g,
			int x, int y) {
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 6; j++) {
				if ((i * 6 + j + this.pageIndex * 12) <= GameCore.instance.bagStore.equips
						.size() - 1) {
					this.drawMaterialIcon(g, p, i * 6 + j + this.pageIndex * 12, x + j
							* 66, y + i * 60, pt);
					if ((i * 6 + j) == this.selectedSlot) {
						RestScreen.mapPointSprite.show(p, 27 + j * 66 + x, 25 + i
								* 60 + y);
						RestScreen.mapPointSprite.update();
					}
				}
			}
		}
	}

	/**
	 * Same loop over bagStore.props for tab 3.
	 */
	private void drawToolGrid(RenderContext p, Paint pt, Canvas g,
			int x, int y) {
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 6; j++) {
				if ((i * 6 + j + this.pageIndex * 12) <= GameCore.instance.bagStore.props
						.size() - 1) {
					this.drawToolIcon(g, p, i * 6 + j + this.pageIndex * 12, x + j * 66,
							y + i * 60, pt);
					if ((i * 6 + j) == this.selectedSlot) {
						RestScreen.mapPointSprite.show(p, j * 66 + 27 + x, 25 + i
								* 60 + y);
						RestScreen.mapPointSprite.update();
					}
				}
			}
		}
	}

	/**
	 * Returns to tab 0, page 0, slot 0, and fills the details for the first entry before the lazy
	 * loads below; the loads skip anything that is already loaded.
	 */
	public void reset() {
		WarehousePanel.tabIndex = 0;
		this.selectedIndex = 0;
		this.pageIndex = 0;
		this.selectedSlot = 0;
		this.loadItem(0);
		// Tab i uses ck_i.png when it is active and ck_b_i.png when it is not; both arrays are
		// filled together, so checking one is enough.
		if (this.activeTabBitmaps == null) {
			this.activeTabBitmaps = new Bitmap[4];
			this.inactiveTabBitmaps = new Bitmap[4];
			for (int i = 0; i < 4; i++) {
				this.activeTabBitmaps[i] = BitmapLoader.loadAssetBitmap("rest/restCangKu/ck_" + i + ".png");
				this.inactiveTabBitmaps[i] = BitmapLoader.loadAssetBitmap("rest/restCangKu/ck_b_" + i + ".png");
			}
		}
		if (this.bannerIcon == null)
			this.bannerIcon = BitmapLoader.loadAssetBitmap("sysIcon/iconBan.png");
		if (this.titleBanner == null)
			this.titleBanner = BitmapLoader.loadAssetBitmap("rest/restCangKu/ck_ban.png");
		if (this.closeButton == null) {
			// Placed so its bottom-right corner meets the 800 by 480 corner.
			this.closeButton = new ScaleButton(RestScreen.confirmIcons[1],
					800 - RestScreen.confirmIcons[1].getWidth(), 480 - RestScreen.confirmIcons[1]
							.getHeight());
			this.closeButton.setPressSound(0);
		}
		if (this.nextPageButton == null) {
			Bitmap icon = BitmapLoader.loadAssetBitmap("sysIcon/key_1.png");
			this.nextPageButton = new ScaleButton(icon, 510f, 260f);
			this.nextPageButton.setPressSound(1);
		}
		if (this.prevPageButton == null) {
			Bitmap icon = BitmapLoader.loadAssetBitmap("sysIcon/key_0.png");
			// Placed so its bottom edge sits at y=170, above the next button that starts at y=260.
			this.prevPageButton = new ScaleButton(icon, 510f, 170 - icon
					.getHeight());
			this.prevPageButton.setPressSound(1);
		}
	}

	/**
	 * Only finger-down events count; the raw coordinates are divided by the scale factors to get
	 * the 800 by 480 space used for drawing.
	 */
	public void handleTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float touchX = event.getX() / GameOptions.scaleX;
			float touchY = event.getY() / GameOptions.scaleY;
			// Checks run in a set order: close, next, previous, then tabs and slots; only the
			// first button hit acts.
			if (this.closeButton.containsPoint(touchX, touchY)) {
				this.closeButton.start();
			} else if (this.nextPageButton.containsPoint(touchX, touchY)) {
				this.nextPageButton.start();
				this.nextPage();
				// After a page change the selection moves to the page's first index, such as 24 on
				// page 2.
				this.selectedIndex = this.pageIndex * 12;
				this.loadItem(this.selectedIndex);
			} else if (this.prevPageButton.containsPoint(touchX, touchY)) {
				this.prevPageButton.start();
				this.previousPage();
				this.selectedIndex = this.pageIndex * 12;
				this.loadItem(this.selectedIndex);
			} else {
				// tabBounds must already exist here, so draw must have run at least once before a
				// touch reaches this branch; touching the active tab does nothing.
				for (int i = 0; i < 4; i++) {
					if (this.tabBounds[i].contains(touchX, touchY)
							&& i != tabIndex) {
						switch (i) {
						case 0:
							tabIndex = 0;
							break;
						case 1:
							tabIndex = 1;
							break;
						case 2:
							tabIndex = 2;
							break;
						case 3:
							tabIndex = 3;
							break;
						}
						// A new tab starts over at its first page and slot, so the old page number
						// cannot point past the new list.
						this.selectedIndex = 0;
						this.pageIndex = 0;
						this.selectedSlot = 0;
						this.loadItem(0);
						SoundManager.playSound(1);
					}
				}
				// An empty slot can still be chosen; for example page 1, slot 3 gives index 15,
				// and loadItem blanks the details if the list is shorter.
				if (this.slotBounds != null) {
					for (int i = 0; i < this.slotBounds.length; i++) {
						if (this.slotBounds[i].contains(touchX, touchY)) {
							this.selectedIndex = this.pageIndex * 12 + i;
							this.selectedSlot = i;
							this.loadItem(this.selectedIndex);
							SoundManager.playSound(1);
						}
					}
				}
			}
			switch (tabIndex) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
				break;
			}
		}
	}

	public void draw(RenderContext p, Paint pt, Canvas g, int x, int y) {
		// Both banners are centred in 800 by 480 and moved across by x only; y is not used for
		// them.
		g.drawBitmap(RestScreen.menuBanner,
				(800 - RestScreen.menuBanner.getWidth()) / 2 + x,
				(480 - RestScreen.menuBanner.getHeight()) / 2, pt);
		g.drawBitmap(this.titleBanner,
				(800 - this.titleBanner.getWidth()) / 2 + x,
				(480 - this.titleBanner.getHeight()) / 2, pt);
		// The slot backgrounds are drawn before the tab's grid, so the item icons and the marker
		// appear on top of them.
		this.drawTabs(p, pt, g, x + 110, y + 130);
		this.drawSlotGrid(p, pt, g, x + 108, y + 184);
		this.nextPageButton.draw(g);
		this.prevPageButton.draw(g);
		this.closeButton.draw(g);
		switch (tabIndex) {
		case 0://装备
			this.drawEntryGrid(p, pt, g, x + 108, y + 184);
			break;
		case 1://部件
			this.drawPartGrid(p, pt, g, x + 108, y + 184);
			break;
		case 2://材料
			this.drawMaterialGrid(p, pt, g, x + 108, y + 184);
			break;
		case 3://道具
			this.drawToolGrid(p, pt, g, x + 108, y + 184);
			break;
		}
		// Drawn last, using the strings that the last loadItem call left.
		this.drawDetails(g, p, x, y, pt);
	}

	/**
	 * Nulls most of the assets and rectangles but keeps the page buttons; reset must run again
	 * before draw or handleTouch, and it recreates only what was nulled.
	 */
	public void release() {
		this.activeTabBitmaps = null;
		this.inactiveTabBitmaps = null;
		this.titleBanner = null;
		this.tabBounds = null;
		this.slotBounds = null;
		this.bannerIcon = null;
		this.closeButton = null;
	}

	/**
	 * Expects closeButton to exist, so reset must run before this is polled.
	 */
	public void flushPending() {
		// The finished flag is cleared here, so the panel closes once per completed press.
		if (this.closeButton.finished) {
			this.closeButton.finished = false;
			GameCore.instance.restScreen.clearChoice();
		}
	}
}
