/*
 * Reads a whole asset into memory at construction, so openStream can hand out fresh in-memory
 * streams over the same bytes. openAsset maps a path to a name under the app's assets, and readAll
 * drains that stream and closes it.
 */
package com.selnorex;

import android.content.res.AssetManager;

import com.example.chzb_hd_yd.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetReader {

	private   byte[] data;
	public AssetReader(String path) throws IOException {
		this.data = readAll(openAsset(path));
	}

	public static final InputStream openAsset(String path) throws IOException {
		if (null == path) {
			return null;
		}

		// The "assets" prefix is added and then cut back after its first slash. So
		// "sysIcon/anyKey.png" becomes "assets/sysIcon/anyKey.png" and then "sysIcon/anyKey.png",
		// and "/a.png" ends as "a.png".
		String fullPath = "assets" + ((path.startsWith("/")) ? "" : "/") + path;

		if (!fullPath.startsWith("assets") && !fullPath.startsWith("/assets")) { // 直接读文件
			return path.getClass().getResourceAsStream(path);
		}

		boolean absolute = fullPath.startsWith("/");
		AssetManager amgr = MainActivity.instance.getAssets();

		String assetName = absolute ? fullPath.substring(1) : fullPath;
		int start = (assetName.indexOf("/") + 1);
		if (start != -1) {
			assetName = fullPath.substring(start);
		} else {
			int size = assetName.length();
			start = (assetName.lastIndexOf("/", 0) + (1));
			if (start < size) {
				assetName = assetName.substring(start, size);
			}
		}

		return amgr.open(assetName);
	}

	private static final byte[] readAll(final InputStream inputStream)
			throws IOException {

		if (null == inputStream) {
			return null;
		}

		ByteArrayOutputStream bao = null;

		try {
			bao = new ByteArrayOutputStream();
			// Reads in 8 KB chunks until read returns -1.
			byte[] bb = new byte[0x2000];
			int i = 0;

			while ((i = inputStream.read(bb)) >= (0)) {
				bao.write(bb, 0, i);
			}

			return bao.toByteArray();
		} catch (IOException i) {
			// 读取失败时返回 null
		} finally {

			if (null != bao) {
				bao.flush();
			}

			// The input stream is closed whether reading succeeds or fails.
			if (null != inputStream) {
				inputStream.close();
			}

		}

		return null;
	}

	public final InputStream openStream() {
		// Each call returns a new stream that starts at byte 0.
		return new ByteArrayInputStream(this.data);
	}

	

}
