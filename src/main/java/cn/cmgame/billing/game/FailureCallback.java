/*
 * Abstract callback with one hook that receives a failure message.
 */
package cn.cmgame.billing.game;

import cn.cmgame.sdk.callback.BaseCallback;

public abstract class FailureCallback extends BaseCallback {

	public abstract void onFailure(String msg);

}
