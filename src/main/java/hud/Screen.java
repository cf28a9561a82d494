/*
 * Static HUD layer for an 800x480 canvas. It loads UI, digit and key bitmaps once on demand, keeps
 * two fixed slot tables for floating damage numbers and hit effects, and drives frame-stepped
 * animations for a centred message box, a banner, a treasure icon and a paged system message. Each
 * draw call advances its animation by one step, so every duration here is counted in frames.
 * loadNumberImages must run before addDamageNumber, addHitEffect or clearHitEffects, which index
 * the tables it allocates. loadBitmaps must run before draw methods that use its bitmaps.
 */
package hud;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.selnorex.BitmapHolder;
import com.selnorex.RenderContext;
import com.selnorex.BitmapLoader;

import app.dialog.GameUtils;
import app.dialog.ScrollingText;

public class Screen
{

    /**
     * Message-box state stepped by drawMessageOverlay: 0 hidden, 3 growing from the centre, 1 text
     * shown, 2 shrinking back. startMessage sets 3, and getTextPhase lets callers wait for 0.
     */
    private static int textPhase = 0;

    /**
     * Frames left in phase 1. drawMessageOverlay tests it with a post-decrement against zero, so a
     * value of 30 keeps the text up for 32 frames: the tests see 30 down to 0, then -1 switches to
     * phase 2.
     */
    private static int  textTimer = 0;

    // Save-slot portraits (menu/save/zhu1..11.png), cached by main story progress 0..10.
    public static Bitmap[] slotPortraits = new Bitmap[11];

    /**
     * Horizontal centre of the message text; startMessage sets it to the canvas centre, 400.
     */
    private static int textStartX = -100;

    /**
     * Top of the wrapped text block. Phase 3 stops growing the box 16 pixels above it. For 3 lines
     * it is 240 - 81/2 = 200, so the box top stops at 184.
     */
    private static int textBaseY = -100;

    /**
     * Together with boxY, the top-left of the animated box. The right and bottom edges are
     * mirrored as 800-boxX and 480-boxY, so the rectangle stays centred on (400, 240).
     */
    private static int boxX = -100;//消息框起始位置

    private static int boxY = -100;

    public static int textY;//字符串输出起始位置

    /**
     * Lines produced by startMessage and drawn in phase 1.
     */
    private static String[] messageLines;

    /**
     * Drawn centred on (400, 240) behind the message lines during phase 1.
     */
    public static Bitmap messageBox;

    private static BitmapHolder positionMarker;

    /**
     * One cycle of a triangle wave of amplitude 3 and period 12.
     */
    private static int[] waveOffsets = {
            -3, -2, -1,
            0, 1, 2,
            3, 2, 1,
            0, -1, -2
    };

    /**
     * Six offsets that fall from -3 to 0 and climb back to -2.
     */
    private static int[] altWaveOffsets = {
            -3,  -2, -1,
            0,  -1, -2,
};
    /**
     * The four jt_0 to jt_3 images loaded by loadBitmaps.
     */
    public static Bitmap[] arrowIcons;
    public static int scrollX = 0;
    public static int scrollY = 0;
    public static int shakeX = 0;
    public static int shakeY = 0;
    public static boolean paused = false;
    private static int layoutMode = 0;
    /**
     * setView fills these; setLayoutMode only changes the two offsets.
     */
    private static int viewX = 0;           // 水平坐标
    private static int viewY = 0;           // 垂直坐标
    private static int viewWidth = 0;       // 宽度
    private static int viewHeight = 0;      // 高度
    private static int viewOffsetX = 0;     // 水平偏移
    private static int viewOffsetY = 0;     // 垂直偏移
    /**
     * Banner state stepped by drawBanner: 0 hidden, 3 opening, 1 shown, 2 closing.
     */
    private static int bannerState = 0;
    private static int bannerX = 0;
    private static int bannerY = 0;
    private static int bannerWidth = 0;
    private static int bannerHeight = 0;
    /**
     * During the animation these hold values between minus half the banner size and 0, moving by
     * 10 per frame.
     */
    private static int bannerScrollX = 0;   // 横幅水平偏移
    private static int bannerScrollY = 0;   // 横幅垂直偏移
    private static String bannerText;
    /**
     * True while the showMessage box is open. drawMessageOverlay draws that box while it is set,
     * and nextMessagePage clears it after the last page.
     */
    public static boolean messageActive = false;
    private static int spareCounter = 0;
    public static int[] colorTable = {
                    15046990, 14192714, 13404230, 12616002, 11827518, 10973242, 10118965, 9330481, 8607790,
                    7885098, 7096614, 6308130, 6308130, 6308130, 7096614, 7885098, 8607790, 9330481, 10118965,
                    10973242, 11827518, 12616002, 13404230, 14192714, 15046990, 15046990
    };
    private static Bitmap wuxiaoBitmap;
    private static Bitmap missBitmap;
    public static int[] scratchBuffer = new int[8000];
    /**
     * Upper end of Android's 0-255 alpha range. alphaCurrent starts there, fully opaque.
     */
    public static int alphaMax = 255;
    public static int alphaCurrent = alphaMax;
    // 每行: 状态(-1 为空闲), 类型, 数值, 剩余帧数, x, y
    private static int[][] damageSlots;
    /**
     * Image for hit-effect type 3.
     */
    private static Bitmap levelBitmap;
    // 每行: 状态(-1 为空闲), 类型, 剩余帧数, x, y, 备用, 备用
    private static int[][] hitSlots;
    // k key
    public static Bitmap keyKIcon = null;
    public static Bitmap[] keyIcons = null;
    // 数字图片
    public static Bitmap blueDigits[];
    public static Bitmap highDigits[];
    public static Bitmap lowDigits[];
    public static Bitmap lSymbols[];
    public static Bitmap kIcon;
    /**
     * Set by setTreasureIcon and drawn by drawTreasureIcon while treasureTimer is above zero.
     */
    private static Bitmap treasureIcon;
    private static int treasureX;
    private static int treasureY;
    private static int treasureTimer;  // 打开宝箱时显示的图片在屏幕上停留的时间
    public static Bitmap cachedBitmap = null;
    /**
     * Twelve images. drawDamageNumbers uses the first ten or more as digits and index 11 as the
     * prefix for negative values.
     */
    public static Bitmap[] largeDigits;
    /**
     * Eleven images. drawDamageNumbers uses index 10 as the prefix for positive values.
     */
    public static Bitmap[] largeHalfDigits;

    public static Bitmap[] statLabels;

    public static Bitmap smallDigitSet[];

    // 金钱图片
    public static Bitmap moneyIcon;

    //机能记录按钮
    public static Bitmap[] saveButtons;

    private static int idleFrames = 0;



    /**
     * Every member is static, so an instance carries no state.
     */
    public Screen()
    {
    }

    // 加载图片
    public static void loadBitmaps()
    {

        // 加载消息框
        if (messageBox == null)
        {
            // Each block loads only when its field is still null, so repeated calls reuse the
            // cached bitmaps.
            messageBox = BitmapLoader.loadAssetBitmap("ui/messageK.png");
        }
        //箭头图片
        if (arrowIcons == null)
        {
            arrowIcons = new Bitmap[4];
            for (int i = 0; i < arrowIcons.length; i++)
            {
                arrowIcons[i] = BitmapLoader.loadAssetBitmap("ui/jt_" + i + ".png");
            }
        }
        //金钱图片
        if (moneyIcon == null)
        {
            moneyIcon = BitmapLoader.loadAssetBitmap("restmenu/money.png");
        }
        //机能记录图片
        if(saveButtons == null)
        {
            saveButtons = new Bitmap[3];
            for (int i = 0; i < saveButtons.length; i++)
            {
                saveButtons[i] = (BitmapLoader.loadAssetBitmap("restmenu/save_n" + i + ".png"));
            }

        }
        // 标记位置
        if (positionMarker == null)
        {
            System.out.println("位置");
        }

        // 无效
        if (wuxiaoBitmap == null)
        {
            wuxiaoBitmap = BitmapLoader.loadAssetBitmap("ui/wuxiao.png");
            System.out.println("spx_Num_WuXiao载入成功");
        }

        // 未命中
        if (missBitmap == null)
        {
            missBitmap = BitmapLoader.loadAssetBitmap("ui/miss.png");
            System.out.println("bm_Num_Miss载入成功");
        }

        // 等级
        if (levelBitmap == null)
        {
            levelBitmap = BitmapLoader.loadAssetBitmap("ui/lv.png");
        }

        // 系统图标
        if (statLabels == null)
        {
            statLabels = new Bitmap[6];
            for (int i = 0; i < statLabels.length; i++)
            {
                statLabels[i] = BitmapLoader.loadAssetBitmap("sysIcon/t_" + i + ".png");
            }
            // kIcon is loaded inside the statLabels guard, so it is fetched only on a call where
            // statLabels is still null.
            kIcon = BitmapLoader.loadAssetBitmap("sysIcon/t_k.png");
        }

        // These two helpers are called every time and guard each field themselves.
        // loadNumberImages is not called here, so the slot tables need their own setup.
        loadKeyIcons();
        loadDigitImages();
    }

    /**
     * 设置屏幕显示方式
     */
    public static void setLayoutMode(int mode_int)
    {
        layoutMode = mode_int;
        // Modes 1 and 2 shift the view by half its size, so (viewX, viewY) acts as its centre;
        // modes 0 and 3 keep it as the top-left corner. A 780x300 view in mode 1 gets offsets -390
        // and -150. Any other mode value leaves the offsets untouched. setView zeroes them, so
        // call this afterwards.
        switch (layoutMode)
        {
            case 0:
                viewOffsetX = 0;
                viewOffsetY = 0;
                break;
            case 1:
                viewOffsetX = -viewWidth  / 2;
                viewOffsetY = -viewHeight / 2;
                break;
            case 2:
                viewOffsetX = -viewWidth  / 2;
                viewOffsetY = -viewHeight / 2;
                break;
            case 3:
                viewOffsetX = 0;
                viewOffsetY = 0;
                break;
        }
    }

    /**
     * Claims the first free slot (column 0 equal to -1) with a 40-frame life. If all slots are
     * busy, the effect is dropped. drawHitEffects draws types 0, 1 and 3.
     */
    public static void addHitEffect(int type, int x, int y)
    {
        for (int i = 0; i < hitSlots.length; i++)
        {
            if (hitSlots[i][0] == -1)
            {
                hitSlots[i][0] = 1;
                hitSlots[i][1] = type;
                hitSlots[i][2] = 40;
                hitSlots[i][3] = x;
                hitSlots[i][4] = y;
                hitSlots[i][5] = 0;
                hitSlots[i][6] = 0;
                break;
            }
        }
    }

    /**
     * 设置屏幕可显示的区域：
     * 区域 左上角的横纵坐标
     */
    public static void setView(int left, int top, int width, int height)
    {
        // Also resets the offsets to 0, discarding any earlier setLayoutMode shift.
        viewX = left;
        viewY = top;
        viewWidth = width;
        viewHeight = height;
        viewOffsetX = 0;
        viewOffsetY = 0;
    }

    /**
     * 设置宝箱图片
     */
    public static void setTreasureIcon(Bitmap icon, int x, int y)
    {
        // A null icon is still stored; drawTreasureIcon then skips drawing. The 20-frame timer and
        // a 2-pixel rise per frame lift the icon 40 pixels in all.
        if (icon == null)
        {
            System.out.println("打开宝箱图片IC ==null");
        }
        treasureIcon = icon;
        treasureX = x;
        treasureY = y;
        treasureTimer = 20;
    }

    /**
     * 横幅绘制
     *
     * @param canvas 画布
     */
    public static void drawBanner(Canvas canvas)
    {
        Paint paint = new Paint( );
        // State 3 opens the banner to half its size and then switches to 1. State 1 draws the
        // banner and its text each frame. State 2 closes it back to 0.
        switch (bannerState)
        {
            case 0:
                break;
            case 1:
                canvas.clipRect(bannerX + bannerScrollX, bannerY + bannerScrollY, bannerWidth, bannerHeight);
                paint.setColor(0xFDE8BD);
                canvas.drawRect(bannerX + bannerScrollX, bannerY + bannerScrollY, bannerWidth, bannerHeight, paint);
                canvas.clipRect(0, 0, 800, 480);

                paint.setColor(Color.WHITE);
                paint.setTextSize(20);
                // White text at size 20, starting at bannerX with its baseline 10 pixels below the
                // scrolled top.
                canvas.drawText(bannerText, bannerX, bannerY + bannerScrollY + 10, paint);
                break;
            case 2:
                paint.setColor(0xFDE8BD);
                canvas.drawRect(bannerX + bannerScrollX, bannerY + bannerScrollY, -bannerScrollX * 2, -bannerScrollY * 2, paint);
                bannerScrollX += 10;
                if (bannerScrollX >= 0)
                {
                    bannerScrollX = 0;
                }
                bannerScrollY += 10;
                if (bannerScrollY >= 0)
                {
                    bannerScrollY = 0;
                }
                if (bannerScrollX == 0 && bannerScrollY == 0)
                {
                    bannerState = 0;
                }
                break;
            case 3:
                paint.setColor(0xFDE8BD);
                canvas.drawRect(bannerX + bannerScrollX, bannerY + bannerScrollY, -bannerScrollX * 2, -bannerScrollY * 2, paint);
                bannerScrollX -= 10;
                // Clamped at minus half the width, so for a 200x60 banner x stops at -100 after 10
                // frames and y at -30 after 3. The state moves to 1 on the frame both clamps hold.
                if (bannerScrollX <= -bannerWidth / 2)
                {
                    bannerScrollX = -bannerWidth / 2;
                }
                bannerScrollY -= 10;
                if (bannerScrollY <= -bannerHeight / 2)
                {
                    bannerScrollY = -bannerHeight / 2;
                }
                if (bannerScrollX == -bannerWidth / 2 && bannerScrollY == -bannerHeight / 2)
                {
                    bannerState = 1;
                }
                break;
        }
    }

    /**
     * 消息框划出样式
     */
    public static void drawMessageOverlay(Canvas canvas, int x, int y)
    {
        Paint paint = new Paint( );
        // The system message is drawn first, so the centred box of the phase machine lands on top
        // of it.
        if (messageActive)
        {
            drawSystemMessage(canvas, paint);
        }
        switch (textPhase)
        {
            case 0:
                break;
            case 1:
                canvas.drawBitmap(messageBox, 400 - messageBox.getWidth( ) / 2, 240 - messageBox.getHeight( ) / 2, paint);
                paint.setColor(Color.WHITE);
                paint.setTextSize(25);
                for (int i = 0; i < messageLines.length; i++)
                {
                    // Each line is centred on x = 400 by its measured width at size 25, and
                    // stepped down 27 pixels per line from textY.
                    canvas.drawText(messageLines[i], 400 - paint.measureText(messageLines[i]) / 2, textY + i * 27,
                            paint);
                }
                if (textTimer-- < 0)
                {
                    textPhase = 2;
                }
                break;
            case 2:
                paint.setColor(0xFFFDE8BD);
                // Shrinks 50 pixels per frame toward (400, 240), starting from the size phase 3
                // reached. X needs 8 frames from 0, and the phase ends only when both coordinates
                // reach the centre.
                canvas.drawRect(boxX, boxY, 800 - boxX, 480 - boxY, paint);
                boxX += 50;
                if (boxX >= 400)
                {
                    boxX = 400;
                }
                boxY += 50;
                if (boxY >= 240)
                {
                    boxY = 240;
                }
                if (boxX == 400 && boxY == 240)
                {
                    textPhase = 0;
                }
                break;
            case 3:
                Paint paint2 = new Paint( );
                paint2.setColor(0xFFFDE8BD);
                // Grows from the centre 50 pixels per frame. For 3 lines boxY goes 240, 190, then
                // clamps at 184, but phase 1 starts only on the 8th frame, when boxX reaches 0.
                canvas.drawRect(boxX, boxY, 800 - boxX, 480 - boxY, paint2);
                boxX -= 50;
                if (boxX <= 0)
                {
                    boxX = 0;
                }
                boxY -= 50;
                if (boxY <= textBaseY - 16)
                {
                    boxY = textBaseY - 16;
                }
                if (boxX == 0 && boxY == textBaseY - 16)
                {
                    textPhase = 1;
                }
                break;
        }
    }

    /**
     * 绘制消息
     * 所用画笔
     * 字符串
     * 字体大小
     * 字体颜色
     * 边框颜色
     * 横坐标位置
     * 标准位置
     */
    public static void drawOutlinedText(Canvas canvas, Paint paint, String text, int tsize, int color, int bcolor, float x, float y)
    {
        // The four 1-pixel shifted copies in the border colour form an outline, and the fill drawn
        // last covers their middle. The paint keeps the last size and colour after the call.
        paint.setTextSize(tsize);
        paint.setColor(bcolor);
        canvas.drawText(text, x + 1, y, paint);
        canvas.drawText(text, x - 1, y, paint);
        canvas.drawText(text, x, y + 1, paint);
        canvas.drawText(text, x, y - 1, paint);

        paint.setColor(color);
        canvas.drawText(text, x, y, paint);
    }

    /**
     * 画点特效
     */
    public static void drawHitEffects(Canvas canvas, RenderContext g, int mapPosX, int mapPosY)
    {
        // The null check lets this run before loadNumberImages. Each active effect is centred on
        // its x plus the map offset and rises 1 pixel per frame. A 40-frame life means the slot
        // frees on the 42nd draw.
        if (hitSlots != null)
        {
            for (int i = 0; i < hitSlots.length; i++)
            {
                if (hitSlots[i][0] != -1)
                {
                    switch (hitSlots[i][1])
                    {
                        case 0:
                            canvas.drawBitmap(wuxiaoBitmap,
                                    hitSlots[i][3] + mapPosX - wuxiaoBitmap.getWidth( ) / 2, hitSlots[i][4]
                                            + mapPosY, null);
                            hitSlots[i][4] -= 1;
                            if (hitSlots[i][2]-- < 0)
                            {
                                hitSlots[i][0] = -1;
                            }
                            break;
                        case 1:
                            canvas.drawBitmap(missBitmap, hitSlots[i][3] + mapPosX - missBitmap.getWidth( ) / 2,
                                    hitSlots[i][4] + mapPosY, null);
                            hitSlots[i][4] -= 1;
                            if (hitSlots[i][2]-- < 0)
                            {
                                hitSlots[i][0] = -1;
                            }
                            break;
                        case 3:
                            canvas.drawBitmap(levelBitmap, hitSlots[i][3] + mapPosX - levelBitmap.getWidth( ) / 2,
                                    hitSlots[i][4] + mapPosY, null);
                            hitSlots[i][4] -= 1;
                            if (hitSlots[i][2]-- < 0)
                            {
                                hitSlots[i][0] = -1;
                            }
                            break;
                    }
                }
            }
        }
    }

    public static void showMessage(String message)
    {

        // Lays out and colours the text in ScrollingText, which drawSystemMessage then pages
        // through. Then it sets a 780x300 view at (400, 240) in mode 3, which keeps the offsets at
        // 0.
        messageActive = true;
        ScrollingText.instance.layoutTextAt(20,message,18,98,764,284);
        ScrollingText.instance.setColor(8601856);
        setView(400, 240, 780, 300);
        setLayoutMode(3);
    }

    /**
     * The box of showMessage: the current ScrollingText page (first baseline at 18,98) on a dark
     * panel around the 764x284 text area.
     */
    private static void drawSystemMessage(Canvas canvas, Paint paint)
    {
        // Fills, then strokes the same 10..790 by 70..390 panel. The style is set back to FILL
        // before the page is drawn, so the text is filled and later drawing on the same paint is
        // not stroked.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xE0000000);
        canvas.drawRect(10, 70, 790, 390, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF834100);
        canvas.drawRect(10, 70, 790, 390, paint);
        paint.setStyle(Paint.Style.FILL);
        ScrollingText.instance.drawPage(canvas, paint);
    }

    /**
     * A tap on the showMessage box: turns to the next page, and after the last one closes the box
     * (messageActive false), which lets the waiting script line and the map's touches go on.
     */
    public static void nextMessagePage()
    {
        // Advances while pageIndex is below pageCount, as counted by ScrollingText. Otherwise the
        // tap closes the box.
        if (ScrollingText.instance.pageIndex < ScrollingText.instance.pageCount)
        {
            ScrollingText.instance.nextPage();
        }
        else
        {
            messageActive = false;
        }
    }

    //消息框
    public static void startMessage(String str, boolean isPlayer)
    {
        // Setting the phase first means the switch below always takes its case 3 branch.
        textPhase = 3;
        if (isPlayer)
        {
            textTimer = 30;
        }
        else
        {
            //-------------文字显示时间计算------------
            textTimer = str.length() * 33 / 11 + 10;
        }
        switch (textPhase)
        {
            case 0:
                break;
            case 3:
                //分行
                messageLines = GameUtils.wrapText(25, str, '&', 480);
                //消息框字符串输出起始位置
                textStartX = 400;
                // Centres a block of lines*27 pixels on y = 240. For 3 lines it gives 200, and
                // textY becomes 225.
                textBaseY = 240 - messageLines.length * 27 / 2;
                //消息框起始位置
                boxX = 400;
                boxY = 240;
                //字符串输出起始位置
                textY = 240 - messageLines.length * 27 / 2 + 25;
                break;
        }
    }

    //------按键图片------
    public static void loadKeyIcons()
    {
        // Each set loads only while its field is null. drawKeyIcons draws keyKIcon and
        // keyIcons[1].
        if (keyKIcon == null)
        {
            keyKIcon = BitmapLoader.loadAssetBitmap("ui/key_k.png");
        }

        if (keyIcons == null)
        {
            keyIcons = new Bitmap[2];
            for (int i = 0; i < keyIcons.length; i++)
            {
                keyIcons[i] = BitmapLoader.loadAssetBitmap("ui/key_" + i + ".png");
            }
        }
    }

    /**
     * 添加飘字数字
     *
     * @param num  数字
     */
    public static void addDamageNumber(int type, int num, int x, int y)
    {
        // Takes the first free slot and gives it an 18-frame life. With all 15 slots busy, the
        // number is dropped.
        for (int i = 0; i < damageSlots.length; i++)
        {
            if (damageSlots[i][0] == -1)
            {
                damageSlots[i][0] = 1;
                damageSlots[i][1] = type;
                damageSlots[i][2] = num;
                damageSlots[i][3] = 18;
                damageSlots[i][4] = x;
                damageSlots[i][5] = y;
                return;
            }
        }
    }

    /**
     * 加载数字
     */
    public static void loadNumberImages()
    {
        // Both tables start with every cell at -1, so column 0 marks every slot free. They are
        // allocated only once, so later calls keep live entries.
        if (damageSlots == null)
        {
            damageSlots = new int[15][6];
            for (int i = 0; i < damageSlots.length; i++)
            {
                for (int j = 0; j < damageSlots[i].length; j++)
                {
                    damageSlots[i][j] = -1;
                }
            }
        }

        if (hitSlots == null)
        {
            hitSlots = new int[10][7];
            for (int i = 0; i < hitSlots.length; i++)
            {
                for (int j = 0; j < hitSlots[i].length; j++)
                {
                    hitSlots[i][j] = -1;
                }
            }
        }

        if (largeDigits == null)
        {
            largeDigits = new Bitmap[12];
            for (int i = 0; i < 12; i++)
            {
                largeDigits[i] = BitmapLoader.loadAssetBitmap("num/num_La_" + i + ".png");
            }
        }

        if (largeHalfDigits == null)
        {
            largeHalfDigits = new Bitmap[11];
            for (int i = 0; i < 11; i++)
            {
                largeHalfDigits[i] = BitmapLoader.loadAssetBitmap("num/num_La_hf_" + i + ".png");
            }
        }
    }

    public static void drawDamageNumbers(Canvas canvas, int mapPosX, int mapPosY)
    {
        if (damageSlots != null)
        {
            for (int i = 0; i < damageSlots.length; i++)
            {
                if (damageSlots[i][0] != -1)
                {
                    // A zero value is drawn from largeDigits with no prefix, whatever its type.
                    // Types 0 and 1 share one rule: positive values use largeHalfDigits with
                    // prefix [10], and negative values draw their magnitude with largeDigits and
                    // prefix [11].
                    if (damageSlots[i][2] == 0)
                    {
                        GameUtils.drawCenteredNumber(canvas, largeDigits, null,
                                damageSlots[i][2], mapPosX + damageSlots[i][4], mapPosY + damageSlots[i][5]);
                    }
                    else
                    {
                        switch (damageSlots[i][1])
                        {
                            case 0:
                                if (damageSlots[i][2] > 0)
                                {
                                    GameUtils.drawCenteredNumber(canvas, largeHalfDigits, largeHalfDigits[10], damageSlots[i][2], mapPosX + damageSlots[i][4], mapPosY + damageSlots[i][5]);
                                }
                                else if (damageSlots[i][2] < 0)
                                {
                                    GameUtils.drawCenteredNumber(canvas, largeDigits, largeDigits[11], -damageSlots[i][2], mapPosX + damageSlots[i][4], mapPosY + damageSlots[i][5]);
                                }
                                break;
                            case 1:
                                if (damageSlots[i][2] > 0)
                                {
                                    GameUtils.drawCenteredNumber(canvas, largeHalfDigits, largeHalfDigits[10], damageSlots[i][2], mapPosX + damageSlots[i][4], mapPosY + damageSlots[i][5]);
                                }
                                else if (damageSlots[i][2] < 0)
                                {
                                    GameUtils.drawCenteredNumber(canvas, largeDigits, largeDigits[11], -damageSlots[i][2], mapPosX + damageSlots[i][4], mapPosY + damageSlots[i][5]);
                                }
                                break;
                        }
                    }
                    // Rises 2 pixels per frame. With an 18-frame life the post-decrement test
                    // frees the slot on the 20th draw, after a 40-pixel climb.
                    damageSlots[i][5] -= 2;
                    if (damageSlots[i][3]-- < 0)
                    {
                        damageSlots[i][0] = -1;
                    }
                }
            }
        }
    }

    //-------------数字-------------

    public static void loadDigitImages()
    {
        // Loads 15 blue, 15 high and 15 low digit images, 10 L images and 11 small ones, each set
        // only when its field is null.
        if (blueDigits == null)
        {
            blueDigits = new Bitmap[15];
            for (int i = 0; i < blueDigits.length; i++)
            {
                blueDigits[i] = BitmapLoader.loadAssetBitmap("num/num_b_" + i + ".png");
            }
        }

        if (highDigits == null)
        {
            highDigits = new Bitmap[15];
            for (int i = 0; i < highDigits.length; i++)
            {
                highDigits[i] = BitmapLoader.loadAssetBitmap("num/num_h_" + i + ".png");
            }
        }

        if (lowDigits == null)
        {
            lowDigits = new Bitmap[15];
            for (int i = 0; i < lowDigits.length; i++)
            {
                lowDigits[i] = BitmapLoader.loadAssetBitmap("num/num_l_" + i + ".png");
            }
        }

        if (lSymbols == null)
        {
            lSymbols = new Bitmap[10];
            for (int i = 0; i < lSymbols.length; i++)
            {
                lSymbols[i] = BitmapLoader.loadAssetBitmap("num/L_" + i + ".png");
            }
        }

        if (smallDigitSet == null)
        {
            smallDigitSet = new Bitmap[11];
            for (int i = 0; i < smallDigitSet.length; i++)
            {
                smallDigitSet[i] = BitmapLoader.loadAssetBitmap("num/num_S_" + i + ".png");
            }
        }
    }

    public static void drawKeyIcons(Canvas canvas, int mapPosX, int mapPosY)
    {
        // Both icons are anchored to the right edge shifted by mapPosX. keyIcons[1] sits 28 pixels
        // left of keyKIcon and at y 468 instead of 480.
        canvas.drawBitmap(keyKIcon, mapPosX + 800, 480, null);
        canvas.drawBitmap(keyIcons[1], (mapPosX + 800 - 28), 468, null);
    }

    public static void drawTreasureIcon(Canvas canvas, int mapPosX, int mapPosY)
    {
        // The icon is centred 40 pixels right of treasureX, and each frame spends one tick and
        // moves it up 2 pixels.
        if (treasureIcon != null && treasureTimer > 0)
        {
            treasureTimer--;
            canvas.drawBitmap(treasureIcon, treasureX + mapPosX + 40 - treasureIcon.getWidth() / 2, treasureY + mapPosY, null);
            treasureY -= 2;
        }
    }

    public static int getTextPhase()
    {
        return textPhase;
    }

    public static void clearHitEffects()
    {
        // Frees every hit-effect slot by setting all columns to -1; damage numbers are left alone.
        // hitSlots must already exist.
        for (int i = 0; i < hitSlots.length; i++)
        {
            for (int j = 0; j < hitSlots[i].length; j++)
            {
                hitSlots[i][j] = -1;
            }
        }
    }

    public static boolean isIdle()
    {
        // Returns false at the first active slot in either table. It returns true when none is
        // active, or when neither table has been allocated by loadNumberImages.
        if (damageSlots != null || hitSlots != null)
        {
            for (int i = 0; i < damageSlots.length; i++)
            {
                if (damageSlots[i][0] != -1)
                {
                    return false;
                }
            }

            for (int i = 0; i < hitSlots.length; i++)
            {
                if (hitSlots[i][0] != -1)
                {
                    return false;
                }
            }

            return true;
        }
        return true;
    }
}
