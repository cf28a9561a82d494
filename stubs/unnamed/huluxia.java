// Stand-in for the ad/notice toast library (unnamed.huluxia): MainActivity only calls toast(Context).
package unnamed;

import android.content.Context;

public class huluxia {

	public static void toast(Context context) {
	}
}
