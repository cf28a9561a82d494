// Stand-in for the billing SDK's login helper: nobody is logged in.
package cn.cmgame.billing.api;

import android.content.Context;

import cn.cmgame.billing.game.UserInfo;

public class LoginHelper {

	LoginHelper(Context context) {
	}

	UserInfo getLoginResult() {
		return null;
	}

	public UserInfo getCurrentUser() {
		return null;
	}
}
