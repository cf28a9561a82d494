// Stand-in for the SDK framework's ListAccessor: reads and writes a list field whose items are models of the given class.
package cn.cmgame.sdk.accessor;

import cn.cmgame.sdk.parser.ParserRegistry;

import java.util.List;

public abstract class ListAccessor {

	public ListAccessor(Class itemType) {
	}

	public abstract List getList(ParserRegistry instance);

	public abstract void setList(ParserRegistry instance, List list);
}
