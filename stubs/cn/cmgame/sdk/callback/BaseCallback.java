// Stand-in for the SDK framework's BaseCallback: base of the request callbacks, with empty error hooks.
package cn.cmgame.sdk.callback;

public abstract class BaseCallback {

	public void onError(String msg) {
	}

	public void onFailure(String msg) {
	}
}
