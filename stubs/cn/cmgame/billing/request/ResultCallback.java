// Stand-in for the billing SDK's request.ResultCallback: what BillingSdk.sendRequest hands on.
package cn.cmgame.billing.request;

public interface ResultCallback {

	void onError(String msg);
}
