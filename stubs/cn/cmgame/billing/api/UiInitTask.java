// Stand-in for the billing SDK's UI init task, run by initializeApp on the UI thread: it turns the SDK's music flag on.
package cn.cmgame.billing.api;

class UiInitTask implements Runnable {

	public void run() {
		BillingSdk.setMusicEnabled(true);
	}
}
