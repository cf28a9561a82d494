/*
 * Exercises the rest scene (sceneId 5) and its panels: team selection, hero equipment, warehouse,
 * market and the rest story scripts, all by taps at fixed game-space points. Story progress, gold
 * and bag contents are set through static fields before the scene is entered. Results are read
 * back from RoleConfig, BagStore, RestScreen and WarehousePanel statics. toRest and open are
 * static so that other test classes reuse them. open reads RestScreen's private transitionState by
 * reflection because taps during a fade are not taken.
 */
package com.lanlavo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;

import app.assets.ImageAssets;
import app.script2.ScriptRunner;
import bag.BagStore;
import com.a.a.a.loading.LoadingScreen;
import com.core.GameCore;
import com.dalravik.SoundManager;
import com.example.chzb_hd_yd.GameHarness;
import com.selnorex.BitmapLoader;
import game.npc.RoleConfig;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The rest screen and its panels, by taps in game space. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RestScreenTest {

	private GameHarness game;

	@Before
	public void launch() throws Exception {
		game = new GameHarness();
		assertEquals(1, game.waitScene(1, 10000));
		// A battle of an earlier test in this JVM may have left its script's static flag set.
		new ScriptRunner().initialize();
	}

	@After
	public void close() throws Exception {
		game.close();
	}

	/** Enters the rest screen as a loaded save does, at the given story progress and gold. */
	static void toRest(GameHarness game, int role, int gold) throws Exception {
		RoleConfig.storyProgress = role;
		BagStore.total = gold;
		// The second argument -1 enters the plain rest menu, unlike the 100 to 109 passed by the
		// story test, which run data/script_n.
		LoadingScreen.start2(5, -1);
		assertEquals(5, game.waitScene(5, 8000));
		game.waitMs(200);
	}

	/** A tap that opens or closes a panel: waits through the fade out and in, which take no touch. */
	static void open(GameHarness game, int x, int y) throws Exception {
		game.tap(x, y);
		// transitionState is private, so it is read by reflection. The first loop waits up to 1 s
		// for a fade to start (non-zero), and the second up to 6 s for it to return to 0. A tap
		// that starts no fade only costs that first second.
		Field fade = RestScreen.class.getDeclaredField("transitionState");
		fade.setAccessible(true);
		for (int t = 0; t < 25 && fade.getInt(GameCore.instance.restScreen) == 0; t++)
			game.waitMs(40);
		for (int t = 0; t < 150 && fade.getInt(GameCore.instance.restScreen) != 0; t++)
			game.waitMs(40);
		game.waitMs(80);
	}

	/**
	 * Sums the red channel over the half-open box [x0, x1) by [y0, y1); (60, 20, 160, 45) covers
	 * 100 x 25 = 2500 pixels. A changed sum shows the text drawn there changed, without knowing
	 * the font.
	 */
	private int ink(int x0, int y0, int x1, int y1) {
		int sum = 0;
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++)
				sum += Color.red(game.screen.getPixel(x, y));
		return sum;
	}

	@Test
	public void restMenuShowsGoldTogglesSoundAndConfirmsTheWayBack() throws Exception {
		toRest(game, 1, 0);
		// Gold area at zero, then again after a 120 ms redraw with 98765.
		int zero = ink(60, 20, 160, 45);
		BagStore.total = 98765;
		game.waitMs(120);
		assertNotEquals(zero, ink(60, 20, 160, 45));
		boolean sound = SoundManager.soundEnabled;
		game.tap(694, 27);
		assertEquals(!sound, SoundManager.soundEnabled);
		// The back button only asks: the scene stays 5 until the confirm spot (200, 344) is
		// tapped.
		game.tap(768, 27);
		assertEquals(5, GameCore.sceneId);
		game.tap(200, 344);
		assertEquals(1, game.waitScene(1, 8000));
	}

	@Test
	public void teamSelectionKeepsItsRulesAndStartsTheBattle() throws Exception {
		toRest(game, 3, 0);
		open(game, 76, 409);
		// Hero 0 is mandatory at progress 3 and hero 1 has not joined yet.
		game.tap(141, 175);
		game.tap(203, 175);
		// Start with this team leaves the scene at 5.
		game.tap(48, 455);
		assertEquals(5, GameCore.sceneId);
		game.tap(265, 175);
		game.tap(327, 175);
		game.tap(389, 175);
		game.tap(203, 237);
		// Flags are per hero index: 0, 2, 3, 4 and 15 are chosen, and 1 stays unset.
		assertArrayEquals(new int[] { 1, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0 }, RoleConfig.selectedFlags);
		// The remove row lists the team in hero order: its second cell is hero 2.
		game.tap(215, 330);
		assertEquals(0, RoleConfig.selectedFlags[2]);
		// (461, 235) pages on, so the cell at (203, 175) now picks hero 11.
		game.tap(461, 235);
		game.tap(203, 175);
		assertEquals(1, RoleConfig.selectedFlags[11]);
		open(game, 522, 210);
		assertEquals(11, RestScreen.rowData[0]);
		open(game, 752, 455);
		game.tap(48, 455);
		// Progress 3 starts map 3. After hero 2 is removed the team is 0, 3, 4, 11 and 15, so in
		// hero order index 3 of selectedRoles is hero 11.
		assertEquals(2, game.waitScene(2, 10000));
		assertEquals(3, RoleConfig.mapId);
		assertEquals(5, RoleConfig.selectedRoles.length);
		assertEquals(11, RoleConfig.selectedRoles[3][0]);
	}

	@Test
	public void heroPageEquipsFromTheStoreAndGivesBack() throws Exception {
		// Seeds the bag before entering: one of item 0, props 0 to 12 and equip 0.
		GameCore.instance.bagStore.addItem(0, 1);
		for (int id = 0; id < 13; id++)
			GameCore.instance.bagStore.addProp(id, 1);
		GameCore.instance.bagStore.addEquip(0, 1);
		toRest(game, 1, 0);
		open(game, 215, 428);
		game.tap(87, 201);
		game.tap(145, 185);
		assertEquals(0, RestScreen.infoPanel.buffSlots[0]);
		// Attack before equipping, checked again after equipping and after giving back.
		int attack = RestScreen.infoPanel.getFinalAttack();
		assertTrue(RestScreen.infoPanel.getFinalDefense() > attack);
		// Confirm moves item 0 from the store into roleTable[0][3], which empties bag items and
		// raises attack.
		game.tap(40, 455);
		assertEquals(0, RoleConfig.roleTable[0][3]);
		assertEquals(0, GameCore.instance.bagStore.items.size());
		assertTrue(RestScreen.infoPanel.getFinalAttack() > attack);
		game.tap(145, 185);
		// Taking it off puts -1 back in the slot and one item 0 back in the store, and attack
		// returns to its earlier value.
		game.tap(640, 302);
		assertEquals(-1, RoleConfig.roleTable[0][3]);
		assertEquals(1, GameCore.instance.bagStore.findItem(0)[1]);
		assertEquals(attack, RestScreen.infoPanel.getFinalAttack());
		game.tap(475, 402);
		assertEquals(3, RestScreen.rowData[0]);
		game.tap(87, 271);
		game.tap(87, 341);
		// (475, 402) and (325, 402) page forward and back, so rowData[0] goes to 3 and returns to
		// 0.
		game.tap(325, 402);
		assertEquals(0, RestScreen.rowData[0]);
		// Paging on among the accessories, then picking from the one armour, starts on its page.
		game.tap(87, 201);
		game.tap(295, 185);
		game.tap(550, 292);
		game.tap(40, 455);
		assertEquals(12, RestScreen.rowData[5]);
		game.tap(222, 252);
		game.tap(40, 455);
		assertEquals(0, RestScreen.rowData[4]);
		// Equip 0 taken from the store leaves bag equips empty.
		assertEquals(0, GameCore.instance.bagStore.equips.size());
	}

	@Test
	public void warehouseShowsEachTabByPages() throws Exception {
		for (int id = 0; id < 13; id++)
			GameCore.instance.bagStore.addProp(id, 1);
		toRest(game, 1, 0);
		open(game, 349, 437);
		// Empty cells show their frame.
		assertEquals(BitmapLoader.loadAssetBitmap("sysIcon/iconBan.png").getPixel(27, 27), game.screen.getPixel(399, 271));
		game.tap(448, 147);
		// Tab 3's first cell draws toolIcons[0]. After one page turn at (535, 282) the same cell
		// draws toolIcons[12], so a page holds 12 props.
		assertEquals(3, WarehousePanel.tabIndex);
		assertEquals(ImageAssets.toolIcons[0].getPixel(20, 20), game.screen.getPixel(135, 211));
		int details = ink(560, 130, 700, 160);
		game.tap(535, 282);
		assertEquals(ImageAssets.toolIcons[12].getPixel(20, 20), game.screen.getPixel(135, 211));
		// The details box's ink must change with the page.
		assertNotEquals(details, ink(560, 130, 700, 160));
		open(game, 752, 455);
		assertEquals(5, GameCore.sceneId);
	}

	@Test
	public void marketBuysWithinTheGoldAndSellsWithinTheStock() throws Exception {
		toRest(game, 1, 5000);
		// (608, 437) opens the market choice. (520, 320) then picks buying, mode 0, and (620, 320)
		// later picks selling, mode 1.
		game.tap(608, 437);
		open(game, 520, 320);
		assertEquals(0, WarehousePanel2.mode);
		game.tap(40, 455);
		// The quantity starts at 1 and each tap at (554, 290) adds one, so three at 50 cost 150:
		// 5000 - 150 = 4850.
		game.tap(554, 290);
		game.tap(554, 290);
		game.tap(246, 344);
		assertEquals(4850, BagStore.total);
		assertEquals(8, GameCore.instance.bagStore.findGem(0)[1]);
		// 120 gold buys two at 50, and 20 buys none.
		BagStore.total = 120;
		// Three increments are asked for, but the count stops at what 120 buys, two. That spends
		// 100 and leaves 20, with which the second confirm buys none (8 + 2 = 10 held).
		for (int i = 0; i < 3; i++) {
			if (i == 0)
				game.tap(40, 455);
			game.tap(554, 290);
		}
		game.tap(246, 344);
		game.tap(40, 455);
		game.tap(246, 344);
		assertEquals(20, BagStore.total);
		assertEquals(10, GameCore.instance.bagStore.findGem(0)[1]);
		// A press held on confirm past its animation buys once. Holding the view's lock keeps the
		// loop's update out, so the release lands between the frame that ends the animation and
		// the update that closes the panel.
		BagStore.total = 120;
		game.tap(40, 455);
		game.touch(MotionEvent.ACTION_DOWN, 246, 344);
		synchronized (game.activity.gameView) {
			game.waitMs(400);
			game.touch(MotionEvent.ACTION_UP, 246, 344);
		}
		game.waitMs(400);
		// One of gem 0 bought, not two: 120 - 50 = 70, and 11 held.
		assertEquals(70, BagStore.total);
		assertEquals(11, GameCore.instance.bagStore.findGem(0)[1]);
		open(game, 752, 455);
		game.tap(608, 437);
		open(game, 620, 320);
		assertEquals(1, WarehousePanel2.mode);
		// Consumable 2 (3 held) sells at 75, at most as many as are held.
		game.tap(201, 211);
		game.tap(40, 455);
		for (int i = 0; i < 4; i++)
			game.tap(554, 290);
		// Four increments are capped at the 3 held: 3 x 75 = 225 and 70 + 225 = 295. findGem(2) is
		// null once none are left.
		game.tap(246, 344);
		assertEquals(295, BagStore.total);
		assertNull(GameCore.instance.bagStore.findGem(2));
	}

	@Test
	public void restStoryScenesEndOnTheMenuAndProgressFourStartsItsBattle() throws Exception {
		RoleConfig.storyProgress = 1;
		// Each rest script 100 to 109 is tapped through, at most 40 rounds of 200 ms, until state
		// is 0 and no script runs. The assertion message names the script that did not end.
		for (int n = 100; n <= 109; n++) {
			LoadingScreen.start2(5, n);
			assertEquals(5, game.waitScene(5, 8000));
			for (int t = 0; t < 40 && (RestScreen.state != 0 || ScriptRunner.isRunning()); t++) {
				game.touch(MotionEvent.ACTION_DOWN, 400, 300);
				game.touch(MotionEvent.ACTION_UP, 400, 300);
				game.waitMs(200);
			}
			assertEquals("data/script_" + n, 0, RestScreen.state);
		}
		RoleConfig.storyProgress = 4;
		LoadingScreen.start2(5, -1);
		assertEquals(5, game.waitScene(5, 8000));
		// At progress 4 the first menu button goes straight to battle on map 4.
		game.tap(76, 409);
		assertEquals(2, game.waitScene(2, 10000));
		assertEquals(4, RoleConfig.mapId);
	}
}
