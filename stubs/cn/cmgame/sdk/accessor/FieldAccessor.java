// Stand-in for the SDK framework's FieldAccessor: reads and writes one text field of a model.
package cn.cmgame.sdk.accessor;

import cn.cmgame.sdk.parser.ParserRegistry;

public abstract class FieldAccessor {

	public abstract String getValue(ParserRegistry parserRegistry);

	public abstract void setValue(ParserRegistry parserRegistry, String value);
}
