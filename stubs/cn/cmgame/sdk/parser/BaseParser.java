// Stand-in for the SDK framework's BaseParser: only the schema BillingSdk registers.
package cn.cmgame.sdk.parser;

import cn.cmgame.sdk.schema.Schema;

public class BaseParser {

	public static Schema buildSchema() {
		return new Schema(BaseParser.class, "baseparser");
	}
}
