/*
 * Meets the purchase gate at the start of turn 1 with BillingTask.paid set. The game must then
 * stay in battle scene 2, mark the purchase done and store true under a ch_sc key. paid is cleared
 * in @After so later tests in the JVM see the unpaid answer.
 */
package com.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.cmgame.billing.api.BillingTask;

import com.core.GameCore;
import com.example.chzb_hd_yd.GameHarness;
import com.example.chzb_hd_yd.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The purchase gate, paid: only this test's own call makes the billing stand-in answer paid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaidGateTest {

	private GameHarness game;

	@After
	public void close() throws Exception {
		BillingTask.paid = false;
		game.close();
	}

	@Test
	public void theGatePaidIsSavedAndTheStoryGoesOn() throws Exception {
		game = new GameHarness();
		assertEquals(1, game.waitScene(1, 10000));
		// Set before meetTheGate so the answer is already paid when the gate asks.
		BillingTask.paid = true;
		ShopTest.meetTheGate(game);
		game.waitMs(2000);
		assertTrue(ShopScreen.purchaseDone);
		assertEquals(2, GameCore.sceneId);
		assertTrue(MainActivity.instance.getSharedPreferences("ch_sc", 0).getBoolean("激活", false));
	}
}
