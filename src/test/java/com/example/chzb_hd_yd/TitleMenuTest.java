/*
 * Boots to the title scene (sceneId 1) before every test and drives the title's controls by
 * tapping fixed points in the 800x480 landscape game space. Results are judged by scene ids,
 * static flags such as SoundManager's and MainActivity.paused, and single screen pixels. The
 * @Before step samples the new-game button's colour at (84, 405), and later tests compare against
 * it to prove the menu is back. Each test's harness is closed in @After.
 */
package com.example.chzb_hd_yd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.cmgame.billing.api.GameInterface;

import com.a.a.a.loading.LoadingScreen;
import com.core.GameCore;
import com.dalravik.SoundManager;

import game.npc.RoleConfig;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start, the shell and the title menu, by taps in game space. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleMenuTest {

	private GameHarness game;
	/**
	 * Reference colour of the new-game button, sampled after the title has had 200 ms to draw.
	 * assertMenuShown compares against it.
	 */
	private int newGameButton;

	@Before
	public void launchToTitle() throws Exception {
		game = new GameHarness();
		assertEquals(1, game.waitScene(1, 10000));
		// Gives the menu frames time to draw before the reference pixel is sampled.
		game.waitMs(200);
		newGameButton = game.screen.getPixel(84, 405);
	}

	@After
	public void close() throws Exception {
		game.close();
	}

	@Test
	public void launchReachesTheTitleMenuWithMusic() {
		assertTrue(GameInterface.isMusicEnabled());
		assertTrue(SoundManager.musicEnabled);
		// The centre differs from the button colour, so the screen is not one flat fill.
		assertNotEquals(game.screen.getPixel(400, 200), newGameButton);
	}

	@Test
	public void pauseShowsBlackUntilATouchResumes() throws Exception {
		game.controller.pause();
		game.waitMs(120);
		assertTrue(MainActivity.paused);
		// While paused the border is black but the centre keeps another colour. Only a touch
		// clears MainActivity.paused.
		assertEquals(Color.BLACK, game.screen.getPixel(10, 10));
		assertNotEquals(Color.BLACK, game.screen.getPixel(400, 240));
		// A single ACTION_DOWN is enough to resume; no UP is sent.
		game.touch(MotionEvent.ACTION_DOWN, 400, 240);
		game.waitMs(200);
		assertFalse(MainActivity.paused);
		assertNotEquals(Color.BLACK, game.screen.getPixel(10, 10));
	}

	@Test
	public void backAndTheExitButtonAskFirst() throws Exception {
		game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Idling the main looper runs the posted back-key work, so the confirmation dialog exists
		// before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The negative answer must leave the activity open on the title scene.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		game.waitMs(200);
		assertFalse(game.activity.isFinishing());
		assertEquals(1, GameCore.sceneId);

		// The exit button at the top right builds a new dialog, shown by its inequality to the
		// first one.
		game.tap(760, 30);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotEquals(dialog, again);
		// OK finishes the activity, then the listener ends the process: trapped here.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} catch (SecurityException expected) {
		} finally {
			// Removing the manager in finally keeps later code in the JVM from having its exits
			// trapped.
			System.setSecurityManager(null);
		}
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void moreGamesOpensTheSdkPage() throws Exception {
		// The more-games button fires an ACTION_VIEW intent with an http or https URI. Robolectric
		// records it instead of starting another activity.
		game.tap(580, 30);
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString().startsWith("http"));
	}

	@Test
	public void soundButtonFlipsSoundAndMusic() throws Exception {
		// One button toggles sound and music together, and a second tap restores both.
		game.tap(688, 28);
		assertFalse(SoundManager.soundEnabled);
		assertFalse(SoundManager.musicEnabled);
		game.tap(688, 28);
		assertTrue(SoundManager.soundEnabled);
		assertTrue(SoundManager.musicEnabled);
	}

	@Test
	public void tutorialPagesTurnAndWrap() throws Exception {
		// Tutorial button. The first page returns after five page taps in all (one, then four), so
		// the pages form a cycle of five.
		game.tap(248, 433);
		game.waitMs(400);
		int first = game.screen.getPixel(400, 100);
		game.tap(400, 100);
		game.waitMs(600);
		int second = game.screen.getPixel(400, 100);
		assertNotEquals(first, second);
		for (int i = 0; i < 4; i++) {
			game.tap(400, 100);
			game.waitMs(600);
		}
		assertEquals(first, game.screen.getPixel(400, 100));
		// (752, 456) is the back spot used by the tutorial, help and about pages.
		game.tap(752, 456);
		game.waitMs(400);
		assertMenuShown();
	}

	@Test
	public void helpPagesSwipeAndGoBack() throws Exception {
		game.tap(580, 433);
		game.waitMs(400);
		int first = game.screen.getPixel(400, 240);
		// A leftward swipe shows the next help page, and the rightward one returns to the first.
		swipe(600, 200);
		int second = game.screen.getPixel(400, 240);
		assertNotEquals(first, second);
		swipe(200, 600);
		assertEquals(first, game.screen.getPixel(400, 240));
		game.tap(752, 456);
		game.waitMs(400);
		assertMenuShown();
	}

	@Test
	public void aboutShowsItsPageAndGoesBack() throws Exception {
		// The about page must change the centre pixel on entry, and back must restore the menu.
		int menu = game.screen.getPixel(400, 240);
		game.tap(735, 433);
		game.waitMs(400);
		assertNotEquals(menu, game.screen.getPixel(400, 240));
		game.tap(752, 456);
		game.waitMs(400);
		assertMenuShown();
	}

	@Test
	public void newGamePlaysThePrologueIntoStage27() throws Exception {
		// New game enters scene 3. At most ten taps at the top-right corner leave it, through
		// scene -1, until RoleConfig.mapId reaches 27.
		game.tap(84, 405);
		assertEquals(3, game.waitScene(3, 8000));
		for (int i = 0; i < 10 && GameCore.sceneId == 3; i++) {
			game.tap(760, 20);
			game.waitMs(300);
		}
		assertEquals(-1, game.waitScene(-1, 5000));
		// Up to 100 polls of 40 ms, four seconds, for map 27 to load.
		for (int t = 0; t < 100 && RoleConfig.mapId != 27; t++) {
			game.waitMs(40);
		}
		assertEquals(27, RoleConfig.mapId);
	}

	@Test
	public void aSecondItemTapWhileOneIsPendingIsIgnored() throws Exception {
		// About, then help at once: only the first selection counts, so the page sampled is
		// about's. Reopening about afterwards must show the same pixel.
		game.tap(735, 433);
		game.tap(580, 433);
		game.waitMs(400);
		int about = game.screen.getPixel(400, 240);
		game.tap(752, 456);
		game.waitMs(400);
		game.tap(735, 433);
		game.waitMs(400);
		assertEquals(about, game.screen.getPixel(400, 240));
	}

	@Test
	public void loadingSwitchesScenesAndReleasesTheOneLeft() throws Exception {
		// start2 sets sceneId to -1 at once, before the target scene is reached. The return to the
		// title must redraw the menu exactly as it was at launch.
		LoadingScreen.start2(3, -1);
		assertEquals(-1, GameCore.sceneId);
		assertEquals(3, game.waitScene(3, 5000));
		LoadingScreen.start2(1, -1);
		assertEquals(1, game.waitScene(1, 5000));
		game.waitMs(200);
		assertEquals(newGameButton, game.screen.getPixel(84, 405));
	}

	/**
	 * One DOWN, two MOVE and one UP event along y = 240, through the midpoint; 600 to 200 passes
	 * 400. The 1500 ms wait lets the page settle before pixels are read.
	 */
	private void swipe(int fromX, int toX) throws Exception {
		game.touch(MotionEvent.ACTION_DOWN, fromX, 240);
		game.touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 240);
		game.touch(MotionEvent.ACTION_MOVE, toX, 240);
		game.touch(MotionEvent.ACTION_UP, toX, 240);
		game.waitMs(1500);
	}

	/**
	 * Passes only when the scene is the title and the new-game button has its launch-time colour
	 * again.
	 */
	private void assertMenuShown() throws Exception {
		game.waitMs(400);
		assertEquals(1, GameCore.sceneId);
		assertEquals(newGameButton, game.screen.getPixel(84, 405));
	}
}
