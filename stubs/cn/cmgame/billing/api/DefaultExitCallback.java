// Stand-in for the billing SDK's default exit callback (used only by BillingSdk.exit(Context)): plain.
package cn.cmgame.billing.api;

class DefaultExitCallback implements GameInterface.GameExitCallback {

	public void onConfirmExit() {
	}

	public void onCancelExit() {
	}
}
