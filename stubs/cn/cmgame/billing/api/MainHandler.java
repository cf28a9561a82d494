// Stand-in for the billing SDK's MainHandler: the handler all SDK tasks are posted to, on the main looper.
package cn.cmgame.billing.api;

import android.os.Handler;
import android.os.Looper;

class MainHandler extends Handler {

	MainHandler() {
		super(Looper.getMainLooper());
	}
}
