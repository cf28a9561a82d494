// Stand-in for the SDK framework's LogBuilder: builds no log body.
package cn.cmgame.sdk.util;

public class LogBuilder {

	public LogBuilder(String name) {
	}

	public byte[] build(byte[] data) {
		return null;
	}
}
