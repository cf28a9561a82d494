/*
 * Handles the billing library's exit dialog: confirming finishes the activity and ends the
 * process, while cancelling does nothing.
 */
package com.example.chzb_hd_yd;

import cn.cmgame.billing.api.GameInterface;

class ExitListener implements GameInterface.GameExitCallback {

	final MainActivity activity;

	ExitListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancelExit() {

	}

	@Override
	public void onConfirmExit() {
		activity.finish();
		System.exit(0);
	}
}
