/*
 * Drives the whole game under Robolectric on an 800x480 display through GameHarness. Each test
 * starts at the title scene and enters a level through LoadingScreen.start2. It then taps screen
 * points and checks static game state (GameScene.mode, script and message flags, RoleConfig) as
 * well as pixels of the drawn frame. until polls a condition every 40 ms of harness time, and
 * tapDialogue can sit inside that condition to click through dialogue that would otherwise block
 * the awaited state. close pauses the activity after each test, so the loop thread stops before
 * the next one.
 */
package com.app.ui.cg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.script2.ScriptRunner;

import com.a.a.a.loading.LoadingScreen;
import com.a.a.a.screen.MainMenuScreen;
import com.core.GameCore;
import com.dalravik.SoundManager;
import com.example.chzb_hd_yd.GameHarness;
import com.example.chzb_hd_yd.MainActivity;
import com.shop.ShopScreen;

import game.npc.GameSaveManager;
import game.npc.RoleConfig;
import hud.Screen;
import npc.MapScreen;
import npc.NpcActor;
import npc.NpcManager;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A stage, its scripts, dialogue, popups, messages, menu, head bar and tutorials. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StageTest {

	private GameHarness game;

	@Before
	public void launchToTitle() throws Exception {
		game = new GameHarness();
		// waitScene returns the scene it ended on, so a timeout fails here and reports the actual
		// scene id.
		assertEquals(1, game.waitScene(1, 10000));
		game.waitMs(200);
	}

	@After
	public void close() throws Exception {
		game.close();
	}

	@Test
	public void enteringStage27RunsItsOpeningScript() throws Exception {
		enter(27);
		NpcActor walker = world().entityManager.findNpcById(1);
		int startX = walker.left;
		boolean panned = false, bars = false;
		// The loop stops once dialogue mode 2 starts, or after 400 polls of 40 ms each. The two
		// flags record whether the view ever moved down and whether transition mode 1 ever ran
		// during the opening.
		for (int t = 0; t < 400 && GameScene.mode != 2; t++) {
			game.waitMs(40);
			panned |= app.script.MapController.mapOffsetY > 0;
			bars |= SceneTransition.getTransitionMode() == 1;
		}
		assertTrue(panned);
		// By the time the dialogue starts, NPC 1 must stand exactly 80 pixels left of where it
		// began.
		assertEquals(startX - 80, walker.left);
		assertTrue(bars);
		assertEquals(2, GameScene.mode);
	}

	@Test
	public void dialogueTapsTurnAndCloseThenTheScriptGoesOn() throws Exception {
		enter(0);
		assertTrue(until(() -> GameScene.mode == 2, 4000));
		game.waitMs(1000);
		// At least one light pixel inside the dialogue area shows that text is being drawn.
		assertTrue(lightPixelsIn(80, 620, 360, 425) > 0);
		game.tap(400, 100);
		assertFalse(world().dialogBox.isIdle());
		game.tap(400, 100);
		assertTrue(world().dialogBox.isIdle());
		assertTrue(until(() -> Screen.getTextPhase() != 0, 2000));
	}

	/** Letters a to g count like any other; only '$' and the colour code after it are not shown. */
	@Test
	public void aDialogueShowsEveryLetterOfItsText() throws Exception {
		enter(0);
		closeBattleMenu();
		// Replaces the level's dialogue data with a single entry whose text is "$c" followed by
		// "Dialogue". Moving the view to (0,400) is what starts that entry in this test.
		world().dialogBox.loadData("0|5|0|400|79|79|1|0|0\r\n&\r\n0|-1|-1|-1|$cDialogue\r\n");
		NpcManager.mapController.setPosition(0, 400);
		assertTrue(until(() -> GameScene.mode == 2, 6000));
		game.waitMs(1000);
		// The eighth character cell of the box's first row: 85 + 7 * 30.
		assertTrue(lightPixelsIn(295, 325, 360, 390) > 0);
	}

	/** A script line that cannot be read is skipped; black:4 grows its bars from nothing. */
	@Test
	public void aScriptSkipsALineItCannotReadAndGrowsItsBars() throws Exception {
		enter(0);
		closeBattleMenu();
		// Holding the GameView's lock makes loading and selecting the script one step for any code
		// that locks the same view.
		synchronized (game.activity.gameView) {
			world().scriptRunner.loadScript("0|0|0|0\r\n&\r\nstart:0\r\nwait\r\nblack:4\r\nend:0");
			world().scriptRunner.selectScript(0);
		}
		// Mode 4 shows that the black command ran even though a line before it was skipped. Forty
		// ms later the bars must still be growing.
		assertTrue(until(() -> SceneTransition.getTransitionMode() == 4, 2000));
		game.waitMs(40);
		assertTrue(SceneTransition.isTransitioning());
	}

	@Test
	public void scriptPopupWaitsForATapThenTheScriptGoesOn() throws Exception {
		enter(27);
		// Clicks through any dialogue along the way, for up to 25 s, until the popup opens.
		assertTrue(until(() -> GameCore.instance.popupPanel.isShowing() || tapDialogue(), 25000));
		game.waitMs(1000);
		assertTrue(GameCore.instance.popupPanel.isShowing());
		// While the popup waits, the script has not yet left map 27. After the tap, it goes on and
		// moves to map 0.
		assertEquals(27, RoleConfig.mapId);
		game.tap(400, 240);
		assertFalse(GameCore.instance.popupPanel.isShowing());
		assertTrue(until(() -> RoleConfig.mapId == 0, 8000));
	}

	@Test
	public void systemAndTalkMessagesShowAndCloseAndTheScriptGoesOn() throws Exception {
		enter(0);
		assertTrue(until(() -> Screen.getTextPhase() != 0 || tapDialogue(), 15000));
		// The talk message's box, opening or closing about the screen's centre, is drawn opaque.
		assertTrue(until(() -> Screen.getTextPhase() >= 2 && game.screen.getPixel(400, 240) == 0xFFFDE8BD, 4000));
		assertTrue(until(() -> !ScriptRunner.isRunning(), 8000));
		closeBattleMenu();
		world().scriptRunner.selectScript(1);
		assertTrue(until(() -> Screen.messageActive, 2000));
		// selectedRoles[0][0] is the type id of the first team hero, which is used to find its
		// unit on the map.
		NpcActor hero = unitOfType(RoleConfig.selectedRoles[0][0]);
		// Converts the unit's map position, plus 40 on each axis, into screen coordinates by
		// subtracting the map offset.
		int x = hero.left + 40 - app.script.MapController.mapOffsetX;
		int y = hero.top + 40 - app.script.MapController.mapOffsetY;
		game.tap(x, y);
		// The first tap only dismisses the message and leaves the map state at 0. The second tap
		// on the same unit selects it, giving state 1.
		assertFalse(Screen.messageActive);
		assertEquals(0, MapScreen.state);
		game.tap(x, y);
		assertEquals(1, MapScreen.state);
	}

	@Test
	public void stageMenuPagesAndMapButtons() throws Exception {
		enter(0);
		assertTrue(until(() -> GameScene.mode == 1 || tapDialogue(), 20000));
		// -1 means no page is open. The buttons at y=162, 212, 262 and 312, 50 pixels apart, open
		// pages 0 to 3, and the corner button at (752,456) goes back each time.
		assertEquals(-1, MainMenuScreen.state);
		game.tap(400, 162);
		assertEquals(0, MainMenuScreen.state);
		// Level 0 is of tier 0: its first star slot stays empty.
		assertEquals(0xFF4A4A66, game.screen.getPixel(297, 228));
		game.tap(752, 456);
		game.tap(400, 212);
		assertEquals(1, MainMenuScreen.state);
		game.tap(752, 456);
		game.tap(400, 262);
		assertEquals(2, MainMenuScreen.state);
		game.tap(752, 456);
		game.tap(400, 312);
		assertEquals(3, MainMenuScreen.state);
		game.tap(752, 456);
		assertEquals(-1, MainMenuScreen.state);
		boolean sound = SoundManager.soundEnabled;
		// (32,452) toggles the sound. The next corner tap leaves the menu for map mode 0, (772,20)
		// reopens it at page 0, and (770,270) opens the shop.
		game.tap(32, 452);
		assertNotEquals(sound, SoundManager.soundEnabled);
		game.tap(752, 456);
		assertEquals(0, GameScene.mode);
		game.waitMs(1000);
		game.tap(772, 20);
		assertEquals(1, GameScene.mode);
		assertEquals(0, MainMenuScreen.state);
		game.tap(752, 456);
		assertEquals(0, GameScene.mode);
		game.tap(770, 270);
		assertTrue(ShopScreen.shopOpen);
		game.tap(752, 456);
		assertFalse(ShopScreen.shopOpen);
	}

	@Test
	public void tappingAHeadMovesTheViewToThatUnit() throws Exception {
		enter(0);
		closeBattleMenu();
		game.waitMs(1000);
		int[] types = new int[RoleConfig.selectedRoles.length];
		for (int i = 0; i < types.length; i++) {
			types[i] = RoleConfig.selectedRoles[i][0];
		}
		// Heads are 60 pixels apart and centred across 800 pixels. For example, 5 heroes start at
		// x=250, and head i is tapped 28 pixels in from its left edge, at y=38.
		int startX = (800 - types.length * 60) / 2;
		for (int i = types.length - 1; i >= 0; i--) {
			game.tap(startX + 60 * i + 28, 38);
			NpcActor unit = unitOfType(types[i]);
			// After each tap, the listener point must equal the top-left corner of the unit
			// belonging to that head.
			assertEquals(unit.left, NpcManager.getListenerX());
			assertEquals(unit.top, NpcManager.getListenerY());
		}
	}

	@Test
	public void hittingTheMarkedEnemyStartsTheMidBattleScriptOnce() throws Exception {
		enter(0);
		closeBattleMenu();
		NpcActor marked = unitOfType(43);
		marked.startCast();
		assertTrue(until(() -> Screen.messageActive, 2000));
		game.tap(400, 240);
		assertTrue(until(() -> !Screen.messageActive, 1000));
		// The second cast must not show the message again, which proves the mid-battle script runs
		// only once.
		marked.startCast();
		game.waitMs(400);
		assertFalse(Screen.messageActive);
	}

	@Test
	public void tutorialFromTheStudyPagePlaysToItsEndAndUnlocksTheNext() throws Exception {
		// From the title, (248,433) and then (48,456) start the tutorial, which must load as map
		// 21. Its dialogue is then clicked through until the game returns to scene 1.
		game.tap(248, 433);
		game.waitMs(1000);
		game.tap(48, 456);
		assertEquals(2, game.waitScene(2, 8000));
		assertEquals(21, RoleConfig.mapId);
		assertTrue(until(() -> GameCore.sceneId == 1 || tapDialogue(), 40000));
		// The result is checked both in navArchive and in the stored preference, and both must
		// read 1 for the first entry.
		assertEquals(1, GameSaveManager.navArchive[0]);
		assertEquals(0, GameSaveManager.navArchive[1]);
		assertEquals(1, MainActivity.instance.getSharedPreferences("ch_sc", Context.MODE_PRIVATE).getInt("导航存档0", -1));
	}

	/** A one-shot area dialogue plays once per visit of its level, whatever its flag column says. */
	@Test
	public void aOneShotAreaDialoguePlaysOncePerLevelLoad() throws Exception {
		// The second pass reloads the level, so the same dialogue must play again. In each pass,
		// once it closes it must not reopen during the next 4.5 s.
		for (int visit = 0; visit < 2; visit++) {
			enter(0);
			closeBattleMenu();
			world().dialogBox.loadData("0|5|0|400|79|79|1|0|0\r\n&\r\n0|-1|-1|-1|AREA\r\n");
			NpcManager.mapController.setPosition(0, 400);
			assertTrue(until(() -> GameScene.mode == 2, 6000));
			game.tap(400, 100);
			game.tap(400, 100);
			assertTrue(until(() -> GameScene.mode == 0, 2000));
			game.waitMs(4500);
			assertEquals(0, GameScene.mode);
		}
	}

	private app.script.MapController world() {
		return GameScene.instance.world;
	}

	private void enter(int level) throws Exception {
		LoadingScreen.start2(2, level);
		assertEquals(2, game.waitScene(2, 8000));
		assertEquals(level, RoleConfig.mapId);
	}

	/** Closes the menu that the battle-start banner opens. */
	private void closeBattleMenu() throws Exception {
		assertTrue(until(() -> GameScene.mode == 1 || tapDialogue(), 20000));
		game.tap(752, 456);
		assertEquals(0, GameScene.mode);
	}

	/** Taps a running dialogue on; false, so that it can stand beside an until's condition. */
	private boolean tapDialogue() {
		try {
			// Taps only in the stage scene, either while dialogue mode 2 runs or in mode 7 while
			// the dialogue box is busy; anywhere else a tap could change the state under test.
			if (GameCore.sceneId == 2 && (GameScene.mode == 2 || (GameScene.mode == 7 && !world().dialogBox.isIdle()))) {
				game.tap(400, 100);
			}
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		return false;
	}

	private boolean until(BooleanSupplier done, int ms) throws Exception {
		// Polls every 40 ms, and the final check after the loop lets a condition met during the
		// last wait still pass.
		for (int t = 0; t < ms; t += 40) {
			if (done.getAsBoolean()) {
				return true;
			}
			game.waitMs(40);
		}
		return done.getAsBoolean();
	}

	private NpcActor unitOfType(int type) {
		for (NpcActor n : world().entityManager.npcs) {
			// Units are matched by comparing their startX with the type id; null slots in the list
			// are skipped.
			if (n != null && n.startX == type) {
				return n;
			}
		}
		throw new AssertionError("no unit of type " + type);
	}

	private int lightPixelsIn(int left, int right, int top, int bottom) {
		int n = 0;
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				// Counts the pixels whose blue channel is above 0xc0.
				if ((game.screen.getPixel(x, y) & 0xff) > 0xc0) {
					n++;
				}
			}
		}
		return n;
	}
}
