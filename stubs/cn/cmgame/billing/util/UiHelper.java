// Stand-in for the billing SDK's UiHelper: type only.
package cn.cmgame.billing.util;

import android.app.Activity;

public class UiHelper {

	public UiHelper(Activity activity) {
	}
}
