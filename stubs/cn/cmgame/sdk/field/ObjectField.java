// Stand-in for the SDK framework's ObjectField: a nested object of a response, of the given class.
package cn.cmgame.sdk.field;

import cn.cmgame.sdk.schema.ParserRegistry;

public abstract class ObjectField {

	public ObjectField(Class type) {
	}

	public abstract ParserRegistry getObject(ParserRegistry message);

	public abstract void setObject(ParserRegistry message, ParserRegistry value);
}
