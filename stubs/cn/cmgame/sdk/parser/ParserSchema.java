// Stand-in for the SDK framework's ParserSchema: a Schema whose models are made by newInstance or createInstance.
package cn.cmgame.sdk.parser;

import cn.cmgame.sdk.schema.Schema;

public class ParserSchema extends Schema {

	public ParserSchema(Class type, String tag) {
		super(type, tag);
	}

	public ParserRegistry newInstance() {
		return createInstance();
	}

	public ParserRegistry createInstance() {
		return null;
	}
}
