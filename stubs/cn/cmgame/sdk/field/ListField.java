// Stand-in for the SDK framework's ListField: a list field of a response whose items are of the given class.
package cn.cmgame.sdk.field;

import cn.cmgame.sdk.schema.ParserRegistry;

import java.util.List;

public abstract class ListField {

	public ListField(Class itemType) {
	}

	public abstract List getList(ParserRegistry message);

	public abstract void setList(ParserRegistry message, List list);
}
