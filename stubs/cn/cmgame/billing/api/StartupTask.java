// Stand-in for the billing SDK's startup task: sends no startup log.
package cn.cmgame.billing.api;

class StartupTask implements Runnable {

	public void run() {
	}
}
