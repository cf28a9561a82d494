// Stand-in for the SDK framework's BooleanField: a boolean field of a model.
package cn.cmgame.sdk.field;

import cn.cmgame.sdk.parser.ParserRegistry;

public abstract class BooleanField {

	public abstract boolean getBoolean(ParserRegistry object);

	public abstract void setBoolean(ParserRegistry object, boolean value);
}
