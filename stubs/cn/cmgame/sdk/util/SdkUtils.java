// Stand-in for the SDK framework's SdkUtils: reads the app's assets and binds the SDK's XML config into its models
// (root tag -> registered schema, child tags -> field accessors); the rest is plain (no messages, no network).
package cn.cmgame.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import cn.cmgame.sdk.accessor.FieldAccessor;
import cn.cmgame.sdk.accessor.ListAccessor;
import cn.cmgame.sdk.accessor.StringAccessor;
import cn.cmgame.sdk.parser.ParserRegistry;
import cn.cmgame.sdk.schema.Entity;
import cn.cmgame.sdk.schema.Schema;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class SdkUtils {

	/** The asset's text (UTF-8), or null if it is missing. */
	public static String readAsset(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				return new String(out.toByteArray(), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/** The model the root element's tag is registered for, filled from its child elements; null if none. */
	public static Object parseXml(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			return bind(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(data)).getDocumentElement());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Entity bind(Element element) {
		Schema schema = ParserRegistry.lookup(element.getTagName().toLowerCase());
		if (schema == null) {
			return null;
		}
		Entity entity = schema.newInstance();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			Element child = (Element) n;
			Object field = schema.getFields().get(child.getTagName().toLowerCase());
			if (field instanceof FieldAccessor) {
				((FieldAccessor) field).setValue((ParserRegistry) entity, child.getTextContent().trim());
			} else if (field instanceof StringAccessor) {
				((StringAccessor) field).setString((ParserRegistry) entity, child.getTextContent().trim());
			} else if (field instanceof ListAccessor) {
				// Each item is bound by its own tag.
				List list = new ArrayList();
				for (Node i = child.getFirstChild(); i != null; i = i.getNextSibling()) {
					if (i instanceof Element) {
						Entity item = bind((Element) i);
						if (item != null) {
							list.add(item);
						}
					}
				}
				((ListAccessor) field).setList((ParserRegistry) entity, list);
			}
		}
		return entity;
	}

	public static void showMessage(Context context, int resId) {
	}

	public static void showMessage(Context context, CharSequence text) {
	}

	public static void showToast(Context context, CharSequence text) {
	}

	public static void log(String tag, String msg, boolean error) {
	}

	public static boolean isBusy() {
		return false;
	}

	public static boolean isNetworkAvailable(Context context) {
		return false;
	}

	public static boolean isMultiNetwork(Context context) {
		return false;
	}

	public static Intent getGameHallIntent(Context context) {
		return null;
	}

	public static Intent getInstallIntent(File apk) {
		return null;
	}

	public static boolean extractGameHallApk(Context context) {
		return false;
	}

	public static String format(String pattern, String[] args) {
		return "";
	}

	public static String formatEncoded(String pattern, boolean encode, String[] args) {
		return "";
	}

	public static String digest(String text) {
		return "";
	}

	public static String getSerialNumber() {
		return "";
	}

	public static byte[] bitmapToBytes(Bitmap bitmap) {
		return null;
	}

	public static android.content.pm.PackageInfo getPackageInfo(Context context) {
		return null;
	}
}
