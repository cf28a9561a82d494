/*
 * Runs the actors of one battle map. It loads scripted actors and player units into one array,
 * updates them each frame, and draws them with the map, a head bar, a minimap and an info panel.
 * Touch and key input goes to whichever single listener is current. init must run first: it sets
 * up the shared controller, the sprite pools, the spawn tables and the head buttons, and loadNpcs
 * reads the tables that init stores, so calling loadNpcs earlier adds no player units. Each update
 * moves actors, refreshes head markers, pushes the controlled unit out of walls and then settles
 * win or loss for the current map id.
 */
package npc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.assets.ImageAssets;
import app.script.MapController;
import com.app.ui.cg.GameScene;
import com.app.ui.cg.SceneTransition;
import com.game.ui.widget.ScaleButton;
import com.selnorex.BitmapHolder;
import com.selnorex.BitmapLoader;
import com.selnorex.Sprite;
import app.dialog.GameUtils;
import app.dialog.GameOptions;
import app.dialog.TextUtil;
import app.dialog.Widget;
import game.npc.RoleConfig;
import hud.Screen;
import map.SkillManager;

import java.lang.reflect.Array;

/**
 * The listener, controller, pools, head markers and UI sprite are static, so every instance reads
 * and writes the same copies of them; only the actor array, tables and bitmaps belong to the
 * instance.
 */
public class NpcManager {

    /**
     * Created by initListener and kept across map loads. checkLose, drawMiniMap, drawNpcInfo and
     * setCollisionMap use it without a null test, so init must have run before any of them.
     */
    public static MapScreen mapController;
    /**
     * Receives touch, key, select and position calls. It can be the controller or any single
     * actor, and getListenerX and getListenerY report -1000 while it is null.
     */
    public static Widget touchListener = null;
    public static Sprite[] sprites;
    public static BitmapHolder[] npcImages;
    public static BitmapHolder[] dropPool;
    public SkillManager overlay;
    /**
     * Scripted actors come first and the player units fill the tail. A slot stays null for a
     * script line whose id is -1, or for a player slot whose type has no matching template.
     */
    public NpcActor[] npcs = null;
    /**
     * Stays null until setCollisionMap runs. resolveCollision indexes it whenever the listener has
     * a move target, so it has to be set before any unit starts moving.
     */
    public short[][] collisionMap = null;
    public static Sprite uiSprite;
    /**
     * 0 while the battle is undecided, 1 after a win and -1 after a loss. init clears it, and
     * update sets it only once per battle because it checks for 0 first.
     */
    private int outcome = 0;
    /**
     * Number of update frames left before transition 2 starts after a loss message. The checkLose
     * branches that show a message set it to 60.
     */
    private int delayTicks = 0;
    /**
     * Scratch values for resolveCollision, overwritten on each call that has a move target;
     * nothing else reads them.
     */
    private int lastX = 0;
    private int lastY = 0;
    private int halfW = 0;
    private int halfH = 0;
    private int gridRow = 0;
    private int gridCol = 0;
    /**
     * initMap points this at RoleConfig.selectedRoles itself, so head button i, hitFlags[i] and
     * template row i all describe the same unit.
     */
    private int[][] npcTemplates;  //存放部队类型的表 数据源
    /**
     * Row j gives the spawn x, y and facing for template row j. It comes from ArmyTable.armyUnits
     * for the current map.
     */
    public int[][] spawnStats;
    /**
     * Values per head: 0 normal, 1 turn over, -1 dead and no longer clickable.
     */
    public static int[] hitFlags;   //标记哪些人被击杀  或者倒下
    private Bitmap sysBg1;
    private Bitmap sysBg2;
    private Bitmap sysBg3;
    private Bitmap sysBg4;
    private Bitmap frameEnemy;
    private Bitmap frameAlly;
    private ScaleButton[] headButtons;  //部队头像按钮
    /**
     * A touch inside this rectangle is taken by the head bar even when it misses every button, so
     * it never reaches the listener.
     */
    private RectF headBounds;  //顶部头像点击区域
    private Bitmap djIcon;  //部队标记
    private Bitmap swIcon;  //部队标记


    //失败判定
    private boolean checkLose() {
        // Each case groups the map ids that share a losing rule. A hero has fallen when an actor
        // with the listed type has pressed set. Branches that show a message also set delayTicks,
        // so update waits before the transition. Map ids with no case never lose here.
        switch (RoleConfig.mapId) {
            case 0:
                if (npcs != null) {
                    // Turns left going below 0 loses; exactly 0 does not.
                    if (NpcManager.mapController.getTurnsLeft() < 0) {
                        Screen.startMessage("剩余天数为0", false);
                        delayTicks = 60;
                        return true;
                    }
                    // Returns true only if the scan reaches the last slot, that slot is non-null,
                    // and no earlier slot held a side -1 actor with pressed clear. This path shows
                    // no message and leaves delayTicks alone. Example: slots [enemy, living
                    // player, enemy] break at index 1 and give false.
                    for (int i = 0; i < npcs.length; i++) {
                        if (npcs[i] != null) {
                            if (npcs[i].getSide() == -1 && !npcs[i].pressed) {
                                break;
                            } else if (i == npcs.length - 1) {
                                return true;
                            }
                        }
                    }
                }
                break;
            case 1:
            case 3:
            case 4:
            case 6:
            case 9:
            case 10:
                // Here the fallen-hero test runs before the turns test. If both hold on the same
                // frame, the hero message is the one shown.
                if (npcs != null) {
                    for (int i = 0; i < npcs.length; i++) {
                        if (npcs[i] != null && npcs[i].pressed && npcs[i].startX == 0) {
                            Screen.startMessage("英雄阵亡", false);
                            delayTicks = 60;
                            return true;
                        }
                    }
                    if (NpcManager.mapController.getTurnsLeft() < 0) {
                        Screen.startMessage("剩余天数为0", false);
                        delayTicks = 60;
                        return true;
                    }
                }
                break;
            case 2:
                if (npcs != null) {
                    for (int i = 0; i < npcs.length; i++) {
                        // On this map, losing either type 0 or type 15 ends the battle.
                        if (npcs[i] != null && npcs[i].pressed && (npcs[i].startX == 0 || npcs[i].startX == 15)) {
                            Screen.startMessage("英雄阵亡", false);
                            delayTicks = 60;
                            return true;
                        }
                    }
                    if (NpcManager.mapController.getTurnsLeft() < 0) {
                        Screen.startMessage("剩余天数为0", false);
                        delayTicks = 60;
                        return true;
                    }
                }
                break;
            case 5:
                if (npcs != null) {
                    for (int i = 0; i < npcs.length; i++) {
                        if (npcs[i] != null && npcs[i].pressed && npcs[i].startX == 1) {
                            Screen.startMessage("英雄阵亡", false);
                            delayTicks = 60;
                            return true;
                        }
                    }
                    if (NpcManager.mapController.getTurnsLeft() < 0) {
                        Screen.startMessage("剩余天数为0", false);
                        delayTicks = 60;
                        return true;
                    }
                }
                break;
            case 11:
            case 12:
            case 15:
            case 16:
            case 19:
            case 20:
                // These maps test turns first. If turns run out on the same frame a hero falls,
                // the turns message is the one shown.
                if (npcs != null) {
                    if (NpcManager.mapController.getTurnsLeft() < 0) {
                        Screen.startMessage("剩余天数为0", false);
                        delayTicks = 60;
                        return true;
                    }
                    for (int i = 0; i < npcs.length; i++) {
                        if (npcs[i] != null && npcs[i].pressed && npcs[i].startX == 0) {
                            Screen.startMessage("英雄阵亡", false);
                            delayTicks = 60;
                            return true;
                        }
                    }
                }
                break;
            case 13:
            case 17:
                // These maps have no turns-left test here, because checkWin treats turns reaching
                // exactly 0 as a win on maps 13 and 17.
                if (npcs != null) {
                    for (int i = 0; i < npcs.length; i++) {
                        if (npcs[i] != null && npcs[i].pressed && (npcs[i].startX == 57 || npcs[i].startX == 0)) {
                            Screen.startMessage("英雄阵亡", false);
                            delayTicks = 60;
                            return true;
                        }
                    }
                }
                break;
            case 14:
            case 18:
                if (npcs != null) {
                    for (int i = 0; i < npcs.length; i++) {
                        if (npcs[i] != null && npcs[i].pressed && npcs[i].startX == 0) {
                            Screen.startMessage("英雄阵亡", false);
                            delayTicks = 60;
                            return true;
                        }
                    }
                }
                break;
            case 26:
                if (npcs != null) {
                    // Turns left are tested first. Type 0 dying starts transition 2 at once,
                    // with no message and no delay.
                    if (NpcManager.mapController.getTurnsLeft() < 0) {
                        Screen.startMessage("剩余天数为0", false);
                        delayTicks = 60;
                        return true;
                    }
                    for (int i = 0; i < npcs.length; i++) {
                        if (npcs[i] != null && npcs[i].pressed && npcs[i].startX == 0) {
                            SceneTransition.setTransition(2);
                            return true;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }


    /**
     * Its only caller is tryTriggerAt. The controller learns of the unit and the unit's own
     * selected flag is set.
     */
    private void selectNpc(NpcActor npc) {
        NpcManager.mapController.setSelectedUnit(npc);
        npc.selected = true;
    }

    /**
     * Searches column 0 of selectedRoles for the type id. If nothing matches it returns 0, so an
     * unknown type writes into the first head's marker. Example: roles with types 5, 8 and id 8
     * give 1; id 9 gives 0.
     */
    private int indexOfNpcId(int id) {
        for (int i = 0; i < RoleConfig.selectedRoles.length; i++) {
            if (id == RoleConfig.selectedRoles[i][0]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * index is a head index, and the camera goes to the first player slot holding that head's
     * type. If no player slot holds it, nothing moves.
     */
    private void focusHead(int index) { //选择部队 把视角移到该部队
        // Player units occupy the last npcTemplates.length slots of npcs, so this is the first
        // player slot.
        int npcIndex = npcs.length - npcTemplates.length;
        int typeId = npcTemplates[index][0];
        for (int i = 0; i < npcTemplates.length; i++) {
            if (npcs[npcIndex + i] != null && npcs[npcIndex + i].startX == typeId) {
                int tX = npcs[npcIndex + i].left;
                int tY = npcs[npcIndex + i].top;
                // Drawing subtracts mapOffset plus viewOffset. Folding the view offset into the
                // map offset and then zeroing it keeps that sum, so the map does not jump before
                // the controller moves to the unit.
                MapController.mapOffsetX += MapController.viewOffsetX;
                MapController.mapOffsetY += MapController.viewOffsetY;
                GameScene.instance.world.setMapOffset(MapController.mapOffsetX, MapController.mapOffsetY);
                MapController.viewOffsetX = 0;
                MapController.viewOffsetY = 0;
                mapController.setPosition(tX, tY);
                return;
            }
        }
    }

    /**
     * -1000 places the missing listener far off the 800 px layout, so callers can test against it.
     */
    public static int getListenerX() {
        return touchListener != null ? touchListener.left : -1000;
    }

    public static int getListenerY() {
        return touchListener != null ? touchListener.top : -1000;
    }


    /**
     * Builds one button per selected role, spaced 60 px apart and centred in an 800 px width. It
     * also rebuilds hitFlags with one entry per head. The two marker icons load once and are kept
     * across inits.
     */
    private void loadTabs() {  //顶部部队头像加载
        headButtons = new ScaleButton[RoleConfig.selectedRoles.length];
        final int XIANGJU = 60;
        // Example: five heads give startX (800 - 300) / 2 = 250, so buttons sit at x 250, 310,
        // 370, 430 and 490. headBounds then spans x 240 to 550 and y 0 to 70.
        int startX = (800 - (headButtons.length * XIANGJU)) / 2;
        for (int i = 0; i < headButtons.length; i++) {
            headButtons[i] = new ScaleButton(BitmapLoader.loadAssetBitmap("rest/sHead/t" + npcTemplates[i][0] + ".png"), (startX + (i * XIANGJU)), 10.0F);
            headButtons[i].setPressSound(0);
        }
        headBounds = new RectF(startX - 10, 0, startX + (headButtons.length * XIANGJU), 70);
        if (djIcon == null) {
            djIcon = BitmapLoader.loadAssetBitmap("mp/ph_dj.png");
            swIcon = BitmapLoader.loadAssetBitmap("mp/ph_sw.png");
        }
        hitFlags = new int[RoleConfig.selectedRoles.length];
        for (int i = 0; i < hitFlags.length; i++) {
            hitFlags[i] = 0;     //初始化部队状态
        }
    }

    //胜利判定
    private boolean checkWin() {
        // Wins are decided only while GameScene.mode is 0. Most maps win when an enemy of one
        // given type has pressed set. A win starts transition 2 at once, with no delay or message.
        // Map ids with no case never win here.
        if (GameScene.mode == 0) {
            switch (RoleConfig.mapId) {
                case 0:
                    if (npcs != null) {
                        for (int i = 0; i < npcs.length; i++) {
                            if (npcs[i] != null && npcs[i].pressed && npcs[i].startX == 43) {
                                SceneTransition.setTransition(2);
                                return true;
                            }
                        }
                    }
                    break;
                case 1:
                    if (npcs != null) {
                        for (int i = 0; i < npcs.length; i++) {
                            if (npcs[i] != null && npcs[i].pressed && npcs[i].startX == 45) {
                                SceneTransition.setTransition(2);
                                return true;
                            }
                        }
                    }
                    break;
                case 2:
                    if (npcs != null) {
                        for (int i = 0; i < npcs.length; i++) {
                            if (npcs[i] != null && npcs[i].pressed && npcs[i].startX == 46) {
                                SceneTransition.setTransition(2);
                                return true;
                            }
                        }
                    }
                    break;
                case 3:
                    if (npcs != null) {
                        for (int i = 0; i < npcs.length; i++) {
                            if (npcs[i] != null && npcs[i].pressed && npcs[i].startX == 47) {
                                SceneTransition.setTransition(2);
                                return true;
                            }
                        }
                    }
                    break;
                case 4:
                    if (npcs != null) {
                        for (int i = 0; i < npcs.length; i++) {
                            if (npcs[i] != null && npcs[i].pressed && npcs[i].startX == 40) {
                                SceneTransition.setTransition(2);
                                return true;
                            }
                        }
                    }
                    break;
                case 5:
                    if (npcs != null) {
                        for (int i = 0; i < npcs.length; i++) {
                            if (npcs[i] != null && npcs[i].pressed && npcs[i].startX == 48) {
                                SceneTransition.setTransition(2);
                                return true;
                            }
                        }
                    }
                    break;
                case 6:
                    if (npcs != null) {
                        for (int i = 0; i < npcs.length; i++) {
                            if (npcs[i] != null && npcs[i].pressed && npcs[i].startX == 22) {
                                SceneTransition.setTransition(2);
                                return true;
                            }
                        }
                    }
                    break;
                // Maps 11 and 26 share the same target type, 41.
                case 11:
                case 26:
                    if (npcs != null) {
                        for (int i = 0; i < npcs.length; i++) {
                            if (npcs[i] != null && npcs[i].pressed && npcs[i].startX == 41) {
                                SceneTransition.setTransition(2);
                                return true;
                            }
                        }
                    }
                    break;
                case 12:
                    if (npcs != null) {
                        for (int i = 0; i < npcs.length; i++) {
                            if (npcs[i] != null && npcs[i].pressed && npcs[i].startX == 42) {
                                SceneTransition.setTransition(2);
                                return true;
                            }
                        }
                    }
                    break;
                case 13:
                case 14:
                case 17:
                case 18:
                    if (npcs != null) {
                        // These turns also win when the turns left reach exactly 0, so surviving
                        // until then is a win. Because update tests wins before losses, this takes
                        // effect ahead of any loss check.
                        if (NpcManager.mapController.getTurnsLeft() == 0) {
                            SceneTransition.setTransition(2);
                            return true;
                        }
                        boolean enemyLeft = false; //1是敌人
                        // If no unpressed side 1 actor is found, including when the map has no
                        // side 1 actors at all, this check wins on the first frame it runs.
                        for (int i = 0; i < npcs.length; i++) {
                            if (npcs[i] != null && npcs[i].getSide() == 1 && !npcs[i].pressed) {
                                enemyLeft = true;
                                break;
                            }
                        }
                        if (!enemyLeft) {
                            SceneTransition.setTransition(2);
                            return true;
                        }
                    }
                    break;
                case 15:
                    if (npcs != null) {
                        for (int i = 0; i < npcs.length; i++) {
                            if (npcs[i] != null && npcs[i].pressed && npcs[i].startX == 51) {
                                SceneTransition.setTransition(2);
                                return true;
                            }
                        }
                    }
                    break;
                case 16:
                    if (npcs != null) {
                        // Same all-enemies-down rule as maps 13, 14, 17 and 18, but this map has
                        // no turns-left win.
                        boolean enemyLeft = false; //1是敌人
                        for (int i = 0; i < npcs.length; i++) {
                            if (npcs[i] != null && npcs[i].getSide() == 1 && !npcs[i].pressed) {
                                enemyLeft = true;
                                break;
                            }
                        }
                        if (!enemyLeft) {
                            SceneTransition.setTransition(2);
                            return true;
                        }
                    }
                    break;
                case 19:
                case 20:
                    if (npcs != null) {
                        for (int i = 0; i < npcs.length; i++) {
                            if (npcs[i] != null && npcs[i].pressed && npcs[i].startX == 56) {
                                SceneTransition.setTransition(2);
                                return true;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * The order matters. initListener creates the controller the later steps use, and initMap
     * stores npcTemplates before loadTabs reads it to build the heads. Setting phase to -1 and
     * outcome to 0 starts a fresh battle state.
     */
    public void init() {
        GameScene.phase = -1; //标记状态
        outcome = 0;
        // Each asset is loaded only while its field is null, so repeated inits reuse it. release
        // clears uiSprite, so the next init loads it again.
        if (uiSprite == null) {
            uiSprite = new Sprite("/ui/sz.sprite", "/ui/sz.png");
        }
        if (sysBg1 == null) {
            sysBg1 = BitmapLoader.loadAssetBitmap("/restmenu/r_sys_2.png");
            sysBg2 = BitmapLoader.loadAssetBitmap("/restmenu/r_sys_3.png");
            sysBg3 = BitmapLoader.loadAssetBitmap("/restmenu/r_sys_4.png");
            sysBg4 = BitmapLoader.loadAssetBitmap("/restmenu/r_sys_1.png");
        }
        if (frameEnemy == null) {
            frameEnemy = BitmapLoader.loadAssetBitmap("ui/sx_0.png");
            frameAlly = BitmapLoader.loadAssetBitmap("ui/sx_1.png");
        }
        reset();
        initPools();
        initListener();
        initOverlay();
        initMap();  //获取地图阵 最新的地图配置
        loadTabs();  //顶部我方头像
    }

    /**
     * Hands the action to whatever is the current listener; nothing happens when there is none.
     */
    public void dispatchAction(byte action) {
        if (touchListener != null) {
            touchListener.onSelect(action);
        }
    }

    /**
     * Type -1 means no target. Any other type sends the action to every actor of that type, not
     * just the first one.
     */
    public void applyActionByType(byte type, byte action) {
        switch (type) {
            case -1:
                return;
            default:
                for (int i = 0; i < npcs.length; i++) {
                    if (npcs[i] != null && npcs[i].startX == type) {
                        npcs[i].onSelect(action);
                    }
                }
                break;
        }
    }

    /**
     * Only type 1 is handled: the first actor in array order whose id matches is enabled or
     * disabled. Other types are ignored.
     */
    public void setNpcEnabled(byte type, byte id, boolean enabled) {
        switch (type) {
            case 1:
                for (int i = 0; i < npcs.length; i++) {
                    if (npcs[i] != null && npcs[i].height == id) {
                        npcs[i].setEnabled(enabled);
                        break;
                    }
                }
                break; //禁用启用npc
        }
    }


    public void onPlaceholder(byte type, int first, int second) {
    }

    /**
     * Scans from the last slot, so if an id appears twice the later actor is the one defeated. No
     * match does nothing.
     */
    public void killNpcById(int id) {
        int i = npcs.length;
        while (--i >= 0) {
            if (npcs[i] != null && npcs[i].height == id) {
                npcs[i].startDefeat();
                System.out.println("死亡焦点NPCnumID=" + id);
                break;
            }
        }
    }

    /**
     * Same backward search as killNpcById, so player units, which sit in the tail, are found
     * before scripted actors with the same id.
     */
    public void actNpc(int id, byte action) {
        int i = npcs.length;
        while (--i >= 0) {
            if (npcs[i] != null && npcs[i].height == id) {
                npcs[i].onSelect(action);
                System.out.println("objNumID==" + id + " action== " + action);
                break;
            }
        }
    }

    /**
     * Type 0 gives input back to the controller. Type 1 gives it to the actor with that id, and an
     * unknown id leaves the current listener unchanged.
     */
    public void onUiEvent(int type, int id) {
        switch (type) {
            case 0:
                setListener(mapController);
                break;
            case 1:
                int i = npcs.length;
                while (--i >= 0) {
                    if (npcs[i] != null && npcs[i].height == id) {
                        setListener(npcs[i]);
                        return;
                    }
                }
                break;
        }
    }

    /**
     * World to screen is screen = world + ox - mapOffset - viewOffset. Example: ox 0, mapOffsetX
     * 160, viewOffsetX 20 draws world x 200 at screen x 20.
     */
    public void drawOverlay(Canvas canvas, int ox, int oy) {
        if (overlay != null) {
            overlay.draw(canvas, (ox - MapController.mapOffsetX) - MapController.viewOffsetX, (oy - MapController.mapOffsetY) - MapController.viewOffsetY);
        }
    }

    /**
     * Draws only actors whose top falls in this 80 px row, so the caller can draw row by row.
     */
    public void drawNpcsOfRow(Canvas canvas, int row, int ox, int oy) {
        if (npcs != null) {
            for (int i = 0; i < npcs.length; i++) {
                if (npcs[i] != null && npcs[i].enabled) {
                    // Example: top 250 gives row 3, so that actor is drawn with the other actors
                    // whose top lies from 240 to 319.
                    if (npcs[i].top / 80 == row) { //地圖行
                        npcs[i].draw(canvas, (ox - MapController.mapOffsetX) - MapController.viewOffsetX, (oy - MapController.mapOffsetY) - MapController.viewOffsetY);
                    }
                }
            }
        }
    }

    /**
     * Uses the same 60 px spacing and startX as loadTabs, so each marker lands 5 px right of its
     * head and at y 17. hitFlags -1 draws swIcon, 1 draws djIcon and 0 draws no marker.
     */
    public void drawHeads(Canvas canvas, Paint paint, int ox, int oy) {  //繪製隊伍頭像
        final int XIANGJU = 60;
        int startX = (800 - (headButtons.length * XIANGJU)) / 2;
        if (headButtons != null) {
            for (int i = 0; i < headButtons.length; i++) { //  顶部部队头像绘制
                headButtons[i].draw(canvas);
                if (hitFlags[i] == -1) {
                    canvas.drawBitmap(swIcon, startX + (i * XIANGJU) + 5, 17, paint);
                } else if (hitFlags[i] == 1) {
                    canvas.drawBitmap(djIcon, startX + (i * XIANGJU) + 5, 17, paint);
                }
            }
        }
    }


    public void onTouch(MotionEvent event) {
        // Touch coordinates are divided by the scale factors to get layout pixels, the same space
        // headBounds and the buttons use.
        float x = event.getX() / GameOptions.scaleX, y = event.getY() / GameOptions.scaleY;
        if (headBounds.contains(x, y)) {    //点击我方头像
            // Head taps are ignored unless MapScreen.state is 0, and they are still kept from the
            // listener.
            if (MapScreen.state != 0) {
                return;
            }
            // Only a finger lift focuses a head, so a drag that ends on a button still selects it.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                for (int i = 0; i < headButtons.length; i++) {
                    if (hitFlags[i] != -1 && headButtons[i].containsPoint(x, y)) { //灰色不能点
                        headButtons[i].start();
                        focusHead(i);
                    }
                }
            }
        } else if (touchListener != null) {
            touchListener.onTouch(event);
        }

        switch (event.getAction()) {
            default:
                break;
        }
    }


    /**
     * The listener field is static, so the change affects every caller that reads touchListener.
     */
    public void setListener(Widget listener) {
        NpcManager.touchListener = listener;
    }


    /**
     * Parses scripted actors, one per line split on "\r\n", with eight fields split on "|". A
     * null, empty or "null" string leaves npcs null. The array holds the scripted lines first,
     * then one slot per npcTemplates row, so player units always fill the tail; focusHead depends
     * on that layout.
     */
    public void loadNpcs(String npcData) {
        if (npcData == null) {
            this.npcs = null;
        } else if (npcData.equals("null") || npcData.equals("")) {
            this.npcs = null;
        } else {
            // Lines are split on "\r\n", so a script that uses only "\n" is read as one line.
            String[] npcInfo = TextUtil.instance.splitString(npcData.trim(), "\r\n");
            int subCount;
            // Without templates no slots are reserved, so the array holds only the scripted lines.
            if (npcTemplates != null) {
                subCount = npcTemplates.length;
            } else {
                subCount = 0;
            }
            this.npcs = new NpcActor[(npcInfo.length + subCount)];
            for (int z = 0; z < npcInfo.length; z++) {
                String[] attrs = TextUtil.instance.splitString(npcInfo[z].trim(), "|");
                //0:idNum  1:typeid	2:level 	3:X 	4:Y	5:Facing	6:Data1 	7:Data2
                if (Integer.parseInt(attrs[0].trim()) == -1) {
                    this.npcs[z] = null;
                } else {
                    this.npcs[z] = new NpcActor();
                    // The id is stored in height, and every id lookup in this class compares
                    // against that field. Type goes into startX.
                    this.npcs[z].height = Integer.parseInt(attrs[0].trim());
                    this.npcs[z].startX = Integer.parseInt(attrs[1].trim());
                    this.npcs[z].focusIndex = 1;
                    this.npcs[z].stats.level = Integer.parseInt(attrs[2].trim());
                    this.npcs[z].left = Integer.parseInt(attrs[3].trim());
                    this.npcs[z].top = Integer.parseInt(attrs[4].trim());
                    this.npcs[z].scale = Integer.parseInt(attrs[5].trim());

                    // Types 51 and 57 go on side 0. Map 15 is won when type 51 has pressed set,
                    // and maps 13 and 17 are lost when type 57 does.
                    if (this.npcs[z].startX == 51 || this.npcs[z].startX == 57) {
                        this.npcs[z].setSide(0);
                    } else {
                        this.npcs[z].setSide(1);
                    }

                    this.npcs[z].stats.aiMode = Integer.parseInt(attrs[6].trim());
                    this.npcs[z].stats.aiParam = Integer.parseInt(attrs[7].trim());
                    this.npcs[z].initialize();
                }
            }
            // Decides which template goes into each tail slot. Types listed in
            // ArmyTable.requiredHeroes for the turn take the first slots, in list order. The remaining
            // types fill the leftover slots in template order. Example: template types 3, 7, 9
            // with the list {9} give slots 9, 3, 7.
            if (subCount != 0) { //追加我方部队
                int[] slotTypes = new int[subCount];
                int[] subTypes = new int[subCount];
                for (int i = 0; i < subCount; i++) {
                    subTypes[i] = npcTemplates[i][0];
                }
                for (int j = 0; j < subCount; j++) {
                    slotTypes[j] = -1;
                }
                // The list must not be longer than subCount, or copying into slotTypes throws. A
                // listed type with no matching template leaves its slot null. A template type that
                // appears twice is removed from subTypes only once per listing.
                byte[] requiredTypes = ArmyTable.requiredHeroes[RoleConfig.mapId];
                // A null entry for the map means no forced order, so slots follow template order.
                if (requiredTypes != null) {
                    for (int j = 0; j < requiredTypes.length; j++) {
                        slotTypes[j] = requiredTypes[j];
                    }
                    for (int j = 0; j < requiredTypes.length; j++) {
                        for (int i = 0; i < subTypes.length; i++) {
                            if (requiredTypes[j] == subTypes[i]) {
                                subTypes[i] = -1;
                                break;
                            }
                        }
                    }
                }
                for (int j = 0; j < slotTypes.length; j++) { //空位依次放入其余部队
                    if (slotTypes[j] == -1) {
                        for (int i = 0; i < subTypes.length; i++) {
                            if (subTypes[i] != -1) {
                                slotTypes[j] = subTypes[i];
                                subTypes[i] = -1;
                                break;
                            }
                        }
                    }
                }
                // The first player slot comes right after the scripted lines, matching what
                // focusHead computes from the array length.
                int playerStart = npcInfo.length;
                for (int i = 0; i < subCount; i++) {
                    int j = 0;
                    // Looks up the template row for this slot's type. If none matches, the slot
                    // stays null and the next slot is tried.
                    while (j < npcTemplates.length) {
                        if (npcTemplates[j][0] == slotTypes[i]) {
                            //0:typeid 	1:Level 	2:Exp 	3:Equip_ID1 	4:Equip_ID2 	5:Equip_ID3
                            this.npcs[i + playerStart] = new NpcActor();
                            // Player ids are 70 plus the slot number, so three units get 70, 71
                            // and 72. Id lookups scan backward, so one of these wins over a
                            // scripted actor using the same id.
                            this.npcs[i + playerStart].height = i + 70;
                            this.npcs[i + playerStart].startX = npcTemplates[j][0];
                            this.npcs[i + playerStart].focusIndex = 1;
                            this.npcs[i + playerStart].stats.level = npcTemplates[j][1];
                            this.npcs[i + playerStart].stats.exp = npcTemplates[j][2];


                            // The byte casts keep the low 8 bits, so an id above 127 becomes
                            // negative; 200 is stored as -56.
                            this.npcs[i + playerStart].stats.equipSlots[0] = (byte) npcTemplates[j][3];
                            this.npcs[i + playerStart].stats.equipSlots[1] = (byte) npcTemplates[j][4];
                            this.npcs[i + playerStart].stats.equipSlots[2] = (byte) npcTemplates[j][5];

                            // Spawn row j follows template row j, not slot i, so a unit keeps its
                            // spawn point when the required list moves it to another slot.
                            this.npcs[i + playerStart].left = spawnStats[j][0];
                            this.npcs[i + playerStart].top = spawnStats[j][1];
                            this.npcs[i + playerStart].scale = spawnStats[j][2];
                            this.npcs[i + playerStart].setSide(-1);
                            // A failed initialize is only logged, and the actor stays in the
                            // array.
                            try {
                                this.npcs[i + playerStart].initialize();
                            } catch (Exception e) {
                                System.out.println("初始化NPC ID=" + this.npcs[i + playerStart].startX + "出错");
                            }
                            break;
                        } else {
                            j++;
                        }
                    }
                }
            }
            // The count logged includes null slots.
            System.out.println("当前NPC载入完毕,数量=" + this.npcs.length);
            return;
        }
    }

    /**
     * table1 rows are templates (typeId, level, exp, three equipment ids). table2 rows hold spawn
     * x, y and facing for the template with the same index.
     */
    public void setSpawnTables(int[][] table1, int[][] table2) {
        this.npcTemplates = table1;
        this.spawnStats = table2;
    }

   /**
    * The controller gets the same array reference as this instance.
    */
   public void setCollisionMap(short[][] blockMap) {
        this.collisionMap = blockMap;
        NpcManager.mapController.setBlockMap(blockMap);
    }

    /**
     * Searches from the last slot and returns null when npcs is null or the id is absent.
     */
    public NpcActor findNpcById(int npcID) {
        NpcActor target = null;
        if (this.npcs != null) {
            int i = this.npcs.length;
            while (--i >= 0) {
                if (this.npcs[i] != null && this.npcs[i].height == npcID) {
                    target = this.npcs[i];
                    break;
                }
            }
        }
        return target;
    }

    //地图阵
    public void initMap() {
        // Maps 0, 1 and 40 get fixed 18-entry flag patterns and maps 27 to 39 get 18 zeros. Every
        // other map keeps whatever selectedFlags already held before copySelected runs.
        switch (RoleConfig.mapId) {
            case 0:
                RoleConfig.selectedFlags = new int[]{1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0};
                break;
            case 1:
                RoleConfig.selectedFlags = new int[]{1, 0, 0, 1, 1, 0, 1, 0, 0, 0, 0, 1, 1, 0, 1, 0, 0, 0};
                break;
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
                RoleConfig.selectedFlags = new int[18];
                break;
            case 40:
                RoleConfig.selectedFlags = new int[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                break;
            default:
                break;
        }
        RoleConfig.copySelected();
        // The selected roles become the templates and the map's army table gives the spawn rows,
        // with row j of one matched to row j of the other.
        setSpawnTables(RoleConfig.selectedRoles, ArmyTable.armyUnits[RoleConfig.mapId]);
        System.out.println("当前场景人物 设定: MyData.MAP_ID==" + RoleConfig.mapId);
    }


    public void drawMapLayer(Canvas canvas, int ox, int oy) {  //绘制地图
        if (mapController != null) {
            mapController.draw(canvas, (ox - MapController.mapOffsetX) - MapController.viewOffsetX, (oy - MapController.mapOffsetY) - MapController.viewOffsetY);
        }
    }

    /**
     * Compares px with the actor's tile Y and py with its tile X, the same order findNpcAt uses.
     * It selects the first unpressed match in array order.
     */
    public boolean tryTriggerAt(int px, int py) {
        if (this.npcs != null) {
            for (int i = 0; i < this.npcs.length; i++) {
                if (this.npcs[i] != null && !this.npcs[i].pressed && this.npcs[i].getTileY() == px && this.npcs[i].getTileX() == py) {
                    selectNpc(this.npcs[i]);
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * mapController and the instance bitmaps stay set. init rebuilds the sprite and pools because
     * it finds them null.
     */
    public void release() {
        NpcManager.touchListener = null;
        NpcManager.uiSprite = null;
        NpcManager.npcImages = null;
        NpcManager.dropPool = null;
        NpcManager.sprites = null;
    }


    public void drawMiniMap(Canvas canvas, int mapX, int mapY) {  //绘制小地图
        // The radar is hidden while the system dialog is visible, or while MapScreen.state is 1
        // and either skill or item mode is on.
        if (this.npcs != null && !NpcManager.mapController.systemDialog.visible && (MapScreen.state != 1 || !NpcManager.mapController.isSkillMode() && !NpcManager.mapController.isItemMode())) {
            canvas.drawBitmap(ImageAssets.radarBackground, (float) (mapX + 35), (float) (mapY + 25), null);
            Paint lineCtrl = new Paint();
            canvas.save();
            // Each 80 px tile maps to 8 minimap pixels, and the 80 x 80 clip shows a 10 x 10 tile
            // window.
            canvas.clipRect((float) (mapX + 30), (float) (mapY + 20), (float) (mapX + 30 + 80), (float) (mapY + 20 + 80));
            // Example: cursor x 250 gives baseX mapX + 42 and xOffset mapX + 41. An actor with
            // tile x 3 and x 250 gets offX 25, so it lands at mapX + 66, the cursor's fixed spot.
            int baseX = (mapX + 66) - ((NpcManager.mapController.getCursorX() / 80) * 8);
            int baseY = (mapY + 57) - ((NpcManager.mapController.getCursorY() / 80) * 8);
            int xOffset = baseX - ((NpcManager.mapController.getCursorX() % 80) / 8);
            int yOffset = baseY - ((NpcManager.mapController.getCursorY() % 80) / 8);
            for (int i = 0; i < this.npcs.length; i++) {
                if (this.npcs[i] != null && !this.npcs[i].pressed && this.npcs[i].enabled) {
                    if (this.npcs[i].getSide() == -1) {
                        if (this.npcs[i].isIdle()) {
                            // These are ARGB ints for the Android Paint: dark gray for any idle
                            // actor, green for active side -1, red for active side 1 and blue for
                            // every other side.
                            lineCtrl.setColor(-12303292);
                        } else {
                            lineCtrl.setColor(-16711936);
                        }
                    } else if (this.npcs[i].getSide() == 1) {
                        if (this.npcs[i].isIdle()) {
                            lineCtrl.setColor(-12303292);
                        } else {
                            lineCtrl.setColor(-65536);
                        }
                    } else {
                        lineCtrl.setColor(-16776961);
                    }
                    int offX = (this.npcs[i].getTileX() * 8) + (((this.npcs[i].getX() % 80) / 8));
                    int offY = (this.npcs[i].getTileY() * 8) + (((this.npcs[i].getY() % 80) / 8));
                    canvas.drawRect((float) (offX + xOffset), (float) (offY + yOffset), (float) ((offX + xOffset) + 7), (float) ((offY + yOffset) + 7), lineCtrl);
                }
            }
            canvas.restore();
            // The frame is drawn at the canvas origin regardless of mapX and mapY, and the turns
            // left are printed at (78, 130).
            canvas.drawBitmap(ImageAssets.radarFrame, 0, 0, null);
            GameUtils.drawCenteredNumber(canvas, Screen.lSymbols, null, NpcManager.mapController.getTurnsLeft(), 78, 130);
        }
    }


    /**
     * npcs must be non-null. This returns -1 and logs when the id is missing, and otherwise
     * returns the last matching slot.
     */
    public int findNpcIndex(int npcID) {
        int i = this.npcs.length;
        while (--i >= 0) {
            if (this.npcs[i] != null && this.npcs[i].height == npcID) {
                return i;
            }
        }
        System.out.println("没有找到对应numId=" + npcID + "的npc");
        return -1;
    }

    /**
     * x is compared with tile Y and y with tile X. Actors with pressed set are skipped, and the
     * first match in array order is returned.
     */
    public NpcActor findNpcAt(int x, int y) {
        if (this.npcs != null) {
            for (int i = 0; i < this.npcs.length; i++) {
                if (this.npcs[i] != null && !this.npcs[i].pressed && this.npcs[i].getTileY() == x && this.npcs[i].getTileX() == y) {
                    return this.npcs[i];
                }
            }
            return null;
        }
        return null;
    }

    /**
     * npcs must be non-null. Returns the first enabled, unpressed, non-idle actor of the side in
     * array order, or null when none qualifies.
     */
    public NpcActor findActiveNpcOfSide(int side) {
        for (int i = 0; i < this.npcs.length; i++) {
            if (npcs[i] != null && npcs[i].getSide() == side && npcs[i].enabled && !npcs[i].pressed && !npcs[i].isIdle()) {
                return npcs[i];
            }
        }
        return null;
    }

    /**
     * Pools are allocated once (50 images, 60 sprites) and emptied on every init; dropPool is
     * left untouched.
     */
    public void initPools() {
        if (npcImages == null) {
            npcImages = new BitmapHolder[50];
        }
        if (sprites == null) {
            sprites = new Sprite[60];
        }
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = null;
        }
        for (int i = 0; i < npcImages.length; i++) {
            npcImages[i] = null;
        }
    }

    /**
     * Moves the current listener, whether that is the controller or an actor. Nothing happens when
     * there is none.
     */
    public void forwardAt(int x, int y) {
        if (NpcManager.touchListener != null) {
            NpcManager.touchListener.setPosition(x, y);
        }
    }


    /**
     * Info panel for the living actor under the cursor. It shows only while the controller is in
     * map state 0, has not moved and no system dialog is visible.
     */
    public void drawNpcInfo(Canvas canvas, int x, int y) { //绘制base数据面板
        // A new Paint is made on each call and is used only for the name text.
        Paint psh = new Paint();
        if (this.npcs != null) {
            if (!NpcManager.mapController.systemDialog.visible && NpcManager.mapController.isIdle() && !NpcManager.mapController.moved) {
                int nx = x;
                int ny = y;
                // With the controller near the left edge (left under 114), the panel moves 686 px
                // right; 114 + 686 equals the 800 px layout width.
                if (NpcManager.mapController.left < 114) {
                    nx += 686;
                }
                for (int i = 0; i < this.npcs.length; i++) {
                    // The cursor position is divided by 80 to get its tile, and each actor is
                    // compared with it by tile. Every unpressed actor on that tile draws a panel
                    // over the same spot.
                    if (this.npcs[i] != null && !this.npcs[i].pressed && this.npcs[i].getTileY() == NpcManager.mapController.getCursorY() / 80 && this.npcs[i].getTileX() == NpcManager.mapController.getCursorX() / 80) {
                        switch (this.npcs[i].getSide()) {
                            // Side -1 gets the full panel on frameEnemy: level, hp as current/max,
                            // attack, defense, speed, crit and dodge rate, in rows 20 px apart
                            // starting at ny + 28. Sides 0 and 1 show only level and attack on
                            // frameAlly.
                            case -1:
                                canvas.drawBitmap(frameEnemy, (float) nx, (float) ny, null);
                                GameUtils.drawNumber(canvas, Screen.blueDigits, this.npcs[i].stats.level, nx + 48, (ny + 8) + 20, true);
                                GameUtils.drawNumberPairAligned(canvas, Screen.blueDigits, Screen.blueDigits[13], this.npcs[i].stats.getHp(), this.npcs[i].stats.getMaxHp(), nx + 48, (ny + 8) + 40, -1);
                                GameUtils.drawNumber(canvas, Screen.blueDigits, this.npcs[i].stats.getFinalAttack(), nx + 48, (ny + 8) + 60, true);
                                GameUtils.drawNumber(canvas, Screen.blueDigits, this.npcs[i].stats.getFinalHit(), nx + 48, (ny + 8) + 80, true);
                                GameUtils.drawNumber(canvas, Screen.blueDigits, this.npcs[i].stats.getFinalSpeed(), nx + 48, (ny + 8) + 100, true);
                                GameUtils.drawSignedNumber(canvas, Screen.blueDigits, Screen.blueDigits[14], this.npcs[i].stats.getCritRate(), nx + 48, (ny + 8) + 120, -1, false);
                                GameUtils.drawSignedNumber(canvas, Screen.blueDigits, Screen.blueDigits[14], this.npcs[i].stats.getDodgeRate(), nx + 48, (ny + 8) + 140, -1, false);
                                break;
                            case 0:
                                canvas.drawBitmap(frameAlly, (float) nx, (float) ny, null);
                                GameUtils.drawNumber(canvas, Screen.blueDigits, this.npcs[i].stats.level, nx + 48, (ny + 8) + 20, true);
                                GameUtils.drawNumber(canvas, Screen.blueDigits, this.npcs[i].stats.getFinalAttack(), nx + 48, (ny + 8) + 40, true);
                                break;
                            case 1:
                                canvas.drawBitmap(frameAlly, (float) nx, (float) ny, null);
                                GameUtils.drawNumber(canvas, Screen.blueDigits, this.npcs[i].stats.level, nx + 48, (ny + 8) + 20, true);
                                GameUtils.drawNumber(canvas, Screen.blueDigits, this.npcs[i].stats.getFinalAttack(), nx + 48, (ny + 8) + 40, true);
                                break;
                        }
                        // The name is drawn in white at size 12 for every side, looked up by type
                        // in npcNames.
                        psh.setColor(-1);
                        psh.setTextSize(12);
                        canvas.drawText(NpcActor.npcNames[this.npcs[i].startX], (float) (nx + 46), (float) (ny + 17), psh);
                    }
                }
            }
        }
    }

    /**
     * The controller is created once but re-initialised on every call, and it becomes the listener
     * so input starts on the map.
     */
    public void initListener() {
        if (mapController == null) {
            mapController = new MapScreen();
        }
        mapController.init();
        setListener(mapController);
    }

    /**
     * The current listener gets the key first. Key 40 then hands input back to the controller, so
     * the old listener still sees that key.
     */
    public void onKeyAction(int key) {
        if (touchListener != null) {
            touchListener.onPress(key);
        }
        switch (key) {
            case 40:
                setListener(NpcManager.mapController);
                return;
            default:
                return;
        }
    }

    /**
     * The skill overlay and its slots are set up only on the first call; later calls keep its
     * state.
     */
    public void initOverlay() {
        if (this.overlay == null) {
            this.overlay = new SkillManager();
            this.overlay.initSlots();
        }
    }

    public void reset() {

    }

    /**
     * npcs must be non-null. Every enabled side 1 actor gets setStatus(5, 5, 0), and side -1 and
     * side 0 actors are not touched.
     */
    public void moveAllies() {
        int i = this.npcs.length;
        while (--i >= 0) {
            if (this.npcs[i] != null && this.npcs[i].enabled && this.npcs[i].getSide() == 1) {
                this.npcs[i].setStatus(5, 5, 0);
            }
        }
    }

    /**
     * One row per slot holding tile Y then tile X, or -1, -1 for empty slots and hidden or dead
     * actors; the array has the same shape as new int[n][2].
     */
    public int[][] getNpcGrid() {
        int[][] result = (int[][]) Array.newInstance(Integer.TYPE, new int[]{this.npcs.length, 2});
        for (int i = 0; i < result.length; i++) {
            if (this.npcs[i] != null && this.npcs[i].enabled && !this.npcs[i].pressed) {
                result[i][0] = this.npcs[i].getTileY();
                result[i][1] = this.npcs[i].getTileX();
            } else {
                result[i][0] = -1;
                result[i][1] = -1;
            }
        }
        return result;
    }

    /**
     * Starts the turn of every unit on the map. A unit at 0 HP whose defeat has not started yet
     * keeps its turn done.
     */
    public void stepNpcs() {
        if (this.npcs != null) {
            for (int i = 0; i < this.npcs.length; i++) {
                // Actors whose stats report dead are skipped, so they keep their turn-done state
                // until their defeat starts.
                if (this.npcs[i] != null && this.npcs[i].enabled && !this.npcs[i].pressed && !this.npcs[i].stats.isDead()) {
                    this.npcs[i].reset();
                }
            }
        }
    }

    /**
     * Pushes the controlled unit back out of blocked tiles after it moves. collisionMap is indexed
     * [row][col] in 80 px tiles, where 1 is blocked and 0 is open. halfW and halfH are half the
     * unit's box. This runs only while the listener has a move target and its focusIndex is 0.
     */
    public void resolveCollision() {  //地图人物碰撞处理: 撞墙时退回格子边缘, 擦角时沿墙滑动
        if (NpcManager.touchListener.offsets[0] != -1 && NpcManager.touchListener.focusIndex == 0) {
            this.lastX = NpcManager.touchListener.left;
            this.lastY = NpcManager.touchListener.top;
            this.halfW = NpcManager.touchListener.repeatDelay / 2;
            this.halfH = NpcManager.touchListener.repeatRate / 2;
            // scale chooses which edge is tested: 0 the top, 1 the bottom, 2 the left and 3 the
            // right. It also sets the row or column used for the wall and for the two corners
            // beside it.
            switch (NpcManager.touchListener.scale) {
                case 0:
                    this.gridRow = (this.lastY - this.halfH) / 80;
                    this.gridCol = this.lastX / 80;
                    if (this.collisionMap[this.gridRow][this.gridCol] == 1) {
                        // Snaps the top edge onto the first pixel below the wall. Example: wall
                        // row 3 with halfH 20 gives top 340, so the top edge sits at 320, which
                        // is in row 4.
                        NpcManager.touchListener.top = ((this.gridRow + 1) * 80) + this.halfH;
                        if (this.lastX % 80 < 40) {
                            // The unit slides sideways by 2 px only when the tile beside it and
                            // the tile beside the wall are both open. A unit in the left half of
                            // its tile tries to go left, and one in the right half tries to go
                            // right.
                            if (this.gridCol - 1 >= 0 && this.collisionMap[this.lastY / 80][this.gridCol - 1] == 0 && this.collisionMap[(this.lastY / 80) - 1][this.gridCol - 1] == 0) {
                                NpcManager.touchListener.left -= 2;
                                return;
                            }
                            return;
                        } else if (this.gridCol + 1 < this.collisionMap[0].length && this.collisionMap[this.lastY / 80][this.gridCol + 1] == 0 && this.collisionMap[(this.lastY / 80) - 1][this.gridCol + 1] == 0) {
                            NpcManager.touchListener.left += 2;
                            return;
                        } else {
                            return;
                        }
                    } else if (this.collisionMap[(this.lastY - this.halfH) / 80][(this.lastX - this.halfW) / 80] == 1) {
                        NpcManager.touchListener.top = ((this.gridRow + 1) * 80) + this.halfH;
                        NpcManager.touchListener.left += 2;
                        return;
                    } else if (this.collisionMap[(this.lastY - this.halfH) / 80][(this.lastX + this.halfW) / 80] == 1) {
                        NpcManager.touchListener.top = ((this.gridRow + 1) * 80) + this.halfH;
                        NpcManager.touchListener.left -= 2;
                        return;
                    } else {
                        return;
                    }
                case 1:
                    this.gridRow = (this.lastY + this.halfH) / 80;
                    this.gridCol = this.lastX / 80;
                    // Below the last row counts as a wall, which keeps the unit inside the map's
                    // bottom edge.
                    if (this.gridRow >= this.collisionMap.length) {
                        // The extra -1 keeps the bottom edge in the row above. Example: wall row 5
                        // with halfH 20 gives top 379, so the edge is at 399 in row 4; without it
                        // the edge would be at 400 and still read row 5. Up and left need no -1,
                        // because (row + 1) * 80 is already the next tile's first pixel.
                        NpcManager.touchListener.top = (this.gridRow * 80) - this.halfH;
                        NpcManager.touchListener.top--;
                        return;
                    } else if (this.collisionMap[this.gridRow][this.gridCol] == 1) {
                        NpcManager.touchListener.top = (this.gridRow * 80) - this.halfH;
                        NpcManager.touchListener.top--;
                        if (this.lastX % 80 < 40) {
                            if (this.gridCol - 1 >= 0 && this.collisionMap[this.lastY / 80][this.gridCol - 1] == 0 && this.collisionMap[(this.lastY / 80) + 1][this.gridCol - 1] == 0) {
                                NpcManager.touchListener.left -= 2;
                                return;
                            }
                            return;
                        } else if (this.gridCol + 1 < this.collisionMap[0].length && this.collisionMap[this.lastY / 80][this.gridCol + 1] == 0 && this.collisionMap[(this.lastY / 80) + 1][this.gridCol + 1] == 0) {
                            NpcManager.touchListener.left += 2;
                            return;
                        } else {
                            return;
                        }
                    } else if (this.collisionMap[(this.lastY + this.halfH) / 80][(this.lastX - this.halfW) / 80] == 1) {
                        NpcManager.touchListener.top = (this.gridRow * 80) - this.halfH;
                        NpcManager.touchListener.top--;
                        NpcManager.touchListener.left += 2;
                        return;
                    } else if (this.collisionMap[(this.lastY + this.halfH) / 80][(this.lastX + this.halfW) / 80] == 1) {
                        NpcManager.touchListener.top = (this.gridRow * 80) - this.halfH;
                        NpcManager.touchListener.top--;
                        NpcManager.touchListener.left -= 2;
                        return;
                    } else {
                        return;
                    }
                case 2:
                    // Example: halfW 20 and left 175 put the left edge at 155, in column 1. If
                    // column 1 is a wall, left becomes 2 * 80 + 20 = 180, so the edge sits at 160,
                    // the first pixel of column 2.
                    this.gridRow = this.lastY / 80;
                    this.gridCol = (this.lastX - this.halfW) / 80;
                    if (this.collisionMap[this.gridRow][this.gridCol] == 1) {
                        NpcManager.touchListener.left = ((this.gridCol + 1) * 80) + this.halfW;
                        if (this.lastY % 80 < 40) {
                            if (this.gridRow - 1 >= 0 && this.collisionMap[this.gridRow - 1][this.lastX / 80] == 0 && this.collisionMap[this.gridRow - 1][(this.lastX / 80) - 1] == 0) {
                                NpcManager.touchListener.top -= 2;
                                return;
                            }
                            return;
                        } else if (this.gridRow + 1 < this.collisionMap.length && this.collisionMap[this.gridRow + 1][this.lastX / 80] == 0 && this.collisionMap[this.gridRow + 1][(this.lastX / 80) - 1] == 0) {
                            NpcManager.touchListener.top += 2;
                            return;
                        } else {
                            return;
                        }
                    } else if (this.collisionMap[(this.lastY - this.halfH) / 80][(this.lastX - this.halfW) / 80] == 1) {
                        NpcManager.touchListener.left = ((this.gridCol + 1) * 80) + this.halfW;
                        NpcManager.touchListener.top += 2;
                        return;
                    } else if (this.collisionMap[(this.lastY + this.halfH) / 80][(this.lastX - this.halfW) / 80] == 1) {
                        NpcManager.touchListener.left = ((this.gridCol + 1) * 80) + this.halfW;
                        NpcManager.touchListener.top -= 2;
                        return;
                    } else {
                        return;
                    }
                case 3:
                    this.gridRow = this.lastY / 80;
                    this.gridCol = (this.lastX + this.halfW) / 80;
                    // Past the last column counts as a wall, like the bottom border in case 1. The
                    // -1 keeps the right edge in the column before it.
                    if (this.gridCol >= this.collisionMap[0].length) {
                        NpcManager.touchListener.left = (this.gridCol * 80) - this.halfW;
                        NpcManager.touchListener.left--;
                        return;
                    } else if (this.collisionMap[this.gridRow][this.gridCol] == 1) {
                        NpcManager.touchListener.left = (this.gridCol * 80) - this.halfW;
                        NpcManager.touchListener.left--;
                        if (this.lastY % 80 < 40) {
                            if (this.gridRow - 1 >= 0 && this.collisionMap[this.gridRow - 1][this.lastX / 80] == 0 && this.collisionMap[this.gridRow - 1][(this.lastX / 80) + 1] == 0) {
                                NpcManager.touchListener.top -= 2;
                                return;
                            }
                            return;
                        } else if (this.gridRow + 1 < this.collisionMap.length && this.collisionMap[this.gridRow + 1][this.lastX / 80] == 0 && this.collisionMap[this.gridRow + 1][(this.lastX / 80) + 1] == 0) {
                            NpcManager.touchListener.top += 2;
                            return;
                        } else {
                            return;
                        }
                    } else if (this.collisionMap[(this.lastY - this.halfH) / 80][(this.lastX + this.halfW) / 80] == 1) {
                        NpcManager.touchListener.left = (this.gridCol * 80) - this.halfW;
                        NpcManager.touchListener.left--;
                        NpcManager.touchListener.top += 2;
                        return;
                    } else if (this.collisionMap[(this.lastY + this.halfH) / 80][(this.lastX + this.halfW) / 80] == 1) {
                        NpcManager.touchListener.left = (this.gridCol * 80) - this.halfW;
                        NpcManager.touchListener.left--;
                        NpcManager.touchListener.top -= 2;
                        return;
                    } else {
                        return;
                    }
                default:
                    return;
            }
        }
    }


    /**
     * True when no visible side -1 actor still has its turn (isTurnOver() false); false when npcs is
     * null.
     */
    public boolean allPlayerTurnsOver() {
        if (this.npcs != null) {
            for (int i = 0; i < this.npcs.length; i++) {
                if (this.npcs[i] != null && this.npcs[i].getSide() == -1 && this.npcs[i].enabled && !this.npcs[i].isTurnOver()) {
                    return false;
                }
            }
            // The answer is also true when there are no side -1 actors, or when every slot is
            // null.
            return true;
        }
        return false;
    }

    /**
     * True when every side 1 actor is defeated or isTurnOver() holds; false when npcs is
     * null.
     */
    public boolean allEnemyTurnsOver() {
        if (this.npcs != null) {
            for (int i = 0; i < this.npcs.length; i++) {
                if (this.npcs[i] != null && this.npcs[i].getSide() == 1 && !this.npcs[i].pressed && !this.npcs[i].isTurnOver()) {
                    return false;
                }
            }
            // The answer is also true when the array holds no side 1 actors.
            return true;
        }
        return false;
    }

    /**
     * Counts living side -1 actors; countEnemyUnits counts living side 1 ones, and the All versions
     * also include dead ones.
     */
    public int countPlayerUnits() {
        if (this.npcs != null) {
            int count = 0;
            for (int i = 0; i < this.npcs.length; i++) {
                if (this.npcs[i] != null && !this.npcs[i].pressed && this.npcs[i].getSide() == -1) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }

    public int countEnemyUnits() {
        if (this.npcs != null) {
            int count = 0;
            for (int i = 0; i < this.npcs.length; i++) {
                if (this.npcs[i] != null && !this.npcs[i].pressed && this.npcs[i].getSide() == 1) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }

    public int countPlayerUnitsAll() {
        if (this.npcs != null) {
            int count = 0;
            for (int i = 0; i < this.npcs.length; i++) {
                if (this.npcs[i] != null && this.npcs[i].getSide() == -1) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }

    public int countEnemyUnitsAll() {
        if (this.npcs != null) {
            int count = 0;
            for (int i = 0; i < this.npcs.length; i++) {
                if (this.npcs[i] != null && this.npcs[i].getSide() == 1) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }

    /**
     * Sums getFinalAttack() over living side 1 actors; sumPlayerAttack does the same for side
     * -1.
     */
    public int sumEnemyAttack() {
        if (this.npcs != null) {
            int total = 0;
            for (int i = 0; i < this.npcs.length; i++) {
                if (this.npcs[i] != null && !this.npcs[i].pressed && this.npcs[i].getSide() == 1) {
                    total += this.npcs[i].stats.getFinalAttack();
                }
            }
            return total;
        }
        return 0;
    }

    public int sumPlayerAttack() {
        if (this.npcs != null) {
            int total = 0;
            for (int i = 0; i < this.npcs.length; i++) {
                if (this.npcs[i] != null && !this.npcs[i].pressed && this.npcs[i].getSide() == -1) {
                    total += this.npcs[i].stats.getFinalAttack();
                }
            }
            return total;
        }
        return 0;
    }

    /**
     * -1 in offsets means no target, which also stops resolveCollision from acting.
     */
    public void resetTarget() { //取消选中
        if (NpcManager.touchListener != null) {
            NpcManager.touchListener.offsets[0] = -1;
            NpcManager.touchListener.offsets[1] = -1;
        }
    }

    /**
     * Refreshes head markers from side -1 actors: -1 when defeated (pressed), 1 when isTurnOver()
     * holds, 0 otherwise. The head is found by matching typeId against selectedRoles.
     */
    public void updateHitFlags() {
        int hitCount = 0;

        // npcs must be non-null, and update calls this only inside its null check. When two side
        // -1 actors share a type, the later slot decides that head's marker.
        for (int i = 0; i < this.npcs.length; i++) {
            if (this.npcs[i] != null && this.npcs[i].getSide() == -1) {
                if (this.npcs[i].pressed) {
                    hitFlags[indexOfNpcId(this.npcs[i].startX)] = -1;
                } else if (this.npcs[i].isTurnOver()) {
                    hitFlags[indexOfNpcId(this.npcs[i].startX)] = 1;
                } else {
                    hitFlags[indexOfNpcId(this.npcs[i].startX)] = 0;
                }
                hitCount++;
            }
        }
    }


    public void update() {
        if (npcs != null) {
            // Actors with pressed set are not updated. Head markers are refreshed after the actors
            // so they show this frame's results.
            for (int i = 0; i < this.npcs.length; i++) {
                if (this.npcs[i] != null) {
                    if (!this.npcs[i].pressed) {
                        this.npcs[i].update();
                    }
                }
            }
            updateHitFlags();
        }
        if (mapController != null) {
            mapController.updateFrame();
        }
        // Collision runs after the controller's frame update, so it corrects that frame's movement
        // before anything is drawn.
        if (!GameOptions.paused) { //暂停时不做碰撞
            resolveCollision();
        }
        // Win is checked before loss, so if both hold on the same frame the battle counts as won.
        if (outcome == 0 && GameScene.mode == 0) {
            if (checkWin()) {
                outcome = 1;
                GameScene.mode = 6;
            } else if (checkLose()) {
                outcome = -1;
                GameScene.mode = 6;
            }
        }
        if (GameScene.mode == 6) {
            // Example: a turns-out loss sets 60 and mode 6, and the same call counts down to 59.
            // Transition 2 then starts on the 60th update, counting that first one.
            if (delayTicks > 0) {
                delayTicks--;
                if (delayTicks == 0) {
                    SceneTransition.setTransition(2);
                }
            } else if (!SceneTransition.isTransitioning()) {
                if (outcome == -1) {
                    NpcManager.mapController.hud.setState((byte) 5);
                } else if (outcome == 1) {
                    Screen.clearHitEffects();
                    NpcManager.mapController.hud.setState((byte) 4);
                }
                SceneTransition.setTransition(0);
            }
        }
    }
}
