// Stand-in for the SDK framework's StringField: a text field; subclasses override the pair for their model type.
package cn.cmgame.sdk.field;

import cn.cmgame.sdk.schema.Entity;
import cn.cmgame.sdk.schema.ParserRegistry;

public class StringField {

	public String get(cn.cmgame.sdk.parser.ParserRegistry object) {
		return null;
	}

	public void set(cn.cmgame.sdk.parser.ParserRegistry object, String value) {
	}

	public String getString(ParserRegistry message) {
		return null;
	}

	public void setString(ParserRegistry message, String value) {
	}

	public String getString(Entity target) {
		return null;
	}

	public void setString(Entity target, String value) {
	}
}
