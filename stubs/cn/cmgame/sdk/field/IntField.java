// Stand-in for the SDK framework's IntField: an int field; subclasses override the pair for their model type.
package cn.cmgame.sdk.field;

import cn.cmgame.sdk.schema.Entity;
import cn.cmgame.sdk.schema.ParserRegistry;

public class IntField {

	public int getInt(ParserRegistry message) {
		return 0;
	}

	public void setInt(ParserRegistry message, int value) {
	}

	public int getInt(Entity obj) {
		return 0;
	}

	public void setInt(Entity obj, int value) {
	}
}
