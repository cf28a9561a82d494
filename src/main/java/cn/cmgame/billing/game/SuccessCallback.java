/*
 * Abstract callback exposing a no-argument success hook, as used by submitPurchase.
 */
package cn.cmgame.billing.game;

import cn.cmgame.sdk.callback.BaseCallback;

public abstract class SuccessCallback extends BaseCallback {

	public abstract void onSuccess();

}
