/*
 * Callback whose onLogin receives the UserInfo from a successful login.
 */
package cn.cmgame.billing.game;

import cn.cmgame.sdk.callback.BaseCallback;

public abstract class LoginCallback extends BaseCallback {

	public abstract void onLogin(UserInfo userInfo);
}
