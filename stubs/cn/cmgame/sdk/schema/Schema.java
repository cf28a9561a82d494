// Stand-in for the SDK framework's Schema: an element tag, its field accessors by child tag, and a factory.
package cn.cmgame.sdk.schema;

import java.util.HashMap;
import java.util.Map;

public class Schema {

	private final String tag;
	private final Map fields = new HashMap();

	public Schema(Class type, String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	public Map getFields() {
		return fields;
	}

	public Entity newInstance() {
		return null;
	}
}
