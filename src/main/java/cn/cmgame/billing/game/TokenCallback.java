/*
 * Callback receiving the UserToken built from a token request.
 */
package cn.cmgame.billing.game;

import cn.cmgame.sdk.callback.BaseCallback;

public abstract class TokenCallback extends BaseCallback {
	public abstract void onToken(UserToken token);
}
