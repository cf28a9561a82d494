// Stand-in for the billing SDK's order check task: checks nothing.
package cn.cmgame.billing.api;

import android.content.Context;

class BillingCheckTask implements Runnable {

	BillingCheckTask(Context context, String code) {
	}

	public void run() {
	}
}
