// Stand-in for the SDK framework's ResultCallback: a listener with empty result and error hooks.
package cn.cmgame.sdk.callback;

public abstract class ResultCallback {

	public void onSuccess(Object result) {
	}

	public void onError(String msg) {
	}

	public void onResult(Object data) {
	}

	public void onFailure(String msg) {
	}
}
