/*
 * Describes a logged-in user parsed from "userinfo" data and offers an account login.
 * checkCredentials rejects empty accounts or passwords, and those containing a space, carriage
 * return or line feed, and tells the user why. loginByAccount sends the credentials with loginType
 * 3 and hands the parsed UserInfo to a LoginCallback. createSchema fills five of the six fields;
 * displayName is set only through its setter.
 */
package cn.cmgame.billing.game;

import android.content.Context;
import android.text.TextUtils;
import cn.cmgame.billing.request.BaseRequest;
import cn.cmgame.billing.request.RequestParams;
import cn.cmgame.billing.response.LoginResponse;
import cn.cmgame.sdk.field.StringField;
import cn.cmgame.sdk.parser.ParserRegistry;
import cn.cmgame.sdk.parser.ParserSchema;
import cn.cmgame.sdk.util.ResourceLookup;
import cn.cmgame.sdk.util.SdkUtils;

/**
 * 用户信息
 */
public class UserInfo extends ParserRegistry {

	/**
	 * Filled by the schema under the keys uid, ub, logintype, name and gameplayer.
	 */
	String userBind, loginType, userId, userName, gamePlayer;

	/**
	 * No schema key maps here, so parsed objects leave it null until setDisplayName is called.
	 */
	private String displayName;

	/**
	 * 通过帐号和密码登录.
	 * 
	 * @param account
	 *            用户输入的账号
	 * @param password
	 *            用户输入的密码
	 * @param productInfo
	 *            提供内容ID和渠道ID
	 * @param callback
	 *            登录结果回调
	 */
	public static void loginByAccount(String account, String password, PurchaseInfo productInfo, final LoginCallback callback) {
		// productInfo must be non-null, since its content and channel IDs are read right away;
		// gameId is always sent as an empty string.
		RequestParams params = new RequestParams();
		params.put("loginType", "3");
		params.put("gameId", "");
		params.put("contentId", productInfo.getContentId());
		params.put("channelId", productInfo.getChannelId());
		params.put("account", account);
		params.put("password", password);
		new BaseRequest(params) {
			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public String getUrl() {
				return "http://billing.example/egsb/access/login";
			}

			@Override
			public String getBody() {
				return "";
			}

			@Override
			public void onSuccess(Object response) {
				// With no callback, the successful response is ignored entirely and not even cast.
				if (callback != null) {
					try {
						// A response of the wrong type throws here and is routed through onError
						// with the localized format message.
						LoginResponse res = (LoginResponse) response;
						callback.onLogin(res.getUserInfo());
					} catch (Exception e) {
						e.printStackTrace();
						onError(ResourceLookup.getString("gc_unexpected_response_format"));
					}
				}
			}

			@Override
			public void onError(String message) {
				// The callback takes the error when one is present; otherwise BaseRequest's own
				// onError handles it.
				if (callback != null) {
					callback.onError(message);
				} else {
					super.onError(message);
				}
			}
		}.execute();
	}

	/**
	 * 校验帐号和密码: 不能为空,也不能含空格或换行符; 不合格时提示用户
	 */
	public static boolean checkCredentials(Context context, String account, String password) {
		// The checks run in order and stop at the first failure, so only one message is shown. For
		// account "a b" and password "", the empty-field message wins, because emptiness is tested
		// first.
		boolean valid = false;
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			SdkUtils.showMessage(context, ResourceLookup.getText("gc_alipay_login_account_or_password_null"));
		} else if ((account.indexOf(' ') > -1) || (account.indexOf('\r') > -1) || (account.indexOf('\n') > -1)) {
			SdkUtils.showMessage(context, ResourceLookup.getText("gc_alipay_login_need_avail_account"));
		} else if ((password.indexOf(' ') > -1) || (password.indexOf('\r') > -1) || (password.indexOf('\n') > -1)) {
			SdkUtils.showMessage(context, ResourceLookup.getText("gc_alipay_login_need_avail_password"));
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Each accessor casts to UserInfo, so the schema must be used only with UserInfo instances.
	 * The key "name" fills userName, and "ub" fills userBind.
	 */
	public static ParserSchema createSchema() {
		ParserSchema schema = new ParserSchema(UserInfo.class, "userinfo") {

			@Override
			public ParserRegistry newInstance() {
				return new UserInfo();
			}
		};

		schema.getFields().put("uid", new StringField() {

			@Override
			public void set(ParserRegistry object, String value) {
				((UserInfo) object).userId = value;
			}

			@Override
			public String get(ParserRegistry object) {
				return ((UserInfo) object).userId;
			}
		});

		schema.getFields().put("ub", new StringField() {

			@Override
			public void set(ParserRegistry object, String value) {
				((UserInfo) object).userBind = value;
			}

			@Override
			public String get(ParserRegistry object) {
				return ((UserInfo) object).userBind;
			}
		});

		schema.getFields().put("logintype", new StringField() {

			@Override
			public void set(ParserRegistry object, String value) {
				((UserInfo) object).loginType = value;
			}

			@Override
			public String get(ParserRegistry object) {
				return ((UserInfo) object).loginType;
			}
		});

		schema.getFields().put("name", new StringField() {

			@Override
			public void set(ParserRegistry object, String value) {
				((UserInfo) object).userName = value;
			}

			@Override
			public String get(ParserRegistry object) {
				return ((UserInfo) object).userName;
			}
		});

		schema.getFields().put("gameplayer", new StringField() {

			@Override
			public void set(ParserRegistry object, String value) {
				((UserInfo) object).gamePlayer = value;
			}

			@Override
			public String get(ParserRegistry object) {
				return ((UserInfo) object).gamePlayer;
			}
		});
		return schema;
	}

	public void setUserBind(String userBind) {
		this.userBind = userBind;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setGamePlayer(String gamePlayer) {
		this.gamePlayer = gamePlayer;
	}

	public void setDisplayName(String name) {
		this.displayName = name;
	}

	public String getUserBind() {
		return userBind;
	}

	public String getLoginType() {
		return loginType;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getGamePlayer() {
		return gamePlayer;
	}

	public String getDisplayName() {
		return displayName;
	}
}
