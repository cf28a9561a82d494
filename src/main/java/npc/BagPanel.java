/*
 * Draws a modal bag screen over a dimmed backdrop: a two-by-six grid of the inventory's materials,
 * the chosen item's name, its second value, wrapped note and description text, and OK and back
 * buttons. The chosen item is always materials index scrollTop + cursorRow; touches and
 * scrollByKey move it, and selectItem rebuilds the text lines. Each draw paints the panel, then
 * handleButtons passes a finished press to NpcManager.mapController.onPress. Touch hit areas are
 * built during the first draw, so draw must run before handleTouch.
 */
package npc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.dialog.GameOptions;
import app.dialog.GameUtils;
import bag.BagData;
import com.game.ui.widget.ScaleButton;
import com.dalravik.SoundManager;
import com.core.GameCore;
import com.selnorex.BitmapHolder;
import com.selnorex.BitmapLoader;
import com.selnorex.RenderContext;
import com.selnorex.Sprite;
import com.braridor.HudOverlay;
import com.lanlavo.RestScreen;
import app.assets.ImageAssets;

/**
 * Items are int[] entries in GameCore.instance.inventory.materials: [0] is the item id and
 * [1] is drawn as text beside the name.
 */
public class BagPanel {
    private Paint textPaint;
    private int lineCursor;
    private final int maxVisibleRows = 3;
    private ScaleButton okButton;
    /**
     * Grid slot, 0 to 11, that the pointer sprite is drawn on; set by touch and reset to 0 by
     * selectItem.
     */
    private int selectedSlot;
    private String itemTitle;
    private String[] titleLines;
    /**
     * Row of the selection inside the three-row window, 0 to 2; added to scrollTop to give the
     * materials index.
     */
    private int cursorRow;
    private ScaleButton cancelButton;
    private int scrollTop;
    public boolean visible = true;
    private String[] descLines;
    private RectF[] slotBounds;
    private Bitmap backgroundBitmap;
    private Sprite pointSprite;
    int[] selectedItemInfo;
    private int lineScroll = 0;
    private Bitmap slotBitmap;

    public BagPanel() {
        this.textPaint = new Paint();
        // Shared ImageAssets and RestScreen images are loaded only while still null, so several
        // panels reuse one copy.
        if (ImageAssets.kuangBitmap == null) {
            ImageAssets.kuangBitmap = new BitmapHolder("/ui/kuang.png");
        }

        if (ImageAssets.kuangSprite == null) {
            ImageAssets.kuangSprite = new Sprite("/ui/kuang_1.sprite", ImageAssets.kuangBitmap);
        }

        if (ImageAssets.slotBitmap == null) {
            ImageAssets.slotBitmap = BitmapLoader.loadAssetBitmap("/ware/iconKuang.png");
        }

        if (RestScreen.menuBanner == null) {
            RestScreen.menuBanner = BitmapLoader.loadAssetBitmap("menu/menuBan.png");
        }

        if (this.backgroundBitmap == null) {
            this.backgroundBitmap = BitmapLoader.loadAssetBitmap("rest/restCangKu/ck_ban.png");
        }

        if (this.okButton == null) {
            Bitmap yesBitmap = BitmapLoader.loadAssetBitmap("sysIcon/sysYes.png");
            // The buttons sit in the bottom corners of the 800 by 480 space, OK at the left and
            // back at the right.
            this.okButton = new ScaleButton(yesBitmap, 0.0F, (float) (480 - yesBitmap.getHeight()));
            this.okButton.setPressSound(0);
            Bitmap backBitmap = BitmapLoader.loadAssetBitmap("sysIcon/sysBack.png");
            this.cancelButton = new ScaleButton(backBitmap, (float) (800 - backBitmap.getWidth()), (float) (480 - backBitmap.getHeight()));
            this.cancelButton.setPressSound(0);
        }

        if (this.pointSprite == null) {
            this.pointSprite = new Sprite("/npc/map_point.sprite", "/npc/map_point.png");
        }

        if (this.slotBitmap == null) {
            this.slotBitmap = BitmapLoader.loadAssetBitmap("rest/restCangKu/ck_b_0.png");
        }

    }

    // Draws the item's icon centred in a 54-pixel slot.
    private void drawItemIcon(Canvas canvas, RenderContext renderContext, int itemIndex, int x, int y) {
        int[] item = (int[]) GameCore.instance.inventory.materials.elementAt(itemIndex);
        // With a 40-pixel icon in a slot at x 107, the left edge is 107 + 1 - 20 + 27 = 115.
        canvas.drawBitmap(ImageAssets.equipIcons[item[0]], (float) (x + 1 - ImageAssets.equipIcons[item[0]].getWidth() / 2) + 27, (float) (y + 2 - ImageAssets.equipIcons[item[0]].getHeight() / 2) + 27, textPaint);
    }

    private void drawPanel(Canvas canvas, RenderContext renderContext, int mapX, int mapY) {
        // Layers are painted back to front, so the grid, text and buttons end up above the
        // backdrops.
        HudOverlay.drawDimOverlay(canvas);
        canvas.drawBitmap(RestScreen.menuBanner, (float) ((800 - RestScreen.menuBanner.getWidth()) / 2), (float) ((480 - RestScreen.menuBanner.getHeight()) / 2), textPaint);
        canvas.drawBitmap(this.backgroundBitmap, (float) ((800 - this.backgroundBitmap.getWidth()) / 2), (float) ((480 - this.backgroundBitmap.getHeight()) / 2), textPaint);
        canvas.drawBitmap(this.slotBitmap, 107.0F, 130.0F, null);
        drawSlots(canvas, renderContext, 107, 181);
        drawItemDetail(canvas, renderContext, 570, 145);
        this.drawDescription(canvas, renderContext, 120, 310);
        this.okButton.draw(canvas);
        this.cancelButton.draw(canvas);
    }

    // Two rows of six item slots.
    private void drawSlots(Canvas canvas, RenderContext renderContext, int x, int y) {
        int i;
        int j;
        // Hit rectangles are built once from the first call's origin and reused by handleTouch;
        // slot 7 (row 1, column 1) spans 173..233 across and 246..309 down.
        if (this.slotBounds == null) {
            this.slotBounds = new RectF[12];

            for (i = 0; i < 2; ++i) {
                for (j = 0; j < 6; ++j) {
                    this.slotBounds[i * 6 + j] = new RectF((float) (x + j * 66), (float) (y + i * 65), (float) (x + 60 + j * 66), (float) (y + 63 + i * 65));
                }
            }
        }

        this.textPaint.setColor(Color.BLUE);

        for (i = 0; i < 2; ++i) {
            for (j = 0; j < 6; ++j) {
                canvas.drawBitmap(ImageAssets.slotBitmap, (float) (j * 66 + x), (float) (i * 63 + y), this.textPaint);
                if (i * 6 + j < GameCore.instance.inventory.materials.size()) {
                    this.drawItemIcon(canvas, renderContext, i * 6 + j, x + j * 66, y + i * 63);
                }
            }
        }

        Sprite sprite = this.pointSprite;
        // Slot 8 gives column 2 and row 1, with the pointer drawn 25 pixels into that frame.
        sprite.draw(renderContext, x + this.selectedSlot % 6 * 66 + 25, y + this.selectedSlot / 6 * 63 + 25);
        sprite.update();
    }

    private void drawItemDetail(Canvas canvas, RenderContext renderContext, int x, int y) {
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(20.0F);
        // The name is centred on x + 50 by subtracting half its measured width; this line and the
        // next need scrollTop + cursorRow to be a valid materials index.
        canvas.drawText(BagData.equipNames[getSelectedItemId()], (float) (x + 50) - textPaint.measureText(BagData.equipNames[getSelectedItemId()]) / 2.0F, y, textPaint);
        this.selectedItemInfo = (int[]) GameCore.instance.inventory.materials.elementAt(this.scrollTop + this.cursorRow);
        canvas.drawText(selectedItemInfo[1] + "", x + 85, y + 33, textPaint);
        // titleLines stays null until selectItem first runs; its lines start 92 pixels below y and
        // sit 21 apart.
        if (this.titleLines != null) {
            for (int i = 0; i < this.titleLines.length; ++i) {
                canvas.drawText(this.titleLines[i], x, y + 22 + 70 + i * 21, textPaint);
            }
        }

    }

    private void drawDescription(Canvas canvas, RenderContext renderContext, int x, int y) {
        // descLines comes from selectItem, so nothing is drawn here before an item is chosen.
        if (this.descLines != null) {
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(20.0F);

            for (int i = 0; i < this.descLines.length; ++i) {
                canvas.drawText(this.descLines[i], x, y + 22 + i * 21, textPaint);
            }
        }
    }

    public void resetSelection() {
        // After the shared image cache is released, the selection returns to the first item; the
        // wrapped text and pointer slot stay as they were.
        ImageAssets.releaseCache();
        this.cursorRow = 0;
        this.scrollTop = 0;
    }

    public void scrollByKey(int key) {
        switch (key) {
            case -2:
            case 48:
                // Moving down, the cursor steps within the three visible rows only while a next
                // item exists; on the last row scrollTop advances instead, up to size - 3. With 5
                // items, cursorRow 2 and scrollTop 0, two presses raise scrollTop to 2 and a third
                // does nothing.
                if (this.cursorRow < 2) {
                    if (this.cursorRow + this.scrollTop < GameCore.instance.inventory.materials.size() - 1) {
                        ++this.cursorRow;
                    }
                } else if (this.scrollTop < GameCore.instance.inventory.materials.size() - 3) {
                    ++this.scrollTop;
                }
                break;
            case -1:
            case 42:
                // Moving up, the cursor moves first and the list scrolls only from the top row;
                // other key codes change nothing.
                if (this.cursorRow > 0) {
                    --this.cursorRow;
                } else if (this.scrollTop > 0) {
                    --this.scrollTop;
                }
        }

        System.out.println("MyMid.mymid.canM.grBag.Run_BAG_DaoJu.size()===" + GameCore.instance.inventory.materials.size());
    }

    public void draw(Canvas canvas, RenderContext renderContext, int outerX, int outerY) {
        if (this.visible) {
            this.drawPanel(canvas, renderContext, outerX, outerY);
            this.handleButtons();
        }

    }

    public void handleTouch(MotionEvent event) {
        // Action 0 is MotionEvent.ACTION_DOWN; dividing by the scale factors maps screen pixels
        // into the 800 by 480 layout of the buttons and slots.
        if (event.getAction() == 0) {
            float x = event.getX() / GameOptions.scaleX;
            float y = event.getY() / GameOptions.scaleY;
            if (this.okButton.containsPoint(x, y)) {
                this.okButton.start();
            } else if (this.cancelButton.containsPoint(x, y)) {
                this.cancelButton.start();
            } else {
                // Limited by both slot count and item count, so touches on empty slots are
                // ignored. Slot i always shows item i, so scrollTop returns to 0 and the slot
                // index becomes cursorRow.
                for (int i = 0; i < this.slotBounds.length && i < GameCore.instance.inventory.materials.size(); ++i) {
                    if (this.slotBounds[i].contains(x, y)) {
                        this.scrollTop = 0;
                        this.cursorRow = i;
                        // selectItem resets selectedSlot to 0, so the touched slot has to be
                        // stored after it.
                        this.selectItem(this.getSelectedItemId());
                        SoundManager.playSound(1);
                        this.selectedSlot = i;
                    }
                }
            }
        }

    }

    public void deleteSelectedItem() {
        // Removal goes through the inventory at the current selection index; the selection then
        // returns to the first item, and the shown text stays until the next selectItem.
        GameCore.instance.inventory.removeMaterialAt(this.scrollTop + this.cursorRow, 1);
        System.out.println("删除一个道具");
        this.scrollTop = 0;
        this.cursorRow = 0;
    }

    public void selectItem(int itemId) {
        // Takes an item id, not a slot; it clears the line cursors and pointer slot, then rewraps
        // the note from equipNotes and the description for drawItemDetail and drawDescription.
        this.lineCursor = 0;
        this.lineScroll = 0;
        this.selectedSlot = 0;
        this.itemTitle = BagData.equipNotes[itemId];
        this.titleLines = GameUtils.wrapText(20, this.itemTitle, '&', 114);
        this.descLines = GameUtils.wrapText(20, BagData.equipDescriptions[itemId], '&', 565);
    }

    public int getSelectedItemId() {
        return GameCore.instance.inventory.getMaterial(this.scrollTop + this.cursorRow)[0];
    }

    public void handleButtons() {
        // Each flag is cleared before dispatch so a press fires once; if both finish in the same
        // frame, OK wins and back fires on the next call.
        if (this.okButton.finished) {
            this.okButton.finished = false;
            NpcManager.mapController.onPress(45);
        } else if (this.cancelButton.finished) {
            this.cancelButton.finished = false;
            NpcManager.mapController.onPress(-7);
        }

    }
}
