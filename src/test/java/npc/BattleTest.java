/*
 * Plays the first battle, level 0, through the real touch path. Units are found by their type in
 * startX. Tiles are tapped by turning map coordinates into screen ones through MapController's map
 * and view offsets. Actions are chosen on the menu strip at y = 442. Most tests enter level 0 with
 * LoadingScreen.start2(2, 0) and close its opening, while one plays new game through the prologue.
 * Progress is awaited by polling statics such as MapScreen.state, GameScene.mode and
 * CgResultView.currentState, and some steps save screenshots.
 */
package npc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import app.script.MapController;
import com.a.a.a.loading.LoadingScreen;
import com.app.ui.cg.CgResultView;
import com.app.ui.cg.GameScene;
import com.app.ui.cg.SceneTransition;
import com.core.GameCore;
import com.example.chzb_hd_yd.GameHarness;
import game.npc.RoleConfig;
import hud.Screen;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The first battle (level 0: heroes 0, 3, 11 and 14 in row 1, the magistrate, type 43,
 * to the right), started as the prologue starts it and played by taps in game space.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BattleTest {

	// The action menu strip (MapScreen.drawButtons) and the panels' OK button.
	private static final int MENU_Y = 442;
	/**
	 * x centres of the six menu buttons, 80 px apart from 198.
	 */
	private static final int MOVE = 198, ATTACK = 278, SKILL = 358, ITEM = 438, WAIT = 518, SYSTEM = 598;

	private GameHarness game;

	@After
	public void close() throws Exception {
		game.close();
	}

	private void startFirstBattle() throws Exception {
		launch();
		enterFirstBattle();
	}

	private void launch() throws Exception {
		game = new GameHarness();
		assertEquals(1, game.waitScene(1, 10000));
	}

	/** From the title, level 0 as the prologue starts it; its dialogue and summary closed. */
	private void enterFirstBattle() throws Exception {
		// Scene 2 with 0 loads level 0, the map new game reaches after stage 27.
		LoadingScreen.start2(2, 0);
		closeOpening();
	}

	/** New game as a user plays it: the prologue skipped, stage 27's opening tapped through to level 0. */
	private void playNewGameToTheFirstBattle() throws Exception {
		launch();
		game.tap(84, 405);
		assertEquals(3, game.waitScene(3, 8000));
		// Up to 200 rounds, until scene 2 shows map 0. Each round taps skip in scene 3, taps the
		// dialogue on in scene 2, or waits during loading.
		for (int t = 0; t < 200 && (GameCore.sceneId != 2 || RoleConfig.mapId != 0); t++) {
			if (GameCore.sceneId == 3) {
				game.tap(760, 20);
			} else if (GameCore.sceneId == 2) {
				game.tap(400, 240);
			} else {
				game.waitMs(100);
			}
		}
		closeOpening();
	}

	/** Waits for the stage, taps its opening dialogue on and closes the summary menu. */
	private void closeOpening() throws Exception {
		assertEquals(2, game.waitScene(2, 10000));
		// Taps only while mode is 2. Once mode is 1, (750, 455) closes the summary and mode must
		// be 0.
		for (int t = 0; t < 150 && GameScene.mode != 1; t++) {
			if (GameScene.mode == 2) {
				game.tap(400, 300);
			} else {
				game.waitMs(100);
			}
		}
		game.tap(750, 455);
		assertEquals(0, GameScene.mode);
	}

	/**
	 * Returns null when no unit has that type, so a caller with a missing type fails on the null.
	 */
	private static NpcActor unit(int type) {
		for (NpcActor u : GameScene.instance.world.entityManager.npcs) {
			if (u != null && u.startX == type) {
				return u;
			}
		}
		return null;
	}

	private void tapTile(int col, int row) throws Exception {
		// Tile centre minus the scroll: tile (8, 4) with no scroll is tapped at (680, 360), and
		// after a (100, 60) pan at (580, 300).
		game.tap(col * 80 + 40 - MapController.mapOffsetX - MapController.viewOffsetX,
				row * 80 + 40 - MapController.mapOffsetY - MapController.viewOffsetY);
	}

	private void tapUnit(int type) throws Exception {
		tapTile(unit(type).getTileX(), unit(type).getTileY());
	}

	/** Selects the unit, Move, taps the tile and waits for the walk to end. */
	private void moveUnit(int type, int col, int row) throws Exception {
		tapUnit(type);
		game.tap(MOVE, MENU_Y);
		tapTile(col, row);
		// The walk is over once moved is false again.
		waitFor(() -> !NpcManager.mapController.moved, 3000);
	}

	private void waitFor(java.util.function.BooleanSupplier done, int ms) throws Exception {
		// Polls every 40 ms up to ms, then asserts once more, so a timeout fails the test instead
		// of running on.
		for (int t = 0; t < ms && !done.getAsBoolean(); t += 40) {
			game.waitMs(40);
		}
		assertTrue(done.getAsBoolean());
	}

	/** System, Yes in its dialog: the enemy phase, then the next round's banner. */
	private void endTurn() throws Exception {
		int days = NpcManager.mapController.getTurnsLeft();
		// System is on a unit's menu (state 1), so a unit is selected first when none is.
		if (MapScreen.state != 1) {
			tapUnit(0);
		}
		game.tap(SYSTEM, MENU_Y);
		// (200, 346) is Yes in the end-turn dialog.
		game.tap(200, 346);
		// The round is over when the turn counter has fallen by one and the map is back at state
		// 0. 20 s covers the enemy phase.
		waitFor(() -> NpcManager.mapController.getTurnsLeft() == days - 1 && MapScreen.state == 0, 20000);
		// 2.2 s for the new round's banner to pass.
		game.waitMs(2200);
	}

	private void shot(String name) throws Exception {
		game.save(new File(System.getProperty("out", "target/screens"), name + ".png"));
	}

	@Test
	public void dragPansAndATapOnAnOwnUnitOpensItsMenu() throws Exception {
		startFirstBattle();
		// Drag from (600, 300) to (500, 240) in five steps of 20 and 12, so the view moves by 100
		// and 60.
		game.touch(MotionEvent.ACTION_DOWN, 600, 300);
		for (int i = 1; i <= 5; i++) {
			game.waitMs(40);
			game.touch(MotionEvent.ACTION_MOVE, 600 - 20 * i, 300 - 12 * i);
		}
		game.touch(MotionEvent.ACTION_UP, 500, 240);
		game.waitMs(200);
		assertEquals(100, MapController.mapOffsetX + MapController.viewOffsetX);
		assertEquals(60, MapController.mapOffsetY + MapController.viewOffsetY);
		// A drag selects nothing: the state stays 0 until a unit is tapped.
		assertEquals(0, MapScreen.state);
		int menuPixel = game.screen.getPixel(MOVE, MENU_Y);
		tapUnit(3);
		assertEquals(1, MapScreen.state);
		assertEquals(unit(3), NpcManager.mapController.selectedUnit);
		assertNotEquals(menuPixel, game.screen.getPixel(MOVE, MENU_Y));
		shot("19-menu");
	}

	/** An actor line with id -1 leaves its slot empty: the battle runs on and units are selected. */
	@Test
	public void anEmptyActorSlotIsSkipped() throws Exception {
		startFirstBattle();
		synchronized (game.activity.gameView) {
			// Loaded under the view's lock so the game loop does not update the actor list
			// mid-load. The second line's id -1 must leave its slot empty.
			GameScene.instance.world.entityManager.loadNpcs("1|43|1|720|240|2|0|0\r\n-1|0|0|0|0|0|0|0");
		}
		game.waitMs(200);
		tapUnit(3);
		assertEquals(1, MapScreen.state);
		assertEquals(unit(3), NpcManager.mapController.selectedUnit);
	}

	@Test
	public void moveWalksToAReachableTileAndAFarTileGoesBackToTheMenu() throws Exception {
		startFirstBattle();
		tapUnit(14);
		game.tap(MOVE, MENU_Y);
		tapTile(8, 4);
		// (8, 4) is out of type 14's range: the unit stays at x 320 with the menu open and its
		// move unspent.
		assertEquals(320, unit(14).left);
		assertEquals(1, MapScreen.state);
		assertTrue(unit(14).stats.canMove);
		// Terrain 2 is open to the move range but a wall to the path search: no path, no walk.
		GameScene.instance.world.entityManager.collisionMap[1][5] = 2;
		game.tap(MOVE, MENU_Y);
		tapTile(5, 1);
		assertEquals(320, unit(14).left);
		assertEquals(1, MapScreen.state);
		game.tap(MOVE, MENU_Y);
		shot("20-range");
		tapTile(6, 2);
		waitFor(() -> !NpcManager.mapController.moved, 3000);
		// (6, 2) is reached: 480 and 160 are 6 x 80 and 2 x 80, and the move is spent.
		assertEquals(480, unit(14).left);
		assertEquals(160, unit(14).top);
		assertEquals(1, MapScreen.state);
		assertFalse(unit(14).stats.canMove);
		shot("20-moved");
	}

	@Test
	public void attacksBringTheMagistrateDownAndWinTheBattle() throws Exception {
		startFirstBattle();
		endTurn();
		// Read after one enemy phase, since the magistrate moves during it.
		NpcActor boss = unit(43);
		NpcActor hero = unit(14);
		moveUnit(14, boss.getTileX() - 1, boss.getTileY());
		game.tap(ATTACK, MENU_Y);
		shot("21-range");
		tapUnit(43);
		waitFor(() -> Screen.messageActive, 3000);
		// The first hit takes exactly the attacker's final attack off max HP.
		assertEquals(boss.stats.getMaxHp() - hero.stats.getFinalAttack(), boss.stats.getHp());
		game.tap(400, 300);
		// Unit type 14 acts twice a turn: its second attack defeats the magistrate.
		waitFor(() -> MapScreen.state == 1 && hero.stats.canAttack && !hero.isRetreating(), 3000);
		game.tap(ATTACK, MENU_Y);
		tapUnit(43);
		waitFor(() -> boss.pressed, 3000);
		// pressed marks the defeat, after which the hero's experience equals the magistrate's
		// reward exactly.
		assertEquals(boss.getExpReward(), hero.stats.exp);
		// The win rule of level 0, the win screen with its reward, and the post-battle script.
		int gold = com.app.ui.cg.Inventory.gold;
		waitFor(() -> CgResultView.currentState == 4, 8000);
		// The win adds 3000 gold.
		assertEquals(gold + 3000, com.app.ui.cg.Inventory.gold);
		game.waitMs(300);
		shot("27-win");
		game.tap(500, 335);
		waitFor(() -> GameScene.mode == 2, 5000);
		// Up to 30 taps through the post-battle script, which ends in rest scene 5.
		for (int t = 0; t < 30 && GameCore.sceneId == 2; t++) {
			game.tap(400, 300);
		}
		assertEquals(5, game.waitScene(5, 8000));
	}

	/** Level 0 is lost with no own unit left: the lose screen retries the level, or goes to the title. */
	@Test
	public void losingTheBattleRetriesOrGoesToTheTitle() throws Exception {
		startFirstBattle();
		for (int retry = 0; retry < 2; retry++) {
			// Defeating all four own units loses. The loop runs twice, retrying the first time and
			// quitting to the title the second.
			for (int type : new int[] {0, 3, 11, 14}) {
				unit(type).startDefeat();
			}
			waitFor(() -> CgResultView.currentState == 5, 8000);
			game.waitMs(300);
			if (retry == 0) {
				shot("27-lose");
				game.tap(48, 456);
				waitFor(() -> GameCore.sceneId != 2, 3000);
				closeOpening();
				assertEquals(0, RoleConfig.mapId);
				// The retried level is loaded fresh, so unit 0 is not pressed.
				assertFalse(unit(0).pressed);
			} else {
				game.tap(752, 456);
				assertEquals(1, game.waitScene(1, 10000));
			}
		}
	}

	@Test
	public void skillsCheckTheMpAndReachEveryUnitInTheirArea() throws Exception {
		startFirstBattle();
		NpcActor hero = unit(0);
		tapUnit(0);
		game.tap(SKILL, MENU_Y);
		// Skill 1 costs more MP than the hero has.
		game.tap(120 + 2 * 70 + 27, 147);
		// OK at (48, 456) on a skill too costly: a message shows (text phase non-zero) and MP
		// stays full.
		game.tap(48, 456);
		assertNotEquals(0, Screen.getTextPhase());
		assertEquals(hero.stats.getMaxMp(), hero.stats.getMp());
		// Skill 17 raises the attack of the units in the 3x3 around the tile it is aimed at.
		game.waitMs(1500);
		// The second cell, at 120 + 70 + 27 = 217.
		game.tap(120 + 70 + 27, 147);
		game.tap(48, 456);
		shot("22-range");
		tapUnit(3);
		waitFor(() -> hero.isTurnOver(), 5000);
		// The cast costs 10 MP.
		assertEquals(hero.stats.getMaxMp() - 10, hero.stats.getMp());
		// The buff lands after the cast, so it is awaited on unit 11. Units 0 and 3 are in the
		// area and 14 is not.
		waitFor(() -> unit(11).stats.powerTurns > 0, 3000);
		assertTrue(unit(0).stats.powerTurns > 0);
		assertTrue(unit(3).stats.powerTurns > 0);
		assertEquals(0, unit(14).stats.powerTurns);
	}

	@Test
	public void anItemGoesToAnAllyNextToTheUserAndIsUsedUp() throws Exception {
		launch();
		// A seal (item 7, experience) in the bag besides the new game's herbs and wine.
		GameCore.instance.bagStore.addGem(7, 1);
		enterFirstBattle();
		int grass = game.screen.getPixel(600, 420);
		NpcActor ally = unit(3);
		tapUnit(0);
		game.tap(ITEM, MENU_Y);
		// Item cells are 66 px apart, so the third cell is at 107 + 132 + 30 = 269.
		game.tap(107 + 2 * 66 + 30, 212);
		game.tap(48, 456);
		shot("23-range");
		tapUnit(3);
		waitFor(() -> unit(0).isTurnOver(), 3000);
		// Item 7's experience takes the ally past level 1 and leaves no item 7 in materials.
		assertTrue(ally.stats.level > 1);
		for (Object item : GameCore.instance.inventory.materials) {
			assertNotEquals(7, ((int[]) item)[0]);
		}
		// The level-up freeze hides the map while it lasts; the level loaded next shows its map.
		assertTrue(SceneTransition.hidden);
		enterFirstBattle();
		// The grass pixel sampled before the item must show again on the reloaded level.
		assertEquals(grass, game.screen.getPixel(600, 420));
	}

	@Test
	public void waitGivesASecondActionThenOpensTheBoxUnderTheUnit() throws Exception {
		startFirstBattle();
		NpcActor hero = unit(14);
		moveUnit(14, 5, 3);
		game.tap(WAIT, MENU_Y);
		// The first Wait keeps the unit active (paused, menu open) for a second action.
		game.waitMs(1500);
		assertFalse(hero.isTurnOver());
		assertTrue(hero.paused);
		assertEquals(1, MapScreen.state);
		game.tap(WAIT, MENU_Y);
		// The second Wait ends the turn and opens the box under the unit. Its message is set, and
		// a second tryOpenBox returns false.
		assertTrue(hero.isTurnOver());
		waitFor(() -> Screen.getTextPhase() != 0, 3000);
		assertFalse(GameScene.instance.world.treasureBoxes.message.isEmpty());
		assertFalse(GameScene.instance.world.treasureBoxes.tryOpenBox(hero));
		shot("24-box");
	}

	@Test
	public void systemEndsTheTurnOfEveryOwnUnit() throws Exception {
		startFirstBattle();
		tapUnit(0);
		game.tap(SYSTEM, MENU_Y);
		shot("25-system");
		game.tap(200, 346);
		// One Yes ends every own unit's turn at once. Result state 2, the enemy phase, then runs
		// before state 1, the round banner.
		for (int type : new int[] {0, 3, 11, 14}) {
			assertTrue(unit(type).isTurnOver());
		}
		waitFor(() -> CgResultView.currentState == 2, 3000);
		// After the enemy phase, the new round's lantern grows about its centre line, y = 220.
		waitFor(() -> CgResultView.currentState == 1, 20000);
		int rows = 0;
		for (int frame = 0; frame < 10; frame++) {
			int above = 0, below = 0;
			for (int y = 120; y < 320; y++) {
				// Counts pixels of colour 0xFF1E4D8C in column 600, rows 120 to 319. In each of
				// ten frames the counts above and below 220 differ by at most 2, and some frame
				// must show the colour at all.
				if (game.screen.getPixel(600, y) == 0xFF1E4D8C) {
					if (y < 220) {
						above++;
					} else {
						below++;
					}
				}
			}
			assertTrue(above + " rows above, " + below + " below", Math.abs(above - below) <= 2);
			rows += above + below;
			game.waitMs(40);
		}
		assertTrue(rows > 0);
	}

	@Test
	public void theEnemyMovesAttacksAndANewRoundBegins() throws Exception {
		playNewGameToTheFirstBattle();
		NpcActor boss = unit(43);
		int col = boss.getTileX(), row = boss.getTileY();
		endTurn();
		assertTrue(boss.getTileX() != col || boss.getTileY() != row);
		// One end of turn leaves 17, so level 0 starts at 18. The second enemy phase brings it to
		// 16.
		assertEquals(17, NpcManager.mapController.getTurnsLeft());
		for (int type : new int[] {0, 3, 11, 14}) {
			assertFalse(unit(type).isTurnOver());
		}
		// Next to the magistrate, type 14 waits out both its actions; the enemy turn attacks it.
		moveUnit(14, boss.getTileX() - 1, boss.getTileY());
		game.tap(WAIT, MENU_Y);
		game.waitMs(1500);
		game.tap(WAIT, MENU_Y);
		game.waitMs(600);
		// With both actions waited away, System ends the turn, and the enemy phase then attacks
		// type 14.
		game.tap(SYSTEM, MENU_Y);
		game.tap(200, 346);
		waitFor(() -> boss.isAttacking(), 10000);
		shot("26-attack");
		waitFor(() -> NpcManager.mapController.getTurnsLeft() == 16, 10000);
	}
}
