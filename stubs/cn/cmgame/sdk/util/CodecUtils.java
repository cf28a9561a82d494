// Stand-in for the SDK framework's CodecUtils: passes data through unchanged (UTF-8), decodes nothing.
package cn.cmgame.sdk.util;

import java.nio.charset.StandardCharsets;

public class CodecUtils {

	public static String encrypt(byte[] data) {
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public static byte[] decode(String data) {
		return data == null ? null : data.getBytes(StandardCharsets.UTF_8);
	}

	public static String decrypt(byte[] data) {
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public static byte[] decodeConfig(String data) {
		return decode(data);
	}

	public static String encodeParam(String param) {
		return param;
	}
}
