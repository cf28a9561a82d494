/*
 * Runs one playing scene: the static mode byte decides whether the world map, the summary menu,
 * the popup panel or the NPC HUD gets touches, updates and draw calls. The script runner reports
 * opcodes to onCommand, which steers the world, switches modes, rewrites tiles and schedules level
 * loads. startLevel must run first: it builds or reuses the world, overlay and menu and registers
 * this scene as the runner's listener. On levels 21-25 it also starts a tutorial chain, kept in
 * the static tutorialStep, which update advances and render draws as a blinking hint while mode is
 * 7.
 */
package com.app.ui.cg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import app.assets.ImageAssets;
import app.script.MapController;
import app.script.MapScriptController;
import app.script2.ScriptListener;
import app.script2.ScriptRunner;
import bag.BagStore;
import com.a.a.a.loading.LoadingScreen;
import com.a.a.a.screen.MainMenuScreen;
import com.core.GameCore;
import com.selnorex.RenderContext;
import com.selnorex.Sprite;
import game.npc.GameSaveManager;
import game.npc.RoleConfig;
import hud.Screen;
import npc.NpcManager;
import app.dialog.GameOptions;

public class GameScene implements ScriptListener
{
  /**
   * Starts at -1000, which matches no case in advanceTutorial or drawTutorialHint, so no tutorial
   * step runs until startLevel sets 100, 200, 300, 400 or 500.
   */
  public static int tutorialStep=-1000;
  /**
   * Frame countdown for the hint steps 103, 106, 109 and 112. It is set to 30 and lowered once per
   * update, and the step moves on when it drops below zero: 30 is lowered to 29 and so on down to
   * -1, so that happens on the 31st update.
   */
  public static int delay=0;
  /**
   * Set by the constructor, so it holds the most recently built scene.
   */
  public static GameScene instance;
  /**
   * Created on the first startLevel and set to null by release. update, render, onTouch and most
   * opcodes read it, so they need a loaded level.
   */
  public MapController world;
  /**
   * Rebuilt around the current canvas on every drawTutorialHint call and used only for the pointer
   * and menu draws there.
   */
  RenderContext g;
  /**
   * Pointer sprite for the tutorial hints. It is loaded only when a level from 21 to 25 starts and
   * is reused after that, so the hint code must not run before such a level.
   */
  private Sprite sprite;
  /**
   * Drawn and given touches and updates only in mode 1. It is also drawn by hint step 118.
   */
  public MainMenuScreen menu;
  /**
   * Image layer drawn over the world in modes 0, 1 and 7. It is reset and reloaded for each level.
   */
  public ImageAssets overlay;
  /**
   * Read by onTouch, update and render. Mode 1 freezes the world and drives the menu, and 3
   * updates the world and the popup. Modes 0, 2, 6 and 7 update the world, and 7 also runs the
   * tutorial. Mode 5 is drawn but not updated, and 4 is neither updated nor drawn here, apart from
   * the layers that render always draws.
   */
  public static byte mode=0;
  public static byte phase;
  public boolean ready=false;
  
  /**
   * Clears the four inventory vectors and refills them in bag order: items go to weapons, equips
   * to armors, props to consumables and gems to materials. Clearing first keeps a repeated level
   * start from adding each entry twice. The same element objects end up in both the bag and the
   * inventory.
   */
  private void syncLists()
  {
    GameCore.instance.inventory.weapons.removeAllElements();
    GameCore.instance.inventory.armors.removeAllElements();
    GameCore.instance.inventory.consumables.removeAllElements();
    GameCore.instance.inventory.materials.removeAllElements();
    // Gold is taken from the static bag total, not counted from the lists below.
    Inventory.gold=BagStore.total;
    for (int i=0;i<GameCore.instance.bagStore.items.size();i++)
      GameCore.instance.inventory.weapons.addElement(GameCore.instance.bagStore.items.elementAt(i));
    for (int i=0;i<GameCore.instance.bagStore.equips.size();i++)
      GameCore.instance.inventory.armors.addElement(GameCore.instance.bagStore.equips.elementAt(i));
    for (int i=0;i<GameCore.instance.bagStore.props.size();i++)
      GameCore.instance.inventory.consumables.addElement(GameCore.instance.bagStore.props.elementAt(i));
    for (int i=0;i<GameCore.instance.bagStore.gems.size();i++)
      GameCore.instance.inventory.materials.addElement(GameCore.instance.bagStore.gems.elementAt(i));
  }
  
  // Maps a digit 0-9 to the key codes 40-49; anything else gives 1000.
  private int digitToKey(int digit)
  {
    switch (digit)
      {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
          // For example, 7 gives 47. Opcodes 13 and 14 are the only callers, so a script p1
          // outside 0-9 presses or releases key 1000.
          return digit+40;
      }
    return 1000;
  }
  
  /**
   * Switches to mode 1, so the menu takes touches and updates and is drawn over the frozen world
   * and overlay. Arguments are in this order: player units, enemy units, all player units, all
   * enemy units, then the enemy attack sum before the player attack sum. MainMenuScreen.state and
   * exitOnBack are left as they were.
   */
  public void showSummary()
  {
    mode=1;
    menu.setup(world.entityManager.countPlayerUnits(),world.entityManager.countEnemyUnits(),world.entityManager.countPlayerUnitsAll(),instance.world.entityManager.countEnemyUnitsAll(),world.entityManager.sumEnemyAttack(),world.entityManager.sumPlayerAttack());
  }
  
  /**
   * Passes the same six figures in the same order as showSummary, then also sets the menu's static
   * state and back flag.
   */
  public void showStats()
  {
    mode=1;
    menu.setup(world.entityManager.countPlayerUnits(),world.entityManager.countEnemyUnits(),world.entityManager.countPlayerUnitsAll(),instance.world.entityManager.countEnemyUnitsAll(),world.entityManager.sumEnemyAttack(),world.entityManager.sumPlayerAttack());
    // Unlike showSummary, the stats view opens the info panel (state 0), whose back button
    // resumes play.
    MainMenuScreen.state=0;
    MainMenuScreen.exitOnBack=true;
  }
  
  /**
   * Routes one touch event by mode. The system-message check comes before the mode switch.
   */
  public void onTouch(MotionEvent evt)
  {
    // Mode 0 drops world touches while a script runs, but mode 2 forwards them without that check.
    // Modes 4 and 5, and any other value, ignore touches. An open system message (script opcode
    // 34) takes the touch first, whatever the mode: each press turns its page or closes it.
    if (Screen.messageActive)
      {
        // Only a press turns the page. Moves and releases still reach the return below, so no
        // touch passes through to the scene while the message is open.
        if (evt.getAction()==MotionEvent.ACTION_DOWN)
            Screen.nextMessagePage();
        
        return;
      }
    switch (mode)
      {
        case 0:
          // Script-driven play in mode 0 is protected from player taps; mode 7 has no such check.
          if (!ScriptRunner.isRunning())
              world.onTouchEvent(evt);
          
          return;
        case 1:
          menu.onTouch(evt);
          return;
        case 2:
          world.onTouchEvent(evt);
          return;
        case 3:
          // The popup panel gets the touch, and the world gets none, while mode is 3.
          GameCore.instance.popupPanel.onTouch(evt);
          return;
        case 6:
          // Mode 6 sends touches to the HUD of the static NpcManager.mapController, not to this
          // scene's world.
          NpcManager.mapController.hud.onTouch(evt);
          return;
        case 7:
          // Tutorial mode forwards every touch, because several steps wait on what the player does
          // in the world.
          world.onTouchEvent(evt);
          return;
      }
  }
  
  /**
   * Called by the script runner once startLevel has registered this scene as its listener. Opcodes
   * without a case are ignored. Four opcodes change mode: 0 sets 3, while 8, 18 and 59 set 0.
   * Several opcodes pack two values into p1 as hundreds and remainder, or keep only p1 % 100. Java
   * division truncates toward zero, so a negative p1 such as -205 splits into -2 and -5.
   */
  @Override
  public void onCommand(int opcode,int p1,int p2)
  {
    switch (opcode) {
        case 0:
            // Mode 3 keeps the world updating while the popup panel takes touches and updates.
            mode = 3;
            break;
        case 1:
            // Any p1 above zero sends -4; zero and negative values send -3. p2 picks the channel:
            // 0 is a key release, 1 is a key press, and any other value does nothing.
            if (p1 > 0) {
                switch (p2) {
                    case 0:
                        world.onKeyReleased(-4);
                        break;
                    case 1:
                        world.onKeyPressed(-4);
                        break;
                }
            } else {
                switch (p2) {
                    case 0:
                        world.onKeyReleased(-3);
                        break;
                    case 1:
                        world.onKeyPressed(-3);
                        break;
                }
            }
            break;
        case 6:
            world.dialogBox.startDialog(p1);
            break;
        case 7:
            // The byte cast keeps the low 8 bits, so a p1 of 300 dispatches 44.
            world.entityManager.dispatchAction((byte) p1);
            break;
        case 8:
            mode = 0;
            break;
        case 9:
            world.moveTo(p1, p2);
            break;
        case 10:
            world.focusOnPlayer();
            break;
        case 12:
            // p1 = 1203 gives onUiEvent(12, 3).
            world.entityManager.onUiEvent(p1 / 100, p1 % 100);
            break;
        case 13:
            // Opcodes 13 and 14 form a pair: 13 presses and 14 releases the key digitToKey derives
            // from p1, for example 3 gives key 43.
            world.onKeyPressed(digitToKey(p1));
            break;
        case 14:
            world.onKeyReleased(digitToKey(p1));
            break;
        case 16:
            switch (p1) {
                default:
                    break;
            }
            break;
        case 17:
            world.entityManager.forwardAt(p1, p2);
            break;
        case 18:
            // The row is applied while the old mode still holds, and then mode returns to 0.
            world.scriptController.applyRow(p1);
            mode = 0;
            break;
        case 25:
            // p1 = 1204 gives NPC values 12 and 4. Any nonzero p2 passes true and zero passes
            // false. A quotient above 127 wraps in the byte cast.
            world.entityManager.setNpcEnabled((byte) (p1 / 100), (byte) (p1 % 100), p2 != 0);
            break;
        case 27:
            switch (p1) {
                case 0:
                    // p1 0 focuses on the player, 1 recenters the camera, and any other value does
                    // nothing.
                    world.focusOnPlayer();
                    break;
                case 1:
                    world.recenterCamera();
                    break;
                default:
                    break;
            }
            break;
        case 28:
            GameCore.instance.popupPanel.showId(p1);
            break;
        case 29:
            // Opcodes 29 to 32 differ only in the key action passed for p2 = 1: 29 passes -1, 30
            // passes -2, 31 passes -3 and 32 passes -4. For all four, p2 = 0 resets the target and
            // any other p2 does nothing.
            switch (p2) {
                case 0:
                    world.entityManager.resetTarget();
                    break;
                case 1:
                    world.entityManager.onKeyAction(-1);
                    break;
            }
            break;
        case 30:
            switch (p2) {
                case 0:
                    world.entityManager.resetTarget();
                    break;
                case 1:
                    world.entityManager.onKeyAction(-2);
                    break;
            }
            break;
        case 31:
            switch (p2) {
                case 0:
                    world.entityManager.resetTarget();
                    break;
                case 1:
                    world.entityManager.onKeyAction(-3);
                    break;
            }
            break;
        case 32:
            switch (p2) {
                case 0:
                    world.entityManager.resetTarget();
                    break;
                case 1:
                    world.entityManager.onKeyAction(-4);
                    break;
            }
            break;
        case 34:
            // Opcode 34 fills the message body and 35 its title. While Screen.messageActive is
            // set, onTouch takes every touch to page through it.
            GameCore.messageBox.showBody(p1);
            break;
        case 35:
            GameCore.messageBox.showTitle(p1);
            break;
        case 40:
            // Both p1 and p2 are cut to bytes before they are passed.
            world.entityManager.applyActionByType((byte) p1, (byte) p2);
            break;
        case 41:
            world.scrollTo(p1, p2);
            break;
        case 46:
            // Overwrites the story progress directly, with no range check here.
            RoleConfig.storyProgress = p1;
            break;
        case 53:
            switch (p1) {
                default:
                    break;
            }
            break;
        case 54:
            switch (p1) {
                default:
                    break;
            }
            break;
        case 55:
            // p1 0-22 picks one tile group, and every [x, y] pair in it is set to that group's
            // code. Groups 5, 6, 7, 9, 10, 11, 12 and 13 also call shakeY(3) and shakeX(3). An empty
            // group changes no tile but still runs those effects. A p1 outside 0-22 does nothing.
            switch (p1) {
                case 0:
                    // Each row gives an x in [0] and a y in [1]. Entries after index 1 are not
                    // read, and a row shorter than two throws.
                    for (int i = 0; i < MapScriptController.groupOnePairs.length; i++)
                        world.setTile(MapScriptController.groupOnePairs[i][0], MapScriptController.groupOnePairs[i][1], MapScriptController.groupOneCode);
                    break;
                case 1:
                    for (int i = 0; i < MapScriptController.groupTwoPairs.length; i++)
                        world.setTile(MapScriptController.groupTwoPairs[i][0], MapScriptController.groupTwoPairs[i][1], MapScriptController.groupTwoCode);
                    break;
                case 2:
                    for (int i = 0; i < MapScriptController.groupThreePairs.length; i++)
                        world.setTile(MapScriptController.groupThreePairs[i][0], MapScriptController.groupThreePairs[i][1], MapScriptController.groupThreeCode);
                    break;
                case 3:
                    for (int i = 0; i < MapScriptController.groupFourPairs.length; i++)
                        world.setTile(MapScriptController.groupFourPairs[i][0], MapScriptController.groupFourPairs[i][1], MapScriptController.groupFourCode);
                    break;
                case 4:
                    for (int i = 0; i < MapScriptController.groupFivePairs.length; i++)
                        world.setTile(MapScriptController.groupFivePairs[i][0], MapScriptController.groupFivePairs[i][1], MapScriptController.groupFiveCode);
                    break;
                case 5:
                    for (int i = 0; i < MapScriptController.groupSixPairs.length; i++)
                        world.setTile(MapScriptController.groupSixPairs[i][0], MapScriptController.groupSixPairs[i][1], MapScriptController.groupSixCode);
                    // The vertical shake is started before the horizontal one, both with strength
                    // 3. The same pair follows each of the shaking groups.
                    SceneTransition.shakeY(3);
                    SceneTransition.shakeX(3);
                    break;
                case 6:
                    for (int i = 0; i < MapScriptController.groupSevenPairs.length; i++)
                        world.setTile(MapScriptController.groupSevenPairs[i][0], MapScriptController.groupSevenPairs[i][1], MapScriptController.groupSevenCode);
                    SceneTransition.shakeY(3);
                    SceneTransition.shakeX(3);
                    break;
                case 7:
                    for (int i = 0; i < MapScriptController.groupEightPairs.length; i++)
                        world.setTile(MapScriptController.groupEightPairs[i][0], MapScriptController.groupEightPairs[i][1], MapScriptController.groupEightCode);
                    SceneTransition.shakeY(3);
                    SceneTransition.shakeX(3);
                    break;
                case 8:
                    for (int i = 0; i < MapScriptController.groupNinePairs.length; i++)
                        world.setTile(MapScriptController.groupNinePairs[i][0], MapScriptController.groupNinePairs[i][1], MapScriptController.groupNineCode);
                    break;
                case 9:
                    for (int i = 0; i < MapScriptController.groupTenPairs.length; i++)
                        world.setTile(MapScriptController.groupTenPairs[i][0], MapScriptController.groupTenPairs[i][1], MapScriptController.groupTenCode);
                    SceneTransition.shakeY(3);
                    SceneTransition.shakeX(3);
                    break;
                case 10:
                    for (int i = 0; i < MapScriptController.groupElevenPairs.length; i++)
                        world.setTile(MapScriptController.groupElevenPairs[i][0], MapScriptController.groupElevenPairs[i][1], MapScriptController.groupElevenCode);
                    SceneTransition.shakeY(3);
                    SceneTransition.shakeX(3);
                    break;
                case 11:
                    for (int i = 0; i < MapScriptController.groupTwelvePairs.length; i++)
                        world.setTile(MapScriptController.groupTwelvePairs[i][0], MapScriptController.groupTwelvePairs[i][1], MapScriptController.groupTwelveCode);
                    SceneTransition.shakeY(3);
                    SceneTransition.shakeX(3);
                    break;
                case 12:
                    for (int i = 0; i < MapScriptController.groupThirteenPairs.length; i++)
                        world.setTile(MapScriptController.groupThirteenPairs[i][0], MapScriptController.groupThirteenPairs[i][1], MapScriptController.groupThirteenCode);
                    SceneTransition.shakeY(3);
                    SceneTransition.shakeX(3);
                    break;
                case 13:
                    for (int i = 0; i < MapScriptController.groupFourteenPairs.length; i++)
                        world.setTile(MapScriptController.groupFourteenPairs[i][0], MapScriptController.groupFourteenPairs[i][1], MapScriptController.groupFourteenCode);
                    SceneTransition.shakeY(3);
                    SceneTransition.shakeX(3);
                    break;
                case 14:
                    for (int i = 0; i < MapScriptController.groupFifteenPairs.length; i++)
                        world.setTile(MapScriptController.groupFifteenPairs[i][0], MapScriptController.groupFifteenPairs[i][1], MapScriptController.groupFifteenCode);
                    break;
                case 15:
                    for (int i = 0; i < MapScriptController.groupSixteenPairs.length; i++)
                        world.setTile(MapScriptController.groupSixteenPairs[i][0], MapScriptController.groupSixteenPairs[i][1], MapScriptController.groupSixteenCode);
                    break;
                case 16:
                    for (int i = 0; i < MapScriptController.groupSeventeenPairs.length; i++)
                        world.setTile(MapScriptController.groupSeventeenPairs[i][0], MapScriptController.groupSeventeenPairs[i][1], MapScriptController.groupSeventeenCode);
                    break;
                case 17:
                    for (int i = 0; i < MapScriptController.groupEighteenPairs.length; i++)
                        world.setTile(MapScriptController.groupEighteenPairs[i][0], MapScriptController.groupEighteenPairs[i][1], MapScriptController.groupEighteenCode);
                    break;
                case 18:
                    for (int i = 0; i < MapScriptController.groupNineteenPairs.length; i++)
                        world.setTile(MapScriptController.groupNineteenPairs[i][0], MapScriptController.groupNineteenPairs[i][1], MapScriptController.groupNineteenCode);
                    break;
                case 19:
                    for (int i = 0; i < MapScriptController.groupTwentyPairs.length; i++)
                        world.setTile(MapScriptController.groupTwentyPairs[i][0], MapScriptController.groupTwentyPairs[i][1], MapScriptController.groupTwentyCode);
                    break;
                case 20:
                    for (int i = 0; i < MapScriptController.groupTwentyOnePairs.length; i++)
                        world.setTile(MapScriptController.groupTwentyOnePairs[i][0], MapScriptController.groupTwentyOnePairs[i][1], MapScriptController.groupTwentyOneCode);
                    break;
                case 21:
                    for (int i = 0; i < MapScriptController.groupTwentyTwoPairs.length; i++)
                        world.setTile(MapScriptController.groupTwentyTwoPairs[i][0], MapScriptController.groupTwentyTwoPairs[i][1], MapScriptController.groupTwentyTwoCode);
                    break;
                case 22:
                    for (int i = 0; i < MapScriptController.groupTwentyThreePairs.length; i++)
                        world.setTile(MapScriptController.groupTwentyThreePairs[i][0], MapScriptController.groupTwentyThreePairs[i][1], MapScriptController.groupTwentyThreeCode);
                    break;
            }
            break;
        case 59:
            // Schedules a level load. Every branch then returns to mode 0 and the camera to the
            // player. p1 100-109 passes 5 as the first argument, and -1000 passes (1, -1). All
            // other values, including the listed 27-39, pass 2 with p1 itself.
            switch (p1) {
                case -1000:
                    // The only branch that passes 1 as the first argument.
                    LoadingScreen.start2(1, -1);
                    break;
                case 0: {
                    // Map 0 gets a fresh 18-entry flag array with index 0 set to 1 and index 3 set
                    // to 3. Every other entry is 0, and any previously selected flags are dropped.
                    RoleConfig.mapId = p1;
                    int[] sel = new int[18];
                    sel[0] = 1;
                    sel[3] = 3;
                    RoleConfig.selectedFlags = sel;
                    RoleConfig.copySelected();
                    LoadingScreen.start2(2, 0);
                    break;
                }
                case 2: {
                    // Turn 2 forces storyProgress 2 and sets eight flags: 0, 3, 4, 6, 11, 12, 14 and 15.
                    RoleConfig.mapId = p1;
                    RoleConfig.storyProgress = 2;
                    int[] sel = new int[18];
                    sel[0] = 1;
                    sel[3] = 1;
                    sel[4] = 1;
                    sel[6] = 1;
                    sel[11] = 1;
                    sel[12] = 1;
                    sel[14] = 1;
                    sel[15] = 1;
                    // The new array replaces selectedFlags before copySelected is called, the same
                    // order as in case 0.
                    RoleConfig.selectedFlags = sel;
                    RoleConfig.copySelected();
                    LoadingScreen.start2(2, RoleConfig.mapId);
                    break;
                }
                case 10: {
                    RoleConfig.mapId = p1;
                    // Unlike cases 0 and 2, map 10 keeps whatever selectedFlags already holds.
                    RoleConfig.copySelected();
                    LoadingScreen.start2(2, RoleConfig.mapId);
                    break;
                }
                case 27:
                case 28:
                    LoadingScreen.start2(2, p1);
                    break;
                case 29:
                    LoadingScreen.start2(2, p1);
                    break;
                case 30:
                    LoadingScreen.start2(2, p1);
                    break;
                case 33:
                    LoadingScreen.start2(2, p1);
                    break;
                case 39:
                    LoadingScreen.start2(2, p1);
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
                    LoadingScreen.start2(5, p1);
                    break;
                default:
                    LoadingScreen.start2(2, p1);
                    break;
            }
            // Runs after the load is scheduled, so whatever mode the script was in, play input is
            // handled in mode 0 again.
            mode = 0;
            world.focusOnPlayer();
            break;
        case 60:
            // Only the last two decimal digits name the NPC: 1207 removes NPC 7.
            world.entityManager.killNpcById(p1 % 100);
            break;
        case 61:
            // p2 is cut to a byte before it is passed.
            world.entityManager.actNpc(p1 % 100, (byte) p2);
            break;
        case 62:
            // The point set here is drawn by render on every frame, whatever the mode.
            SceneTransition.showMapPoint(p1, p2);
            break;
        case 63:
            // Opcodes 63 and 64 are a pair: 63 clears and 64 sets collision at cell (p1, p2).
            world.clearCollision(p1, p2);
            break;
        case 64:
            world.setCollision(p1, p2);
            break;
    }
  }
  
  /**
   * Builds nothing besides registering itself as the static instance. The world, overlay, menu and
   * sprite are created by startLevel.
   */
  public GameScene()
  {
    instance=this;
  }
  
  /**
   * Only the mode changes. The world, the tutorialStep and the delay keep their values.
   */
  public void reset()
  {
    mode=0;
  }
  
  public void pause()
  {
    // Mode 4 is kept by both pause and resume. Every other mode pauses to 2. Resume sets mode 0
    // even if the scene was in mode 1, 3 or 6 before; mode 7 is kept, because the tutorial steps
    // run only in mode 7 and set it again right after each dialog starts.
    switch (mode)
      {
        case 4:
          return;
      }
    // Mode 2 still updates the world and forwards touches without the script check, but render
    // then draws the world with no overlay.
    mode=2;
  }
  
  /**
   * Counterpart of pause, called after it.
   */
  public void resume()
  {
    switch (mode)
      {
        case 4:
        case 7:
          break;
        default:
          mode=0;
          break;
      }
  }
  
  /**
   * Frees the world and hands the menu its onEnter call before dropping it. overlay and sprite are
   * kept for the next level. startLevel has to run again before update, render or onTouch, because
   * they read world and menu.
   */
  public void release()
  {
    if (world!=null)
        world.release();
    
    world=null;
    if (menu!=null)
        menu.onEnter();
    
    menu=null;
  }
  
  /**
   * Advances one frame for the current mode. Modes 4, 5 and any other value update nothing.
   */
  public void update()
  {
    switch (mode)
      {
        case 7:
          world.update();
          // The world is updated first, so the tutorial checks see this frame's dialog and panel
          // state.
          advanceTutorial();
          return;
        case 0:
          world.update();
          return;
        case 1:
          // In mode 1 only the menu runs, so the world does not move behind it.
          menu.update();
          return;
        case 2:
          world.update();
          return;
        case 3:
          world.update();
          // The popup panel is updated after the world in the same frame.
          GameCore.instance.popupPanel.update();
          return;
        case 6:
          world.update();
          return;
      }
  }
  
  // Blinking highlight and pointer sprite for the current tutorial step.
  private void drawTutorialHint(Canvas c,int w,int h)
  {
    // A new Paint is built on each call, so its color does not carry over between frames.
    Paint p=new Paint();
    // The render context is rebuilt from the canvas size on each call and stored in g for the
    // sprite draws below.
    this.g=new RenderContext(c,c.getWidth(),c.getHeight());
    switch (tutorialStep)
      {
        case 103:
          p.setColor(Color.WHITE);
          // The highlight shows while GameOptions.frameCount % 10 is 0-4 and hides while it is 5-9.
          // Java's remainder keeps the sign, so a negative value such as -3 also counts as shown.
          if (GameOptions.frameCount%10<5)
              c.drawRect(w,h,w+70,h+70,p);
          
          // The pointer sits 35 to the right of and 80 below the top-left corner of the 70 by 70
          // box.
          sprite.draw(g,w+35,h+80);
          sprite.update();
          break;
        case 106:
          p.setColor(Color.WHITE);
          if (GameOptions.frameCount%10<5)
              c.drawRect(w+800 -127,h+30,w+800 -127+50,h+30+13,p);
          
          sprite.draw(g,w+800 -100,h+55);
          sprite.update();
          break;
        case 118:
          menu.draw(g,p,c,w,h);
          break;
        case 109:
          p.setColor(Color.WHITE);
          if (GameOptions.frameCount%10<5)
              c.drawRect(w,h+480 -60,w+800,h+480,p);
          
          sprite.draw(g,w+7,h+480 -70);
          sprite.draw(g,w+800 -7,h+480 -70);
          sprite.draw(g,w+800 /2-50,h+480 -30);
          sprite.draw(g,w+800 /2+50,h+480 -30);
          sprite.update();
          break;
        case 112:
          p.setColor(Color.WHITE);
          if (GameOptions.frameCount%10<5)
              c.drawRect(w+800 -138,h+10,w+800 -138+88,h+10+15,p);
          
          sprite.draw(g,w+800 -100,h+40);
          sprite.update();
          break;
        case 205:
          // State 1 is set only when the sprite is in another state, so the current animation is
          // not restarted on every frame.
          if (sprite.getState()!=1)
              sprite.setState(1);
          
          // Map-anchored steps subtract the map scroll offset so the pointer follows the map. With
          // mapOffsetX 100, step 205 draws at x w+210-100+40 = w+150.
          sprite.draw(g,w+210 -MapController.mapOffsetX+40,h+270 -MapController.mapOffsetY+15);
          sprite.update();
          break;
        case 304:
          if (sprite.getState()!=1)
              sprite.setState(1);
          
          sprite.draw(g,w+180 -MapController.mapOffsetX+40,h+210 -MapController.mapOffsetY+15);
          sprite.update();
          break;
        case 403:
          if (sprite.getState()!=1)
              sprite.setState(1);
          
          sprite.draw(g,w+120 -MapController.mapOffsetX+40,h+270 -MapController.mapOffsetY+15);
          sprite.update();
          break;
        case 505:
          if (sprite.getState()!=1)
              sprite.setState(1);
          
          sprite.draw(g,w+30 -MapController.mapOffsetX+40,h+180 -MapController.mapOffsetY+15);
          sprite.update();
          break;
      }
  }
  
  // Steps the scripted tutorial of levels 21-25 one frame forward.
  private void advanceTutorial()
  {
        // Each tutorial is a chain of steps in its own hundred: level 21 uses 100-116, level 22
        // uses 200-216, and so on. A step usually opens a dialog page and waits for
        // world.dialogBox.isIdle() before moving on. Steps with no case here, such as 205, 209,
        // 304, 410 or 505, are left unchanged by this method, so the chain goes on only once
        // tutorialStep is set from elsewhere.
        switch (tutorialStep) {
            // Each chain opens its first page at once, without waiting for the dialog to go idle.
            case 100:
                world.dialogBox.startDialog(0);
                tutorialStep = 101;
                // Each step writes mode 7 again, so a command that changed mode while the dialog
                // ran is overridden once the step moves on.
                mode = 7;
                break;
            case 101:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 102;
                    world.dialogBox.startDialog(1);
                    mode = 7;
                }
                break;
            case 102:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 103;
                    mode = 7;
                    // Steps 103, 106 and 112 switch the pointer to state 0, and 109 switches it to
                    // state 1. Each also starts the 30-frame countdown during which
                    // drawTutorialHint shows the matching box.
                    delay = 30;
                    sprite.setState(0);
                }
                break;
            case 103:
                delay--;
                if (delay < 0) {
                    tutorialStep = 104;
                    world.dialogBox.startDialog(2);
                    mode = 7;
                }
                break;
            case 104:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 105;
                    world.dialogBox.startDialog(3);
                    mode = 7;
                }
                break;
            case 105:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 106;
                    mode = 7;
                    sprite.setState(0);
                    delay = 30;
                }
                break;
            case 106:
                delay--;
                if (delay < 0) {
                    tutorialStep = 107;
                    world.dialogBox.startDialog(4);
                    mode = 7;
                }
                break;
            case 107:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 108;
                    world.dialogBox.startDialog(5);
                    mode = 7;
                }
                break;
            case 108:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 109;
                    mode = 7;
                    delay = 30;
                    sprite.setState(1);
                }
                break;
            case 109:
                delay--;
                if (delay < 0) {
                    tutorialStep = 110;
                    world.dialogBox.startDialog(6);
                    mode = 7;
                }
                break;
            case 110:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 111;
                    world.dialogBox.startDialog(7);
                    mode = 7;
                }
                break;
            case 111:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 112;
                    mode = 7;
                    sprite.setState(0);
                    delay = 30;
                }
                break;
            case 112:
                delay--;
                if (delay < 0) {
                    tutorialStep = 113;
                    world.dialogBox.startDialog(8);
                    mode = 7;
                }
                break;
            case 113:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 114;
                    world.dialogBox.startDialog(9);
                    mode = 7;
                }
                break;
            case 114:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 115;
                    world.dialogBox.startDialog(10);
                    mode = 7;
                }
                break;
            case 115:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 116;
                    mode = 7;
                    // Starts transition 2. The next step waits until getTransitionMode reports 10.
                    SceneTransition.setTransition(2);
                }
                break;
            case 116:
                if (SceneTransition.getTransitionMode() == 10) {
                    // Marks this level's entry as 1 and sets the next entry to 0 only when it is
                    // -1, so an entry already reached keeps its value. Then it saves and schedules
                    // a load with (1, 1). The last step of each chain repeats this one index
                    // higher: 216 uses entries 1 and 2, and 518 uses entries 4 and 5.
                    GameSaveManager.navArchive[0] = 1;
                    if (GameSaveManager.navArchive[1] == -1)
                        GameSaveManager.navArchive[1] = 0;
                    GameCore.instance.saveManager.saveMenu();
                    LoadingScreen.start2(1, 1);
                }
                break;
            case 200:
                world.dialogBox.startDialog(0);
                tutorialStep = 201;
                mode = 7;
                break;
            case 201:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 202;
                    world.dialogBox.startDialog(1);
                    mode = 7;
                }
                break;
            case 202:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 203;
                    world.dialogBox.startDialog(2);
                    mode = 7;
                }
                break;
            case 203:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 204;
                    world.dialogBox.startDialog(3);
                    mode = 7;
                }
                break;
            case 204:
                if (world.dialogBox.isIdle()) {
                    // Steps 204, 208 and 211 open no new page. The chain stops at 205, 209 and 212
                    // until tutorialStep is changed elsewhere.
                    tutorialStep = 205;
                    mode = 7;
                }
                break;
            case 206:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 207;
                    world.dialogBox.startDialog(5);
                    mode = 7;
                }
                break;
            case 207:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 208;
                    world.dialogBox.startDialog(6);
                    mode = 7;
                }
                break;
            case 208:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 209;
                    mode = 7;
                }
                break;
            case 210:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 211;
                    world.dialogBox.startDialog(8);
                    mode = 7;
                }
                break;
            case 211:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 212;
                    mode = 7;
                }
                break;
            case 213:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 214;
                    world.dialogBox.startDialog(10);
                    mode = 7;
                }
                break;
            case 214:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 215;
                    world.dialogBox.startDialog(11);
                    mode = 7;
                }
                break;
            case 215:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 216;
                    mode = 7;
                    SceneTransition.setTransition(2);
                }
                break;
            case 216:
                if (SceneTransition.getTransitionMode() == 10) {
                    GameSaveManager.navArchive[1] = 1;
                    if (GameSaveManager.navArchive[2] == -1)
                        GameSaveManager.navArchive[2] = 0;
                    GameCore.instance.saveManager.saveMenu();
                    LoadingScreen.start2(1, 1);
                }
                break;
            case 300:
                world.dialogBox.startDialog(0);
                tutorialStep = 301;
                mode = 7;
                break;
            case 301:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 302;
                    world.dialogBox.startDialog(1);
                    mode = 7;
                }
                break;
            case 302:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 303;
                    world.dialogBox.startDialog(2);
                    mode = 7;
                }
                break;
            case 303:
                if (world.dialogBox.isIdle()) {
                    // Level 23 stops at 304, where drawTutorialHint shows the map pointer.
                    tutorialStep = 304;
                    mode = 7;
                }
                break;
            case 305:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 306;
                    mode = 7;
                }
                break;
            case 307:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 308;
                    world.dialogBox.startDialog(5);
                    mode = 7;
                }
                break;
            case 308:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 309;
                    world.dialogBox.startDialog(6);
                    mode = 7;
                }
                break;
            case 309:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 310;
                    mode = 7;
                }
                break;
            // This step waits for the attack range to close (the attack has started) instead of
            // the dialog. Nothing in this method moves step 310 on to 311.
            case 311:
                // Checks the static NpcManager.mapController, not this scene's world.
                if (!NpcManager.mapController.highlight.visible) {
                    tutorialStep = 312;
                    world.dialogBox.startDialog(7);
                    mode = 7;
                }
                break;
            case 312:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 313;
                    world.dialogBox.startDialog(8);
                    mode = 7;
                }
                break;
            case 313:
                if (world.dialogBox.isIdle()) {
                    // The chain goes 313, 317, 319, 320, and the pages jump to match: 9, then 13,
                    // 15 and 16.
                    tutorialStep = 317;
                    world.dialogBox.startDialog(9);
                    mode = 7;
                }
                break;
            case 317:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 319;
                    world.dialogBox.startDialog(13);
                    mode = 7;
                }
                break;
            case 319:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 320;
                    world.dialogBox.startDialog(15);
                    mode = 7;
                }
                break;
            case 320:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 321;
                    world.dialogBox.startDialog(16);
                    mode = 7;
                }
                break;
            case 321:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 322;
                    mode = 7;
                    SceneTransition.setTransition(2);
                }
                break;
            case 322:
                if (SceneTransition.getTransitionMode() == 10) {
                    GameSaveManager.navArchive[2] = 1;
                    if (GameSaveManager.navArchive[3] == -1)
                        GameSaveManager.navArchive[3] = 0;
                    GameCore.instance.saveManager.saveMenu();
                    LoadingScreen.start2(1, 1);
                }
                break;
            case 400:
                world.dialogBox.startDialog(0);
                tutorialStep = 401;
                mode = 7;
                break;
            case 401:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 402;
                    world.dialogBox.startDialog(1);
                    mode = 7;
                }
                break;
            case 402:
                if (world.dialogBox.isIdle()) {
                    // Level 24 stops at 403, 405, 407 and 410, where it waits for tutorialStep to
                    // be changed elsewhere.
                    tutorialStep = 403;
                    mode = 7;
                }
                break;
            case 404:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 405;
                    mode = 7;
                }
                break;
            case 406:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 407;
                    mode = 7;
                }
                break;
            case 408:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 409;
                    world.dialogBox.startDialog(5);
                    mode = 7;
                }
                break;
            case 409:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 410;
                    mode = 7;
                }
                break;
            // Waits until the skill range has closed (the cast has started).
            case 411:
                if (!NpcManager.mapController.skillRange.visible) {
                    tutorialStep = 412;
                    world.dialogBox.startDialog(6);
                    mode = 7;
                }
                break;
            case 412:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 413;
                    world.dialogBox.startDialog(7);
                    mode = 7;
                }
                break;
            case 413:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 414;
                    world.dialogBox.startDialog(8);
                    mode = 7;
                }
                break;
            case 414:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 415;
                    world.dialogBox.startDialog(9);
                    mode = 7;
                }
                break;
            case 415:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 416;
                    world.dialogBox.startDialog(10);
                    mode = 7;
                }
                break;
            case 416:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 417;
                    mode = 7;
                    SceneTransition.setTransition(2);
                }
                break;
            case 417:
                if (SceneTransition.getTransitionMode() == 10) {
                    GameSaveManager.navArchive[3] = 1;
                    if (GameSaveManager.navArchive[4] == -1)
                        GameSaveManager.navArchive[4] = 0;
                    GameCore.instance.saveManager.saveMenu();
                    LoadingScreen.start2(1, 1);
                }
                break;
            case 500:
                world.dialogBox.startDialog(0);
                tutorialStep = 501;
                mode = 7;
                break;
            case 501:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 502;
                    world.dialogBox.startDialog(1);
                    mode = 7;
                }
                break;
            case 502:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 503;
                    world.dialogBox.startDialog(2);
                    mode = 7;
                }
                break;
            case 503:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 504;
                    world.dialogBox.startDialog(3);
                    mode = 7;
                }
                break;
            case 504:
                if (world.dialogBox.isIdle()) {
                    // Level 25 stops at 505, 507, 510 and 512 in the same way.
                    tutorialStep = 505;
                    mode = 7;
                }
                break;
            case 506:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 507;
                    mode = 7;
                }
                break;
            case 508:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 509;
                    world.dialogBox.startDialog(6);
                    mode = 7;
                }
                break;
            case 509:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 510;
                    mode = 7;
                }
                break;
            case 511:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 512;
                    mode = 7;
                }
                break;
            // Waits until the item menu has closed (the item has been used).
            case 513:
                if (!NpcManager.mapController.itemMenu.visible) {
                    tutorialStep = 514;
                    world.dialogBox.startDialog(8);
                    mode = 7;
                }
                break;
            case 514:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 515;
                    world.dialogBox.startDialog(9);
                    mode = 7;
                }
                break;
            case 515:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 516;
                    world.dialogBox.startDialog(10);
                    mode = 7;
                }
                break;
            case 516:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 517;
                    world.dialogBox.startDialog(11);
                    mode = 7;
                }
                break;
            case 517:
                if (world.dialogBox.isIdle()) {
                    tutorialStep = 518;
                    mode = 7;
                    SceneTransition.setTransition(2);
                }
                break;
            case 518:
                if (SceneTransition.getTransitionMode() == 10) {
                    GameSaveManager.navArchive[4] = 1;
                    if (GameSaveManager.navArchive[5] == -1)
                        GameSaveManager.navArchive[5] = 0;
                    GameCore.instance.saveManager.saveMenu();
                    LoadingScreen.start2(1, 1);
                }
                break;
            // Step 2120 lies outside the 200-216 range. It waits until the walk has ended, then
            // resumes the level 22 chain at step 213 with dialog page 9.
            case 2120:
                if (!NpcManager.mapController.moved) {
                    tutorialStep = 213;
                    world.dialogBox.startDialog(9);
                    mode = 7;
                }
                break;
        }
  }
  
  /**
   * Prepares a level in a fixed order: transition 0, mode 0 and tutorial setup come first. Then
   * the inventory is synced, the world loads and this scene becomes the script listener. The
   * overlay and the menu follow, and transition -2 is set last. A level outside 21-25 leaves
   * tutorialStep as it was, but mode 0 keeps advanceTutorial and the hint from running.
   */
  public void startLevel(int level)
  {
    SceneTransition.setTransition(0);
    mode=0;
    // Bounds are exclusive, so 21 to 25 start a tutorial, while 20 and 26 do not.
    if (level> 20&&level <26)
      {
        mode=7;
        // The sprite is loaded once and kept, even across release.
        if (sprite == null)
            sprite=new Sprite("/ui/jt_dh.sprite","/ui/jt_dh.png");
        
        switch (level)
          {
            case 21:
              tutorialStep=100;
              break;
            case 22:
              tutorialStep=200;
              break;
            case 23:
              tutorialStep=300;
              break;
            case 24:
              tutorialStep=400;
              break;
            case 25:
              tutorialStep=500;
              break;
          }
      }
    // The inventory lists are refilled from the bag store on every level start, before the
    // world loads.
    syncLists();
    if (world==null)
        world=new MapController();
    
    world.load(level);
    // The listener is set after each load, so opcodes from the newly loaded script reach
    // onCommand.
    world.scriptRunner.setListener(this);
    if (overlay==null)
        overlay=new ImageAssets();
    
    // The overlay is cleared before the new level's images are loaded.
    overlay.reset();
    overlay.load(level);
    if (menu==null)
        menu=new MainMenuScreen();
    
    menu.init();
    SceneTransition.setTransition(-2);
  }
  
  /**
   * Draws the layers for the current mode from the bottom up: the world, then the overlay, then
   * the menu or the tutorial hint. Modes 2, 3, 5 and 6 draw the world alone, and mode 4 draws none
   * of these.
   */
  public void render(RenderContext g,Paint p,Canvas c,int w,int h)
  {
    switch (mode) {
      case 1:
        world.drawScene(c,g,p,w,h);
        overlay.draw(c,w,h);
        menu.draw(g,p,c,w,h);
        break;
      case 0:
        world.drawScene(c,g,p,w,h);
        overlay.draw(c,w,h);
        break;
      case 2:
        world.drawScene(c,g,p,w,h);
        break;
      case 3:
        world.drawScene(c,g,p,w,h);
        break;
      case 5:
        world.drawScene(c,g,p,w,h);
        break;
      case 6:
        world.drawScene(c,g,p,w,h);
        break;
      case 7:
        world.drawScene(c,g,p,w,h);
        overlay.draw(c,w,h);
        drawTutorialHint(c,w,h);
        break;
    }
    // The map point is drawn in map coordinates shifted by the scroll offset. Together with the
    // transition and the popup, it is drawn in every mode, on top of the layers above.
    SceneTransition.drawMapPoint(g,c,w-MapController.mapOffsetX,h-MapController.mapOffsetY);
    SceneTransition.drawTransition(c);
    // The popup panel is drawn at (0, 0) on every frame, not only in mode 3, where it takes the
    // touches.
    GameCore.instance.popupPanel.draw(c,0,0);
  }
  
}
