/*
 * Shows one of ten tasks at a time as a card built from the ConfigTables rows for taskIndex; the
 * previous and next buttons cycle the index and reload its text and icon. onTouch only starts a
 * button's press animation. onClick, called separately, acts on whichever button has finished, so
 * each action happens after the animation ends. Start works only when the stage's rank is within
 * RoleConfig.storyProgress; it then records the stage, sets the static levelStarted flag and opens
 * the team panel. levelStarted makes a later loadResources keep the current task instead of going
 * back to task 0.
 */
package com.lanlavo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import app.dialog.GameOptions;
import app.dialog.GameUtils;
import app.assets.ImageAssets;
import com.game.ui.widget.ScaleButton;
import com.core.GameCore;
import com.game.config.ConfigTables;
import com.selnorex.BitmapLoader;
import com.selnorex.RenderContext;
import com.braridor.HudOverlay;
import game.npc.RoleConfig;
import hud.Screen;

/**
 * 任务界面面板
 *
 * 显示任务卡片、关卡状态、星级、奖励信息，
 * 支持左右切换任务和开始/退出按钮。
 */
public class TaskPanel {

    // 退出按钮
    private ScaleButton exitButton;

    // 开始按钮
    private ScaleButton startButton;

    // 下一关按钮
    private ScaleButton nextButton;

    // 上一关按钮
    private ScaleButton prevButton;

    // 当前选中任务索引 (0-9)
    private int taskIndex = 0;

    // 是否已选择关卡
    public static boolean levelStarted = false;

    // 当前显示的状态文字（金钱/印绶）
    private String statusText = "";

    // 任务卡片背景图
    private Bitmap banner;

    // 当前任务图标
    private Bitmap taskIcon;

    // 任务名称图片数组 (10个)
    private Bitmap[] nameImages;

    // 图片数组 (10个)
    private Bitmap[] rankImagesA;

    // 图片数组 (10个)
    private Bitmap[] rankImagesB;

    // 图片数组 (10个)
    private Bitmap[] rankImagesC;

    // 关卡状态图标数组 (0=未开启, 1和2按关卡标志区分)
    private Bitmap[] statusIcons;

    // 满星图片
    private Bitmap starFull;

    // 空星图片
    private Bitmap starEmpty;

    // 描述文字行数组
    private String[] descriptionLines;

    // 目标文字行数组
    private String[] targetLines;

    // 奖励说明文字行数组
    private String[] rewardLines;

    /**
     * 加载指定任务数据
     */
    private void loadTask(int index) {
        // All three text blocks and the icon are rebuilt for the given index. This is the only
        // place taskIcon is set, so the card shows no icon until it runs.
        descriptionLines = GameUtils.wrapText(20, ConfigTables.stageWinLines[index], '&', 240);
        targetLines = GameUtils.wrapText(20, ConfigTables.stageLoseLines[index], '&', 240);
        rewardLines = GameUtils.wrapText(20, ConfigTables.briefs[index], '&', 360);
        taskIcon = BitmapLoader.loadAssetBitmap("rest/restRenWu/" + index + ".png");
    }

    /**
     * 绘制任务卡片
     * 包含任务名称、回合数、星级、描述、奖励、目标文字
     */
    private void drawTask(RenderContext ctx, Paint paint, Canvas canvas, int x, int y) {
        // 绘制任务卡片背景
        canvas.drawBitmap(banner, x, y, paint);

        // 绘制任务图标
        if (taskIcon != null) {
            // The status icon, like the icon above, is drawn only when a task icon is loaded.
            canvas.drawBitmap(taskIcon, x + 13, y + 14, paint);
            // 绘制关卡状态图标
            if (ConfigTables.ranks[taskIndex] <= RoleConfig.storyProgress) {
                // The task is open when its rank requirement is within storyProgress, the same
                // test onClick uses for start. An open task shows status icon 2 when its flag is
                // set and icon 1 otherwise; a locked task shows icon 0.
                if (RoleConfig.flags[taskIndex]) {
                    canvas.drawBitmap(statusIcons[2], x + 20, y + 100, paint);
                } else {
                    canvas.drawBitmap(statusIcons[1], x + 20, y + 100, paint);
                }
            } else {
                canvas.drawBitmap(statusIcons[0], x + 20, y + 100, paint);
            }
        }

        // 绘制任务名称
        drawTaskName(ctx, paint, canvas, x + 170, y + 30);

        // 绘制回合数
        drawRounds(ctx, paint, canvas, x + 210, y + 72);

        // 绘制星级评价
        drawStars(ctx, paint, canvas, x + 164, y + 125);

        // 绘制描述文字
        drawDescription(ctx, paint, canvas, x + 300, y + 30);

        // 绘制目标文字
        drawTargets(ctx, paint, canvas, x + 300, y + 100);

        // 绘制奖励信息
        drawReward(ctx, paint, canvas, x + 15, y + 173);

        // 绘制奖励说明
        drawRewardLines(ctx, paint, canvas, x + 164, y + 182);
    }

    /**
     * 绘制任务名称
     */
    private void drawTaskName(RenderContext ctx, Paint paint, Canvas canvas, int x, int y) {
        // The name is a per-task image loaded in loadResources, drawn from its top-left corner.
        canvas.drawBitmap(nameImages[taskIndex], x, y, paint);
    }

    /**
     * 绘制所需回合数
     */
    private void drawRounds(RenderContext ctx, Paint paint, Canvas canvas, int x, int y) {
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        // The stage's turn count is shown with the 回合 suffix and centred on x, with the baseline
        // 20 px below y.
        String text = ConfigTables.stageTurns[taskIndex] + "回合";
        canvas.drawText(text, x - paint.measureText(text) / 2, y + 20, paint);
    }

    /**
     * 绘制星级评价（5星）
     */
    private void drawStars(RenderContext ctx, Paint paint, Canvas canvas, int x, int y) {
        // Five empty stars are drawn 20 px apart, and the first stageStars of them are filled. For
        // example, 3 fills slots 0 to 2, and any value of 5 or more fills all.
        for (int i = 0; i < 5; i++) {
            // 绘制空星底图
            canvas.drawBitmap(starEmpty, x + i * 20, y, paint);
            // 按星级在对应位置绘制满星
            if (i < ConfigTables.stageStars[taskIndex]) {
                // The filled star is drawn over the empty one in the same slot.
                canvas.drawBitmap(starFull, x + i * 20, y, paint);
            }
        }
    }

    /**
     * 绘制描述文字
     */
    private void drawDescription(RenderContext ctx, Paint paint, Canvas canvas, int x, int y) {
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        // Like the other text blocks, lines sit 21 px apart with the first baseline at y + 20;
        // descriptionLines must already be set by loadTask.
        for (int i = 0; i < descriptionLines.length; i++) {
            canvas.drawText(descriptionLines[i], x, y + 20 + i * 21, paint);
        }
    }

    /**
     * 绘制奖励信息
     */
    private void drawReward(RenderContext ctx, Paint paint, Canvas canvas, int x, int y) {
        paint.setColor(Color.WHITE);
        paint.setTextSize(12);

        // 根据奖励类型绘制图标和状态文字
        switch (ConfigTables.rewardTable[taskIndex][0]) {
            case 0: // 金钱奖励
                canvas.drawBitmap(ImageAssets.goldIcon,
                        x + 28 - ImageAssets.goldIcon.getWidth() / 2,
                        y + 30 - ImageAssets.goldIcon.getHeight() / 2, paint);
                statusText = "金钱";
                break;
            case 1: // 印绶奖励
                canvas.drawBitmap(ImageAssets.equipIcons[7],
                        x + 28 - ImageAssets.equipIcons[7].getWidth() / 2,
                        y + 30 - ImageAssets.equipIcons[7].getHeight() / 2, paint);
                statusText = "印绶";
                break;
        }
        // statusText is a field reused between frames, so a reward type other than 0 or 1 shows
        // the label left over from the previous draw.
        canvas.drawText(statusText, x + 88 - paint.measureText(statusText) / 2, y + 25, paint);

        // 绘制奖励数量
        statusText = ConfigTables.rewardTable[taskIndex][1] + "";
        // The amount is centred on the same column as the type label, 30 px lower.
        canvas.drawText(statusText, x + 88 - paint.measureText(statusText) / 2, y + 55, paint);
    }

    /**
     * 绘制目标文字
     */
    private void drawTargets(RenderContext ctx, Paint paint, Canvas canvas, int x, int y) {
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        for (int i = 0; i < targetLines.length; i++) {
            canvas.drawText(targetLines[i], x, y + 20 + i * 21, paint);
        }
    }

    /**
     * 绘制奖励说明
     */
    private void drawRewardLines(RenderContext ctx, Paint paint, Canvas canvas, int x, int y) {
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        for (int i = 0; i < rewardLines.length; i++) {
            canvas.drawText(rewardLines[i], x, y + 20 + i * 21, paint);
        }
    }

    /**
     * 加载所有资源
     */
    public void loadResources() {
        // The buttons are created once and kept until release. Exit sits at the bottom-right
        // corner of the 800×480 layout and start at the bottom-left.
        if (exitButton == null) {
            exitButton = new ScaleButton(RestScreen.confirmIcons[1],
                    800 - RestScreen.confirmIcons[1].getWidth(),
                    480 - RestScreen.confirmIcons[1].getHeight());
            exitButton.setPressSound(0);
            startButton = new ScaleButton(RestScreen.confirmIcons[0], 0,
                    480 - RestScreen.confirmIcons[0].getHeight());
            startButton.setPressSound(0);
        }

        // Three status images are loaded, one for each state drawTask picks from: locked, open,
        // and open with its flag set.
        if (statusIcons == null) {
            statusIcons = new Bitmap[3];
            for (int i = 0; i < 3; i++) {
                statusIcons[i] = BitmapLoader.loadAssetBitmap("rest/restRenWu/rw_" + i + ".png");
            }
        }

        if (banner == null) {
            banner = BitmapLoader.loadAssetBitmap("rest/restRenWu/rest_rwBan.png");
        }

        // Ten entries are loaded, one for each task index from 0 to 9, which matches the
        // wrap-around in onClick.
        if (nameImages == null) {
            nameImages = new Bitmap[10];
            rankImagesA = new Bitmap[10];
            rankImagesB = new Bitmap[10];
            rankImagesC = new Bitmap[10];
            for (int i = 0; i < 10; i++) {
                nameImages[i] = BitmapLoader.loadAssetBitmap("rest/restRenWu/rw_name_" + i + ".png");
                rankImagesA[i] = BitmapLoader.loadAssetBitmap("rest/restRenWu/rest_rwBan.png");
                rankImagesB[i] = BitmapLoader.loadAssetBitmap("rest/restRenWu/rest_rwBan.png");
                rankImagesC[i] = BitmapLoader.loadAssetBitmap("rest/restRenWu/rest_rwBan.png");
            }
        }

        if (starFull == null) {
            starFull = BitmapLoader.loadAssetBitmap("rest/restRenWu/star.png");
            starEmpty = BitmapLoader.loadAssetBitmap("rest/restRenWu/starBan.png");
        }

        // Next is placed at x 450 and previous ends at x 350, leaving a 100 px gap between them at
        // y 380.
        if (nextButton == null) {
            Bitmap nextIcon = BitmapLoader.loadAssetBitmap("sysIcon/key_3.png");
            nextButton = new ScaleButton(nextIcon, 450, 380);
            nextButton.setPressSound(0);
        }

        if (prevButton == null) {
            Bitmap prevIcon = BitmapLoader.loadAssetBitmap("sysIcon/key_2.png");
            prevButton = new ScaleButton(prevIcon, 350 - prevIcon.getWidth(), 380);
            prevButton.setPressSound(0);
        }

        // When levelStarted is set, the panel keeps the chosen task. Otherwise it goes back to
        // task 0 and loads that task's text and icon.
        if (!levelStarted) {
            taskIndex = 0;
            loadTask(taskIndex);
        }
    }

    /**
     * 触摸事件处理
     */
    public void onTouch(MotionEvent event) {
        // Converts screen pixels to the 800×480 layout by dividing by the global scale factors.
        float touchX = event.getX() / GameOptions.scaleX;
        float touchY = event.getY() / GameOptions.scaleY;

        // Any touch action inside a button, not only a press, starts that button. The first match
        // in this order wins, so only one button starts per event.
        if (startButton.containsPoint(touchX, touchY)) {
            startButton.start();
        } else if (exitButton.containsPoint(touchX, touchY)) {
            exitButton.start();
        } else if (nextButton.containsPoint(touchX, touchY)) {
            nextButton.start();
        } else if (prevButton.containsPoint(touchX, touchY)) {
            prevButton.start();
        }
    }

    /**
     * 绘制任务界面
     */
    public void draw(RenderContext ctx, Paint paint, Canvas canvas, int offsetX, int offsetY) {
        // 绘制背景图
        canvas.drawBitmap(RestScreen.menuBanner,
                (800 - RestScreen.menuBanner.getWidth()) / 2 + offsetX,
                (480 - RestScreen.menuBanner.getHeight()) / 2, paint);

        // 绘制退出和开始按钮
        exitButton.draw(canvas);
        // Exit and start are drawn before the card, so the card covers them wherever they overlap.
        startButton.draw(canvas);

        // 绘制任务卡片
        drawTask(ctx, paint, canvas,
                offsetX + (800 - banner.getWidth()) / 2,
                offsetY + (480 - banner.getHeight()) / 2);

        // 绘制切换按钮
        nextButton.draw(canvas);
        // The card is drawn before these buttons, so they stay on top of it.
        prevButton.draw(canvas);

        // 绘制指示点
        HudOverlay.drawDots(canvas, paint, taskIndex, 10, 300, 400, 450);
    }

    /**
     * 重置关卡开始标志
     */
    public void resetFlag() {
        // Clearing the flag makes the next loadResources reset the panel to task 0.
        levelStarted = false;
    }

    /**
     * 释放资源
     */
    public void release() {
        // Only some assets are dropped. statusIcons and the previous and next buttons stay loaded
        // and are reused by the next loadResources. Clearing levelStarted here also makes that
        // call start again at task 0.
        exitButton = null;
        startButton = null;
        banner = null;
        nameImages = null;
        rankImagesA = null;
        rankImagesB = null;
        rankImagesC = null;
        starFull = null;
        starEmpty = null;
        levelStarted = false;
        // Logs a marker line to standard output when the panel is released.
        System.out.println("+++++++++++++++++++++++++++++++++++++++remove");
    }

    /**
     * 按钮点击处理
     */
    public void onClick() {
        // Each call handles at most one finished button, checked in a fixed order, and clears that
        // button's flag so the action runs once.
        if (exitButton.finished) {
            // 退出按钮
            exitButton.finished = false;
            GameCore.instance.restScreen.clearChoice();
        } else if (startButton.finished) {
            // 开始按钮 -> 开始关卡
            startButton.finished = false;
            // The stage starts only if it is unlocked by the same rank test drawTask uses. On
            // success, the chosen index becomes RoleConfig.stage before the team panel opens.
            if (ConfigTables.ranks[taskIndex] <= RoleConfig.storyProgress) {
                // 关卡已开启
                levelStarted = true;
                RoleConfig.stage = taskIndex;
                GameCore.instance.restScreen.openTeamPanel();
            } else {
                // 关卡未开启
                Screen.startMessage("关卡未开启", false);
            }
        } else if (nextButton.finished) {
            // 下一关
            nextButton.finished = false;
            // Next wraps from 9 back to 0, so for example pressing it on task 9 shows task 0.
            taskIndex++;
            if (taskIndex > 9) {
                taskIndex = 0;
            }
            loadTask(taskIndex);
        } else if (prevButton.finished) {
            // 上一关
            prevButton.finished = false;
            // Previous wraps from 0 to 9, keeping the index within the ten loaded tasks.
            taskIndex--;
            if (taskIndex < 0) {
                taskIndex = 9;
            }
            loadTask(taskIndex);
        }
    }
}
