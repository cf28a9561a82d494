/*
 * Holds map trigger data and drives map scripts and loading from a per-map table of integer rows.
 * loadRows parses text into the jagged rows array, and applyRow then picks one row and passes its
 * code column to LoadingScreen, recording it in currentCode. checkTriggers runs on the current
 * RoleConfig.mapId: it scans the scene's NPCs and selects a ScriptRunner script the first time an
 * enabled side -1 actor crosses a position threshold. Per-instance boolean guards make each script
 * fire once, and initSprites clears them together with the sprite slots.
 */
package app.script;

import app.dialog.TextUtil;
import app.script2.ScriptRunner;
import com.app.ui.cg.GameScene;
import com.a.a.a.loading.LoadingScreen;
import com.selnorex.Sprite;
import game.npc.RoleConfig;
import npc.NpcActor;

// Trigger tables: each group has a code byte and a table of coordinate pairs.
public class MapScriptController {
    /**
     * Static, so it is shared by every controller instance; initSprites sets it back to false.
     */
    public static boolean initialized = false;

    /**
     * Groups one to four use code 8 with five or seven pairs each, group nine uses code 5, and
     * every other group uses -1 with one to three pairs; groups eight and nine share the pair {19,
     * 20}.
     */
    public static byte groupOneCode = 8;
    public static byte[][] groupOnePairs = { { 12, 6 }, { 13, 6 }, { 14, 5 }, { 15, 4 }, { 16, 6 } };
    public static byte groupTwoCode = 8;
    public static byte[][] groupTwoPairs = { { 12, 12 }, { 13, 9 }, { 14, 10 }, { 14, 11 }, { 15, 14 }, { 15, 15 }, { 16, 12 } };
    public static byte groupThreeCode = 8;
    public static byte[][] groupThreePairs = { { 17, 8 }, { 18, 7 }, { 19, 8 }, { 20, 7 }, { 21, 7 } };
    public static byte groupFourCode = 8;
    public static byte[][] groupFourPairs = { { 17, 11 }, { 18, 13 }, { 19, 11 }, { 20, 12 }, { 21, 12 } };
    public static byte groupFiveCode = -1;
    public static byte[][] groupFivePairs = { { 18, 8 } };
    public static byte groupSixCode = -1;
    public static byte[][] groupSixPairs = { { 5, 14 } };
    public static byte groupSevenCode = -1;
    public static byte[][] groupSevenPairs = { { 9, 17 } };
    public static byte groupEightCode = -1;
    public static byte[][] groupEightPairs = { { 19, 20 } };
    public static byte groupNineCode = 5;
    public static byte[][] groupNinePairs = { { 19, 20 } };
    public static byte groupTenCode = -1;
    public static byte[][] groupTenPairs = { { 19, 11 } };
    public static byte groupElevenCode = -1;
    public static byte[][] groupElevenPairs = { { 19, 2 } };
    public static byte groupTwelveCode = -1;
    public static byte[][] groupTwelvePairs = { { 8, 4 } };
    public static byte groupThirteenCode = -1;
    public static byte[][] groupThirteenPairs = { { 15, 10 } };
    public static byte groupFourteenCode = -1;
    public static byte[][] groupFourteenPairs = { { 8, 18 } };
    public static byte groupFifteenCode = -1;
    public static byte[][] groupFifteenPairs = { { 4, 20 }, { 4, 21 }, { 4, 22 } };
    public static byte groupSixteenCode = -1;
    public static byte[][] groupSixteenPairs = { { 12, 17 } };
    public static byte groupSeventeenCode = -1;
    public static byte[][] groupSeventeenPairs = { { 17, 12 } };
    public static byte groupEighteenCode = -1;
    public static byte[][] groupEighteenPairs = { { 23, 7 } };
    public static byte groupNineteenCode = -1;
    public static byte[][] groupNineteenPairs = { { 17, 2 }, { 22, 9 } };
    public static byte groupTwentyCode = -1;
    public static byte[][] groupTwentyPairs = { { 12, 2 } };
    public static byte groupTwentyOneCode = -1;
    public static byte[][] groupTwentyOnePairs = { { 13, 22 } };
    public static byte groupTwentyTwoCode = -1;
    public static byte[][] groupTwentyTwoPairs = { { 21, 12 } };
    public static byte groupTwentyThreeCode = -1;
    public static byte[][] groupTwentyThreePairs = { { 6, 8 } };
    /**
     * Jagged table filled by loadRows, one inner array per input line, each as wide as that line's
     * column count; null after loadRows(null) or loadRows("null").
     */
    public int[][] rows;
    /**
     * Written by applyRow for every code except -1000.
     */
    public int currentCode;
    /**
     * Null until initSprites allocates ten empty slots.
     */
    private Sprite[] sprites;

    // Guards that keep each script from being started twice.
    private boolean startedAtOne = false;
    private boolean startedAtFour = false;
    private boolean startedAtFive = false;
    /**
     * The two map 6 guards are independent, so both scripts 1 and 2 can fire on that map, each
     * once.
     */
    private boolean triggeredSixA = false;
    private boolean triggeredSixB = false;

    private int counterA = 0;
    private int counterB = 0;
    private int counterC = 0;
    private int lastIdA = -1;
    private int lastIdB = -1;

    private void resetState() {
    }


    /** Map names by index. */
    public static final String[] labelTable = new String[] {
            "临安城-郊外",
            "宣德殿",
            "临安城-郊外",
            "宣德殿",
            "临安城-北门",
            "临安城-东门",
            "临安城-南门",
            "临安城-西门",
            "临安城-北门",
            "龙湛台-练功房",
            "临安城-集市",
            "临安城-东门",
            "临安城-西门",
            "临安城-南门",
            "临安城-北门",
            "临安城-皇城",
            "临安城-居民区",
            "沧山溶洞-天狼",
            "沧山溶洞-百冠",
            "沧山溶洞-中枢",
            "沧山溶洞-千鹤",
            "湛台-练功房",
            "龙湛台-议事堂",
            "龙湛台-天枢居",
            "宣德殿",
            "临安城-聚宝阁",
            "宋军营寨-环庆帅帐前",
            "环庆帅帐内",
            "无",
            "无",
            "五丈原-诸葛武侯墓",
            "五丈原-古墓小径",
            "五丈原北面-葫芦沟",
            "五丈原南面-燕子窝",
            "五丈原西面-棋盘山",
            "五丈原东面-斜谷",
            "诸葛武侯墓-生门",
            "诸葛武侯墓-休门",
            "诸葛武侯墓-伤门",
            "诸葛武侯墓-杜门",
            "诸葛武侯墓-开门",
            "诸葛武侯墓-死门",
            "诸葛武侯墓-惊门",
            "诸葛武侯墓-景门",
            "金军营寨-仓库",
            "金军营寨-正营",
            "宋军大营",
            "无",
            "无",
            "无",
            "天回镇",
            "五丈原西面-棋盘山",
            "天回镇",
            "宋军大营-入口",
            "宋军大营-点将营",
            "宋军大营-营中",
            "金军大营",
            "金军大营-完颜帐",
            "宣德殿",
            "临安城-北门",
            "临安城-东门",
            "临安城-西门",
            "临安城-南门",
            "临安城-北门",
            "南雁山",
            "清风洞-百鸟",
            "清风洞-雁形",
            "清风洞-玄襄",
            "清风洞-伏地",
            "清风洞-车悬",
            "玄山-离域",
            "玄山-乾域",
            "玄山-坤域",
            "玄山-坎域",
            "玄山-兑域",
            "玄山-巽域",
            "玄山-艮域",
            "玄山-震域",
            "云塔小径",
            "云塔-风",
            "云塔-雾",
            "云塔-雨",
            "云塔-冰",
            "无",
            "无",
            "云塔-天门",
            "炼狱小径",
            "五行炼狱-金炼狱",
            "五行炼狱-木炼狱",
            "五行炼狱-水炼狱",
            "五行炼狱-火炼狱",
            "五行炼狱-土炼狱",
            "无",
            "无",
            "无",
            "无",
            "无",
            "无",
            "无",
            "无",
            "无",
            "无" };

    public static int unsetIndexA = -1;
    public static int unsetIndexB = -1;
    public static int unsetIndexC = -1;
    public static int unsetIndexD = -1;

    /** Allocates ten sprite slots. */
    public void initSprites() {
        // A second call replaces the array, so any sprites already stored are dropped. Each level
        // load also clears the guards (and NpcActor's turn-6 guard), so a retried level starts its
        // scripts again.
        sprites = new Sprite[10];
        // Clearing these lets checkTriggers fire each map's script again after the next level
        // load.
        startedAtOne = startedAtFour = startedAtFive = triggeredSixA = triggeredSixB = false;
        initialized = false;
    }

    /**
     * Reads the given row and passes its code (index 11) to the loading screen:
     * -1000 starts mode 1, the listed negative codes mode 3, anything else mode 2.
     */
    public void applyRow(int rowId) {
        // rows must be non-null, which it is not after loadRows(null), and rowId must be in
        // range. The row needs at least 15 entries, because indexes 0 to 14 are all read and a
        // shorter row throws before the switch.
        int[] row = rows[rowId];
        int f0 = row[0];
        int f1 = row[1];
        int f2 = row[2];
        int f3 = row[3];
        int f4 = row[4];
        int f5 = row[5];
        int f6 = row[6];
        int f7 = row[7];
        int f8 = row[8];
        int f9 = row[9];
        int f10 = row[10];
        // Only the value at index 11 picks the branch; for example a row whose index 11 holds -3
        // gives action 3, sets currentCode to -3 and calls start2(3, -3), while 7 goes to default
        // and calls start2(2, 7).
        int code = row[11];
        int f12 = row[12];
        int f13 = row[13];
        int f14 = row[14];
        int action;
            switch (code) {
                // This case passes -1 instead of the code and leaves currentCode unchanged, so
                // currentCode keeps the previous row's value.
                case -1000: {
                    action = 1;
                    LoadingScreen.start2(action, -1);
                    break;
                }
                // Only these six negatives take mode 3; other negatives such as -5 to -9 or -12
                // fall to the default branch and use mode 2.
                case -11:
                case -10:
                case -4:
                case -3:
                case -2:
                case -1: {
                    action = 3;
                    currentCode = code;
                    LoadingScreen.start2(action, code);
                    break;
                }
                default: {
                    action = 2;
                    currentCode = code;
                    LoadingScreen.start2(action, code);
                    break;
                }
            }
    }

    /**
     * Reads the rows section of data/data_N.txt: one row a line, its numbers split by '|'. Null or
     * the text "null" clears the rows.
     */
    public void loadRows(String text) {
        // Both forms clear the table and return before any parsing.
        if (text == null || text.equals("null")) {
            rows = null;
            return;
        }
        // The text is trimmed first, so blank leading or trailing lines do not become rows; the
        // separator passed is the two-character CRLF sequence, so "1|2|3\r\n4|5" gives rows {1, 2,
        // 3} and {4, 5}.
        String[] lines = TextUtil.instance.splitString(text.trim(), "\r\n");
        // rows is replaced here, before parsing, so a later parse failure leaves the new, partly
        // filled table in place and the old rows are gone.
        rows = new int[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            String[] cols = TextUtil.instance.splitString(lines[i].trim(), "|");
            rows[i] = new int[cols.length];
            for (int j = 0; j < cols.length; j++) {
                // Each column is trimmed before parsing, so " 12 " reads as 12; an empty or
                // non-numeric column makes parseInt throw NumberFormatException out of this
                // method.
                rows[i][j] = Integer.parseInt(cols[j].trim());
            }
        }
    }

    /**
     * Starts the current turn's script once an active actor on side -1
     * has passed that turn's trigger position.
     */
    public void checkTriggers() {
        // Only maps 1, 4, 5 and 6 have triggers; any other id returns without touching the NPC
        // list.
        switch(RoleConfig.mapId) {
        case 1:
            // The break after starting the script leaves only this for loop, skipping the
            // remaining NPCs; once the guard is set, later calls still scan every NPC but start
            // nothing.
            for (int i = 0; i < GameScene.instance.world.entityManager.npcs.length; i++) {
                final NpcActor currentNpc = GameScene.instance.world.entityManager.npcs[i];
                if (currentNpc != null && currentNpc.enabled) {
                    // Fires when top is at or below 240, for example top 200 fires and 241 does
                    // not; maps 4 and 5 instead fire when top reaches 1200 or 560 or more.
                    if (currentNpc.getSide() == -1 && 240 >= currentNpc.top) {
                        if (!startedAtOne) {
                            startedAtOne = true;
                            GameScene.instance.world.scriptRunner.selectScript(1);
                            System.out.println("启动脚本");
                            break;
                        }
                    }
                }
            }
            break;
        case 4:
            for (int i = 0; i < GameScene.instance.world.entityManager.npcs.length; i++) {
                final NpcActor npc = GameScene.instance.world.entityManager.npcs[i];
                if (npc != null && npc.enabled) {
                    if (npc.getSide() == -1) {
                        // Printed on every call for each enabled side -1 NPC, whether or not the
                        // script has already started.
                        System.out.println("npc4.y===" + npc.top);
                        if (npc.top >= 1200) {
                            System.out.println("脚本进入");
                            if (!startedAtFour) {
                                startedAtFour = true;
                                GameScene.instance.world.scriptRunner.selectScript(1);
                                System.out.println("启动脚本");
                                break;
                            }
                        }
                    }
                }
            }
            break;
        case 5:
            for (int i = 0; i < GameScene.instance.world.entityManager.npcs.length; i++) {
                final NpcActor npc = GameScene.instance.world.entityManager.npcs[i];
                if (npc != null && npc.enabled) {
                    if (npc.getSide() == -1) {
                        // As on map 4, this prints on every call for each qualifying NPC, even
                        // after startedAtFive is set.
                        System.out.println("npc5.y===" + npc.top);
                        if (npc.top >= 560) {
                            if (!startedAtFive) {
                                startedAtFive = true;
                                GameScene.instance.world.scriptRunner.selectScript(2);
                                break;
                            }
                        }
                    }
                }
            }
            break;
        case 6:
            for(int i=0;i<GameScene.instance.world.entityManager.npcs.length;i++) {
                final NpcActor currentNpc=GameScene.instance.world.entityManager.npcs[i];
                if (currentNpc!=null) {
                    if (currentNpc.enabled) {
                        if (currentNpc.getSide() == -1) {
                            // The left check comes first, so an NPC past both thresholds only
                            // counts for the first script; the second needs left at most 1040 and
                            // top above 960, for example left 900 and top 1000.
                            if (currentNpc.left > 1040) {
                                if (!triggeredSixA) {
                                    triggeredSixA = true;
                                    GameScene.instance.world.scriptRunner.selectScript(1);
                                    break;
                                }
                            }
                            else if (currentNpc.top > 960) {
                                if (!triggeredSixB) {
                                    triggeredSixB = true;
                                    GameScene.instance.world.scriptRunner.selectScript(2);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Meant to be called each frame; resetState runs only while ScriptRunner reports no script
     * running.
     */
    public void tick() {
        if (!ScriptRunner.isRunning()) {
            resetState();
        }
    }
}
