/*
 * Holds a user token and fetches one from the server. requestToken sends the current
 * Const.randomCode and Const.encryptedImsi as request parameters, builds a UserToken from the
 * UserTokenInfo reply and passes it to a TokenCallback. createSchema maps the key "token" onto the
 * same value through setToken and getToken.
 */
package cn.cmgame.billing.game;

import cn.cmgame.billing.request.BaseRequest;
import cn.cmgame.billing.request.RequestParams;
import cn.cmgame.billing.response.UserTokenInfo;
import cn.cmgame.billing.util.Const;
import cn.cmgame.sdk.field.StringField;
import cn.cmgame.sdk.parser.ParserRegistry;
import cn.cmgame.sdk.parser.ParserSchema;
import cn.cmgame.sdk.util.ResourceLookup;

public class UserToken extends ParserRegistry {
	private String randomCode;
	private String token;

	public static void requestToken(final TokenCallback callback) {
		RequestParams params = new RequestParams();
		// Both values are read from Const when this call runs, so whatever they hold at that
		// moment is sent.
		params.put("Random-Code", Const.randomCode);
		params.put("Encrypt-IMSI", Const.encryptedImsi);
		new BaseRequest(params) {

			@Override
			public String getUrl() {
				return "http://billing.example/egsb/authentication/getUserToken";
			}

			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public void onSuccess(Object response) {
				if (callback != null) {
					try {
						UserTokenInfo info = (UserTokenInfo) response;
						// Only the token string is copied into the new object; its randomCode
						// stays null.
						UserToken token = new UserToken();
						token.setToken(info.getUserToken());
						callback.onToken(token);
					} catch (Exception e) {
						e.printStackTrace();
						// A reply of another type lands here and becomes an onError call with the
						// localized format message.
						onError(ResourceLookup.getString("gc_unexpected_response_format"));
					}
				}
			}

			@Override
			public String getBody() {
				return "";
			}

			@Override
			public void onError(String message) {
				// The base handling runs first, then the callback, so both see every error,
				// including the parse failure above.
				super.onError(message);
				if (callback != null) {
					callback.onError(message);
				}
			}

		}.execute();
	}

	public static ParserSchema createSchema() {
		ParserSchema schema = new ParserSchema(UserToken.class, "usertoken") {

			@Override
			public ParserRegistry newInstance() {
				return new UserToken();
			}
		};
		schema.getFields().put("token", new StringField() {

			@Override
			public void set(ParserRegistry object, String value) {
				((UserToken) object).setToken(value);
			}

			@Override
			public String get(ParserRegistry object) {
				return ((UserToken) object).getToken();
			}
		});
		return schema;
	}

	public void setRandomCode(String randomCode) {
		this.randomCode = randomCode;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getRandomCode() {
		return randomCode;
	}

	public String getToken() {
		return token;
	}

}
