/*
 * Tests the shop overlay opened from the rest scene and the purchase gate met at turn 1. The
 * static BillingTask.paid decides every purchase: unpaid buys change nothing and paid ones grant
 * goods. @After clears it. meetTheGate is shared with PaidGateTest.
 */
package com.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bag.BagStore;

import cn.cmgame.billing.api.BillingTask;

import com.a.a.a.loading.LoadingScreen;
import com.core.GameCore;
import com.example.chzb_hd_yd.GameHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The shop overlay and the full-game purchase gate. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {

	private GameHarness game;

	@Before
	public void launch() throws Exception {
		game = new GameHarness();
		assertEquals(1, game.waitScene(1, 10000));
	}

	@After
	public void close() throws Exception {
		BillingTask.paid = false;
		game.close();
	}

	private void openFromRestScreen() throws Exception {
		LoadingScreen.start2(5, -1);
		assertEquals(5, game.waitScene(5, 8000));
		// One second for the rest scene to settle before the shop button at (720, 240).
		game.waitMs(1000);
		game.tap(720, 240);
		assertTrue(ShopScreen.shopOpen);
	}

	/** Taps item i of the list, then Buy. */
	private void buy(int i) throws Exception {
		// Items sit 103 px apart from x = 123, so item 4 is tapped at 123 + 412 = 535.
		game.tap(123 + 103 * i, 170);
		game.tap(48, 456);
		game.waitMs(200);
	}

	@Test
	public void restScreenShopBuysUnpaidAndCloses() throws Exception {
		openFromRestScreen();
		int money = BagStore.total;
		int gems = GameCore.instance.bagStore.gems.size();
		buy(0);
		buy(4);
		// Unpaid, gold and gem count stay as they were and the shop stays open.
		assertEquals(money, BagStore.total);
		assertEquals(gems, GameCore.instance.bagStore.gems.size());
		assertTrue(ShopScreen.shopOpen);
		game.tap(752, 456);
		assertFalse(ShopScreen.shopOpen);
		assertEquals(5, GameCore.sceneId);
	}

	@Test
	public void eachPaidAnswerGrantsItsGoodsOnce() throws Exception {
		openFromRestScreen();
		BillingTask.paid = true;
		BagStore bag = GameCore.instance.bagStore;
		int money = BagStore.total;
		buy(0);
		// Each paid answer grants once: item 0 gives 20000 gold, 1 one of bag item 10, 3 one of
		// equip 5, 2 one of prop 15, and 4 ten of gem 7.
		assertEquals(money + 20000, BagStore.total);
		int items = count(bag.items, 10);
		buy(1);
		assertEquals(items + 1, count(bag.items, 10));
		int equips = count(bag.equips, 5);
		buy(3);
		assertEquals(equips + 1, count(bag.equips, 5));
		int props = count(bag.props, 15);
		buy(2);
		assertEquals(props + 1, count(bag.props, 15));
		int gems = count(bag.gems, 7);
		buy(4);
		assertEquals(gems + 10, count(bag.gems, 7));
		// Shop goods do not set the full-game purchase flag.
		assertFalse(ShopScreen.purchaseDone);
		game.tap(752, 456);
		assertFalse(ShopScreen.shopOpen);
	}

	/** Starts turn 1, whose script opens with the gate, and closes the popup that comes first. */
	static void meetTheGate(GameHarness game) throws Exception {
		LoadingScreen.start2(2, 1);
		assertEquals(2, game.waitScene(2, 10000));
		// Up to 100 polls of 40 ms, four seconds, for the popup shown before the gate.
		for (int t = 0; t < 100 && !GameCore.instance.popupPanel.isShowing(); t++) {
			game.waitMs(40);
		}
		assertTrue(GameCore.instance.popupPanel.isShowing());
		// Closing the popup lets the gate run. Unpaid, it leads back to the title.
		game.tap(400, 240);
	}

	@Test
	public void theGateUnpaidGoesBackToTheTitle() throws Exception {
		meetTheGate(game);
		assertEquals(1, game.waitScene(1, 8000));
		assertFalse(ShopScreen.purchaseDone);
	}

	/**
	 * Reads each entry as an int pair of id and count and returns the count of the first match, or
	 * 0 when the id is absent.
	 */
	private static int count(java.util.Vector bag, int id) {
		for (Object o : bag) {
			if (((int[]) o)[0] == id) {
				return ((int[]) o)[1];
			}
		}
		return 0;
	}
}
