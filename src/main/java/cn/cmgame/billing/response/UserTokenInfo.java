/*
 * Holds a user token and its expiry time as strings, and builds a Schema named "usertokenresponse"
 * that maps the lowercase keys "usertoken" and "tokenexpiredtime" onto those two fields. The
 * schema's newInstance supplies an empty UserTokenInfo, and each StringField reads or writes the
 * field directly on the Entity it is given, without going through the setters.
 */
package cn.cmgame.billing.response;

import cn.cmgame.sdk.field.StringField;
import cn.cmgame.sdk.model.BaseResp;
import cn.cmgame.sdk.schema.Entity;
import cn.cmgame.sdk.schema.Schema;

/**
 * user-token信息。
 */
public class UserTokenInfo extends BaseResp {
	
	/**
	 * 用户token
	 */
	String userToken;
	
	/**
	 * token过期时间
	 */
	String tokenExpiredTime;
	
	/**
	 * @return schema
	 */
	public static Schema createSchema() {
		Schema schema = new Schema(UserTokenInfo.class, "usertokenresponse") {
			@Override
			public Entity newInstance() {
				return new UserTokenInfo();
			}
		};
		
		// The cast assumes every Entity passed to these accessors came from this schema's
		// newInstance; any other type throws ClassCastException.
		schema.getFields().put("usertoken", new StringField() {
			@Override
			public String getString(Entity target) {
				return ((UserTokenInfo) target).userToken;
			}
			@Override
			public void setString(Entity target, String value) {
				((UserTokenInfo) target).userToken = value;
			}
		});
		schema.getFields().put("tokenexpiredtime", new StringField() {
			@Override
			public String getString(Entity target) {
				return ((UserTokenInfo) target).tokenExpiredTime;
			}
			@Override
			public void setString(Entity target, String value) {
				((UserTokenInfo) target).tokenExpiredTime = value;
			}
		});
		
		return schema;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public void setTokenExpiredTime(String tokenExpiredTime) {
		this.tokenExpiredTime = tokenExpiredTime;
	}

	public String getUserToken() {
		return userToken;
	}

	public String getTokenExpiredTime() {
		return tokenExpiredTime;
	}
}
