// Stand-in for the SDK framework's LongAccessor: reads and writes one long field of a model.
package cn.cmgame.sdk.accessor;

import cn.cmgame.sdk.parser.ParserRegistry;

public abstract class LongAccessor {

	public abstract long getLong(ParserRegistry instance);

	public abstract void setLong(ParserRegistry instance, long s);
}
