// Stand-in for the SDK framework's BaseResponse: base of the response messages.
package cn.cmgame.sdk.response;

import cn.cmgame.sdk.schema.ParserRegistry;

public class BaseResponse extends ParserRegistry {

	public String getStatus() {
		return "";
	}
}
