/*
 * Checks the rest screen's save slots and loading a save from the title. Results are read both
 * from GameSaveManager.menuArchive and from the SharedPreferences files the game writes. Scenes
 * are reached through RestScreenTest's helpers, and slot 0 is the one at (242, 205).
 */
package com.lanlavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import bag.BagStore;
import com.core.GameCore;
import com.example.chzb_hd_yd.GameHarness;
import game.npc.GameSaveManager;
import game.npc.RoleConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The rest screen's save slots, and loading a save from the title menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveLoadTest {

	private GameHarness game;

	@Before
	public void launch() throws Exception {
		game = new GameHarness();
		assertEquals(1, game.waitScene(1, 10000));
	}

	@After
	public void close() throws Exception {
		game.close();
	}

	@Test
	public void saveSlotsSaveOverwriteAndDeleteWithConfirm() throws Exception {
		RestScreenTest.toRest(game, 2, 1234);
		RestScreenTest.open(game, 735, 434);
		// An empty slot saves without asking. Row 0 then holds 0 in column 0 and progress 2 in
		// column 4, and ch_game0 holds the gold 1234.
		game.tap(242, 205);
		assertEquals(0, GameSaveManager.menuArchive[0][0]);
		assertEquals(2, GameSaveManager.menuArchive[0][4]);
		assertEquals(1234, game.activity.getSharedPreferences("ch_game0", Context.MODE_PRIVATE).getInt("Money", -1));
		BagStore.total = 999;
		// A filled slot asks first: (650, 300) declines and keeps 1234, while (150, 300) confirms
		// and writes 999.
		game.tap(242, 205);
		game.tap(650, 300);
		assertEquals(1234, GameSaveManager.menuArchive[0][5]);
		game.tap(242, 205);
		game.tap(150, 300);
		assertEquals(999, GameSaveManager.menuArchive[0][5]);
		assertEquals(999, game.activity.getSharedPreferences("ch_game0", Context.MODE_PRIVATE).getInt("Money", -1));
		// Delete at (244, 281), once confirmed, marks the slot -1 both in memory and in ch_sc.
		game.tap(244, 281);
		game.tap(150, 300);
		assertEquals(-1, GameSaveManager.menuArchive[0][0]);
		assertEquals(-1, game.activity.getSharedPreferences("ch_sc", Context.MODE_PRIVATE).getInt("菜单存档数据0.0", 0));
	}

	@Test
	public void titleLoadsTheSavedSlotIntoTheRestScreen() throws Exception {
		GameCore.instance.bagStore.addItem(5, 2);
		// Values unlike a fresh start, so a load can be told apart from the reset state.
		RoleConfig.roleTable[3][1] = 7;
		RoleConfig.flags[4] = true;
		RestScreenTest.toRest(game, 3, 4321);
		RestScreenTest.open(game, 735, 434);
		game.tap(242, 205);
		RestScreenTest.open(game, 752, 455);
		game.tap(768, 27);
		game.tap(200, 344);
		assertEquals(1, game.waitScene(1, 8000));
		// Roles, bag and gold are reset before loading, so every value checked afterwards must
		// come from the save.
		RoleConfig.reset();
		GameCore.instance.bagStore.reset();
		BagStore.total = 1;
		// (405, 428) on the title opens the load list.
		game.tap(405, 428);
		game.waitMs(400);
		// An empty slot asks nothing, so the yes spot does nothing either.
		game.tap(399, 205);
		game.tap(150, 375);
		game.waitMs(400);
		assertEquals(1, GameCore.sceneId);
		game.tap(242, 205);
		// On the filled slot the same yes spot loads the save straight into rest scene 5.
		game.tap(150, 375);
		assertEquals(5, game.waitScene(5, 8000));
		assertEquals(3, RoleConfig.storyProgress);
		assertEquals(4321, BagStore.total);
		assertEquals(2, GameCore.instance.bagStore.findItem(5)[1]);
		assertEquals(7, RoleConfig.roleTable[3][1]);
		assertTrue(RoleConfig.flags[4]);
	}
}
