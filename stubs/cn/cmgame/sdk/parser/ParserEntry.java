// Stand-in for the SDK framework's ParserEntry: a Schema with a field map and a model factory.
package cn.cmgame.sdk.parser;

import cn.cmgame.sdk.schema.Schema;

import java.util.Map;

public abstract class ParserEntry extends Schema {

	public ParserEntry(Class type, String tag) {
		super(type, tag);
	}

	public Map getFieldMap() {
		return getFields();
	}

	public abstract ParserRegistry createModel();

	public ParserRegistry newInstance() {
		return createModel();
	}
}
