// Stand-in for the SDK framework's HttpTask: never connects.
package cn.cmgame.sdk.network;

public class HttpTask {

	public HttpTask(String url) {
	}

	public void setRequestMethod(String method) {
	}

	public void setBody(byte[] body) {
	}

	public void setHeader(String name, String value) {
	}

	public void start() {
	}
}
