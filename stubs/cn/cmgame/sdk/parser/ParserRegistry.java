// Stand-in for the SDK framework's model base (parser.ParserRegistry), which also keeps the schemas by tag.
package cn.cmgame.sdk.parser;

import cn.cmgame.sdk.schema.Schema;

import java.util.HashMap;
import java.util.Map;

public class ParserRegistry extends cn.cmgame.sdk.schema.ParserRegistry {

	private static final Map schemas = new HashMap();

	public static void register(Schema schema) {
		schemas.put(schema.getTag(), schema);
	}

	public static Schema lookup(String tag) {
		return (Schema) schemas.get(tag);
	}
}
