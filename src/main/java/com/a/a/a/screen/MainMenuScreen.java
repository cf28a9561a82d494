/*
 * A menu with five views chosen by the static state: -1 is the main menu, 0 an info panel, 1 a
 * roster of NPCs whose side is -1, 2 the help pages and 3 an exit confirmation. update, onTouch
 * and draw each switch on state. Touch handlers only call start() on the touched ScaleButton; the
 * draw methods then check each button's finished flag after drawing it, clear the flag and act, so
 * most view changes happen during draw. init loads assets and creates the buttons and the
 * HelpScreen, and must run before draw or onTouch. setup must run before the info panel or roster
 * is drawn, since it fills their texts and picks the first NPC.
 */
package com.a.a.a.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.dalravik.SoundManager;
import com.selnorex.BitmapLoader;
import com.selnorex.RenderContext;
import com.braridor.HudOverlay;
import com.game.config.ConfigTables;
import com.a.a.a.loading.LoadingScreen;
import com.app.ui.cg.GameScene;
import com.game.ui.widget.ScaleButton;
import app.dialog.GameUtils;
import app.dialog.GameOptions;
import npc.NpcActor;
import game.npc.RoleConfig;
import hud.Screen;

public class MainMenuScreen
{
    /**
     * View selector: -1 main menu, 0 info panel, 1 roster, 2 help, 3 exit confirm. Any other value
     * leaves draw showing only the dim overlay. The main-menu buttons set it, and back buttons,
     * setup, init and HelpScreen reset it to -1.
     */
    public static int state;
    /**
     * Chooses what the info panel's back button does; drawInfoPanel reads and clears it.
     */
    public static boolean exitOnBack;
    private ScaleButton yesButton;
    /**
     * NPC shown on the roster. It is replaced by updateRoster and can become null when no NPC
     * matches the wrapped index.
     */
    private NpcActor currentNpc;
    private Bitmap dialogBackground;
    /**
     * Loaded in init together with dialogBackground and shared as a static so HelpScreen can draw
     * it behind each page.
     */
    public static Bitmap menuBackground;
    private String briefLines[];
    private ScaleButton buttonArr[];
    private Bitmap briefPanel;
    /**
     * Rank of the shown NPC among non-null NPCs whose side is -1, not an index into the npcs
     * array.
     */
    private int index;
    private String name;
    /**
     * Scratch string reused for each value drawn in drawSelectedDetails.
     */
    String text;
    private Bitmap[] soundIcons;
    private ScaleButton[] soundButtons;
    private String loseLines[];
    private String winLines[];
    private HelpScreen helpScreen;
    private String playerTotal;
    private String enemyTotal;
    private String turnsText;
    /**
     * Star tier from setup; drawDetails fills this many of its five slots.
     */
    private int stars;
    private ScaleButton nextButton;
    private ScaleButton prevButton;
    private Bitmap infoPanel;
    private Bitmap hintBitmap;
    private Bitmap starSlot;
    private Bitmap star;
    private Bitmap backTxt;
    private Bitmap selectedPerson;
    private Bitmap selectedHead;
    private Bitmap backBitmap;
    private ScaleButton backButton;
    
    static {
        MainMenuScreen.state = -1;
        MainMenuScreen.exitOnBack = false;
    }
    
    public MainMenuScreen() {
        this.currentNpc = null;
        this.index = 0;
    }
    
    /**
     * Used in state 0, where only the back button responds.
     */
    private void onTouchPanel(final MotionEvent touch) {
        final float x = touch.getX() / GameOptions.scaleX;
        final float y = touch.getY() / GameOptions.scaleY;
        if (this.backButton.containsPoint(x, y)) {
            this.backButton.start();
        }
    }
    
    private void drawMainMenu(final RenderContext renderContext, final Paint paint, final Canvas canvas, final int offsetX, final int offsetY) {
        // This is null until init has run, so nothing is drawn before then.
        if (this.dialogBackground != null) {
            // Centred on (400, 240) and shifted by offsetX and offsetY. For example, a
            // 300x200 bitmap with zero offsets lands at (250, 140).
            canvas.drawBitmap(this.dialogBackground, 400 + offsetX - this.dialogBackground.getWidth() / 2, 240 + offsetY - this.dialogBackground.getHeight() / 2, paint);
            // Button i sets state to i, so the four buttons open the info panel, roster, help and
            // exit confirmation in that order.
            for (int i = 0; i < 4; ++i) {
                this.buttonArr[i].draw(canvas);
                if (this.buttonArr[i].finished) {
                    this.buttonArr[i].finished = false;
                    switch (i) {
                        case 0: {
                            MainMenuScreen.state = 0;
                            break;
                        }
                        case 1: {
                            MainMenuScreen.state = 1;
                            break;
                        }
                        case 2: {
                            MainMenuScreen.state = 2;
                            break;
                        }
                        case 3: {
                            MainMenuScreen.state = 3;
                            break;
                        }
                    }
                }
            }
            // Only the button matching the current sound setting is drawn and hit-tested, so one
            // screen spot toggles both the sound flag and the music.
            if (SoundManager.soundEnabled) {
                this.soundButtons[0].draw(canvas);
                if (this.soundButtons[0].finished) {
                    this.soundButtons[0].finished = false;
                    SoundManager.soundEnabled = false;
                    SoundManager.setMusicEnabled(false);
                }
            }
            else {
                this.soundButtons[1].draw(canvas);
                if (this.soundButtons[1].finished) {
                    this.soundButtons[1].finished = false;
                    SoundManager.soundEnabled = true;
                    SoundManager.setMusicEnabled(true);
                }
            }
            this.backButton.draw(canvas);
            // Back on the main menu calls GameScene.instance.reset() instead of changing state.
            if (this.backButton.finished) {
                this.backButton.finished = false;
                GameScene.instance.reset();
            }
        }
    }
    
    /**
     * Resets to the main menu and the first roster entry, then fills the info panel texts for
     * RoleConfig.mapId.
     */
    public void setup(final int playerUnits, final int enemyUnits, final int playerUnitsAll, final int enemyUnitsAll, final int enemyAttackSum, final int playerAttackSum) {
        MainMenuScreen.state = -1;
        this.index = 0;
        this.currentNpc = this.selectFirstAvailable();
        // playerUnitsAll and enemyUnitsAll become the strings that drawValues prints.
        this.playerTotal = new StringBuilder().append(playerUnitsAll).toString();
        this.enemyTotal = new StringBuilder().append(enemyUnitsAll).toString();
        // Maps below 11 read the battle tables at mapId, and larger ids read the stage tables at
        // mapId - 11, so map 13 uses stage entry 2.
        if (RoleConfig.mapId < 11) {
            this.name = ConfigTables.eventNames[RoleConfig.mapId];
            this.turnsText = new StringBuilder().append(ConfigTables.battleTurns[RoleConfig.mapId]).append("回合").toString();
            this.stars = ConfigTables.battleStars[RoleConfig.mapId];
            // The last argument is 234 for the two text columns and 372 for the lower block drawn
            // at offsetX + 1.
            this.winLines = GameUtils.wrapText(20, ConfigTables.battleWinLines[RoleConfig.mapId], '&', 234);
            this.loseLines = GameUtils.wrapText(20, ConfigTables.battleLoseLines[RoleConfig.mapId], '&', 234);
            this.briefLines = GameUtils.wrapText(20, ConfigTables.storyLines[RoleConfig.mapId], '&', 372);
        }
        else {
            this.name = ConfigTables.names[RoleConfig.mapId - 11];
            this.turnsText = new StringBuilder().append(ConfigTables.stageTurns[RoleConfig.mapId - 11]).append("回合").toString();
            this.stars = ConfigTables.stageStars[RoleConfig.mapId - 11];
            this.winLines = GameUtils.wrapText(20, ConfigTables.stageWinLines[RoleConfig.mapId - 11], '&', 234);
            this.loseLines = GameUtils.wrapText(20, ConfigTables.stageLoseLines[RoleConfig.mapId - 11], '&', 234);
            this.briefLines = GameUtils.wrapText(20, ConfigTables.briefs[RoleConfig.mapId - 11], '&', 372);
        }
    }
    
    private void onTouchNavigation(final MotionEvent touch) {
        final float x = touch.getX() / GameOptions.scaleX;
        final float y = touch.getY() / GameOptions.scaleY;
        // Buttons are checked in the order back, next, previous, so at most one starts per event.
        if (this.backButton.containsPoint(x, y)) {
            this.backButton.start();
        }
        else if (this.nextButton.containsPoint(x, y)) {
            this.nextButton.start();
        }
        else if (this.prevButton.containsPoint(x, y)) {
            this.prevButton.start();
        }
    }
    
    private void drawInfoPanel(final RenderContext renderContext, final Paint paint, final Canvas canvas, final int offsetX, final int offsetY) {
        if (MainMenuScreen.menuBackground != null) {
            // Nothing is drawn before init has loaded the background.
            canvas.drawBitmap(MainMenuScreen.menuBackground, 400 - MainMenuScreen.menuBackground.getWidth() / 2, 240 - MainMenuScreen.menuBackground.getHeight() / 2, paint);
            canvas.drawBitmap(this.infoPanel, 400 - this.infoPanel.getWidth() / 2, 240 - this.infoPanel.getHeight() / 2, paint);
            // Details are laid out from 152 to the right of the panel's left edge and values from
            // the edge itself; both share the panel's top edge.
            this.drawDetails(renderContext, paint, canvas, 400 - this.infoPanel.getWidth() / 2 + 152, 240 - this.infoPanel.getHeight() / 2);
            this.drawValues(renderContext, paint, canvas, 400 - this.infoPanel.getWidth() / 2, 240 - this.infoPanel.getHeight() / 2);
            // The hint is centred horizontally with its top at 360 and, like the panel, ignores
            // offsetX and offsetY.
            canvas.drawBitmap(this.hintBitmap, 400 - this.hintBitmap.getWidth() / 2, 360.0f, paint);
            this.backButton.draw(canvas);
            if (this.backButton.finished) {
                this.backButton.finished = false;
                // When the flag is set, the scene is reset and the flag is cleared so it applies
                // once; otherwise the view returns to the main menu.
                if (MainMenuScreen.exitOnBack) {
                    GameScene.instance.reset();
                    MainMenuScreen.exitOnBack = false;
                }
                else {
                    MainMenuScreen.state = -1;
                }
            }
        }
    }
    
    /**
     * Returns the first NPC whose getSide() is -1, or null if there is none. It also loads that
     * NPC's head bitmap into selectedHead. This matches index 0, which setup assigns just before.
     */
    private NpcActor selectFirstAvailable() {
        NpcActor selected = null;
        // Array order decides which NPC counts as first, and null slots are skipped.
        for (int i = 0; i < GameScene.instance.world.entityManager.npcs.length; ++i) {
            if (GameScene.instance.world.entityManager.npcs[i] != null && GameScene.instance.world.entityManager.npcs[i].getSide() == -1) {
                // The head asset is chosen by the NPC's startX, the same value drawSelectedDetails
                // uses to look up its name.
                this.selectedHead = BitmapLoader.loadAssetBitmap("rest/lHead/LHead_" + GameScene.instance.world.entityManager.npcs[i].startX + ".png");
                selected = GameScene.instance.world.entityManager.npcs[i];
                break;
            }
        }
        return selected;
    }
    
    /**
     * Touches go straight to the help pager, which does its own coordinate scaling.
     */
    private void onTouchHelp(final MotionEvent touch) {
        if (this.helpScreen != null) {
            this.helpScreen.onTouch(touch);
        }
    }
    
    private void drawDetails(final RenderContext renderContext, final Paint paint, final Canvas canvas, final int offsetX, final int offsetY) {
        paint.setColor(-1);
        paint.setTextSize(20.0f);
        // Text is centred on offsetX + 53 by subtracting half its measured width, so a name 60
        // wide starts at offsetX + 23.
        canvas.drawText(this.name, offsetX + 53 - paint.measureText(this.name) / 2.0f, offsetY + 54, paint);
        canvas.drawText(this.turnsText, offsetX + 53 - paint.measureText(this.turnsText) / 2.0f, offsetY + 101, paint);
        for (int i = 0; i < 5; ++i) {
            // Star slots are 20 apart, starting 4 left of offsetX, all at offsetY + 129; filled
            // stars are drawn over the first few.
            canvas.drawBitmap(this.starSlot, i * 20 + offsetX - 4, offsetY + 129, paint);
            // this.stars is the tier that setup looked up. At most 5 slots show; a tier of 3
            // fills three of the five.
            if (i < this.stars) {
                canvas.drawBitmap(this.star, i * 20 + offsetX - 4, offsetY + 129, paint);
            }
        }
        for (int i = 0; i < this.winLines.length; ++i) {
            // Lines are 21 apart. winLines starts at offsetY + 53 and loseLines at offsetY + 124, so
            // about three lines of winLines fit before they overlap.
            canvas.drawText(this.winLines[i], offsetX + 138, i * 21 + offsetY + 53, paint);
        }
        for (int i = 0; i < this.loseLines.length; ++i) {
            canvas.drawText(this.loseLines[i], offsetX + 138, i * 21 + offsetY + 124, paint);
        }
        for (int i = 0; i < this.briefLines.length; ++i) {
            // The brief runs in one column at offsetX + 1 from offsetY + 212, so a five-line brief
            // ends at offsetY + 296.
            canvas.drawText(this.briefLines[i], offsetX + 1, i * 21 + offsetY + 212, paint);
        }
    }
    
    /**
     * Steps index forward and wraps at RoleConfig.teamSize(); with a limit of 3 it goes 0, 1, 2,
     * 0. Only NPCs with side -1 are counted. If fewer than index + 1 match, it returns null and
     * selectedHead keeps the previous head.
     */
    private NpcActor selectNext() {
        NpcActor selected = null;
        // Wrapping happens before the search, so the search looks for the already wrapped rank.
        ++this.index;
        if (this.index > RoleConfig.teamSize() - 1) {
            this.index = 0;
        }
        int position = 0;
        // position counts only matching NPCs. If npcs holds A (side -1), null, B (side 0) and C
        // (side -1), index 1 selects C.
        for (int i = 0; i < GameScene.instance.world.entityManager.npcs.length; ++i) {
            if (GameScene.instance.world.entityManager.npcs[i] != null && GameScene.instance.world.entityManager.npcs[i].getSide() == -1) {
                if (position == this.index) {
                    this.selectedHead = BitmapLoader.loadAssetBitmap("rest/lHead/LHead_" + GameScene.instance.world.entityManager.npcs[i].startX + ".png");
                    selected = GameScene.instance.world.entityManager.npcs[i];
                    break;
                }
                ++position;
            }
        }
        return selected;
    }
    
    /**
     * Back is checked before yes, so only one of them starts per event.
     */
    private void onTouchConfirm(final MotionEvent touch) {
        final float x = touch.getX() / GameOptions.scaleX;
        final float y = touch.getY() / GameOptions.scaleY;
        if (this.backButton.containsPoint(x, y)) {
            this.backButton.start();
        }
        else if (this.yesButton.containsPoint(x, y)) {
            this.yesButton.start();
        }
    }
    
    private void drawValues(final RenderContext renderContext, final Paint paint, final Canvas canvas, final int offsetX, final int offsetY) {
        // The paint is set to white (-1) at size 20, and both totals are centred on offsetX + 71.
        paint.setColor(-1);
        paint.setTextSize(20.0f);
        // The player total's baseline is offsetY + 117 and the enemy total's is near offsetY +
        // 236.
        Screen.drawOutlinedText(canvas, paint, this.playerTotal, 20, -1, -16777216, offsetX + 71 - paint.measureText(this.playerTotal) / 2.0f, offsetY + 115 + 2);
        canvas.drawText(this.enemyTotal, offsetX + 71 - paint.measureText(this.enemyTotal) / 2.0f, offsetY + 236, paint);
        Screen.drawOutlinedText(canvas, paint, this.enemyTotal, 20, -1, -16777216, offsetX + 71 - paint.measureText(this.enemyTotal) / 2.0f, offsetY + 236 + 2);
    }
    
    /**
     * Mirror of selectNext, wrapping from 0 to teamSize() - 1.
     */
    private NpcActor selectPrevious() {
        NpcActor selected = null;
        // Stepping below 0 wraps to the last rank, so with a teamSize() of 3, index 0 steps to 2.
        --this.index;
        if (this.index < 0) {
            this.index = RoleConfig.teamSize() - 1;
        }
        int position = 0;
        for (int i = 0; i < GameScene.instance.world.entityManager.npcs.length; ++i) {
            if (GameScene.instance.world.entityManager.npcs[i] != null && GameScene.instance.world.entityManager.npcs[i].getSide() == -1) {
                if (position == this.index) {
                    this.selectedHead = BitmapLoader.loadAssetBitmap("rest/lHead/LHead_" + GameScene.instance.world.entityManager.npcs[i].startX + ".png");
                    selected = GameScene.instance.world.entityManager.npcs[i];
                    break;
                }
                ++position;
            }
        }
        return selected;
    }
    
    private void drawRoster(final RenderContext renderContext, final Paint paint, final Canvas canvas, final int offsetX, final int offsetY) {
        // The background and brief panel are centred on (400, 240) regardless of offsets, while
        // the portrait and stats move with offsetX and offsetY.
        canvas.drawBitmap(MainMenuScreen.menuBackground, 400 - MainMenuScreen.menuBackground.getWidth() / 2, 240 - MainMenuScreen.menuBackground.getHeight() / 2, paint);
        canvas.drawBitmap(this.briefPanel, 400 - this.briefPanel.getWidth() / 2, 240 - this.briefPanel.getHeight() / 2, paint);
        canvas.drawBitmap(this.selectedPerson, offsetX + 70, offsetY + 100, paint);
        // drawSelectedDetails dereferences currentNpc, so setup or a navigation step must have
        // picked an NPC first.
        this.drawSelectedDetails(renderContext, paint, canvas, offsetX, offsetY);
        // drawHead subtracts the bitmap height, so offsetY + 360 is the head's bottom edge.
        this.drawHead(renderContext, paint, canvas, offsetX + 470, offsetY + 360);
        this.nextButton.draw(canvas);
        this.prevButton.draw(canvas);
        this.backButton.draw(canvas);
        // Back from the roster returns to the main menu; next and previous are acted on in
        // updateRoster, not here.
        if (this.backButton.finished) {
            this.backButton.finished = false;
            MainMenuScreen.state = -1;
        }
    }
    
    /**
     * Empty because the main-menu button results are handled in drawMainMenu.
     */
    private void updateMainMenu() {
    }
    
    private void drawSelectedDetails(final RenderContext renderContext, final Paint paint, final Canvas canvas, final int offsetX, final int offsetY) {
        paint.setColor(-1);
        paint.setTextSize(20.0f);
        // Two columns are centred at offsetX + 199 and 180 further right. Rows are 45 apart starting
        // at offsetY + 155, and each icon sits 12 above its text baseline.
        final int rowY = offsetY + 155;
        final int columnX = offsetX + 132 + 67;
        // The name comes from NpcActor.npcNames indexed by startX.
        this.text = NpcActor.npcNames[this.currentNpc.startX];
        // -1 and -16777216 are the Android color ints for opaque white and opaque black.
        Screen.drawOutlinedText(canvas, paint, this.text, 20, -1, -16777216, columnX - paint.measureText(this.text) / 2.0f, rowY + 0);
        this.text = new StringBuilder().append(this.currentNpc.stats.level).toString();
        Screen.drawOutlinedText(canvas, paint, this.text, 20, -1, -16777216, columnX - paint.measureText(this.text) / 2.0f, rowY + 45);
        // Hit points are shown as current/max, for example "40/120".
        this.text = new StringBuilder().append(this.currentNpc.stats.getHp()).append("/").append(this.currentNpc.stats.getMaxHp()).toString();
        GameUtils.drawNumberPair(canvas, Screen.kIcon, Screen.statLabels[5], this.currentNpc.stats.getHp(), this.currentNpc.stats.getMaxHp(), columnX - Screen.statLabels[5].getWidth() / 2, rowY + 90 - 12);
        Screen.drawOutlinedText(canvas, paint, this.text, 20, -1, -16777216, columnX - paint.measureText(this.text) / 2.0f, rowY + 90);
        canvas.drawBitmap(Screen.statLabels[4], columnX - Screen.statLabels[4].getWidth() / 2, rowY + 135 - 12, paint);
        this.text = new StringBuilder().append(this.currentNpc.stats.getCritRate()).append("%").toString();
        canvas.drawText(this.text, columnX - paint.measureText(this.text) / 2.0f, rowY + 135, paint);
        Screen.drawOutlinedText(canvas, paint, this.text, 20, -1, -16777216, columnX - paint.measureText(this.text) / 2.0f, rowY + 135);
        // The right column repeats the left layout shifted 180 to the right and holds attack, hit,
        // speed and dodge rate.
        GameUtils.drawNumberPair(canvas, Screen.kIcon, Screen.statLabels[0], this.currentNpc.stats.getFinalAttack(), this.currentNpc.stats.getFinalDefense(), columnX - Screen.statLabels[0].getWidth() / 2 + 180, rowY + 0 - 12);
        this.text = new StringBuilder().append(this.currentNpc.stats.getFinalAttack()).toString();
        Screen.drawOutlinedText(canvas, paint, this.text, 20, -1, -16777216, columnX - paint.measureText(this.text) / 2.0f + 180.0f, rowY + 0);
        GameUtils.drawNumberPair(canvas, Screen.kIcon, Screen.statLabels[1], this.currentNpc.stats.getFinalHit(), this.currentNpc.stats.getFinalDodge(), columnX - Screen.statLabels[0].getWidth() / 2 + 180, rowY + 45 - 12);
        this.text = new StringBuilder().append(this.currentNpc.stats.getFinalHit()).toString();
        Screen.drawOutlinedText(canvas, paint, this.text, 20, -1, -16777216, columnX - paint.measureText(this.text) / 2.0f + 180.0f, rowY + 45);
        canvas.drawBitmap(Screen.statLabels[2], columnX - Screen.statLabels[2].getWidth() / 2 + 180, rowY + 90 - 12, paint);
        this.text = new StringBuilder().append(this.currentNpc.stats.getFinalSpeed()).toString();
        Screen.drawOutlinedText(canvas, paint, this.text, 20, -1, -16777216, columnX - paint.measureText(this.text) / 2.0f + 180.0f, rowY + 90);
        canvas.drawBitmap(Screen.statLabels[3], columnX - Screen.statLabels[3].getWidth() / 2 + 180, rowY + 135 - 12, paint);
        this.text = new StringBuilder().append(this.currentNpc.stats.getDodgeRate()).append("%").toString();
        Screen.drawOutlinedText(canvas, paint, this.text, 20, -1, -16777216, columnX - paint.measureText(this.text) / 2.0f + 180.0f, rowY + 135);
    }
    
    /**
     * Empty because the info panel acts only on its back button, in drawInfoPanel.
     */
    private void updateInfoPanel() {
    }
    
    private void drawHead(final RenderContext renderContext, final Paint paint, final Canvas canvas, final int offsetX, final int offsetY) {
        // selectedHead stays null until some NPC with side -1 has been found.
        if (this.selectedHead != null) {
            canvas.drawBitmap(this.selectedHead, offsetX, offsetY - this.selectedHead.getHeight(), paint);
        }
    }
    
    private void updateRoster() {
        // Next wins when both buttons finished in the same update; the previous press then stays
        // pending until the following update.
        if (this.nextButton.finished) {
            this.nextButton.finished = false;
            this.currentNpc = this.selectNext();
        }
        else if (this.prevButton.finished) {
            this.prevButton.finished = false;
            this.currentNpc = this.selectPrevious();
        }
    }
    
    private void drawHelp(final RenderContext renderContext, final Paint paint, final Canvas canvas, final int offsetX, final int offsetY) {
        if (this.helpScreen != null) {
            this.helpScreen.draw(renderContext, paint, canvas, offsetX, offsetY);
        }
    }
    
    /**
     * Driving HelpScreen.update is what advances its slide and its back button, so pages only
     * settle while state is 2.
     */
    private void updateHelp() {
        if (this.helpScreen != null) {
            this.helpScreen.update();
        }
    }
    
    private void drawExitConfirm(final RenderContext renderContext, final Paint paint, final Canvas canvas, final int offsetX, final int offsetY) {
        // The dialog is centred on (400, 240) without offsets; the text has its top at offsetY +
        // 240, which is the dialog's middle when offsetY is 0.
        canvas.drawBitmap(this.dialogBackground, 400 - this.dialogBackground.getWidth() / 2, 240 - this.dialogBackground.getHeight() / 2, paint);
        canvas.drawBitmap(this.backTxt, offsetX + 400 - this.backTxt.getWidth() / 2, offsetY + 240, paint);
        this.backButton.draw(canvas);
        if (this.backButton.finished) {
            this.backButton.finished = false;
            MainMenuScreen.state = -1;
        }
        this.yesButton.draw(canvas);
        // Yes hands off to LoadingScreen.start2(1, -1), while back returns to the main menu.
        if (this.yesButton.finished) {
            this.yesButton.finished = false;
            LoadingScreen.start2(1, -1);
        }
    }
    
    /**
     * Empty because the exit view's buttons are handled in drawExitConfirm.
     */
    private void updateExit() {
    }
    
    public void init() {
        // Each asset block is guarded by a null check, so calling init again only resets state to
        // -1 and reuses the loaded bitmaps and buttons.
        MainMenuScreen.state = -1;
        if (this.star == null) {
            this.star = BitmapLoader.loadAssetBitmap("rest/restRenWu/star.png");
            this.starSlot = BitmapLoader.loadAssetBitmap("rest/restRenWu/starBan.png");
        }
        if (this.dialogBackground == null) {
            this.dialogBackground = BitmapLoader.loadAssetBitmap("sysIcon/ban2.png");
            // menuBackground is loaded here, before helpScreen is created below, because
            // HelpScreen.drawPage draws it.
            MainMenuScreen.menuBackground = BitmapLoader.loadAssetBitmap("menu/menuBan.png");
        }
        if (this.buttonArr == null) {
            this.buttonArr = new ScaleButton[4];
            final Bitmap bitmap = BitmapLoader.loadAssetBitmap("fastMenu/k1.png");
            // Menu buttons are centred horizontally with their top edges 50 apart, at 140, 190,
            // 240 and 290.
            this.buttonArr[0] = new ScaleButton(bitmap, 400 - bitmap.getWidth() / 2, 140.0f);
            this.buttonArr[0].setPressSound(0);
            final Bitmap bitmap1 = BitmapLoader.loadAssetBitmap("fastMenu/k2.png");
            this.buttonArr[1] = new ScaleButton(bitmap1, 400 - bitmap1.getWidth() / 2, 190.0f);
            this.buttonArr[1].setPressSound(0);
            final Bitmap bitmap2 = BitmapLoader.loadAssetBitmap("fastMenu/k3.png");
            this.buttonArr[2] = new ScaleButton(bitmap2, 400 - bitmap2.getWidth() / 2, 240.0f);
            this.buttonArr[2].setPressSound(0);
            final Bitmap bitmap3 = BitmapLoader.loadAssetBitmap("fastMenu/k4.png");
            this.buttonArr[3] = new ScaleButton(bitmap3, 400 - bitmap3.getWidth() / 2, 290.0f);
            this.buttonArr[3].setPressSound(0);
        }
        if (this.soundIcons == null) {
            this.soundIcons = new Bitmap[2];
            for (int i = 0; i < 2; ++i) {
                this.soundIcons[i] = BitmapLoader.loadAssetBitmap("sound/sound" + i + ".png");
            }
        }
        if (this.backBitmap == null) {
            this.backBitmap = BitmapLoader.loadAssetBitmap("sysIcon/sysBack.png");
            // Back sits in the bottom-right corner; yes sits at the bottom-left and takes its y
            // from the back bitmap's height.
            this.backButton = new ScaleButton(this.backBitmap, 800 - this.backBitmap.getWidth(), 480 - this.backBitmap.getHeight());
            this.backButton.setPressSound(0);
            final Bitmap yes = BitmapLoader.loadAssetBitmap("sysIcon/sysYes.png");
            this.yesButton = new ScaleButton(yes, 0.0f, 480 - this.backBitmap.getHeight());
            this.yesButton.setPressSound(0);
        }
        if (this.soundButtons == null) {
            this.soundButtons = new ScaleButton[2];
            // Depends on soundIcons being loaded above. Both sound buttons take their height from
            // soundIcons[0], so they occupy the same spot.
            this.soundButtons[0] = new ScaleButton(this.soundIcons[0], 0.0f, 480 - this.soundIcons[0].getHeight());
            this.soundButtons[0].setPressSound(0);
            this.soundButtons[1] = new ScaleButton(this.soundIcons[1], 0.0f, 480 - this.soundIcons[0].getHeight());
            this.soundButtons[1].setPressSound(0);
        }
        if (this.infoPanel == null) {
            this.infoPanel = BitmapLoader.loadAssetBitmap("fastMenu/qb/qb.png");
        }
        if (this.briefPanel == null) {
            this.briefPanel = BitmapLoader.loadAssetBitmap("rest/restZhengBei/rest_sx.png");
            this.selectedPerson = BitmapLoader.loadAssetBitmap("rest/restZhengBei/type_0.png");
        }
        if (this.hintBitmap == null) {
            this.hintBitmap = BitmapLoader.loadAssetBitmap("menu/tishi.png");
        }
        if (this.nextButton == null) {
            final Bitmap nextBitmap = BitmapLoader.loadAssetBitmap("sysIcon/key_3.png");
            // The arrows sit at y 380. The next arrow's left edge is at x 450 and the previous
            // arrow's right edge at x 350, leaving a 100-wide gap between them.
            this.nextButton = new ScaleButton(nextBitmap, 450.0f, 380.0f);
            // The arrow buttons use press sound 1, while the other buttons use sound 0.
            this.nextButton.setPressSound(1);
        }
        if (this.prevButton == null) {
            final Bitmap prevBitmap = BitmapLoader.loadAssetBitmap("sysIcon/key_2.png");
            this.prevButton = new ScaleButton(prevBitmap, 350 - prevBitmap.getWidth(), 380.0f);
            this.prevButton.setPressSound(1);
        }
        if (this.backTxt == null) {
            this.backTxt = BitmapLoader.loadAssetBitmap("sysIcon/back_txt.png");
        }
        if (this.helpScreen == null) {
            this.helpScreen = new HelpScreen();
        }
        // This runs on every init; HelpScreen.loadAssets skips loading when its arrays already
        // exist.
        this.helpScreen.loadAssets();
    }
    
    public void onEnter() {
    }
    
    public void update() {
        // States without their own update step call empty methods, so only the roster and help
        // states do work here.
        switch (MainMenuScreen.state) {
            case -1: {
                this.updateMainMenu();
                break;
            }
            case 0: {
                this.updateInfoPanel();
                break;
            }
            case 1: {
                this.updateRoster();
                break;
            }
            case 2: {
                this.updateHelp();
                break;
            }
            case 3: {
                this.updateExit();
                break;
            }
        }
    }
    
    public void onTouch(final MotionEvent touch) {
        // Touches are scaled to logical 800x480 units before any hit test.
        final float x = touch.getX() / GameOptions.scaleX;
        final float y = touch.getY() / GameOptions.scaleY;
        switch (MainMenuScreen.state) {
            case -1: {
                // The sound toggle is tested before back and does not end the case, so one touch
                // can start it together with another button.
                if (SoundManager.soundEnabled) {
                    if (this.soundButtons[0].containsPoint(x, y)) {
                        this.soundButtons[0].start();
                    }
                }
                else if (this.soundButtons[1].containsPoint(x, y)) {
                    this.soundButtons[1].start();
                }
                // Back ends the case early, so a touch on it never starts a menu button.
                if (this.backButton.containsPoint(x, y)) {
                    this.backButton.start();
                    break;
                }
                // Each menu button under the point is started, not just the first.
                for (int i = 0; i < 4; ++i) {
                    if (this.buttonArr[i].containsPoint(x, y)) {
                        this.buttonArr[i].start();
                    }
                }
                break;
            }
            case 0: {
                this.onTouchPanel(touch);
                break;
            }
            case 1: {
                this.onTouchNavigation(touch);
                break;
            }
            case 2: {
                this.onTouchHelp(touch);
                break;
            }
            case 3: {
                this.onTouchConfirm(touch);
                break;
            }
        }
    }
    
    public void draw(final RenderContext renderContext, final Paint paint, final Canvas canvas, final int offsetX, final int offsetY) {
        // The dim overlay is drawn first in every state, beneath the view's own content.
        HudOverlay.drawDimOverlay(canvas);
        switch (MainMenuScreen.state) {
            case -1: {
                this.drawMainMenu(renderContext, paint, canvas, offsetX, offsetY);
                break;
            }
            case 0: {
                this.drawInfoPanel(renderContext, paint, canvas, offsetX, offsetY);
                break;
            }
            case 1: {
                this.drawRoster(renderContext, paint, canvas, offsetX, offsetY);
                break;
            }
            case 2: {
                this.drawHelp(renderContext, paint, canvas, offsetX, offsetY);
                break;
            }
            case 3: {
                this.drawExitConfirm(renderContext, paint, canvas, offsetX, offsetY);
                break;
            }
        }
    }
}
