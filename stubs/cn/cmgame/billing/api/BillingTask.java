// Stand-in for the billing SDK's purchase task: nothing is charged and the network is never reached;
// the purchase answers unpaid (onBillingFail with its code). Only a test sets paid.
package cn.cmgame.billing.api;

import android.content.Context;

public class BillingTask implements Runnable {

	/** Test hook: when true the purchase answers paid. */
	public static boolean paid;

	private final String code;

	BillingTask(Context context, boolean isKeyBilling, boolean skipBilledCheck, String code) {
		this.code = code;
	}

	public void run() {
		GameInterface.BillingCallback callback = BillingSdk.getBillingCallback();
		if (callback == null) {
			return;
		}
		if (paid) {
			callback.onBillingSuccess(code);
		} else {
			callback.onBillingFail(code);
		}
	}
}
