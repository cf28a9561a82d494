// Stand-in for the SDK framework's ResourceLookup: a lookup returns the name it is given; ids are 0.
package cn.cmgame.sdk.util;

import android.content.Context;

public class ResourceLookup {

	public static void init(Context context) {
	}

	public static int getId(String name) {
		return 0;
	}

	public static String getString(String name) {
		return name;
	}

	public static CharSequence getText(String name) {
		return name;
	}

	public static String lookup(String name) {
		return name;
	}
}
