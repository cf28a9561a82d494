/*
 * Keeps a list of map treasure boxes parsed from a text config, draws the ones not yet opened, and
 * opens a box when an actor stands on its tile. tryOpenBox finds the first unopened box on the
 * winner's tile, marks it opened and passes it to openBox. openBox picks an item type from a drop
 * table or from the box type, and applyBoxItem then credits materials, gold, HP or MP, sets
 * message and the treasure icon, and stuns the winner. loadBoxConfig replaces every box, and
 * loadImages must run before drawBoxes can draw any.
 */
package app.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.dialog.GameUtils;
import app.dialog.TextUtil;
import app.assets.ImageAssets;
import com.core.GameCore;
import com.app.ui.cg.Inventory;
import com.selnorex.BitmapLoader;
import hud.Screen;
import npc.NpcActor;

public class TreasureBox {
    /**
     * One row per box, filled by loadBoxConfig as {type, state, row, column}; while it is null,
     * drawBoxes and tryOpenBox do nothing.
     */
    private int[][] boxes;
    private Bitmap closedImage;
    private Bitmap openImage;
    /**
     * Item types box type 0 can yield; openBox indexes it with randomBelow(length), so every entry
     * must be an item type applyBoxItem handles. The tier 1 and tier 2 tables follow the same rule
     * for box types 1 and 2.
     */
    private final byte[] dropsTier0 = {0, 2, 4, 5, 6, 7, 8, 11, 14, 15};
    private final byte[] dropsTier1 = {1, 3, 4, 5, 6, 8, 9, 10, 12, 14, 15};
    private final byte[] dropsTier2 = {1, 3, 4, 5, 6, 10, 13, 14, 15};
    private final byte[] dropItem16 = {16};
    private final byte[] dropItem17 = {17};
    private final byte[] dropItem18 = {18};
    private final byte[] dropItem19 = {19};
    private final byte[] dropItem20 = {20};
    private final byte[] dropItem21 = {21};
    private final byte[] dropItem22 = {22};
    private final byte[] dropItem23 = {23};
    private final byte[] dropItem24 = {24};

    /**
     * Text of the last reward, read by callers after tryOpenBox returns true; applyBoxItem empties
     * it first, so an item type with no case leaves it empty.
     */
    public String message;

    public TreasureBox() {
    }

    /**
     * Only item types 0-6, the ones applyBoxItem passes to addMaterial with this count, get a
     * random count; every other type gets 1. The roll is tested against rising thresholds: roll 3
     * gives 5, 12 gives 4, 20 gives 3, 40 gives 2 and 70 gives 1.
     */
    private int chooseCount(int type) {
        int roll = GameUtils.randomBelow(100);
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                if (roll < 5) {
                    return 5;
                }
                if (roll < 15) {
                    return 4;
                }
                if (roll < 30) {
                    return 3;
                }
                if (roll < 55) {
                    return 2;
                }
                return 1;
            default:
                return 1;
        }
    }

    /**
     * Each item type maps to one reward: 0-6 add count of material 0-6, 7-12 add a fixed gold sum,
     * 13 adds two of material 7 whatever count is, 14 and 15 restore part of HP or MP, and 16-25
     * add one consumable numbered item type minus 11, so 16 gives 5. Icons are placed at the
     * winner's left and top.
     */
    private void applyBoxItem(int itemType, int count, NpcActor winner) {
        message = "";
        switch (itemType) {
            case 0:
                GameCore.instance.inventory.addMaterial(0, count);
                message = "草药x" + count;
                Screen.setTreasureIcon(ImageAssets.equipIcons[0], winner.left, winner.top);
                break;
            case 1:
                GameCore.instance.inventory.addMaterial(1, count);
                message = "行军药x" + count;
                Screen.setTreasureIcon(ImageAssets.equipIcons[1], winner.left, winner.top);
                break;
            case 2:
                GameCore.instance.inventory.addMaterial(2, count);
                message = "米酒x" + count;
                Screen.setTreasureIcon(ImageAssets.equipIcons[2], winner.left, winner.top);
                break;
            case 3:
                GameCore.instance.inventory.addMaterial(3, count);
                message = "青梅酒x" + count;
                Screen.setTreasureIcon(ImageAssets.equipIcons[3], winner.left, winner.top);
                break;
            case 4:
                GameCore.instance.inventory.addMaterial(4, count);
                message = "薄荷草x" + count;
                Screen.setTreasureIcon(ImageAssets.equipIcons[4], winner.left, winner.top);
                break;
            case 5:
                GameCore.instance.inventory.addMaterial(5, count);
                message = "黄蛇丹x" + count;
                Screen.setTreasureIcon(ImageAssets.equipIcons[5], winner.left, winner.top);
                break;
            case 6:
                GameCore.instance.inventory.addMaterial(6, count);
                message = "定心丸x" + count;
                Screen.setTreasureIcon(ImageAssets.equipIcons[6], winner.left, winner.top);
                break;
            case 7:
                Inventory.addGold(50);
                message = "金钱50";
                Screen.setTreasureIcon(ImageAssets.goldIcon, winner.left, winner.top);
                break;
            case 8:
                Inventory.addGold(100);
                message = "金钱100";
                Screen.setTreasureIcon(ImageAssets.goldIcon, winner.left, winner.top);
                break;
            case 9:
                Inventory.addGold(200);
                message = "金钱200";
                Screen.setTreasureIcon(ImageAssets.goldIcon, winner.left, winner.top);
                break;
            case 10:
                Inventory.addGold(400);
                message = "金钱400";
                Screen.setTreasureIcon(ImageAssets.goldIcon, winner.left, winner.top);
                break;
            case 11:
                Inventory.addGold(500);
                message = "金钱500";
                Screen.setTreasureIcon(ImageAssets.goldIcon, winner.left, winner.top);
                break;
            case 12:
                Inventory.addGold(600);
                message = "金钱600";
                Screen.setTreasureIcon(ImageAssets.goldIcon, winner.left, winner.top);
                break;
            case 13:
                GameCore.instance.inventory.addMaterial(7, 2);
                message = "印绶x2";
                Screen.setTreasureIcon(ImageAssets.equipIcons[7], winner.left, winner.top);
                break;
            case 14:
                // Integer math rounds down: a max HP of 253 restores 253 * 40 / 100 = 101. Types
                // 14 and 15 set no treasure icon.
                winner.stats.changeHp(winner.stats.getMaxHp() * 40 / 100);
                message = "回血40%";
                break;
            case 15:
                winner.stats.changeMp(winner.stats.getMaxMp() * 40 / 100);
                message = "回气40%";
                break;
            case 16:
                GameCore.instance.inventory.addConsumable(5, 1);
                message = "孙子兵法";
                Screen.setTreasureIcon(ImageAssets.toolIcons[5], winner.left, winner.top);
                break;
            case 17:
                GameCore.instance.inventory.addConsumable(6, 1);
                message = "吴子";
                Screen.setTreasureIcon(ImageAssets.toolIcons[6], winner.left, winner.top);
                break;
            case 18:
                GameCore.instance.inventory.addConsumable(7, 1);
                message = "太公兵法";
                Screen.setTreasureIcon(ImageAssets.toolIcons[7], winner.left, winner.top);
                break;
            case 19:
                GameCore.instance.inventory.addConsumable(8, 1);
                message = "司马法";
                Screen.setTreasureIcon(ImageAssets.toolIcons[8], winner.left, winner.top);
                break;
            case 20:
                GameCore.instance.inventory.addConsumable(9, 1);
                message = "尉缭子";
                Screen.setTreasureIcon(ImageAssets.toolIcons[9], winner.left, winner.top);
                break;
            case 21:
                GameCore.instance.inventory.addConsumable(10, 1);
                message = "阴符经";
                Screen.setTreasureIcon(ImageAssets.toolIcons[10], winner.left, winner.top);
                break;
            case 22:
                GameCore.instance.inventory.addConsumable(11, 1);
                message = "老子";
                Screen.setTreasureIcon(ImageAssets.toolIcons[11], winner.left, winner.top);
                break;
            case 23:
                GameCore.instance.inventory.addConsumable(12, 1);
                message = "管子";
                Screen.setTreasureIcon(ImageAssets.toolIcons[12], winner.left, winner.top);
                break;
            case 24:
                GameCore.instance.inventory.addConsumable(13, 1);
                message = "商君书";
                Screen.setTreasureIcon(ImageAssets.toolIcons[13], winner.left, winner.top);
                break;
            case 25:
                GameCore.instance.inventory.addConsumable(14, 1);
                message = "鬼谷子";
                Screen.setTreasureIcon(ImageAssets.toolIcons[14], winner.left, winner.top);
                break;
        }
        // Runs after every item type, including one with no case, once the reward has been
        // applied.
        winner.startStun();
    }

    /**
     * The null check on closedImage makes later calls skip loading. It must run before drawBoxes
     * draws a box, because drawing reads the bitmaps' sizes.
     */
    public void loadImages() {
        if (closedImage == null) {
            closedImage = BitmapLoader.loadAssetBitmap("box_0.png");
            openImage = BitmapLoader.loadAssetBitmap("box_1.png");
        }
    }

    public void drawBoxes(Canvas canvas, int cameraX, int cameraY) {
        if (boxes == null) {
            return;
        }
        // A box whose state is below zero has been opened and is skipped. Types 0-2 are drawn with
        // closedImage and higher types with openImage, whatever their state.
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i][1] >= 0) {
                if (boxes[i][0] < 3) {
                    // Tiles are 80 px: the bitmap is centred across the tile and its bottom sits
                    // on the tile's bottom edge. Example: column 2, cameraX -100 and width 60 give
                    // x = 160 - 100 + 40 - 30 = 70.
                    canvas.drawBitmap(closedImage, boxes[i][3] * 80 + cameraX + 40 - closedImage.getWidth() / 2, boxes[i][2] * 80 + cameraY + 80 - closedImage.getHeight(), null);
                } else {
                    canvas.drawBitmap(openImage, boxes[i][3] * 80 + cameraX + 40 - openImage.getWidth() / 2, boxes[i][2] * 80 + cameraY + 80 - openImage.getHeight(), null);
                }
            }
        }
    }

    /** Each line is "type|row|column"; column 1 of a box holds its state (-1 once opened). */
    public void loadBoxConfig(String config) {
        // Cleared first, so an empty or "null" config leaves no boxes even if an earlier config
        // had some.
        boxes = null;
        if (config == null || config.equals("null") || config.equals("")) {
            return;
        }
        // Each row needs three "|" fields. With fewer, cols[2] throws
        // ArrayIndexOutOfBoundsException, and a field that is not a number makes parseInt throw
        // NumberFormatException; either way, boxes is left only partly filled.
        String[] rows = TextUtil.instance.splitString(config.trim(), "\r\n");
        boxes = new int[rows.length][4];
        for (int i = 0; i < boxes.length; i++) {
            String[] cols = TextUtil.instance.splitString(rows[i].trim(), "|");
            // Example: row "1|3|7" becomes {1, 0, 3, 7}, that is type 1, unopened, row 3, column
            // 7. State is set to 0 on every load, so reloading makes every box openable again.
            boxes[i][0] = Integer.parseInt(cols[0].trim());
            boxes[i][1] = 0;
            boxes[i][2] = Integer.parseInt(cols[1].trim());
            boxes[i][3] = Integer.parseInt(cols[2].trim());
        }
        // Dumps the parsed table to standard output, one box per line.
        System.out.println("宝箱配置");
        for (int row = 0; row < boxes.length; row++) {
            for (int j = 0; j < 4; j++) {
                System.out.print(boxes[row][j] + " ");
            }
            System.out.println();
        }
        System.out.println("=======================");
    }

    /**
     * Box types 0-2 draw a random item type from their table. Type n of 3 or more maps straight to
     * item type n + 13, so 3 gives 16 and 12 gives 25 (the last known type). The second argument
     * passes the item type through chooseCount to get the count.
     */
    public void openBox(int[] box, NpcActor winner) {
        int itemType;
        switch (box[0]) {
            case 0:
                itemType = dropsTier0[GameUtils.randomBelow(dropsTier0.length)];
                break;
            case 1:
                itemType = dropsTier1[GameUtils.randomBelow(dropsTier1.length)];
                break;
            case 2:
                itemType = dropsTier2[GameUtils.randomBelow(dropsTier2.length)];
                break;
            default:
                // Box type 13 or more gives item type 26 or more, which has no case in
                // applyBoxItem: no reward and an empty message, though the winner is still
                // stunned.
                itemType = box[0] + 13;
                break;
        }
        applyBoxItem(itemType, chooseCount(itemType), winner);
    }

    public boolean tryOpenBox(NpcActor winner) {
        if (boxes != null) {
            for (int i = 0; i < boxes.length; i++) {
                // Tile Y is matched against the row field and tile X against the column field.
                // State becomes -1 before openBox so the box cannot match again, and only the
                // first match opens per call, so two boxes on one tile need two calls.
                if (boxes[i][1] >= 0 && winner.getTileY() == boxes[i][2] && winner.getTileX() == boxes[i][3]) {
                    boxes[i][1] = -1;
                    openBox(boxes[i], winner);
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}
