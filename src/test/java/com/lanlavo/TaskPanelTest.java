/*
 * Plays a side task end to end. It goes from the rest screen's task panel, through team selection,
 * to a battle won by forcing the defeat of every side-1 unit, then through the reward screen and
 * back to the rest scene. It reuses RestScreenTest's helpers and reads static state of TaskPanel,
 * RoleConfig, BagStore, GameScene and CgResultView.
 */
package com.lanlavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.script2.ScriptRunner;
import bag.BagStore;
import com.app.ui.cg.CgResultView;
import com.app.ui.cg.GameScene;
import com.core.GameCore;
import com.example.chzb_hd_yd.GameHarness;
import game.npc.RoleConfig;
import npc.NpcActor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A side task from the task panel through team selection and its battle to the reward. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskPanelTest {

	private GameHarness game;

	@After
	public void close() throws Exception {
		game.close();
	}

	@Test
	public void sideTaskRunsFromThePanelToItsRewardAndBack() throws Exception {
		game = new GameHarness();
		assertEquals(1, game.waitScene(1, 10000));
		RestScreenTest.toRest(game, 1, 1000);
		RestScreenTest.open(game, 475, 440);
		// Task 2 opens at progress 2, so it is refused at progress 1.
		game.tap(475, 402);
		game.tap(475, 402);
		game.tap(48, 455);
		assertFalse(TaskPanel.levelStarted);
		game.tap(325, 402);
		game.tap(325, 402);
		// Two page-back taps, then start with its fade waited out, begin the level at stage 0.
		RestScreenTest.open(game, 48, 455);
		assertTrue(TaskPanel.levelStarted);
		assertEquals(0, RoleConfig.stage);
		// Progress 1 sets out with all seven heroes joined by then: 0 (the task's own), 3, 4, 6,
		// then 11, 12 and 14 on the second page.
		game.tap(327, 175);
		game.tap(389, 175);
		game.tap(203, 237);
		game.tap(461, 235);
		game.tap(203, 175);
		game.tap(265, 175);
		game.tap(389, 175);
		game.tap(48, 455);
		assertEquals(2, game.waitScene(2, 10000));
		assertEquals(11, RoleConfig.mapId);
		assertEquals(7, RoleConfig.selectedRoles.length);
		game.waitMs(2000);
		// Taps through any running script until the scene is in mode 0.
		for (int t = 0; t < 40 && (GameScene.mode != 0 || ScriptRunner.isRunning()); t++)
			game.tap(400, 300);
		// Defeating every side-1 unit ends the battle without fighting it.
		for (NpcActor actor : GameScene.instance.world.entityManager.npcs)
			if (actor.getSide() == 1)
				actor.startDefeat();
		// Up to 250 polls of 40 ms, ten seconds, for result state 4.
		for (int t = 0; t < 250 && CgResultView.currentState != 4; t++)
			game.waitMs(40);
		game.waitMs(400);
		game.tap(480, 325);
		assertEquals(5, game.waitScene(5, 10000));
		assertTrue(RoleConfig.flags[0]);
		// Gold goes from 1000 to 3000, a reward of 2000, and task flag 0 is set.
		assertEquals(3000, BagStore.total);
		assertEquals(0, RestScreen.state);
	}
}
