/*
 * Describes a product package parsed from "packageinfo" data and sends the two package requests.
 * subscribe and subscribeAuth each fill RequestParams and build an anonymous BaseRequest that uses
 * GET, an empty body and a fixed endpoint. Each then calls execute and forwards the outcome to the
 * caller's callback. createSchema maps four lowercase keys onto the package-private string fields,
 * which the accessors below also read and write.
 */
package cn.cmgame.billing.game;

import android.text.TextUtils;
import cn.cmgame.billing.request.BaseRequest;
import cn.cmgame.billing.request.RequestParams;
import cn.cmgame.billing.response.SubscribeAuthResponse;
import cn.cmgame.sdk.callback.ResultCallback;
import cn.cmgame.sdk.field.StringField;
import cn.cmgame.sdk.parser.ParserRegistry;
import cn.cmgame.sdk.parser.ParserSchema;
import cn.cmgame.sdk.response.BaseResponse;
import cn.cmgame.sdk.util.ResourceLookup;

/**
 * 产品包信息
 */
public class PackageInfo2 extends ParserRegistry {

	/**
	 * All four values are stored as strings, the price included; no numeric parsing or validation
	 * happens in this class.
	 */
	String packageId, packageName, packageDesc, packagePrice;

	/**
	 * 订阅产品包
	 * 
	 * @param userId
	 *            用户ID
	 * @param userBind
	 *            用户绑定关系
	 * @param packageId
	 *            用户订阅的产品包ID
	 * @param channelId
	 *            渠道ID
	 * @param gameId
	 *            游戏ID
	 * @param callback
	 *            订阅的是否成功的回调
	 */
	public static void subscribe(String userId, String userBind, String packageId, String channelId, String gameId,
			final ResultCallback callback) {
		// Every argument is put unconditionally under its short wire key, whatever its value.
		RequestParams params = new RequestParams();
		params.put("uid", userId);
		params.put("ub", userBind);
		params.put("packageId", packageId);
		params.put("channelId", channelId);
		params.put("gameId", gameId);

		new BaseRequest(params) {
			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public void onSuccess(Object response) {
				// A null callback is allowed; the response is then dropped once the request
				// completes.
				if (callback != null) {
					callback.onSuccess(response);
				}
			}

			@Override
			public String getUrl() {
				return "http://billing.example/egsb/game/subscribe";
			}

			@Override
			public String getBody() {
				return "";
			}

			@Override
			protected void onFailure(Object response) {
				// A BaseResponse carries a status, which is handed to onError as text: status 500
				// becomes "500".
				if (response != null && response instanceof BaseResponse) {
					BaseResponse baseResponse = (BaseResponse) response;
					if (callback != null) {
						callback.onError("" + baseResponse.getStatus());
					}
				}
			}
		}.execute();
	}

	/**
	 * 查询订阅授权; subProducts 非空时按其中的产品包ID查询(authType 2),否则按内容查询(authType 1)
	 */
	public static void subscribeAuth(String userId, String userBind, String contentId, String channelId, String subProducts, String gameId,
			final PackageCallback callback) {
		RequestParams params = new RequestParams();
		params.put("uid", userId);
		params.put("ub", userBind);
		// TextUtils.isEmpty treats null and "" alike, so either sends authType 1 with no pkgIDs. A
		// value such as "p1,p2" sends authType 2 with pkgIDs "p1,p2".
		if (!TextUtils.isEmpty(subProducts)) {
			params.put("authType", "2");
			params.put("pkgIDs", subProducts);
		} else {
			params.put("authType", "1");
		}
		// contentId is sent in both modes, even when package IDs narrow the query.
		params.put("contentId", contentId);
		params.put("channelId", channelId);
		params.put("gameId", gameId);
		new BaseRequest(params) {

			@Override
			public void onSuccess(Object response) {
				try {
					// A response of another type throws ClassCastException here. The catch turns
					// that into onError with the localized format message, so the caller gets
					// onError instead of onResult.
					SubscribeAuthResponse res = (SubscribeAuthResponse) response;
					if (callback != null) {
						callback.onResult(res.getSubscribePkgList(), res.getSubscribablePkgList());
					}
				} catch (Exception e) {
					e.printStackTrace();
					onError(ResourceLookup.getString("gc_unexpected_response_format"));
				}
			}

			@Override
			public String getUrl() {
				return "http://billing.example/egsb/game/subscribeAuth";
			}

			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public String getBody() {
				return "";
			}

			@Override
			public void onError(String message) {
				if (callback != null) {
					callback.onError(message);
				}
			}

		}.execute();
	}

	/**
	 * Registers the tag "packageinfo" with a factory that produces empty PackageInfo2 objects,
	 * then adds one StringField per key. Each accessor casts the ParserRegistry it receives, so
	 * the schema fits only PackageInfo2 instances.
	 */
	public static ParserSchema createSchema() {
		ParserSchema schema = new ParserSchema(PackageInfo2.class, "packageinfo") {

			@Override
			public ParserRegistry newInstance() {
				return new PackageInfo2();
			}
		};

		// The map key, such as "packageid", and not the camel-case field name, is the name the
		// schema knows the value by.
		schema.getFields().put("packageid", new StringField() {

			@Override
			public void set(ParserRegistry object, String value) {
				((PackageInfo2) object).packageId = value;
			}

			@Override
			public String get(ParserRegistry object) {
				return ((PackageInfo2) object).packageId;
			}
		});
		schema.getFields().put("packagename", new StringField() {

			@Override
			public void set(ParserRegistry object, String value) {
				((PackageInfo2) object).packageName = value;
			}

			@Override
			public String get(ParserRegistry object) {
				return ((PackageInfo2) object).packageName;
			}
		});
		schema.getFields().put("packagedesc", new StringField() {

			@Override
			public void set(ParserRegistry object, String value) {
				((PackageInfo2) object).packageDesc = value;
			}

			@Override
			public String get(ParserRegistry object) {
				return ((PackageInfo2) object).packageDesc;
			}
		});
		schema.getFields().put("packageprice", new StringField() {

			@Override
			public void set(ParserRegistry object, String value) {
				((PackageInfo2) object).packagePrice = value;
			}

			@Override
			public String get(ParserRegistry object) {
				return ((PackageInfo2) object).packagePrice;
			}
		});

		return schema;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setPackageDesc(String packageDesc) {
		this.packageDesc = packageDesc;
	}

	public void setPackagePrice(String packagePrice) {
		this.packagePrice = packagePrice;
	}

	public String getPackageId() {
		return packageId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPackageDesc() {
		return packageDesc;
	}

	public String getPackagePrice() {
		return packagePrice;
	}
}
