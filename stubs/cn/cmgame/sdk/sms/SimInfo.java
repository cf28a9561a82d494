// Stand-in for the SDK framework's SimInfo: no SIM is read.
package cn.cmgame.sdk.sms;

import android.content.Context;

public class SimInfo {

	public static String getImsi(Context context) {
		return "";
	}

	public static String getMnc(Context context) {
		return "";
	}
}
