/*
 * Robolectric tests of the billing entry point. Before each test, a fresh activity is built and
 * GameInterface.initializeApp runs on it. The tests then check the configuration it loads, that a
 * billing request reports failure to its callback, and that cancelling the exit dialog reports a
 * cancel. Callbacks append to events, so the asserted string shows which callbacks ran and in what
 * order.
 */
package cn.cmgame.billing.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import cn.cmgame.billing.game.ConsumerCodeInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameInterfaceTest {

	private Activity activity;
	/**
	 * JUnit makes a new test instance for each test, so the list always starts empty.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		GameInterface.initializeApp(activity);
	}

	@Test
	public void initializeAppBindsTheConfigAssets() {
		BillingSdk sdk = BillingSdk.getInstance();
		assertEquals("600000000000", sdk.getChargeConfig().getContentId());
		assertEquals("12345678", sdk.getChargeConfig().getChannelId());
		assertEquals(7, sdk.getConsumeCodes().size());
		assertEquals("600000000002", ((ConsumerCodeInfo) sdk.getConsumeCodes().get(2)).getConsumerCode());
		assertEquals("00000000", sdk.getExtendConfig().getSpecialChannel());
		assertTrue(GameInterface.isMusicEnabled());
	}

	@Test
	public void doBillingAnswersUnpaid() {
		GameInterface.doBilling(activity, true, true, "002", new GameInterface.BillingCallback() {
			public void onBillingSuccess(String code) {
				events.add("success " + code);
			}

			public void onBillingFail(String code) {
				events.add("fail " + code);
			}

			public void onUserOperCancel(String code) {
				events.add("cancel " + code);
			}
		});
		// Idling the main looper runs any work posted to it, so a callback delivered that way has
		// run before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[fail 002]", events.toString());
	}

	@Test
	public void exitDialogCancelKeepsPlaying() {
		GameInterface.exit(activity, new GameInterface.GameExitCallback() {
			public void onConfirmExit() {
				events.add("confirm");
			}

			public void onCancelExit() {
				events.add("cancel");
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Pressing the negative button is the cancel path. The second idle lets the callback it
		// posts run before the assertion.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[cancel]", events.toString());
	}
}
