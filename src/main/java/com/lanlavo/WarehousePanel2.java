/*
 * A warehouse panel for an 800 by 480 layout: four tabs each list one category as pages of twelve
 * slots in two rows of six. The static mode picks the source: mode 0 walks fixed StepTables arrays
 * by position and looks up held counts in GameCore's bag store, while mode 1 walks the bag store's
 * vectors directly. load must run before draw, onTouch or handleKey, since it creates the bitmaps
 * and buttons those dereference. draw builds the tab and slot hit rectangles on first use, and
 * onTouch reads them, so draw must run once before taps can register. Tapping a slot fills the
 * text fields that draw renders. The left and right buttons are started by onTouch and acted on
 * later in handleKey, which opens the BuySellPanel detail view or calls clearChoice. While
 * detailOpen is set, touches and updates go to that view instead.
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
import bag.StepTables;
import com.dalravik.SoundManager;
import com.game.ui.widget.ScaleButton;
import com.selnorex.BitmapLoader;
import com.selnorex.RenderContext;
import com.core.GameCore;
import app.assets.ImageAssets;

/**
 * Tab 0 pairs rankSteps and the gems vector with the equip tables and icons. Tab 1 pairs
 * scoreSteps and items with the item tables. Tab 2 pairs bonusSteps and equips with the gem
 * tables. Tab 3 pairs timeSteps and props with the tool tables.
 */
public class WarehousePanel2 {
    private Bitmap background;
    /**
     * Parallel arrays of four, filled by load from indexed asset paths. The "on" bitmap is drawn
     * for the current tab and the "off" bitmap for the other three.
     */
    private Bitmap[] tabIconsOn;
    private Bitmap[] tabIconsOff;
    private Bitmap badge;

    /**
     * Four tab hit rectangles, built once by drawTabBar from the origin of its first call. A later
     * change of draw offset does not move them.
     */
    private RectF[] tabBounds;
    /**
     * Twelve slot hit rectangles, indexed row * 6 + column. Built once by drawSlotGrid and read by
     * onTouch.
     */
    private RectF[] slotBounds;
    private Bitmap slotFrame;

    private ScaleButton leftButton;
    private ScaleButton rightButton;
    private BuySellPanel detailView;
    /**
     * 0 or 1, and static, so every instance and other classes share one value. Any other value
     * makes onTouch and handleKey ignore the buttons and tabs.
     */
    public static int mode = 0;
    /**
     * Current tab, 0 to 3, shared statically like mode. Each per-tab switch in this class has no
     * branch for other values.
     */
    public static int tab = 0;
    /**
     * Zero-based page. Slot i on screen maps to list index pageIndex * 12 + i.
     */
    private int pageIndex = 0;
    /**
     * Absolute list index of the current selection. openDetail and refreshItem use it after the
     * touch that set it.
     */
    private int selectedIndex = 0;
    /**
     * Static so that the static closeDetail can clear it without an instance. When set, draw
     * overlays the detail view and input is forwarded to it.
     */
    private static boolean detailOpen = false;

    // 捲軸按鈕
    private ScaleButton nextButton;
    /**
     * Placed by load so that its bottom edge sits at y 170, while the next button's top sits at y
     * 260.
     */
    private ScaleButton prevButton;

    // 介面文字資料
    private String nameText = "";
    private String heldCountText = "";
    private String priceText = "0";
    /**
     * showItemInfo may set both line arrays to null when the index is past the list end.
     */
    private String[] descLines = { "" };
    private String[] extraLines = { "" };

    /**
     * On-page slot 0 to 11 that gets the highlight sprite. Page changes and tab switches reset it
     * to 0.
     */
    private int selectedSlot = 0;
    /**
     * Item id of the selection, set by showItemInfo. openDetail uses it for the mode 0 store
     * lookup and for the placeholder entry.
     */
    int selectedId = 0;

    /**
     * The price is centred on x+56, with its baseline 21 below the badge top.
     */
    private void drawBadge(Canvas canvas, Paint paint, int x, int y) {
        // badge is only assigned by load, so before load this draws nothing.
        if (badge != null) {
            canvas.drawBitmap(badge, x, y, paint);
            // -1 as an Android colour int is 0xFFFFFFFF, opaque white. The same value is set in
            // drawInfo.
            paint.setColor(-1);
            paint.setTextSize(20.0f);
            canvas.drawText(priceText, x + 56 - paint.measureText(priceText) / 2.0f, y + 21,
                    paint);
        }
    }

    /**
     * Centres one tab 0 icon on the point (x + 28, y + 29) of a slot. For example, a 40 by 40 icon
     * in a slot at x = 108 has its left edge at 108 + 28 - 20 = 116. The index must already be in
     * range; drawTabPage0 checks this before calling.
     */
    private void drawTabIcon0(Canvas canvas, RenderContext context, int index, int x, int y, Paint paint) {
        int[] entry;
        if (mode == 0)
            canvas.drawBitmap(
                    ImageAssets.equipIcons[StepTables.rankSteps[index]],
                    x + 28 - ImageAssets.equipIcons[StepTables.rankSteps[index]].getWidth() / 2, y
                    + 29 - ImageAssets.equipIcons[StepTables.rankSteps[index]].getHeight() / 2, paint);
        else {
            // Each vector element is an int array whose first element is the id that indexes
            // equipIcons.
            entry = (int[]) GameCore.instance.bagStore.gems.elementAt(index);
            canvas.drawBitmap(ImageAssets.equipIcons[entry[0]],
                    x + 28 - ImageAssets.equipIcons[entry[0]].getWidth() / 2, y + 29
                    - ImageAssets.equipIcons[entry[0]].getHeight()
                    / 2, paint);
        }
    }

    private void drawInfo(Canvas canvas, RenderContext context, int x, int y, Paint paint) {
        paint.setColor(-1);
        paint.setTextSize(20.0f);
        canvas.drawText(nameText, x + 625 - paint.measureText(nameText) / 2.0f, y + 148,
                paint);
        canvas.drawText(heldCountText, x + 665 - paint.measureText(heldCountText) / 2.0f, y + 178,
                paint);
        if (descLines != null)
            for (int i = 0; i < descLines.length; i++)
                canvas.drawText(descLines[i], x + 575, y + 235 + i * 21, paint);
        if (extraLines != null)
            for (int j = 0; j < extraLines.length; j++)
                canvas.drawText(extraLines[j], x + 115, y + 330 + j * 21, paint);
    }

    /**
     * Same layout as drawTabIcon0, using itemIcons with scoreSteps in mode 0 or the items vector
     * in mode 1.
     */
    private void drawTabIcon1(Canvas canvas, RenderContext context, int index, int x, int y, Paint paint) {
        int[] entry;
        if (mode == 0)
            canvas.drawBitmap(
                    ImageAssets.itemIcons[StepTables.scoreSteps[index]],
                    x + 28 - ImageAssets.itemIcons[StepTables.scoreSteps[index]].getWidth() / 2, y
                    + 29 - ImageAssets.itemIcons[StepTables.scoreSteps[index]].getHeight() / 2, paint);
        else {
            entry = (int[]) GameCore.instance.bagStore.items.elementAt(index);
            canvas.drawBitmap(ImageAssets.itemIcons[entry[0]],
                    x + 28 - ImageAssets.itemIcons[entry[0]].getWidth() / 2, y + 29
                    - ImageAssets.itemIcons[entry[0]].getHeight()
                    / 2, paint);
        }
    }

    /**
     * Tabs are 76 by 35 and spaced 100 apart. With the origin draw passes, x + 110, tab 2 spans x
     * + 310 to x + 386.
     */
    private void drawTabBar(RenderContext context, Paint paint, Canvas canvas, int x, int y) {
        int i;
        if (tabBounds == null) {
            tabBounds = new RectF[4];
            for (i = 0; i < 4; i++)
                tabBounds[i] = new RectF(i * 100 + x, y, x + 76 + i * 100, y + 35);
        }
        // The tab whose number equals the static tab gets its "on" bitmap. The loop runs every
        // frame, while the rectangles above are built only once.
        for (i = 0; i < 4; i++) {
            if (i == tab) {
                canvas.drawBitmap(tabIconsOn[i], i * 100 + x, y, paint);
            } else {
                canvas.drawBitmap(tabIconsOff[i], i * 100 + x, y, paint);
            }
        }
    }

    /**
     * Returns false only when the index lies past the last element of the current tab's source:
     * the StepTables array in mode 0, the bag store vector in mode 1. Negative indexes and a tab
     * outside 0 to 3 return true. With an empty vector, size - 1 is -1, so index 0 is rejected.
     * onTouch uses this to ignore taps on empty slots.
     */
    private boolean isIndexValid(int index) {
        switch (tab) {
            case 0:
                if (mode == 0) {
                    if (index > StepTables.rankSteps.length - 1)
                        return false;
                } else if (index > GameCore.instance.bagStore.gems.size() - 1)
                    return false;
                break;
            case 1:
                if (mode == 0) {
                    if (index > StepTables.scoreSteps.length - 1)
                        return false;
                } else if (index > GameCore.instance.bagStore.items.size() - 1)
                    return false;
                break;
            case 2:
                if (mode == 0) {
                    if (index > StepTables.bonusSteps.length - 1)
                        return false;
                } else if (index > GameCore.instance.bagStore.equips.size() - 1)
                    return false;
                break;
            case 3:
                if (mode == 0) {
                    if (index > StepTables.timeSteps.length - 1)
                        return false;
                } else if (index > GameCore.instance.bagStore.props.size() - 1)
                    return false;
                break;
        }
        return true;
    }

    /**
     * After this, the next onTouch, handleKey and draw act on the panel again instead of the
     * detail view.
     */
    public static void closeDetail() {
        detailOpen = false;
    }

    /**
     * Rebuilds the text fields from the entry at the given list index of the current tab and mode.
     * Name, note lines and description lines come from BagData tables indexed by the entry's first
     * element, the count from its second element, and the price from a mode-dependent stats
     * column. Both text lists go through GameUtils.wrapText with the same first two arguments.
     */
    private void showItemInfo(int index) {
        switch (tab) {
            case 0:
                int[] entry;
                // In mode 0 the entry comes from the StepTables list by position, and the id is
                // then looked up in the store. If it is not found, a two-element placeholder
                // holding only the id is used, so heldCountText shows 0.
                if (mode == 0) {
                    if (index > StepTables.rankSteps.length - 1) {
                        // Past the end, all text is cleared and both line arrays become null.
                        // drawInfo skips null arrays, and the badge then shows an empty price.
                        nameText = "";
                        heldCountText = "";
                        priceText = "";
                        descLines = null;
                        extraLines = null;
                        break;
                    } else {
                        selectedId = StepTables.rankSteps[index];
                        entry = GameCore.instance.bagStore.findGem(selectedId);
                        if (entry == null) {
                            entry = new int[2];
                            entry[0] = selectedId;
                        }
                    }
                } else if ((index > GameCore.instance.bagStore.gems.size() - 1)
                        || (GameCore.instance.bagStore.gems.size() == 0)) {
                    nameText = "";
                    heldCountText = "";
                    priceText = "";
                    descLines = null;
                    extraLines = null;
                    break;
                } else {
                    entry = (int[]) GameCore.instance.bagStore.gems.elementAt(index);
                    selectedId = entry[0];
                }
                // From here both modes share one path: entry[0] indexes every BagData equip table
                // used below.
                nameText = BagData.equipNames[entry[0]];
                // The StringBuilder wrapper yields the same text as String.valueOf alone.
                heldCountText = new StringBuilder(String.valueOf(entry[1])).toString();
                descLines = GameUtils.wrapText(20, BagData.equipNotes[entry[0]], '&', 114);
                extraLines = GameUtils.wrapText(20, BagData.equipDescriptions[entry[0]], '&', 565);
                // The badge price reads stats column 4 in mode 0 and column 5 in mode 1 for
                // equipment. Items and gems use columns 3 and 4, and tools use 4 and 5.
                if (mode == 0)
                    priceText = new StringBuilder(String.valueOf(BagData.equipStats[entry[0]][4])).toString();
                else
                    priceText = new StringBuilder(String.valueOf(BagData.equipStats[entry[0]][5])).toString();
                break;
            // Items tab: mirrors tab 0 with scoreSteps, findItem, the items vector and the item
            // tables.
            case 1:
                int[] entry2;
                if (mode == 0) {
                    if (index > StepTables.scoreSteps.length - 1) {
                        nameText = "";
                        heldCountText = "";
                        descLines = null;
                        extraLines = null;
                        priceText = "";
                        break;
                    } else {
                        selectedId = StepTables.scoreSteps[index];
                        entry2 = GameCore.instance.bagStore.findItem(selectedId);
                        if (entry2 == null) {
                            entry2 = new int[2];
                            entry2[0] = selectedId;
                        }
                    }
                } else if ((index > GameCore.instance.bagStore.items.size() - 1)
                        || (GameCore.instance.bagStore.items.size() == 0)) {
                    nameText = "";
                    heldCountText = "";
                    descLines = null;
                    extraLines = null;
                    priceText = "";
                    break;
                } else {
                    entry2 = (int[]) GameCore.instance.bagStore.items.elementAt(index);
                    selectedId = entry2[0];
                }
                nameText = BagData.itemNames[entry2[0]];
                heldCountText = new StringBuilder(String.valueOf(entry2[1])).toString();
                descLines = GameUtils.wrapText(20, BagData.itemNotes[entry2[0]], '&', 114);
                extraLines = GameUtils.wrapText(20, BagData.itemDescriptions[entry2[0]], '&', 565);
                if (mode == 0)
                    priceText = new StringBuilder(String.valueOf(BagData.itemStats[entry2[0]][3])).toString();
                else
                    priceText = new StringBuilder(String.valueOf(BagData.itemStats[entry2[0]][4])).toString();
                break;
            // Tab 2: mirrors tab 0 with bonusSteps, findEquip and the equips vector, but reads
            // names, notes and stats from the gem tables.
            case 2:
                int[] entry3;
                if (mode == 0) {
                    if (index > StepTables.bonusSteps.length - 1) {
                        nameText = "";
                        heldCountText = "";
                        descLines = null;
                        extraLines = null;
                        priceText = "";
                        break;
                    } else {
                        selectedId = StepTables.bonusSteps[index];
                        entry3 = GameCore.instance.bagStore.findEquip(selectedId);
                        if (entry3 == null) {
                            entry3 = new int[2];
                            entry3[0] = selectedId;
                        }
                    }
                } else if ((index > GameCore.instance.bagStore.equips.size() - 1)
                        || (GameCore.instance.bagStore.equips.size() == 0)) {
                    nameText = "";
                    heldCountText = "";
                    descLines = null;
                    extraLines = null;
                    priceText = "";
                    break;
                } else {
                    entry3 = (int[]) GameCore.instance.bagStore.equips.elementAt(index);
                    selectedId = entry3[0];
                }
                nameText = BagData.gemNames[entry3[0]];
                heldCountText = new StringBuilder(String.valueOf(entry3[1])).toString();
                descLines = GameUtils.wrapText(20, BagData.gemNotes[entry3[0]], '&', 114);
                extraLines = GameUtils.wrapText(20, BagData.gemDescriptions[entry3[0]], '&', 565);
                if (mode == 0)
                    priceText = new StringBuilder(String.valueOf(BagData.gemStats[entry3[0]][3])).toString();
                else
                    priceText = new StringBuilder(String.valueOf(BagData.gemStats[entry3[0]][4])).toString();
                break;
            // Tab 3: mirrors tab 0 with timeSteps, findProp, the props vector and the tool tables.
            case 3:
                int[] entry4;
                if (mode == 0) {
                    if (index > StepTables.timeSteps.length - 1) {
                        nameText = "";
                        heldCountText = "";
                        descLines = null;
                        extraLines = null;
                        priceText = "";
                        break;
                    } else {
                        selectedId = StepTables.timeSteps[index];
                        entry4 = GameCore.instance.bagStore.findProp(selectedId);
                        if (entry4 == null) {
                            entry4 = new int[2];
                            entry4[0] = selectedId;
                        }
                    }
                } else if ((index > GameCore.instance.bagStore.props.size() - 1)
                        || (GameCore.instance.bagStore.props.size() == 0)) {
                    nameText = "";
                    heldCountText = "";
                    descLines = null;
                    extraLines = null;
                    priceText = "";
                    break;
                } else {
                    entry4 = (int[]) GameCore.instance.bagStore.props.elementAt(index);
                    selectedId = entry4[0];
                }
                nameText = BagData.toolNames[entry4[0]];
                heldCountText = new StringBuilder(String.valueOf(entry4[1])).toString();
                descLines = GameUtils.wrapText(20, BagData.toolNotes[entry4[0]], '&', 114);
                extraLines = GameUtils.wrapText(20, BagData.toolDescriptions[entry4[0]], '&', 565);
                if (mode == 0)
                    priceText = new StringBuilder(String.valueOf(BagData.toolStats[entry4[0]][4])).toString();
                else
                    priceText = new StringBuilder(String.valueOf(BagData.toolStats[entry4[0]][5])).toString();
                break;
        }
    }

    /**
     * Same layout as drawTabIcon0, using gemIcons with bonusSteps in mode 0 or the equips vector
     * in mode 1.
     */
    private void drawTabIcon2(Canvas canvas, RenderContext context, int index, int x, int y, Paint paint) {
        int[] entry;
        if (mode == 0)
            canvas.drawBitmap(
                    ImageAssets.gemIcons[StepTables.bonusSteps[index]],
                    x + 28 - ImageAssets.gemIcons[StepTables.bonusSteps[index]].getWidth() / 2, y
                    + 29 - ImageAssets.gemIcons[StepTables.bonusSteps[index]].getHeight() / 2, paint);
        else {
            entry = (int[]) GameCore.instance.bagStore.equips.elementAt(index);
            canvas.drawBitmap(ImageAssets.gemIcons[entry[0]],
                    x + 28 - ImageAssets.gemIcons[entry[0]].getWidth() / 2, y + 29
                    - ImageAssets.gemIcons[entry[0]].getHeight()
                    / 2, paint);
        }
    }

    /**
     * Slots are 55 by 55, columns are 66 apart and rows are 60 apart. For example, slot 7 is row
     * 1, column 1, so its rectangle starts at (x + 66, y + 60). draw passes this method and the
     * drawTabPage methods the same origin, so icons land on the frames.
     */
    private void drawSlotGrid(RenderContext context, Paint paint, Canvas canvas, int x, int y) {
        int i;
        if (slotBounds == null) {
            slotBounds = new RectF[12];
            for (i = 0; i < 2; i++)
                for (int j = 0; j < 6; j++)
                    slotBounds[(i * 6 + j)] = new RectF(j * 66 + x, i * 60 + y, x + 55 + j
                            * 66, y + 55 + i * 60);
        }
        // Frames are drawn for all twelve slots every frame, whether or not the slot holds an
        // item.
        for (i = 0; i < 2; i++) {
            for (int i1 = 0; i1 < 6; i1++) {
                canvas.drawBitmap(slotFrame, i1 * 66 + x, i * 60 + y, paint);
            }
        }
    }

    /**
     * Same layout as drawTabIcon0, using toolIcons with timeSteps in mode 0 or the props vector in
     * mode 1.
     */
    private void drawTabIcon3(Canvas canvas, RenderContext context, int index, int x, int y, Paint paint) {
        int[] entry;
        if (mode == 0)
            canvas.drawBitmap(
                    ImageAssets.toolIcons[StepTables.timeSteps[index]],
                    x + 28 - ImageAssets.toolIcons[StepTables.timeSteps[index]].getWidth() / 2, y
                    + 29 - ImageAssets.toolIcons[StepTables.timeSteps[index]].getHeight() / 2, paint);
        else {
            entry = (int[]) GameCore.instance.bagStore.props.elementAt(index);
            canvas.drawBitmap(ImageAssets.toolIcons[entry[0]],
                    x + 28 - ImageAssets.toolIcons[entry[0]].getWidth() / 2, y + 29
                    - ImageAssets.toolIcons[entry[0]].getHeight()
                    / 2, paint);
        }
    }

    /**
     * For each of the twelve slots it computes the list index pageIndex * 12 + slot. It skips
     * slots past the end of the source and draws the icon for the rest. For example, page 1 slot 3
     * shows index 15.
     */
    private void drawTabPage0(RenderContext context, Paint paint, Canvas canvas, int x,
                              int y) {
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 6; j++) {
                if (mode == 0) {
                    if (i * 6 + j + pageIndex * 12 > StepTables.rankSteps.length - 1)
                        continue;
                } else if (i * 6 + j + pageIndex * 12 > GameCore.instance.bagStore.gems.size() - 1)
                    continue;
                drawTabIcon0(canvas, context, i * 6 + j + pageIndex * 12, x + j * 66,
                        y + i * 60, paint);
                // Only the selected slot gets RestScreen.mapPointSprite, drawn at the slot origin
                // plus (27, 25) and then reset.
                if (i * 6 + j != selectedSlot)
                    continue;
                RestScreen.mapPointSprite.draw(context, j * 66 + x + 27, i * 60 + y + 25);
                RestScreen.mapPointSprite.reset();
            }
    }

    /**
     * Tab 1 version of drawTabPage0: same slot arithmetic, with scoreSteps or the items vector as
     * the bound.
     */
    private void drawTabPage1(RenderContext context, Paint paint, Canvas canvas, int x,
                              int y) {
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 6; j++) {
                if (mode == 0) {
                    if (i * 6 + j + pageIndex * 12 > StepTables.scoreSteps.length - 1)
                        continue;
                } else if (i * 6 + j + pageIndex * 12 > GameCore.instance.bagStore.items.size() - 1)
                    continue;
                drawTabIcon1(canvas, context, i * 6 + j + pageIndex * 12, x + j * 66,
                        y + i * 60, paint);
                if (i * 6 + j != selectedSlot)
                    continue;
                RestScreen.mapPointSprite.draw(context, j * 66 + x + 27, i * 60 + y + 25);
                RestScreen.mapPointSprite.reset();
            }
    }

    /**
     * Tab 2 version of drawTabPage0, with bonusSteps or the equips vector as the bound.
     */
    private void drawTabPage2(RenderContext context, Paint paint, Canvas canvas, int x,
                              int y) {
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 6; j++) {
                if (mode == 0) {
                    if (i * 6 + j + pageIndex * 12 > StepTables.bonusSteps.length - 1)
                        continue;
                } else if (i * 6 + j + pageIndex * 12 > GameCore.instance.bagStore.equips.size() - 1)
                    continue;
                drawTabIcon2(canvas, context, i * 6 + j + pageIndex * 12, x + j * 66,
                        y + i * 60, paint);
                if (i * 6 + j != selectedSlot)
                    continue;
                RestScreen.mapPointSprite.draw(context, j * 66 + x + 27, i * 60 + y + 25);
                RestScreen.mapPointSprite.reset();
            }
    }

    /**
     * Tab 3 version of drawTabPage0, with timeSteps or the props vector as the bound.
     */
    private void drawTabPage3(RenderContext context, Paint paint, Canvas canvas, int x,
                              int y) {
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 6; j++) {
                if (mode == 0) {
                    if (i * 6 + j + pageIndex * 12 > StepTables.timeSteps.length - 1)
                        continue;
                } else if (i * 6 + j + pageIndex * 12 > GameCore.instance.bagStore.props.size() - 1)
                    continue;
                drawTabIcon3(canvas, context, i * 6 + j + pageIndex * 12, x + j * 66,
                        y + i * 60, paint);
                if (i * 6 + j != selectedSlot)
                    continue;
                RestScreen.mapPointSprite.draw(context, j * 66 + x + 27, i * 60 + y + 25);
                RestScreen.mapPointSprite.reset();
            }
    }

    /**
     * Advances one page while the next page would still start inside the list. In every mode the
     * page count comes from the bag store vector, not from StepTables.
     */
    private void nextPage() {
        switch (tab) {
            case 0:
                // With 25 gems, 25 % 12 = 1, so the last page is 25 / 12 = 2. With 24 gems the
                // remainder is 0, so the last page is 24 / 12 - 1 = 1. With 0 gems the limit is -1
                // and the page stays at 0.
                if (GameCore.instance.bagStore.gems.size() % 12 > 0) {
                    if (pageIndex < GameCore.instance.bagStore.gems.size() / 12)
                        pageIndex++;
                } else if (pageIndex < GameCore.instance.bagStore.gems.size() / 12 - 1)
                    pageIndex++;
                break;
            case 1:
                if (GameCore.instance.bagStore.items.size() % 12 > 0) {
                    if (pageIndex < GameCore.instance.bagStore.items.size() / 12)
                        pageIndex++;
                } else if (pageIndex < GameCore.instance.bagStore.items.size() / 12 - 1)
                    pageIndex++;
                break;
            case 2:
                if (GameCore.instance.bagStore.equips.size() % 12 > 0) {
                    if (pageIndex < GameCore.instance.bagStore.equips.size() / 12)
                        pageIndex++;
                } else if (pageIndex < GameCore.instance.bagStore.equips.size() / 12 - 1)
                    pageIndex++;
                break;
            case 3:
                // In mode 0 the tool tab never pages forward.
                if (mode == 0)
                    break;
                if (GameCore.instance.bagStore.props.size() % 12 > 0) {
                    if (pageIndex < GameCore.instance.bagStore.props.size() / 12)
                        pageIndex++;
                } else if (pageIndex < GameCore.instance.bagStore.props.size() / 12 - 1)
                    pageIndex++;
                break;
        }
        // The selection moves to the first slot even when the page did not change.
        selectedSlot = 0;
    }

    /**
     * Stops at page 0 and resets the slot in any case.
     */
    private void previousPage() {
        if (pageIndex > 0)
            pageIndex--;
        selectedSlot = 0;
    }

    /**
     * Resets tab, selection and page, but not selectedSlot or mode. It then creates each asset
     * that is still null, so calling it again after recycle rebuilds only what recycle dropped.
     */
    public void load() {
        tab = 0;
        selectedIndex = 0;
        pageIndex = 0;
        // tabIconsOn being null stands for both arrays; recycle clears them together.
        if (tabIconsOn == null) {
            tabIconsOn = new Bitmap[4];
            tabIconsOff = new Bitmap[4];
            for (int i = 0; i < 4; i++) {
                tabIconsOn[i] = BitmapLoader.loadAssetBitmap("rest/restCangKu/ck_" + i + ".png");
                tabIconsOff[i] = BitmapLoader.loadAssetBitmap("rest/restCangKu/ck_b_" + i + ".png");
            }
        }
        if (badge == null) {
            badge = BitmapLoader.loadAssetBitmap("rest/jq_K.png");
        }
        if (background == null) {
            background = BitmapLoader.loadAssetBitmap("rest/restCangKu/ck_ban.png");
        }
        // Both corner buttons are created inside this check, so rightButton is only rebuilt when
        // leftButton is null. Both are sized from confirmIcons[0] and placed at the bottom corners
        // of the 800 by 480 layout.
        if (leftButton == null) {
            leftButton = new ScaleButton(RestScreen.confirmIcons[0], 0.0F, 480
                    - RestScreen.confirmIcons[0].getHeight());
            leftButton.setPressSound(0);
            rightButton = new ScaleButton(RestScreen.confirmIcons[1], 800
                    - RestScreen.confirmIcons[0].getWidth(), 480 - RestScreen.confirmIcons[0].getHeight());
            rightButton.setPressSound(0);
        }
        if (slotFrame == null) {
            slotFrame = BitmapLoader.loadAssetBitmap("sysIcon/iconBan.png");
        }
        if (detailView == null) {
            detailView = new BuySellPanel();
            detailView.loadImages();
        }
        if (nextButton == null) {
            Bitmap image = BitmapLoader.loadAssetBitmap("sysIcon/key_1.png");
            nextButton = new ScaleButton(image, 510.0F, 260.0F);
            nextButton.setPressSound(1);
        }
        if (prevButton == null) {
            Bitmap image = BitmapLoader.loadAssetBitmap("sysIcon/key_0.png");
            // The top is 170 minus the image height, so the button's bottom edge rests at y 170.
            prevButton = new ScaleButton(image, 510.0F,
                    170 - image.getHeight());
            prevButton.setPressSound(1);
        }
    }

    /**
     * Only the info text is refreshed, for index 0. Tab, page, selectedIndex and selectedSlot keep
     * their values.
     */
    public void setMode(int newMode) {
        mode = newMode;
        showItemInfo(0);
    }

    /**
     * Routes one touch event to the detail view, a slot, a scroll or corner button, or a tab. The
     * tab loop reads tabBounds without a null check, so draw must have run before an ACTION_DOWN
     * reaches it.
     */
    public void onTouch(MotionEvent event) {
        // Converts screen pixels into the 800 by 480 layout space. For example, with scaleX 1.5 a
        // raw x of 900 becomes 600.
        float touchX = event.getX() / GameOptions.scaleX;
        float touchY = event.getY() / GameOptions.scaleY;
        // While the detail view is open, every event goes there and nothing on the panel reacts.
        if (detailOpen) {
            this.detailView.onTouch(event);
            return;
        }
        int i;
        // A slot is selected only on ACTION_DOWN inside its rectangle, and only when its list
        // index exists. This runs before the mode switch, for any mode.
        if (slotBounds != null)
            for (i = 0; i < slotBounds.length; i++) {
                if ((event.getAction() != MotionEvent.ACTION_DOWN) || (!slotBounds[i].contains(touchX, touchY))
                        || (!isIndexValid(pageIndex * 12 + i)))
                    continue;
                // For example, on page 2 a tap on slot 4 selects list index 28.
                selectedIndex = (pageIndex * 12 + i);
                selectedSlot = i;
                showItemInfo(selectedIndex);
                SoundManager.playSound(1);
            }
        // The two mode branches are identical. Button hits are tested on any action type, and the
        // first button containing the point ends the branch.
        switch (mode) {
            case 0:
                if (leftButton.containsPoint(touchX, touchY)) {
                    leftButton.start();
                    break;
                }
                if (rightButton.containsPoint(touchX, touchY)) {
                    rightButton.start();
                    break;
                }
                // After paging, the selection moves to the first index of the current page,
                // whether or not the page changed.
                if (nextButton.containsPoint(touchX, touchY)) {
                    nextButton.start();
                    nextPage();
                    selectedIndex = (pageIndex * 12);
                    showItemInfo(selectedIndex);
                    break;
                }
                if (prevButton.containsPoint(touchX, touchY)) {
                    prevButton.start();
                    previousPage();
                    selectedIndex = (pageIndex * 12);
                    showItemInfo(selectedIndex);
                    break;
                }
                // Tab hits count only on ACTION_DOWN. A hit switches the tab and resets page, slot
                // and selection to 0.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    for (i = 0; i < tabBounds.length; i++)
                        if (tabBounds[i].contains(touchX, touchY)) {
                            switch (i) {
                                case 0:
                                    tab = 0;
                                    break;
                                case 1:
                                    tab = 1;
                                    break;
                                case 2:
                                    tab = 2;
                                    break;
                                case 3:
                                    tab = 3;
                                    break;
                            }
                            // The reset is needed because an index from the old tab's list could
                            // be past the end of the new one.
                            selectedIndex = 0;
                            pageIndex = 0;
                            selectedSlot = 0;
                            showItemInfo(selectedIndex);
                            SoundManager.playSound(1);
                        }
                    break;
                }
                break;
            // Same handling as mode 0.
            case 1:
                if (leftButton.containsPoint(touchX, touchY)) {
                    leftButton.start();
                    break;
                }
                if (rightButton.containsPoint(touchX, touchY)) {
                    rightButton.start();
                    break;
                }
                if (nextButton.containsPoint(touchX, touchY)) {
                    nextButton.start();
                    nextPage();
                    selectedIndex = (pageIndex * 12);
                    showItemInfo(selectedIndex);
                    break;
                }
                if (prevButton.containsPoint(touchX, touchY)) {
                    prevButton.start();
                    previousPage();
                    selectedIndex = (pageIndex * 12);
                    showItemInfo(selectedIndex);
                    break;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    for (i = 0; i < tabBounds.length; i++)
                        if (tabBounds[i].contains(touchX, touchY)) {
                            switch (i) {
                                case 0:
                                    tab = 0;
                                    break;
                                case 1:
                                    tab = 1;
                                    break;
                                case 2:
                                    tab = 2;
                                    break;
                                case 3:
                                    tab = 3;
                                    break;
                            }
                            selectedIndex = 0;
                            pageIndex = 0;
                            selectedSlot = 0;
                            showItemInfo(selectedIndex);
                            SoundManager.playSound(1);
                        }
                    break;
                }
                break;
        }
    }

    /**
     * Layers in order: banner and background centred in 800 by 480, tab bar, slot frames, buttons,
     * money banner, price badge, icons over the frames, info text, and the detail view last so
     * that it covers the panel.
     */
    public void draw(RenderContext context, Paint paint, Canvas canvas, int x, int y) {
        canvas.drawBitmap(RestScreen.menuBanner, (800 - RestScreen.menuBanner.getWidth()) / 2 + x, (480 - RestScreen.menuBanner.getHeight()) / 2 + y, paint);
        canvas.drawBitmap(background, (800 - background.getWidth()) / 2 + x, (480 - background.getHeight()) / 2 + y, paint);
        // The first call here fixes tabBounds, so the x and y passed on that first frame set the
        // tab hit areas for later touches.
        drawTabBar(context, paint, canvas, x + 110, y + 130);
        drawSlotGrid(context, paint, canvas, x + 108, y + 184);
        leftButton.draw(canvas);
        rightButton.draw(canvas);
        nextButton.draw(canvas);
        prevButton.draw(canvas);
        RestScreen.drawMoneyBanner(context, paint, canvas, x, y);
        // The badge position is absolute and ignores the x and y offsets.
        drawBadge(canvas, paint, 572, 276);
        // The same origin as drawSlotGrid is used, so each icon is centred on its frame.
        switch (tab) {
            case 0:
                drawTabPage0(context, paint, canvas, x + 108, y + 184);
                break;
            case 1:
                drawTabPage1(context, paint, canvas, x + 108, y + 184);
                break;
            case 2:
                drawTabPage2(context, paint, canvas, x + 108, y + 184);
                break;
            case 3:
                drawTabPage3(context, paint, canvas, x + 108, y + 184);
                break;
        }
        drawInfo(canvas, context, x, y, paint);
        // Reads the static flag, so closeDetail takes effect on the next frame.
        if (detailOpen)
            detailView.draw(context, paint, canvas, x, y);
    }

    /**
     * Sets the flag first, then hands the selected entry to the detail view. Mode 0 looks the
     * entry up by selectedId; mode 1 takes it by list position with selectedIndex.
     */
    public void openDetail() {
        detailOpen = true;
        int[] entry = null;
        // In mode 0 the entry is already non-null after its own check, so the closing null check
        // is skipped and setItem receives the same array a second time.
        switch (mode) {
            case 0:
                switch (tab) {
                    case 0:
                        entry = GameCore.instance.bagStore.findGem(selectedId);
                        break;
                    case 1:
                        entry = GameCore.instance.bagStore.findItem(selectedId);
                        break;
                    case 2:
                        entry = GameCore.instance.bagStore.findEquip(selectedId);
                        break;
                    case 3:
                        entry = GameCore.instance.bagStore.findProp(selectedId);
                        break;
                }
                // A store miss yields a two-element array with only the id set and a count of 0.
                if (entry == null) {
                    entry = new int[2];
                    entry[0] = selectedId;
                }
                detailView.setItem(entry, selectedIndex);
                break;
            // If the positional getter returns null, the fallback below builds the placeholder
            // from selectedId.
            case 1:
                switch (tab) {
                    case 0:
                        entry = GameCore.instance.bagStore.getGem(selectedIndex);
                        break;
                    case 1:
                        entry = GameCore.instance.bagStore.getItem(selectedIndex);
                        break;
                    case 2:
                        entry = GameCore.instance.bagStore.getEquip(selectedIndex);
                        break;
                    case 3:
                        entry = GameCore.instance.bagStore.getProp(selectedIndex);
                        break;
                }
                break;
        }
        if (entry == null) {
            entry = new int[2];
            entry[0] = selectedId;
        }
        detailView.setItem(entry, selectedIndex);
    }

    /**
     * Rebuilds the text for the current selection from the store's present contents, so the shown
     * count follows changes made since the selection.
     */
    public void refreshItem() {
        showItemInfo(selectedIndex);
    }

    /**
     * Drops bitmaps, hit rectangles, corner buttons and the detail view. badge, the scroll
     * buttons, the text and the static fields survive. load must run again before draw, and draw
     * then rebuilds the rectangles.
     */
    public void recycle() {
        background = null;
        tabIconsOn = null;
        tabIconsOff = null;
        tabBounds = null;
        slotBounds = null;
        slotFrame = null;
        leftButton = null;
        rightButton = null;
        // The detail view's images are released before the reference is dropped.
        if (detailView != null)
            detailView.releaseImages();
        detailView = null;
    }

    /**
     * Polls once per call for button presses started in onTouch. Only one press is acted on per
     * call: if both buttons are finished, the right one waits for the next call.
     */
    public void handleKey() {
        // While the detail view is open, only it is updated, and any finished flags wait.
        if (detailOpen) {
            detailView.update();
            return;
        }
        // Each flag is cleared before acting, so a completed press is handled once. Mode 1 repeats
        // mode 0, and other modes do nothing.
        switch (mode) {
            case 0:
                // The left button opens the detail view for the current selection; the right
                // button calls the rest screen's clearChoice.
                if (leftButton.finished) {
                    leftButton.finished = false;
                    openDetail();
                } else if (rightButton.finished) {
                    rightButton.finished = false;
                    GameCore.instance.restScreen.clearChoice();
                }
                break;
            case 1:
                if (leftButton.finished) {
                    leftButton.finished = false;
                    openDetail();
                } else if (rightButton.finished) {
                    rightButton.finished = false;
                    GameCore.instance.restScreen.clearChoice();
                }
                break;
        }
    }
}
