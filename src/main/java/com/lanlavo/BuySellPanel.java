/*
 * Shows a buy-or-sell dialog for one warehouse item, centred on an 800×480 layout. setItem fills
 * the panel's state from an item data row and the shared WarehousePanel2.mode and tab. draw
 * renders the panel, onTouch records button and arrow presses, and update acts on them once per
 * frame. The quantity starts at 1 and the arrows step it, capped by money when buying or by the
 * held count when selling, and never above 99, with the total price text rebuilt on each change.
 * Confirm changes BagStore stock and money as soon as it is touched; update later closes the
 * detail view. loadImages must run before draw, onTouch or update, because they use the buttons
 * and bitmaps without null checks.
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
import app.assets.ImageAssets;
import bag.BagData;
import bag.BagStore;
import com.game.ui.widget.ScaleButton;
import com.dalravik.SoundManager;
import com.core.GameCore;
import com.selnorex.BitmapLoader;
import com.selnorex.RenderContext;
import com.braridor.HudOverlay;
import hud.Screen;

/**
 * 购买/出售物品面板
 *
 * 以底图+买卖面板图+顶图为基础，显示物品图标、名称、持有数量、
 * 交易数量（左右箭头调节）、单价、总价、物品说明文字。
 * 下方有确认和取消两个按钮。
 */
public class BuySellPanel {

    // 底图
    private Bitmap background;

    // 买卖面板图
    private Bitmap buySellIcon;

    // 面板顶图
    private Bitmap topIcon;

    // 确认按钮
    private ScaleButton confirmButton;

    // 取消按钮
    private ScaleButton cancelButton;

    // 向左箭头图标
    private Bitmap keyLeftIcon;

    // 向右箭头图标
    private Bitmap keyRightIcon;

    // 左右箭头区域
    private RectF[] arrowRects;

    // 向左箭头按下状态
    private boolean leftPressed = false;

    // 向右箭头按下状态
    private boolean rightPressed = false;

    // 当前选中物品索引
    private int itemIndex = 0;

    // 持有数量文字
    private String heldCountText = "";

    // 持有数量（出售上限）
    private int maxQuantity = 0;

    // 当前选中物品单价
    private int unitPrice = 0;

    // 总价文字
    private String totalPriceText = "0";

    // 当前购买/出售数量
    private int quantity = 0;

    // 出售时的物品序号
    private int salePosition = 0;

    // 物品说明文字数组
    private String[] descriptionLines = {""};

    // 箭头按住计数器
    private int holdTicks = 0;

    /**
     * 绘制面板内容
     */
    private void drawContents(RenderContext ctx, Paint paint, Canvas canvas, int x, int y) {
        // Sets the default white, size-20 text paint for the item description lines drawn further
        // down; the helper methods also set it for themselves.
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);

        // 绘制物品图标
        drawItemIcon(ctx, paint, canvas, x + 7, y + 7);

        // 绘制物品名称（标题）
        drawItemName(ctx, paint, canvas, x + 140, y + 27);

        // 绘制持有数量
        drawHeldCount(ctx, paint, canvas, x + 172, y + 59);

        // 绘制数量
        drawQuantity(ctx, paint, canvas, x + 300, y + 41);

        // 绘制单价
        drawUnitPrice(ctx, paint, canvas, x + 192, y + 93);

        // 绘制总价
        drawTotalPrice(ctx, paint, canvas, x + 312, y + 93);

        // 绘制物品说明
        if (descriptionLines != null) {
            // Each wrapped description line sits 21 px below the one before, starting at y + 120
            // from the panel's top-left corner.
            for (int i = 0; i < descriptionLines.length; i++) {
                canvas.drawText(descriptionLines[i], x + 14, y + 120 + i * 21, paint);
            }
        }

        // 绘制左右箭头
        drawArrows(ctx, paint, canvas, x + 240, y + 110);
    }

    /**
     * 绘制左右箭头
     */
    private void drawArrows(RenderContext ctx, Paint paint, Canvas canvas, int x, int y) {
        // The touch rectangles are built only once, from the x and y of the first draw, so later
        // changes to offsetX or offsetY move the drawn arrows but not their hit areas. Until the
        // first draw, arrowRects is null and onTouch ignores arrow touches.
        if (arrowRects == null) {
            arrowRects = new RectF[2];
            arrowRects[0] = new RectF(x - 80, y, x - 80 + keyLeftIcon.getWidth(),
                    y + keyLeftIcon.getHeight());
            arrowRects[1] = new RectF(x + 80, y, x + 80 + keyRightIcon.getWidth(),
                    y + keyRightIcon.getHeight());
        }
        // The arrows sit 80 px either side of x. With the x + 240 passed by drawContents, the left
        // one is at panel x + 160 and the right one at panel x + 320, each drawn from its left
        // edge.
        canvas.drawBitmap(keyLeftIcon, x - 80, y, paint);
        canvas.drawBitmap(keyRightIcon, x + 80, y, paint);
    }

    /**
     * 处理购买/出售操作
     */
    private void handleTrade() {
        // Runs once per confirm press. The mode and tab are read from WarehousePanel2 at that
        // moment, so they must still match the ones used by setItem.
        switch (WarehousePanel2.mode) {
            case 0: // 买入
                // The money check comes first. When buying, it compares the full cost unitPrice ×
                // quantity with BagStore.total; for example, 3 items at 50 need at least 150.
                if (BagStore.total < unitPrice * quantity) {
                    Screen.startMessage("金钱不足", false);
                    SoundManager.playSound(0);
                } else if (quantity == 0) {
                    SoundManager.playSound(0);
                } else {
                    // 添加库存
                    GameCore.instance.bagStore.addToCategory(
                            WarehousePanel2.tab, itemIndex, quantity);
                    Screen.startMessage("购买成功", false);
                    // The cost is taken off as a negative amount after the stock is added, using
                    // the same quantity × unitPrice as the check above.
                    BagStore.addTotal(-quantity * unitPrice);
                    SoundManager.playSound(2);
                }
                break;
            case 1: // 卖出
                if (quantity == 0) {
                    SoundManager.playSound(0);
                } else {
                    // Selling removes stock by salePosition, the sale index given to setItem, while
                    // buying adds by itemIndex. countOf is called on both sides of the
                    // removal.
                    GameCore.instance.bagStore.countOf(WarehousePanel2.tab);
                    GameCore.instance.bagStore.removeFromCategory(
                            WarehousePanel2.tab, salePosition, quantity);
                    GameCore.instance.bagStore.countOf(WarehousePanel2.tab);
                    // Logs the sale index and the quantity sold to standard output.
                    System.out.println("贩卖道具列表 序列 " + salePosition + " 数量 " + quantity);
                    Screen.startMessage("出售成功", false);
                    // The proceeds are the sell price from setItem times the quantity; for
                    // example, 4 items at 12 add 48.
                    BagStore.addTotal(unitPrice * quantity);
                    SoundManager.playSound(2);
                }
                break;
        }
    }

    /**
     * 绘制物品图标
     */
    private void drawItemIcon(RenderContext ctx, Paint paint, Canvas canvas, int x, int y) {
        // The tab chooses the icon table: 0 is equipment, 1 items, 2 gems and 3 tools. Any other
        // tab draws no icon.
        switch (WarehousePanel2.tab) {
            case 0:
                // Centres the icon on the point (x + 27, y + 27); a 40×40 icon, for example, is
                // drawn from (x + 7, y + 7).
                canvas.drawBitmap(ImageAssets.equipIcons[itemIndex],
                        x + 27 - ImageAssets.equipIcons[itemIndex].getWidth() / 2,
                        y + 27 - ImageAssets.equipIcons[itemIndex].getHeight() / 2, paint);
                break;
            case 1:
                canvas.drawBitmap(ImageAssets.itemIcons[itemIndex],
                        x + 27 - ImageAssets.itemIcons[itemIndex].getWidth() / 2,
                        y + 27 - ImageAssets.itemIcons[itemIndex].getHeight() / 2, paint);
                break;
            case 2:
                canvas.drawBitmap(ImageAssets.gemIcons[itemIndex],
                        x + 27 - ImageAssets.gemIcons[itemIndex].getWidth() / 2,
                        y + 27 - ImageAssets.gemIcons[itemIndex].getHeight() / 2, paint);
                break;
            case 3:
                canvas.drawBitmap(ImageAssets.toolIcons[itemIndex],
                        x + 27 - ImageAssets.toolIcons[itemIndex].getWidth() / 2,
                        y + 27 - ImageAssets.toolIcons[itemIndex].getHeight() / 2, paint);
                break;
        }
        paint.setColor(0xFF0000FF); // 蓝色
    }

    /**
     * 绘制物品名称（标题）
     */
    private void drawItemName(RenderContext ctx, Paint paint, Canvas canvas, int x, int y) {
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        // The tab picks the name table in the same 0–3 order as drawItemIcon. The name is centred
        // on x by moving it left by half its measured width at size 20.
        switch (WarehousePanel2.tab) {
            case 0:
                canvas.drawText(BagData.equipNames[itemIndex],
                        x - paint.measureText(BagData.equipNames[itemIndex]) / 2, y, paint);
                break;
            case 1:
                canvas.drawText(BagData.itemNames[itemIndex],
                        x - paint.measureText(BagData.itemNames[itemIndex]) / 2, y, paint);
                break;
            case 2:
                canvas.drawText(BagData.gemNames[itemIndex],
                        x - paint.measureText(BagData.gemNames[itemIndex]) / 2, y, paint);
                break;
            case 3:
                canvas.drawText(BagData.toolNames[itemIndex],
                        x - paint.measureText(BagData.toolNames[itemIndex]) / 2, y, paint);
                break;
        }
    }

    /**
     * 绘制数量
     */
    private void drawQuantity(RenderContext ctx, Paint paint, Canvas canvas, int x, int y) {
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        // The quantity is drawn left-aligned at x, so wider numbers grow to the right.
        canvas.drawText(quantity + "", x, y, paint);
    }

    /**
     * 绘制持有数量
     */
    private void drawHeldCount(RenderContext ctx, Paint paint, Canvas canvas, int x, int y) {
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        canvas.drawText(heldCountText, x, y, paint);
    }

    /**
     * 绘制单价
     */
    private void drawUnitPrice(RenderContext ctx, Paint paint, Canvas canvas, int x, int y) {
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        canvas.drawText(unitPrice + "", x, y, paint);
    }

    /**
     * 绘制总价
     */
    private void drawTotalPrice(RenderContext ctx, Paint paint, Canvas canvas, int x, int y) {
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        canvas.drawText(totalPriceText, x, y, paint);
    }

    /**
     * 加载资源图片
     */
    public void loadImages() {
        // Each group of assets loads only while its field is null, so repeated calls reuse what is
        // already loaded. releaseImages clears only the panel bitmaps and buttons, so only those
        // reload.
        if (background == null) {
            background = BitmapLoader.loadAssetBitmap("sysIcon/ban2.png");
            buySellIcon = BitmapLoader.loadAssetBitmap("rest/restJiShi/buySell.png");
            topIcon = BitmapLoader.loadAssetBitmap("rest/restJiShi/top.png");
        }

        if (confirmButton == null) {
            // This must run after background is loaded, because both buttons are placed from its
            // size around the centre point (400, 240). Confirm sits at the bottom-left and cancel
            // at the bottom-right. Both are bottom-aligned using the height of confirmIcons[0].
            confirmButton = new ScaleButton(RestScreen.confirmIcons[0],
                    400 - background.getWidth() / 2,
                    240 + background.getHeight() / 2 - RestScreen.confirmIcons[0].getHeight());
            // Cancel shares confirm's vertical position, so both buttons line up along the panel's
            // bottom edge. Only cancel is given press sound 0 here.
            cancelButton = new ScaleButton(RestScreen.confirmIcons[1],
                    400 + background.getWidth() / 2 - RestScreen.confirmIcons[1].getWidth(),
                    240 + background.getHeight() / 2 - RestScreen.confirmIcons[0].getHeight());
            cancelButton.setPressSound(0);
        }

        // The arrow icons are outside releaseImages, so once loaded they stay for the panel's
        // lifetime.
        if (keyLeftIcon == null) {
            keyLeftIcon = BitmapLoader.loadAssetBitmap("sysIcon/key_2.png");
            keyRightIcon = BitmapLoader.loadAssetBitmap("sysIcon/key_3.png");
        }
    }

    /**
     * 触摸事件处理
     */
    public void onTouch(MotionEvent event) {
        // Converts screen pixels to the 800×480 layout used for all positions here by dividing by
        // the global scale factors.
        float touchX = event.getX() / GameOptions.scaleX;
        float touchY = event.getY() / GameOptions.scaleY;

        // The trade runs inside onTouch, once per press: only the ACTION_DOWN that lands on the
        // confirm button starts it. update() handles leaving once the button has finished.
        if (event.getAction() == MotionEvent.ACTION_DOWN && confirmButton.containsPoint(touchX, touchY)) {
            // Starts the button animation first, then does the trade in the same call. The view is
            // closed later, when update sees the button finished.
            confirmButton.start();
            handleTrade();
        } else if (event.getAction() == MotionEvent.ACTION_DOWN && cancelButton.containsPoint(touchX, touchY)) {
            cancelButton.start();
        } else if (arrowRects != null) {
            // Every action other than a touch-down on a button comes here, including moves.
            // Sliding onto an arrow presses it, and sliding off both arrows clears the presses and
            // restarts the hold timing.
            if (arrowRects[0].contains(touchX, touchY)) {
                leftPressed = true;
                rightPressed = false;
            } else if (arrowRects[1].contains(touchX, touchY)) {
                rightPressed = true;
                leftPressed = false;
            } else {
                leftPressed = false;
                rightPressed = false;
                holdTicks = 0;
            }
            // A release clears both arrows and the hold counter, wherever it lands.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // This runs after the hit test above, so a release on an arrow first sets its flag
                // and then clears it in the same call.
                leftPressed = false;
                rightPressed = false;
                holdTicks = 0;
            }
        }
    }

    /**
     * 绘制买入/出售界面
     */
    public void draw(RenderContext ctx, Paint paint, Canvas canvas, int offsetX, int offsetY) {
        // Dims the screen behind the dialog before anything else is drawn.
        HudOverlay.drawDimOverlay(canvas);

        // 底图居中
        canvas.drawBitmap(background,
                (800 - background.getWidth()) / 2 + offsetX,
                (480 - background.getHeight()) / 2 + offsetY, paint);

        // 买卖面板图居中
        canvas.drawBitmap(buySellIcon,
                (800 - buySellIcon.getWidth()) / 2 + offsetX,
                (480 - buySellIcon.getHeight()) / 2 + offsetY, paint);

        // 顶部标题
        canvas.drawBitmap(topIcon,
                (800 - topIcon.getWidth()) / 2 + offsetX,
                (480 - buySellIcon.getHeight()) / 2 - 30 + offsetY, paint);

        // 绘制面板内容
        drawContents(ctx, paint, canvas,
                offsetX + (800 - buySellIcon.getWidth()) / 2,
                offsetY + (480 - buySellIcon.getHeight()) / 2);

        // 绘制框架
        RestScreen.drawMoneyBanner(ctx, paint, canvas, offsetX, offsetY);

        // 绘制按钮
        confirmButton.draw(canvas);
        // The buttons draw at the fixed positions set in loadImages, so they do not move with
        // offsetX or offsetY.
        cancelButton.draw(canvas);
    }

    /**
     * 设置当前物品数据
     * @param data 物品数据数组 {index, quantity, ...}
     * @param id 出售时的物品序号
     */
    public void setItem(int[] data, int id) {
        // data[0] is the index into the name, icon, stats and notes tables for the current tab,
        // and data[1] is the held count, which becomes the sell limit.
        itemIndex = data[0];
        heldCountText = data[1] + "";
        maxQuantity = data[1];
        salePosition = id;
        // Each new item resets the quantity to 1, so the first total shown equals the unit price.
        quantity = 1;

        // Reads the shared mode and tab, so WarehousePanel2 must be set before this call. If
        // either is outside the cases handled, unitPrice and descriptionLines keep the previous
        // item's values.
        switch (WarehousePanel2.mode) {
            case 0: // 买入
                switch (WarehousePanel2.tab) {
                    case 0:
                        // The buy price column depends on the table: column 4 for equipment and
                        // tools, column 3 for items and gems.
                        unitPrice = BagData.equipStats[itemIndex][4];
                        descriptionLines = GameUtils.wrapText(20,
                                BagData.equipNotes[data[0]], '&', 114);
                        break;
                    case 1:
                        unitPrice = BagData.itemStats[itemIndex][3];
                        descriptionLines = GameUtils.wrapText(20,
                                BagData.itemNotes[data[0]], '&', 114);
                        break;
                    case 2:
                        unitPrice = BagData.gemStats[itemIndex][3];
                        descriptionLines = GameUtils.wrapText(20,
                                BagData.gemNotes[data[0]], '&', 114);
                        break;
                    case 3:
                        unitPrice = BagData.toolStats[itemIndex][4];
                        descriptionLines = GameUtils.wrapText(20,
                                BagData.toolNotes[data[0]], '&', 114);
                        break;
                }
                break;
            case 1: // 卖出
                switch (WarehousePanel2.tab) {
                    case 0:
                        // The sell price is read from the column after the buy price: column 5 for
                        // equipment and tools, column 4 for items and gems.
                        unitPrice = BagData.equipStats[itemIndex][5];
                        descriptionLines = GameUtils.wrapText(20,
                                BagData.equipNotes[data[0]], '&', 114);
                        break;
                    case 1:
                        unitPrice = BagData.itemStats[itemIndex][4];
                        descriptionLines = GameUtils.wrapText(20,
                                BagData.itemNotes[data[0]], '&', 114);
                        break;
                    case 2:
                        unitPrice = BagData.gemStats[itemIndex][4];
                        descriptionLines = GameUtils.wrapText(20,
                                BagData.gemNotes[data[0]], '&', 114);
                        break;
                    case 3:
                        unitPrice = BagData.toolStats[itemIndex][5];
                        descriptionLines = GameUtils.wrapText(20,
                                BagData.toolNotes[data[0]], '&', 114);
                        break;
                }
                break;
        }
        // Starts the total at quantity × unitPrice; update recomputes it on every arrow step.
        totalPriceText = (quantity * unitPrice) + "";
    }

    /**
     * 释放图片资源
     */
    public void releaseImages() {
        // Dropping these references makes loadImages rebuild them on the next call. The buttons
        // are recreated from the reloaded background's size.
        background = null;
        buySellIcon = null;
        topIcon = null;
        confirmButton = null;
        cancelButton = null;
    }

    /**
     * 更新逻辑
     */
    public void update() {
        // 确认按钮
        if (confirmButton.finished) {
            // The finished flag is cleared first so the close and refresh below run only once for
            // each press.
            confirmButton.finished = false;
            // The trade has already been done in onTouch; this step only closes the detail view
            // and refreshes the market panel's item.
            WarehousePanel2.closeDetail();
            GameCore.instance.restScreen.marketPanel.refreshItem();
        }
        // 取消按钮
        else if (cancelButton.finished) {
            // Cancel only closes the view; nothing in BagStore has changed.
            cancelButton.finished = false;
            WarehousePanel2.closeDetail();
        }

        // 箭头按住处理
        if (leftPressed) {
            // Steps on the first update of a press (holdTicks 0), pauses for ticks 1 to 10, then
            // steps on every update. Holding for 13 updates, for example, gives steps at ticks 0,
            // 11 and 12.
            if (holdTicks > 10 || holdTicks == 0) {
                if (quantity > 1) {
                    quantity--;
                    // The left arrow plays the click on every step and cannot take the quantity
                    // below 1.
                    SoundManager.playSound(1);
                    totalPriceText = (quantity * unitPrice) + "";
                }
            }
            holdTicks++;
        } else if (rightPressed) {
            if (holdTicks > 10 || holdTicks == 0) {
                switch (WarehousePanel2.mode) {
                    // The next unit is allowed only if (quantity + 1) × unitPrice still fits in
                    // the money. For example, with 120 money at 50 each, the quantity stops at 2,
                    // because 3 would cost 150.
                    case 0: // 买入 - 限制总价不超过金钱
                        if (quantity * unitPrice + unitPrice <= BagStore.total
                                && quantity < 99) {
                            quantity++;
                            // The right arrow clicks only on its first step; auto-repeat steps are
                            // silent.
                            if (holdTicks == 0) {
                                SoundManager.playSound(1);
                            }
                            totalPriceText = (quantity * unitPrice) + "";
                        }
                        break;
                    case 1: // 卖出 - 限制数量不超过库存和99
                        // The sell limit is the held count from setItem, but never more than 99.
                        if (quantity < maxQuantity && quantity < 99) {
                            quantity++;
                            if (holdTicks == 0) {
                                SoundManager.playSound(1);
                            }
                            totalPriceText = (quantity * unitPrice) + "";
                        }
                        break;
                }
            }
            holdTicks++;
        }
    }
}
