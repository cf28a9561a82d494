/*
 * Drives a screen with a six-button menu over a randomly chosen background, six lazily built
 * panels, a shop-key chooser, a leave-confirm dialog, a sound toggle and scripts run by
 * ScriptRunner. The host calls enter or enterScript, then update, onDraw and onTouch each frame;
 * all three branch on the static state and, in the main state, on selection. A menu tap locks
 * input, records pendingChoice and starts a RestLoader thread that builds the panel. update then
 * fades to black, waits for the loading flag to clear, copies the choice into selection and fades
 * back in. Script commands arrive through onCommand and button-panel results through onResult.
 */
package com.lanlavo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import app.assets.ImageAssets;
import app.script2.ScriptListener;
import app.script2.ScriptRunner;
import app.ui.DialogPlayer;
import bag.BagStore;
import bag.BagData;
import com.dalravik.SoundManager;
import com.core.GameCore;
import com.a.a.a.loading.LoadingScreen;
import com.app.ui.cg.SceneTransition;
import com.game.ui.widget.ButtonPanel;
import com.game.ui.widget.ResultListener;
import com.game.ui.widget.ScaleButton;
import com.selnorex.BitmapLoader;
import com.selnorex.RenderContext;
import com.selnorex.Sprite;
import com.shop.ShopScreen;
import game.npc.RoleConfig;
import hud.Screen;
import npc.ArmyTable;
import npc.CharacterStats;
import npc.NpcActor;
import app.dialog.GameOptions;
import app.dialog.GameUtils;
import app.dialog.TextUtil;

public class RestScreen implements ScriptListener, ResultListener {
    /**
     * Static, so every instance shares it. 0 shows the menu and panels, 1 hands touch, update and
     * drawing to the dialog box, 2 to the popup panel, scene transition and script runner; enter,
     * openScript and onCommand change it.
     */
    public static int state = -1;
    public static final int STATE_MAIN = 0;
    public static final int STATE_SCRIPT = 1;
    public static final int STATE_CHAR_CREATE = 2;
    /**
     * -1 shows the main menu; 0 to 5 match the SELECT_ constants and pick which panel receives
     * touch, update and draw. Only dispatchChoice sets it to a panel; resetState, enter and
     * enterScript set it back to -1.
     */
    private static int selection = -1;
    private static final int SELECT_TEAM = 0;
    private static final int SELECT_BAG = 1;
    private static final int SELECT_STORAGE = 2;
    private static final int SELECT_TASKS = 3;
    private static final int SELECT_MARKET = 4;
    private static final int SELECT_SAVE = 5;
    private static final int TRANSITION_IDLE = 0;
    private static final int TRANSITION_FADE_OUT = -1;
    private static final int TRANSITION_FADE_IN = 1;
    /**
     * Menu index recorded at tap time, or -1 from clearChoice; it becomes selection only when the
     * fade-out reaches full black and loading is false.
     */
    private int pendingChoice = 0;
    /**
     * 0 idle, -1 fading to black, 1 fading back; update moves fadeAlpha by 20 per call and onDraw
     * paints the black overlay while this is non-zero.
     */
    private int transitionState = 0;
    private int fadeAlpha = 0;
    private static final int BUTTON_START_GAME = 0;
    private static final int BUTTON_BAG = 1;
    private static final int BUTTON_SKILL = 2;
    private static final int BUTTON_PET = 3;
    private static final int BUTTON_MAP = 4;
    private static final int BUTTON_QUEST = 5;
    private int tapCount = 0;
    private boolean busy = false;
    private Bitmap bottomBar;
    private Bitmap[] restIcons;
    private ScaleButton[] menuButtons;
    private ScaleButton backButton;
    private Bitmap backButtonImage;
    private Bitmap[] soundIcons;
    private ScaleButton[] soundButtons;
    private Bitmap background;
    public static Bitmap menuBanner;
    public static String[] infoLines;
    public static int[] rowData = null;
    public static CharacterStats infoPanel = null;
    public static Sprite mapPointSprite;
    public static Bitmap nullIcon;
    public static byte fadeStep = 20;
    private static int cursorIndex = 0;
    private static int selectedIndex = 0;
    private ScriptRunner scriptPlayer;
    private DialogPlayer dialogBox;
    private static Bitmap moneyBanner;
    /**
     * Set when a menu button is tapped so further menu taps are ignored; onResult and resetState
     * clear it.
     */
    private boolean inputLocked = false;
    public static Bitmap[] confirmIcons;
    /**
     * Raised by loadAsync and lowered by the loader thread after its show method returns; update
     * holds the screen black while it is true.
     */
    public boolean loading = false;
    /**
     * Set by resetState; the next update with selection -1 consumes it and releases every panel.
     */
    public boolean pendingReset = false;
    public WarehousePanel2 marketPanel;
    private SaveSlotView savePanel;
    /**
     * teamPanel, bagPanel and taskPanel are volatile because the loader thread assigns them while
     * openTeamPanel, openBagPanel and openTaskPanel spin on the calling thread until they are
     * non-null.
     */
    private volatile TeamSelectView teamPanel;
    private volatile RestPage bagPanel;
    private WarehousePanel storagePanel;
    private volatile TaskPanel taskPanel;
    private ButtonPanel shopKeyButtons;
    private ButtonPanel confirmDialog;
    private final int shopKeyPanelType;
    private final int confirmPanelType;
    /**
     * Touch area in the 800x480 layout coordinates onTouch works in; a tap inside it plays sound 1
     * and enters the shop screen, checked before the menu buttons.
     */
    private RectF shopHitArea;

    public RestScreen() {
        // 初始化
        shopKeyPanelType = 0;
        confirmPanelType = 1;
        shopHitArea = new RectF(640, 160, 800, 320);
    }

    /**
     * Fills the static stats view from roleTable row 0, building a fresh CharacterStats each time.
     * Row layout, shared with showRow and selectNext/PrevRow: [0] feeds statsOf and getTypeBytes,
     * [1] is level, [2] exp, [3] to [5] go into equipSlots, and [5] also indexes toolNotes unless
     * it is -1, in which case infoLines is null.
     */
    private void applyRowData() {
        infoPanel = new CharacterStats();
        rowData = RoleConfig.roleTable[0];
        infoPanel.level = rowData[1];
        infoPanel.exp = rowData[2];
        infoPanel.loadStats(RoleConfig.statsOf(rowData[0]));
        infoPanel.rawData = NpcActor.getTypeBytes(rowData[0]);
        if (rowData[5] != -1) {
            infoLines = GameUtils.wrapText(15,
                    BagData.toolNotes[rowData[5]], '&', 190);
        } else {
            infoLines = null;
        }
        // The byte casts keep -1 as -1; values outside -128..127 would wrap.
        infoPanel.equipSlots[0] = (byte) rowData[3];
        infoPanel.equipSlots[1] = (byte) rowData[4];
        infoPanel.equipSlots[2] = (byte) rowData[5];
    }

    /**
     * Each asset group loads only while its field is null, so repeated enter calls reuse what is
     * already loaded. Order matters: restIcons must exist before menuButtons, and backButtonImage
     * before soundButtons, since those constructors read them.
     */
    private void loadBitmaps() {
        if (mapPointSprite == null) {
            mapPointSprite = new Sprite("/npc/map_point.sprite",
                    "/npc/map_point.png");
        }
        if (nullIcon == null) {
            nullIcon = BitmapLoader.loadAssetBitmap("sysIcon/iconNull.png");
        }
        if (background == null) {
            // Picks one of the rest/bg files by GameUtils.randomBelow(4). moneyBanner shares this
            // null check, so reload, which clears only background, also reloads the banner along
            // with a possibly different background.
            background = BitmapLoader.loadAssetBitmap("rest/bg"
                    + GameUtils.randomBelow(4) + ".jpg");
            moneyBanner = BitmapLoader.loadAssetBitmap("rest/moneyBan.png");
        }
        if (bottomBar == null) {
            bottomBar = BitmapLoader.loadAssetBitmap("menu/bottom.png");
            restIcons = new Bitmap[6];
            for (int i = 0; i < restIcons.length; i++) {
                restIcons[i] = BitmapLoader.loadAssetBitmap("rest/rest_" + i
                        + ".png");
            }
        }
        if (soundIcons == null) {
            soundIcons = new Bitmap[2];
            for (int i = 0; i < 2; i++) {
                soundIcons[i] = BitmapLoader.loadAssetBitmap("sound/sound" + i
                        + ".png");
            }
        }
        if (backButtonImage == null) {
            backButtonImage = BitmapLoader.loadAssetBitmap("sysIcon/backMenu.png");
            // Right-aligned on the 800-wide layout: x is 800 minus the image width.
            backButton = new ScaleButton(backButtonImage, 800
                    - backButtonImage.getWidth(), 0.0F);
            backButton.setPressSound(0);
        }
        if (menuButtons == null) {
            menuButtons = new ScaleButton[6];
            menuButtons[BUTTON_START_GAME] = new ScaleButton(
                    restIcons[BUTTON_START_GAME], 16.0F, 349.0F);
            menuButtons[BUTTON_START_GAME].setPressSound(0);
            menuButtons[BUTTON_BAG] = new ScaleButton(
                    restIcons[BUTTON_BAG], 150.0F, 389.0F);
            menuButtons[BUTTON_BAG].setPressSound(0);
            menuButtons[BUTTON_SKILL] = new ScaleButton(
                    restIcons[BUTTON_SKILL], 297.0F, 403.0F);
            menuButtons[BUTTON_SKILL].setPressSound(0);
            menuButtons[BUTTON_PET] = new ScaleButton(
                    restIcons[BUTTON_PET], 413.0F, 406.0F);
            menuButtons[BUTTON_PET].setPressSound(0);
            menuButtons[BUTTON_MAP] = new ScaleButton(
                    restIcons[BUTTON_MAP], 551.0F, 402.0F);
            menuButtons[BUTTON_MAP].setPressSound(0);
            menuButtons[BUTTON_QUEST] = new ScaleButton(
                    restIcons[BUTTON_QUEST], 678.0F, 394.0F);
            menuButtons[BUTTON_QUEST].setPressSound(0);
        }
        if (soundButtons == null) {
            soundButtons = new ScaleButton[2];
            // Both sound buttons share one spot left of the back button, offset by twice the back
            // image width plus a 10 gap; with a 60-wide image x is 800 - 120 - 10 = 670.
            // drawSoundToggle draws only one of them, chosen by soundEnabled.
            soundButtons[0] = new ScaleButton(soundIcons[0], 800
                    - backButtonImage.getWidth() * 2 - 10, 0.0F);
            soundButtons[0].setPressSound(0);
            soundButtons[1] = new ScaleButton(soundIcons[1], 800
                    - backButtonImage.getWidth() * 2 - 10, 0.0F);
            soundButtons[1].setPressSound(0);
        }
        if (shopKeyButtons == null) {
            Bitmap key0Icon = BitmapLoader
                    .loadAssetBitmap("rest/shopkey0.png");
            ScaleButton key0Button = new ScaleButton(key0Icon, 500.0F, 300.0F);
            key0Button.setPressSound(0);
            Bitmap key1Icon = BitmapLoader
                    .loadAssetBitmap("rest/shopkey1.png");
            ScaleButton key1Button = new ScaleButton(key1Icon, 600.0F, 300.0F);
            key1Button.setPressSound(0);
            // Two key buttons with no banner; this screen is the listener, so choices arrive in
            // onResult under shopKeyButtons.id.
            shopKeyButtons = new ButtonPanel(key0Button, key1Button, null,
                    (Bitmap) null, 0, true);
            shopKeyButtons.setListener(this);
            shopKeyButtons.setEnabled(true);
        }
        if (confirmDialog == null) {
            Bitmap banner = BitmapLoader.loadAssetBitmap("sysIcon/ban2.png");
            Bitmap yesIcon = BitmapLoader.loadAssetBitmap("sysIcon/sysYes.png");
            Bitmap backText = BitmapLoader
                    .loadAssetBitmap("sysIcon/back_txt.png");
            // Yes and back buttons are centred on x = 400 minus and plus half the banner width,
            // with their bottoms half the banner height below 240. For a 300x200 banner and a
            // 100x50 icon: yes x = 400 - 150 - 50 = 200, y = 100 + 240 - 50 = 290.
            ScaleButton yesButton = new ScaleButton(yesIcon, 400
                    - banner.getWidth() / 2 - yesIcon.getWidth() / 2,
                    banner.getHeight() / 2 + 240 - yesIcon.getHeight());
            yesButton.setPressSound(0);
            Bitmap backIcon = BitmapLoader
                    .loadAssetBitmap("sysIcon/sysBack.png");
            ScaleButton backIconButton = new ScaleButton(backIcon, 400
                    + banner.getWidth() / 2 - backIcon.getWidth() / 2,
                    banner.getHeight() / 2 + 240 - backIcon.getHeight());
            backIconButton.setPressSound(0);
            confirmDialog = new ButtonPanel(yesButton, backIconButton, banner,
                    backText, 1, true);
            confirmDialog.setListener(this);
        }
        if (menuBanner == null) {
            menuBanner = BitmapLoader.loadAssetBitmap("menu/menuBan.png");
        }
        if (confirmIcons == null) {
            confirmIcons = new Bitmap[2];
            confirmIcons[0] = BitmapLoader.loadAssetBitmap("sysIcon/sysYes.png");
            confirmIcons[1] = BitmapLoader.loadAssetBitmap("sysIcon/sysBack.png");
        }
    }

    /**
     * Reached through dispatchChoice when pendingChoice is -1, as after clearChoice. It returns to
     * the menu and leaves releasing the panels to update via pendingReset.
     */
    private void resetState() {
        selection = -1;
        inputLocked = false;
        pendingReset = true;
    }

    /**
     * Each hide method releases its panel if present and nulls the field, so the next show builds
     * a new one.
     */
    private void closePanels() {
        hideBagPanel();
        hideTeamPanel();
        hideStoragePanel();
        hideTaskPanel();
        hideMarketPanel();
        hideSavePanel();
    }

    /**
     * Copies the selection, then loads the map whose id equals the current story progress.
     */
    private void startSelected() {
        RoleConfig.copySelected();
        RoleConfig.mapId = RoleConfig.storyProgress;
        LoadingScreen.start2(2, RoleConfig.mapId);
    }

    /**
     * cursorIndex counts only entries equal to 1 in the joinedHeroes row of storyProgress.
     * selectedIndex is that entry's absolute position. For row {1,0,1,1}, cursorIndex 1 gives
     * selectedIndex 2. It wraps past the last counted entry to 0.
     */
    private void moveCursorNext() {
        cursorIndex++;
        // With no joined heroes the bound is -1, so cursorIndex resets to 0, the loop finds
        // nothing and selectedIndex keeps its old value.
        if (cursorIndex > RoleConfig.countJoined() - 1) {
            cursorIndex = 0;
        }
        int count = 0;
        for (int i = 0; i < RoleConfig.joinedHeroes[RoleConfig.storyProgress].length; i++) {
            if (RoleConfig.joinedHeroes[RoleConfig.storyProgress][i] == 1) {
                if (cursorIndex == count) {
                    selectedIndex = i;
                    return;
                }
                count++;
            }
        }
    }

    /**
     * Mirror of moveCursorNext. For row {1,0,1,1} and cursorIndex 0, it wraps to 2, and the third
     * counted entry gives selectedIndex 3. With no joined heroes cursorIndex becomes -1, nothing
     * matches and selectedIndex is unchanged.
     */
    private void moveCursorPrev() {
        cursorIndex--;
        if (cursorIndex < 0) {
            cursorIndex = RoleConfig.countJoined() - 1;
        }
        int count = 0;
        for (int i = 0; i < RoleConfig.joinedHeroes[RoleConfig.storyProgress].length; i++) {
            if (RoleConfig.joinedHeroes[RoleConfig.storyProgress][i] == 1) {
                if (cursorIndex == count) {
                    selectedIndex = i;
                    return;
                }
                count++;
            }
        }
    }

    /**
     * Runs once, when the fade-out completes. Only -1 needs extra work; 0 to 5 just let update,
     * onTouch and onDraw route to that panel.
     */
    private void dispatchChoice() {
        selection = pendingChoice;
        switch (selection) {
        case -1:
            resetState();
            break;
        }
    }

    /**
     * Static, so it needs no instance, but moneyBanner must already be loaded by loadBitmaps.
     * Colour -1 is opaque white; the bag total is drawn 64 right and 39 down from the banner's
     * corner.
     */
    public static void drawMoneyBanner(RenderContext rc, Paint paint, Canvas canvas, int x, int y) {
        canvas.drawBitmap(moneyBanner, x, y, paint);
        paint.setColor(-1);
        paint.setTextSize(20.0F);
        canvas.drawText(new StringBuilder(String.valueOf(BagStore.total))
                .toString(), x + 64, y + 39, paint);
    }

    /**
     * RestLoader calls this for the bag panel. Unlike applyRowData it keeps an existing
     * CharacterStats and reads the given roleTable row.
     */
    final void showRow(int index) {
        if (infoPanel == null) {
            infoPanel = new CharacterStats();
        }
        rowData = RoleConfig.roleTable[index];
        infoPanel.level = rowData[1];
        infoPanel.exp = rowData[2];
        infoPanel.loadStats(RoleConfig.statsOf(rowData[0]));
        infoPanel.rawData = NpcActor.getTypeBytes(rowData[0]);
        if (rowData[5] != -1) {
            infoLines = GameUtils.wrapText(15,
                    BagData.toolNotes[rowData[5]], '&', 190);
        } else {
            infoLines = null;
        }
        infoPanel.equipSlots[0] = (byte) rowData[3];
        infoPanel.equipSlots[1] = (byte) rowData[4];
        infoPanel.equipSlots[2] = (byte) rowData[5];
    }

    /**
     * onTouch only starts the button. Its action runs here in the draw pass once the button
     * reports finished, and clearing the flag makes it fire once.
     */
    private void drawBackButton(RenderContext rc, Paint paint, Canvas canvas, int x, int y) {
        backButton.draw(canvas);
        if (backButton.finished) {
            backButton.finished = false;
            confirmDialog.show();
        }
    }

    /**
     * Prepares the runner and dialog box and loads the script text. It then switches to
     * STATE_CHAR_CREATE with scene transition 10 and starts script 0.
     */
    private void openScript(int index) {
        if (scriptPlayer == null) {
            scriptPlayer = new ScriptRunner();
        }
        scriptPlayer.initialize();
        scriptPlayer.setListener(this);
        if (dialogBox == null) {
            dialogBox = new DialogPlayer();
        }
        dialogBox.init();
        loadScript(index);
        state = STATE_CHAR_CREATE;
        SceneTransition.setTransition(10);
        scriptPlayer.selectScript(0);
    }

    /**
     * The button drawn matches the current setting; when it finishes, sound and music both flip to
     * the other state.
     */
    private void drawSoundToggle(RenderContext rc, Paint paint, Canvas canvas, int x, int y) {
        if (SoundManager.soundEnabled) {
            soundButtons[0].draw(canvas);
            if (soundButtons[0].finished) {
                soundButtons[0].finished = false;
                SoundManager.soundEnabled = false;
                SoundManager.setMusicEnabled(false);
            }
        } else {
            soundButtons[1].draw(canvas);
            if (soundButtons[1].finished) {
                soundButtons[1].finished = false;
                SoundManager.soundEnabled = true;
                SoundManager.setMusicEnabled(true);
            }
        }
    }

    /**
     * Reads data/script_<index>.txt and splits it on '#'. parts[1] goes to the script runner and
     * parts[2] to the dialog box, and text before the first '#' is ignored, so the file needs at
     * least two separators. A missing or empty file loads null into both instead.
     */
    private void loadScript(int index) {
        String text = TextUtil.readAssetText("data/script_" + index + ".txt");
        if (text == null || text.equals("")) {
            System.out.println("文件2配置为空,脚本对话不存在,路径/data/script_"
                    + index + ".txt");
            scriptPlayer.loadScript((String) null);
            dialogBox.loadData((String) null);
            return;
        }
        String[] parts = GameUtils.splitString(text.trim(), "#");
        scriptPlayer.loadScript(parts[1].trim());
        dialogBox.loadData(parts[2].trim());
    }

    /**
     * Anchors the bar to the bottom of the 480-high layout. In trial mode the quest and pet
     * buttons get GameCore.splashBitmap drawn at their top-left corners.
     */
    private void drawMenuButtons(RenderContext rc, Paint paint, Canvas canvas, int x, int y) {
        canvas.drawBitmap(bottomBar, 0.0F, 480 - bottomBar.getHeight(), paint);
        for (int i = 0; i < menuButtons.length; i++) {
            menuButtons[i].draw(canvas);
            if ((i == BUTTON_QUEST || i == BUTTON_PET)
                    && GameCore.trialMode) {
                canvas.drawBitmap(GameCore.splashBitmap,
                        menuButtons[i].bounds.left, menuButtons[i].bounds.top,
                        paint);
            }
        }
    }

    /**
     * Always lands on STATE_MAIN with no panel. Story progress 4 and 6 also preload scripts 103 and 106,
     * and update drives the script once it is running.
     */
    public void enter() {
        ImageAssets.preload();
        loadBitmaps();
        applyRowData();
        state = 0;
        selection = -1;
        // At progress 4, the runner prepared here is the one update starts with selectScript(1)
        // when the start button finishes.
        if (RoleConfig.storyProgress == 4) {
            if (scriptPlayer == null) {
                scriptPlayer = new ScriptRunner();
            }
            scriptPlayer.initialize();
            scriptPlayer.setListener(this);
            if (dialogBox == null) {
                dialogBox = new DialogPlayer();
            }
            dialogBox.init();
            loadScript(103);
        } else if (RoleConfig.storyProgress == 6) {
            if (scriptPlayer == null) {
                scriptPlayer = new ScriptRunner();
            }
            scriptPlayer.initialize();
            scriptPlayer.setListener(this);
            if (dialogBox == null) {
                dialogBox = new DialogPlayer();
            }
            dialogBox.init();
            loadScript(106);
        }
    }

    /**
     * Loads assets and row data like enter, but ends through openScript in STATE_CHAR_CREATE with
     * script 0 of file index running, instead of on the menu.
     */
    public void enterScript(int index) {
        selection = -1;
        ImageAssets.preload();
        loadBitmaps();
        applyRowData();
        openScript(index);
    }

    @Override
    public void onResult(int id, int result) {
        // Shop-key panel: results 0 and 1 pick the market panel mode and fade out to show it. The
        // panel was loaded when the map button was tapped.
        if (id == shopKeyButtons.id) {
            if (result == 0) {
                inputLocked = false;
                transitionState = TRANSITION_FADE_OUT;
                marketPanel.setMode(0);
            } else if (result == 1) {
                inputLocked = false;
                transitionState = TRANSITION_FADE_OUT;
                marketPanel.setMode(1);
            } else if (result == 2) {
                inputLocked = false;
            }
        } else if (id == confirmDialog.id) {
            if (result == 0) {
                inputLocked = false;
                LoadingScreen.start2(1, -1);
            } else if (result == 1) {
                inputLocked = false;
            } else if (result == 2) {
                inputLocked = false;
            }
        }
    }

    /**
     * Commands from the script runner. 0 switches to STATE_CHAR_CREATE and 8 back to the menu, 6
     * starts a dialog, 28 and 35 pass param1 to the popup panel and message box, 46 sets story
     * progress and 59 loads; other codes do nothing.
     */
    @Override
    public void onCommand(int cmdCode, int param1, int param2) {
        switch (cmdCode) {
        case 0:
            state = 2;
            return;
        case 6:
            dialogBox.startDialog(param1);
            return;
        case 8:
            state = 0;
            return;
        case 28:
            GameCore.instance.popupPanel.setLevel(param1);
            return;
        case 35:
            GameCore.messageBox.showTitle(param1);
            return;
        case 46:
            RoleConfig.storyProgress = param1;
            return;
        case 59:
            // param1 4 sets progress 4 and a fixed 18-entry flag array, with entries 0, 3, 10, 12
            // and 14 on, before copying. 32 also sets progress 4 but keeps the current flags. 100
            // to 109 call start2 with first argument 5, and any other id with 2.
            switch (param1) {
            case 4:
                RoleConfig.mapId = param1;
                RoleConfig.storyProgress = 4;
                int[] flags = new int[18];
                flags[0] = 1;
                flags[3] = 1;
                flags[10] = 1;
                flags[12] = 1;
                flags[14] = 1;
                RoleConfig.selectedFlags = flags;
                RoleConfig.copySelected();
                LoadingScreen.start2(2, RoleConfig.mapId);
                break;
            case 32:
                RoleConfig.mapId = param1;
                RoleConfig.storyProgress = 4;
                RoleConfig.copySelected();
                LoadingScreen.start2(2, RoleConfig.mapId);
                break;
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
                LoadingScreen.start2(5, param1);
                break;
            default:
                LoadingScreen.start2(2, param1);
                break;
            }
        }
    }

    /**
     * Move events are ignored, so only non-move actions reach the buttons. Coordinates are divided
     * by the scale to get the 800x480 layout; with scaleX 1.5, a touch at x 900 becomes 600.
     */
    public void onTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return;
        }
        float x = event.getX() / GameOptions.scaleX;
        float y = event.getY() / GameOptions.scaleY;
        switch (state) {
        case 0:
            // No menu input while fading or while a script runs.
            if (this.transitionState != 0 || ScriptRunner.isRunning()) {
                return;
            }
            switch (selection) {
            case -1:
                // Open overlays take every touch, so the menu behind them cannot be pressed.
                if (shopKeyButtons.visible) {
                    shopKeyButtons.onTouch(event);
                    return;
                } else if (confirmDialog.visible) {
                    confirmDialog.onTouch(event);
                    return;
                }
                if (shopHitArea.contains(x, y)) {
                    SoundManager.playSound(1);
                    GameCore.instance.shopScreen.enter();
                    return;
                }
                // Trial mode blocks quest and pet with a message. Otherwise a hit button starts
                // its press animation, locks input and begins loading its panel on the loader
                // thread at once, so loading overlaps the fade-out that update starts when the
                // button finishes.
                if (!inputLocked) {
                    for (int i = 0; i < menuButtons.length; i++) {
                        if (menuButtons[i].containsPoint(x, y)) {
                            menuButtons[i].start();
                            if ((i == BUTTON_QUEST || i == BUTTON_PET) && GameCore.trialMode) {
                                Screen.startMessage("体验版未开放此功能,请购买正式版!", false);
                                return;
                            } else {
                                this.inputLocked = true;
                                this.pendingChoice = i;
                                loadAsync(i);
                            }
                        }
                    }
                }
                // These only start the buttons; drawSoundToggle and drawBackButton act when they
                // finish.
                if (SoundManager.soundEnabled) {
                    if (soundButtons[0].containsPoint(x, y)) {
                        soundButtons[0].start();
                    }
                } else if (soundButtons[1].containsPoint(x, y)) {
                    soundButtons[1].start();
                }
                if (backButton.containsPoint(x, y)) {
                    backButton.start();
                }
                return;
            // While the loader thread is still building a panel its field can be null, and touches
            // are dropped.
            case SELECT_TEAM:
                if (teamPanel != null) {
                    teamPanel.handleTouch(event);
                    return;
                }
                return;
            case SELECT_BAG:
                if (bagPanel != null) {
                    bagPanel.onTouchEvent(event);
                    return;
                }
                return;
            case SELECT_STORAGE:
                if (storagePanel != null) {
                    storagePanel.handleTouch(event);
                    return;
                }
                return;
            case SELECT_TASKS:
                if (taskPanel != null) {
                    taskPanel.onTouch(event);
                    return;
                }
                return;
            case SELECT_MARKET:
                if (marketPanel != null) {
                    marketPanel.onTouch(event);
                    return;
                }
                return;
            case SELECT_SAVE:
                if (savePanel != null) {
                    savePanel.handleTouch(event);
                    return;
                }
                return;
            default:
                return;
            }
        case STATE_SCRIPT:
            dialogBox.handleTouch(event);
            return;
        case STATE_CHAR_CREATE:
            GameCore.instance.popupPanel.onTouch(event);
            return;
        default:
            return;
        }
    }

    /**
     * The background is drawn first in every state; in the main state everything else is skipped
     * while a script runs.
     */
    public void onDraw(RenderContext rc, Paint paint, Canvas canvas, int offsetX, int offsetY) {
        if (background != null) {
            canvas.drawBitmap(background, offsetX, offsetY, paint);
        }
        switch (state) {
        case STATE_MAIN:
            if (ScriptRunner.isRunning()) {
                return;
            }
            switch (selection) {
            case -1:
                drawMoneyBanner(rc, paint, canvas, offsetX, offsetY);
                drawBackButton(rc, paint, canvas, offsetX, offsetY);
                drawSoundToggle(rc, paint, canvas, offsetX, offsetY);
                drawMenuButtons(rc, paint, canvas, offsetX, offsetY);
                GameCore.instance.shopScreen.drawEffects(rc, paint, canvas, 720, 240);
                // Overlays are drawn last and return early, so the fade rectangle is not drawn
                // while one is visible.
                if (shopKeyButtons.visible) {
                    shopKeyButtons.draw(rc, paint, canvas, offsetX, offsetY);
                    return;
                } else if (confirmDialog.visible) {
                    confirmDialog.draw(rc, paint, canvas, offsetX, offsetY);
                    return;
                }
                break;
            case SELECT_TEAM:
                if (teamPanel != null) {
                    teamPanel.draw(rc, paint, canvas, offsetX, offsetY);
                }
                break;
            case SELECT_BAG:
                if (bagPanel != null) {
                    bagPanel.draw(rc, paint, canvas, offsetX, offsetY);
                }
                break;
            case SELECT_STORAGE:
                if (storagePanel != null) {
                    storagePanel.draw(rc, paint, canvas, offsetX, offsetY);
                }
                break;
            case SELECT_TASKS:
                if (taskPanel != null) {
                    taskPanel.draw(rc, paint, canvas, offsetX, offsetY);
                }
                break;
            case SELECT_MARKET:
                if (marketPanel != null) {
                    marketPanel.draw(rc, paint, canvas, offsetX, offsetY);
                }
                break;
            case SELECT_SAVE:
                if (savePanel != null) {
                    savePanel.draw(rc, paint, canvas, offsetX, offsetY);
                }
                break;
            default:
                break;
            }
            switch (transitionState) {
            case TRANSITION_FADE_OUT:
            case TRANSITION_FADE_IN:
                // -16777216 is opaque black; setAlpha then applies fadeAlpha, 0 to 255, across the
                // whole 800x480 layout.
                paint.setColor(-16777216);
                paint.setAlpha(fadeAlpha);
                canvas.drawRect(0.0F, 0.0F, 800.0F, 480.0F, paint);
                return;
            default:
                return;
            }
        case STATE_SCRIPT:
            dialogBox.draw(canvas);
            return;
        case STATE_CHAR_CREATE:
            SceneTransition.drawTransition(canvas);
            GameCore.instance.popupPanel.draw(canvas, offsetX, offsetY);
            return;
        default:
            return;
        }
    }

    /**
     * Rebuilds infoLines for the current rowData; rowData must already be set, as enter does
     * through applyRowData.
     */
    public void refreshHint() {
        if (rowData[5] != -1) {
            infoLines = GameUtils.wrapText(15,
                    BagData.toolNotes[rowData[5]], '&', 190);
        } else {
            infoLines = null;
        }
    }

    /**
     * Each call starts a new RestLoader thread. index picks the panel as in RestLoader, and
     * loading stays true until its show method returns.
     */
    public void loadAsync(int index) {
        this.loading = true;
        new RestLoader(this, index).start();
    }

    /**
     * Nulling background makes the next loadBitmaps pick a fresh one and reload the money banner;
     * panels are released right away.
     */
    public void reload() {
        background = null;
        closePanels();
    }

    public void switchToDialog() {
        state = STATE_SCRIPT;
    }

    public void setMainState() {
        state = 0;
    }

    /**
     * Route back to the main menu: after the fade-out, dispatchChoice sees -1 and calls
     * resetState, and the following update closes every panel.
     */
    public void clearChoice() {
        pendingChoice = -1;
        transitionState = -1;
    }

    /**
     * Starts a fade-out and loads the bag panel, then spins on the calling thread until bagPanel
     * is non-null, which showBagPanel sets before calling load. If the panel already exists the
     * loop ends at once.
     */
    public void openBagPanel() {
        transitionState = -1;
        pendingChoice = 1;
        loadAsync(1);
        while (bagPanel == null);
        bagPanel.requestClose();
    }

    /**
     * Same as openTeamPanel, but it neither waits for the panel nor calls applyTeam.
     */
    public void returnToTeamPanel() {
        transitionState = -1;
        pendingChoice = 0;
        loadAsync(0);
    }

    /**
     * Waits as openBagPanel does, then calls applyTeam on the panel.
     */
    public void openTeamPanel() {
        transitionState = -1;
        pendingChoice = 0;
        loadAsync(0);
        while (teamPanel == null);
        teamPanel.applyTeam();
    }

    /**
     * Waits as openBagPanel does, then calls resetFlag on the task panel.
     */
    public void openTaskPanel() {
        transitionState = -1;
        pendingChoice = 3;
        loadAsync(3);
        while (taskPanel == null);
        taskPanel.resetFlag();
    }

    /**
     * The show methods run on the loader thread: each reuses an existing panel, then loads its
     * assets. The matching hide releases the panel and nulls the field.
     */
    public void showTeamPanel() {
        if (teamPanel == null) {
            teamPanel = new TeamSelectView();
        }
        teamPanel.loadAssets();
    }

    public void hideTeamPanel() {
        if (teamPanel != null) {
            teamPanel.release();
        }
        teamPanel = null;
    }

    public void showBagPanel() {
        if (bagPanel == null) {
            bagPanel = new RestPage();
        }
        bagPanel.load();
    }

    public void hideBagPanel() {
        if (bagPanel != null) {
            bagPanel.release();
        }
        bagPanel = null;
    }

    public void showStoragePanel() {
        if (storagePanel == null) {
            storagePanel = new WarehousePanel();
        }
        storagePanel.reset();
    }

    public void hideStoragePanel() {
        if (storagePanel != null) {
            storagePanel.release();
        }
        storagePanel = null;
    }

    public void showTaskPanel() {
        if (taskPanel == null) {
            taskPanel = new TaskPanel();
        }
        taskPanel.loadResources();
    }

    public void hideTaskPanel() {
        if (taskPanel != null) {
            taskPanel.release();
        }
        taskPanel = null;
    }

    public void showMarketPanel() {
        if (marketPanel == null) {
            marketPanel = new WarehousePanel2();
        }
        marketPanel.load();
    }

    public void hideMarketPanel() {
        if (marketPanel != null) {
            marketPanel.recycle();
        }
        marketPanel = null;
    }

    public void showSavePanel() {
        if (savePanel == null) {
            savePanel = new SaveSlotView();
        }
        savePanel.loadAssets();
    }

    public void hideSavePanel() {
        if (savePanel != null) {
            savePanel.release();
        }
        savePanel = null;
    }

    /**
     * Advances the cursor over joined heroes, then loads that roleTable row in the same way as
     * showRow.
     */
    public void selectNextRow() {
        if (infoPanel == null) {
            infoPanel = new CharacterStats();
        }
        moveCursorNext();
        rowData = RoleConfig.roleTable[selectedIndex];
        infoPanel.level = rowData[1];
        infoPanel.exp = rowData[2];
        infoPanel.loadStats(RoleConfig.statsOf(rowData[0]));
        infoPanel.rawData = NpcActor.getTypeBytes(rowData[0]);
        if (rowData[5] != -1) {
            infoLines = GameUtils.wrapText(15,
                    BagData.toolNotes[rowData[5]], '&', 190);
        } else {
            infoLines = null;
        }
        infoPanel.equipSlots[0] = (byte) rowData[3];
        infoPanel.equipSlots[1] = (byte) rowData[4];
        infoPanel.equipSlots[2] = (byte) rowData[5];
    }

    /**
     * Same as selectNextRow, but steps backwards with wrap-around.
     */
    public void selectPrevRow() {
        if (infoPanel == null) {
            infoPanel = new CharacterStats();
        }
        moveCursorPrev();
        rowData = RoleConfig.roleTable[selectedIndex];
        infoPanel.level = rowData[1];
        infoPanel.exp = rowData[2];
        infoPanel.loadStats(RoleConfig.statsOf(rowData[0]));
        infoPanel.rawData = NpcActor.getTypeBytes(rowData[0]);
        if (rowData[5] != -1) {
            infoLines = GameUtils.wrapText(15,
                    BagData.toolNotes[rowData[5]], '&', 190);
        } else {
            infoLines = null;
        }
        infoPanel.equipSlots[0] = (byte) rowData[3];
        infoPanel.equipSlots[1] = (byte) rowData[4];
        infoPanel.equipSlots[2] = (byte) rowData[5];
    }

    /**
     * Priority in the main state: a running script is stepped first, then an open shop takes the
     * update, and only then the menu or the selected panel.
     */
    public void update() {
        switch (state) {
        case STATE_MAIN:
            if (scriptPlayer != null && ScriptRunner.isRunning()) {
                scriptPlayer.onTouch(0, 0);
                return;
            }
            if (GameCore.instance.shopScreen != null
                    && ShopScreen.shopOpen) {
                GameCore.instance.shopScreen.updateButtons();
                return;
            }
            switch (selection) {
            case -1:
                // Acts on buttons whose press finished since the last call, clearing each flag so
                // it acts once.
                for (int i = 0; i < menuButtons.length; i++) {
                    if (menuButtons[i].finished) {
                        menuButtons[i].finished = false;
                        if ((i == BUTTON_QUEST || i == BUTTON_PET)
                                && GameCore.trialMode) {
                            return;
                        }
                        // The start button: progress 1 checks trial mode, progress 2 starts map 40,
                        // and progress 4 hands off to script 1. Every path that reaches the code after
                        // the switch reapplies the unlocks of the progress.
                        if (i == 0) {
                            switch (RoleConfig.storyProgress) {
                            case 1:
                                if (GameCore.trialMode) {
                                    LoadingScreen.start2(3, -10);
                                    return;
                                } else {
                                    applyUnlocks();
                                    startSelected();
                                }
                                break;
                            case 2:
                                RoleConfig.copySelected();
                                RoleConfig.mapId = 40;
                                LoadingScreen.start2(2, RoleConfig.mapId);
                                break;
                            case 4:
                                state = 2;
                                scriptPlayer.selectScript(1);
                                return;
                            }
                            // For progress 1 outside trial mode this is a second call, made after
                            // startSelected.
                            applyUnlocks();
                        }
                        // The map button opens the shop-key chooser, whose onResult starts the
                        // fade. Every other button fades out here, and dispatchChoice later
                        // selects the panel recorded at tap time.
                        if (i == 4) {
                            shopKeyButtons.show();
                        } else {
                            transitionState = TRANSITION_FADE_OUT;
                        }
                    }
                }
                // Handled only on the menu, so closePanels runs after dispatchChoice has already
                // set selection back to -1.
                if (pendingReset) {
                    pendingReset = false;
                    closePanels();
                }
                break;
            case SELECT_TEAM:
                if (teamPanel != null) {
                    teamPanel.handleClicks();
                }
                break;
            case SELECT_BAG:
                if (bagPanel != null) {
                    bagPanel.update();
                }
                break;
            case SELECT_STORAGE:
                if (storagePanel != null) {
                    storagePanel.flushPending();
                }
                break;
            case SELECT_TASKS:
                if (taskPanel != null) {
                    taskPanel.onClick();
                }
                break;
            case SELECT_MARKET:
                if (marketPanel != null) {
                    marketPanel.handleKey();
                }
                break;
            case SELECT_SAVE:
                if (savePanel != null) {
                    savePanel.handleClicks();
                }
                break;
            default:
                break;
            }
            // Fade trace: from 0, adding 20 per update reaches 260 on the 13th call and clamps to
            // 255; from 255, subtracting 20 drops below 0 on the 13th call and clamps to 0,
            // returning to idle.
            switch (transitionState) {
            case TRANSITION_FADE_OUT:
                fadeAlpha += 20;
                if (fadeAlpha > 255) {
                    fadeAlpha = 255;
                    // At full black the choice is dispatched only after the loader thread clears
                    // loading, so a slow load keeps the screen black until it finishes.
                    if (!loading) {
                        transitionState = TRANSITION_FADE_IN;
                        dispatchChoice();
                        return;
                    }
                    return;
                }
                return;
            case TRANSITION_FADE_IN:
                fadeAlpha -= 20;
                if (fadeAlpha < 0) {
                    fadeAlpha = 0;
                    transitionState = TRANSITION_IDLE;
                    return;
                }
                return;
            default:
                return;
            }
        case STATE_SCRIPT:
            dialogBox.update();
            return;
        // Each update steps the script runner and ticks the popup panel.
        case STATE_CHAR_CREATE:
            scriptPlayer.onTouch(0, 0);
            GameCore.instance.popupPanel.tick();
            return;
        default:
            return;
        }
    }

    /**
     * Clears the selection, then turns on each flag listed in ArmyTable for the story progress.
     * Listed values must be valid indices into selectedFlags.
     */
    public void applyUnlocks() {
        RoleConfig.clearSelected();
        for (int i = 0; i < ArmyTable.requiredHeroes[RoleConfig.storyProgress].length; i++) {
            RoleConfig.selectedFlags[ArmyTable.requiredHeroes[RoleConfig.storyProgress][i]] = 1;
        }
    }
}
