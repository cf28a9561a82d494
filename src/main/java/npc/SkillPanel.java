/*
 * Draws a skill screen over a dimmed backdrop: a two-by-five grid of skills, details of the chosen
 * skill, a head portrait, and OK and back buttons. setSkills supplies rows holding a skill id at
 * [0] and a flag at [1], and must run before any draw or touch. The chosen skill is always
 * skills[scrollTop + cursorRow]; touches and scrollByKey move it, and showDescription rewraps its
 * text. Each draw ends by handing a finished button press to NpcManager.mapController.onPress.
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
import com.game.ui.widget.ScaleButton;
import com.dalravik.SoundManager;
import com.selnorex.BitmapHolder;
import com.selnorex.BitmapLoader;
import com.selnorex.RenderContext;
import com.selnorex.Sprite;
import com.lanlavo.RestScreen;
import com.braridor.HudOverlay;
import app.assets.ImageAssets;
import hud.Screen;
import map.SkillConfig;

public class SkillPanel {
    private Paint textPaint;
    private final int maxVisible = 3;
    /**
     * Grid slot, 0 to 9, that the pointer sprite is drawn on.
     */
    private int selectedSlot;
    private String description;
    /**
     * Row inside the three-row window, 0 to 2; scrollTop + cursorRow indexes skills.
     */
    private int cursorRow;
    private ScaleButton backButton;
    private ScaleButton okButton;
    private int scrollTop;
    private int headIndex = 0;
    private Bitmap headIcon;
    private String[] descLines;
    private Bitmap unknownIcon;
    private Bitmap unknownSkillIcon;
    public boolean active;
    private Bitmap barBitmap;
    private Bitmap restBitmap;
    private Sprite pointSprite;
    /**
     * Held by reference from setSkills, not copied.
     */
    private byte[][] skills;
    private RectF[] slotBounds;

    public SkillPanel() {
        this.active = false;
        this.textPaint = new Paint();
        // Shared images are loaded only while still null; the panel's own images load once per
        // instance.
        if (ImageAssets.kuangBitmap == null) {
            ImageAssets.kuangBitmap = new BitmapHolder("/ui/kuang.png");
        }

        if (ImageAssets.kuangSprite == null) {
            ImageAssets.kuangSprite = new Sprite("/ui/kuang_1.sprite", ImageAssets.kuangBitmap);
        }

        if (this.unknownIcon == null) {
            this.unknownIcon = BitmapLoader.loadAssetBitmap("/sk/unknow.png");
        }

        if (this.unknownSkillIcon == null) {
            this.unknownSkillIcon = BitmapLoader.loadAssetBitmap("/sk/unknow_icon.png");
        }

        if (this.barBitmap == null) {
            this.barBitmap = BitmapLoader.loadAssetBitmap("/ui/sk_tiao.png");
        }

        if (RestScreen.menuBanner == null) {
            RestScreen.menuBanner = BitmapLoader.loadAssetBitmap("menu/menuBan.png");
        }

        if (this.restBitmap == null) {
            this.restBitmap = BitmapLoader.loadAssetBitmap("rest/restZhengBei/rest_jn.png");
        }

        if (this.okButton == null) {
            Bitmap yesBitmap = BitmapLoader.loadAssetBitmap("sysIcon/sysYes.png");
            this.okButton = new ScaleButton(yesBitmap, 0.0F, (float) (480 - yesBitmap.getHeight()));
            this.okButton.setPressSound(0);
            Bitmap backBitmap = BitmapLoader.loadAssetBitmap("sysIcon/sysBack.png");
            this.backButton = new ScaleButton(backBitmap, (float) (800 - backBitmap.getWidth()), (float) (480 - backBitmap.getHeight()));
            this.backButton.setPressSound(0);
        }

        if (this.pointSprite == null) {
            this.pointSprite = new Sprite("/npc/map_point.sprite", "/npc/map_point.png");
        }

    }

    // Two rows of five skill slots; locked skills show the lock image.
    private void drawSkillSlots(Canvas canvas, RenderContext renderContext, int startX, int startY) {
        int i;
        // Each hit rectangle is 54 pixels square, placed 70 apart across and 65 down, and built
        // once from the first call's origin; slot 6 falls in column 1, row 1 and spans 190..244 by
        // 185..239.
        if (this.slotBounds == null) {
            this.slotBounds = new RectF[10];

            for (i = 0; i < 10; ++i) {
                this.slotBounds[i] = new RectF((float) (i % 5 * 70 + startX), (float) (i / 5 * 65 + startY), (float) (startX + 54 + i % 5 * 70), (float) (startY + 54 + i / 5 * 65));
            }
        }

        this.textPaint.setColor(Color.BLUE);

        for (i = 0; i < 10; ++i) {
            if (i < this.skills.length) {
                // A flag of 0 draws the lock image; any other flag draws the frame and the icon
                // chosen by SkillConfig.getIconIndex, both offset by (1, 3). Slots past the end of
                // skills stay blank.
                if (this.skills[i][1] == 0) {
                    canvas.drawBitmap(ImageAssets.lockedBitmap, (float) (startX + i % 5 * 70 + 1), (float) (startY + i / 5 * 65 + 3), this.textPaint);
                } else {
                    canvas.drawBitmap(ImageAssets.slotBitmap, (float) (i % 5 * 70 + startX), (float) (i / 5 * 65 + startY), this.textPaint);
                    canvas.drawBitmap(ImageAssets.skillIcons[SkillConfig.getIconIndex(this.skills[i][0])], (float) (startX + i % 5 * 70 + 1), (float) (startY + i / 5 * 65 + 3), this.textPaint);
                }
            }
        }
        Sprite pointSprite = this.pointSprite;
        // The extra 1 and 3 repeat the icon offset, so the pointer lines up with the icon.
        pointSprite.draw(renderContext, startX + this.selectedSlot % 5 * 70 + 27 + 1, startY + this.selectedSlot / 5 * 65 + 25 + 3);
        pointSprite.update();


    }

    private void drawHead(Canvas canvas, RenderContext renderContext, int headX, int headY) {
        // The portrait's bottom-left corner is placed at (headX, headY), which drawPanel passes as
        // 470 and 362.
        canvas.drawBitmap(this.headIcon, (float) headX, (float) (headY - this.headIcon.getHeight()), this.textPaint);
    }

    private void drawPanel(Canvas canvas, RenderContext renderContext, Paint paint, int offsetX, int offsetY) {
        HudOverlay.drawDimOverlay(canvas);
        // The caller's paint draws the two backdrops; text and icons use textPaint.
        canvas.drawBitmap(RestScreen.menuBanner, (float) ((800 - RestScreen.menuBanner.getWidth()) / 2), (float) ((480 - RestScreen.menuBanner.getHeight()) / 2), paint);
        canvas.drawBitmap(this.restBitmap, (float) ((800 - this.restBitmap.getWidth()) / 2), (float) ((480 - this.restBitmap.getHeight()) / 2), paint);
        this.drawSkillSlots(canvas, renderContext, 120, 120);
        this.drawSkillDetail(canvas, renderContext, 120, 266);
        this.drawHead(canvas, renderContext, 470, 362);
        this.okButton.draw(canvas);
        this.backButton.draw(canvas);
    }

    private void drawSkillDetail(Canvas canvas, RenderContext renderContext, int startX, int startY) {
        // Colour and size are set again here because drawSkillSlots leaves textPaint blue.
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextSize(20.0F);
        if (!this.isUnlocked()) {
            // When isUnlocked is false, only the fixed string is shown, centred on startX + 60.
            canvas.drawText("未开启", (float) (startX + 60) - this.textPaint.measureText("未开启") / 2.0F, (float) startY, this.textPaint);
        } else {
            canvas.drawText(SkillConfig.names[this.getSelectedSkill()], (float) (startX + 60) - this.textPaint.measureText(SkillConfig.names[this.getSelectedSkill()]) / 2.0F, (float) startY, this.textPaint);
            // The label depends only on whether getStat1 is 0.
            canvas.drawText(SkillConfig.getStat1(this.getSelectedSkill()) == 0 ? "单体" : "群体", (float) (startX + 60 + 117), (float) startY, this.textPaint);
            canvas.drawText(SkillConfig.getStat10(this.getSelectedSkill()) + "%", (float) (startX + 67), (float) (startY + 30), this.textPaint);
            String valueText = SkillConfig.getStat7(this.getSelectedSkill()) + "";
            // getStat7 is the same value getSelectedMpCost returns; it is centred on startX + 260.
            Screen.drawOutlinedText(canvas, this.textPaint, valueText, 20, -1, -16777216, (float) (startX + 60 + 200) - this.textPaint.measureText(valueText) / 2.0F, (float) (startY + 32));
            // descLines stays null until showDescription runs, for example right after setSkills.
            if (this.descLines != null) {
                for (int i = 0; i < this.descLines.length; ++i) {
                    canvas.drawText(this.descLines[i], startX + 50, startY + 60 + i * 22, this.textPaint);
                }

            }
        }
    }

    private void handleButtons() {
        // Flags are cleared before dispatch so each press fires once; OK is checked first.
        if (this.okButton.finished) {
            this.okButton.finished = false;
            NpcManager.mapController.onPress(45);
        } else if (this.backButton.finished) {
            this.backButton.finished = false;
            NpcManager.mapController.onPress(-7);
        }

    }

    public byte getSelectedSkill() {
        // The index must fall inside skills; setSkills resets it to 0.
        return (byte) this.skills[this.scrollTop + this.cursorRow][0];
    }

    public void scrollByKey(int keyCode) {
        switch (keyCode) {
            case -2:
            case 48:
                // This is the same three-row window as the bag: with 4 skills, cursorRow 2 and
                // scrollTop 0, one press raises scrollTop to 1 and a second does nothing, since 1
                // is not below 4 - 3.
                if (this.cursorRow < 2) {
                    if (this.cursorRow + this.scrollTop < this.skills.length - 1) {
                        ++this.cursorRow;
                    }
                } else if (this.scrollTop < this.skills.length - 3) {
                    ++this.scrollTop;
                }
                break;
            case -1:
            case 42:
                if (this.cursorRow > 0) {
                    --this.cursorRow;
                } else if (this.scrollTop > 0) {
                    --this.scrollTop;
                }
                break;
        }
        // Slot i shows skill i, so the pointer follows the selected skill.
        this.selectedSlot = this.scrollTop + this.cursorRow;
    }

    public void draw(Canvas canvas, RenderContext renderContext, Paint paint, int mapX, int mapY) {
        this.drawPanel(canvas, renderContext, paint, mapX, mapY);
        this.handleButtons();
    }

    public void handleTouch(MotionEvent evt) {
        // Action 0 is MotionEvent.ACTION_DOWN; coordinates are divided by the scale factors into
        // the 800 by 480 layout.
        if (evt.getAction() == 0) {
            float x = evt.getX() / GameOptions.scaleX;
            float y = evt.getY() / GameOptions.scaleY;
            if (this.okButton.containsPoint(x, y)) {
                this.okButton.start();
            } else if (this.backButton.containsPoint(x, y)) {
                this.backButton.start();
            } else {
                // Uses slotBounds built by an earlier draw; at most 10 slots are tested, and none
                // past the last skill.
                for (int i = 0; i < 10 && i < this.skills.length; ++i) {
                    if (this.slotBounds[i].contains(x, y)) {
                        // Slot i always shows skill i, so scrollTop returns to 0 and the slot index
                        // becomes the row. It is set before showDescription so the description
                        // reads the touched skill.
                        this.scrollTop = 0;
                        this.cursorRow = i;
                        this.showDescription(this.getSelectedSkill());
                        SoundManager.playSound(1);
                        this.selectedSlot = i;
                    }
                }
            }
        }

    }

    public void setSkills(byte[][] skills, int head) {
        this.skills = skills;

        for (int i = 0; i < this.skills.length; ++i) {
            // Icons are cached in ImageAssets.skillIcons by icon index and loaded only when
            // missing, so skills sharing an icon load it once.
            if (ImageAssets.skillIcons[SkillConfig.getIconIndex(this.skills[i][0])] == null) {
                ImageAssets.skillIcons[SkillConfig.getIconIndex(this.skills[i][0])] = BitmapLoader.loadAssetBitmap("sk/" + SkillConfig.getIconIndex(this.skills[i][0]) + ".png");
            }
        }

        // The selection and pointer return to the first skill, and the portrait for head is loaded
        // on every call; descLines is left from before.
        this.cursorRow = 0;
        this.scrollTop = 0;
        this.headIndex = head;
        this.headIcon = BitmapLoader.loadAssetBitmap("rest/lHead/LHead_" + this.headIndex + ".png");
        this.selectedSlot = 0;
    }

    public byte getRandomSkill() {
        // Any row may be picked, whatever its flag.
        return (byte) this.skills[GameUtils.randomBelow(this.skills.length)][0];
    }

    public void showDescription(int skillId) {
        // The check reads the current selection, not skillId, so any caller must point the cursor
        // at that skill first.
        if (this.isUnlocked()) {
            this.description = SkillConfig.descriptions[skillId];
        } else {
            this.description = "未开启";
            // In this case a Screen message with the same fixed string also starts, and that
            // string is wrapped as the description.
            Screen.startMessage("未开启", false);
        }

        this.descLines = GameUtils.wrapText(20, this.description, '&', 280);
    }

    public boolean isUnlocked() {
        // Only a flag of exactly 1 counts here.
        return this.skills[this.scrollTop + this.cursorRow][1] == 1;
    }

    public int getSelectedMpCost() {
        return SkillConfig.getStat7(this.getSelectedSkill());
    }
}
