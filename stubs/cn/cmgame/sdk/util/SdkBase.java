// Stand-in for the SDK framework's SdkBase: keeps the context, activity and handler the billing SDK runs with.
package cn.cmgame.sdk.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;

public class SdkBase {

	private static Context context;
	private static Handler handler;

	protected Context appContext;
	protected Activity activity;
	protected BroadcastReceiver networkReceiver;

	public SdkBase(Context context) {
		SdkBase.context = context;
		appContext = context;
	}

	public SdkBase(Activity activity) {
		this((Context) activity);
		this.activity = activity;
	}

	public static Context getContext() {
		return context;
	}

	public static Handler getHandler() {
		return handler;
	}

	public static void setHandler(Handler handler) {
		SdkBase.handler = handler;
	}

	public static float getDensity() {
		return context.getResources().getDisplayMetrics().density;
	}

	public static ChargeStatus.ChargeState getChargeState() {
		return ChargeStatus.ChargeState.NONE;
	}

	public void initialize() {
	}

	public int getScreenWidth() {
		return 0;
	}

	public int getScreenHeight() {
		return 0;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
