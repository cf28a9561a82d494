// Stand-in for the billing SDK's RequestSigner: signs and sends nothing.
package cn.cmgame.billing.request;

import android.os.Handler;

public class RequestSigner {

	public RequestSigner(String keyName, String secretName, Handler handler) {
	}

	public void execute(ResultCallback request) {
	}
}
