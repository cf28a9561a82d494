// Stand-in for the SDK framework's RequestCallback: base of DiscountCallback, with an empty error hook.
package cn.cmgame.sdk.callback;

public abstract class RequestCallback {

	public void onError(String msg) {
	}
}
