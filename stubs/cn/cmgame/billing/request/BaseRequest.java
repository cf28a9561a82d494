// Stand-in for the billing SDK's BaseRequest: the network is never reached; execute() and send() do nothing.
package cn.cmgame.billing.request;

public class BaseRequest {

	public BaseRequest() {
	}

	public BaseRequest(RequestParams params) {
	}

	public String getMethod() {
		return "";
	}

	public String getRequestMethod() {
		return "";
	}

	public String getHttpMethod() {
		return "";
	}

	public String getUrl() {
		return "";
	}

	public String getBaseUrl() {
		return "";
	}

	public String getPath() {
		return "";
	}

	public String getBody() {
		return "";
	}

	public String getExtraData() {
		return "";
	}

	public void onSuccess(Object result) {
	}

	public void onError(String msg) {
	}

	public void onFailure(String msg) {
	}

	protected void onFailure(Object response) {
	}

	public void deliverFailure(String msg) {
	}

	public void execute() {
	}

	public void send() {
	}
}
