// Stand-in for the SDK framework's StringAccessor: reads and writes one text field of a model.
package cn.cmgame.sdk.accessor;

import cn.cmgame.sdk.parser.ParserRegistry;

public abstract class StringAccessor {

	public abstract String getString(ParserRegistry instance);

	public abstract void setString(ParserRegistry instance, String s);
}
