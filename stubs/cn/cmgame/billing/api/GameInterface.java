// Stand-in for the billing SDK's public GameInterface: the game's callbacks, and its static calls handed on to BillingSdk.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;

public class GameInterface {

	/** Each call carries the purchase code given to doBilling. */
	public interface BillingCallback {
		void onBillingSuccess(String code);

		void onBillingFail(String code);

		void onUserOperCancel(String code);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public static void initializeApp(Activity activity) {
		BillingSdk.initializeApp(activity);
	}

	public static void exit(Context context, GameExitCallback callback) {
		BillingSdk.exit(context, callback);
	}

	public static void viewMoreGames(Context context) {
		BillingSdk.viewMoreGames(context);
	}

	public static boolean isMusicEnabled() {
		return BillingSdk.isMusicEnabled();
	}

	public static void doBilling(Context context, boolean isKeyBilling, boolean skipBilledCheck,
			String code, BillingCallback callback) {
		BillingSdk.doBilling(context, isKeyBilling, skipBilledCheck, code, callback);
	}
}
