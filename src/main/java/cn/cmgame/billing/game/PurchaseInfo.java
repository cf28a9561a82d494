/*
 * Holds the data for one purchase point, filled through keyed accessors of a "resource" entry, and
 * sends the two billing requests built from it. submitPurchase is static and GETs a
 * caller-supplied url with the purchase fields, reporting the outcome to a SuccessCallback or,
 * when none is given, as a toast. sendChargingCode uses this instance's cpId, contentId and
 * channelId to request a charge code, and on success caches the returned code in BillingSdk extras
 * under buildKey(pi). Both requests run through BaseRequest.send and report back only through
 * their overridden onSuccess and onFailure.
 */
package cn.cmgame.billing.game;

import android.text.TextUtils;
import cn.cmgame.billing.api.BillingSdk;
import cn.cmgame.billing.request.BaseRequest;
import cn.cmgame.billing.request.RequestParams;
import cn.cmgame.billing.response.ChargeCodeResponse;
import cn.cmgame.sdk.accessor.FieldAccessor;
import cn.cmgame.sdk.parser.ParserEntry;
import cn.cmgame.sdk.parser.ParserRegistry;
import cn.cmgame.sdk.util.ResourceLookup;
import cn.cmgame.sdk.util.SdkUtils;

public class PurchaseInfo extends ParserRegistry {

	String buyUrl; // 计费点Url
	String buySms; // 计费短信
	String buySmsCode; // 计费点代码

	/**
	 * These three ids are sent by sendChargingCode and make up the cache key in buildKey, so they
	 * need to be filled before either is called.
	 */
	String contentId;
	String channelId;
	String cpId;

	String smsCheckString; // 短信确认字符串

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public void setBuyUrl(String buyUrl) {
		this.buyUrl = buyUrl;
	}

	public void setBuySms(String buySms) {
		this.buySms = buySms;
	}

	public void setBuySmsCode(String buySmsCode) {
		this.buySmsCode = buySmsCode;
	}

	public void setSmsCheckString(String smsCheckString) {
		this.smsCheckString = smsCheckString;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getContentId() {
		return contentId;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getCpId() {
		return cpId;
	}

	public String getBuyUrl() {
		return buyUrl;
	}

	public String getBuySms() {
		return buySms;
	}

	public String getBuySmsCode() {
		return buySmsCode;
	}

	public String getSmsCheckString() {
		return smsCheckString;
	}

	/**
	 * The entry is registered under the name "resource", not the class name, and its keys are
	 * hyphenated; for example "usr-tb-cid" fills contentId.
	 */
	public static ParserEntry createParserEntry() {
		ParserEntry resourceParserEntry = new ParserEntry(
				PurchaseInfo.class, "resource") {
			@Override
			public ParserRegistry createModel() {
				return new PurchaseInfo();
			}
		};

		resourceParserEntry.getFieldMap().put("usr-buy-url",
				new FieldAccessor() {
					@Override
					public String getValue(ParserRegistry parserRegistry) {
						return ((PurchaseInfo) parserRegistry).buyUrl;
					}

					@Override
					public void setValue(ParserRegistry parserRegistry, String value) {
						((PurchaseInfo) parserRegistry).buyUrl = value;
					}

				});

		resourceParserEntry.getFieldMap().put("usr-buy-sms",
				new FieldAccessor() {
					@Override
					public String getValue(ParserRegistry parserRegistry) {
						return ((PurchaseInfo) parserRegistry).buySms;
					}

					@Override
					public void setValue(ParserRegistry parserRegistry, String value) {
						((PurchaseInfo) parserRegistry).buySms = value;
					}

				});

		resourceParserEntry.getFieldMap().put("sms-check-string",
				new FieldAccessor() {
					@Override
					public String getValue(ParserRegistry parserRegistry) {
						return ((PurchaseInfo) parserRegistry).smsCheckString;
					}

					@Override
					public void setValue(ParserRegistry parserRegistry, String value) {
						((PurchaseInfo) parserRegistry).smsCheckString = value;
					}

				});

		resourceParserEntry.getFieldMap().put("usr-buy-smscode",
				new FieldAccessor() {
					@Override
					public String getValue(ParserRegistry parserRegistry) {
						return ((PurchaseInfo) parserRegistry).buySmsCode;
					}

					@Override
					public void setValue(ParserRegistry parserRegistry, String value) {
						((PurchaseInfo) parserRegistry).buySmsCode = value;
					}
				});

		resourceParserEntry.getFieldMap().put("usr-tb-cid",
				new FieldAccessor() {
					@Override
					public String getValue(ParserRegistry parserRegistry) {
						return ((PurchaseInfo) parserRegistry).contentId;
					}

					@Override
					public void setValue(ParserRegistry parserRegistry, String value) {
						((PurchaseInfo) parserRegistry).contentId = value;
					}
				});

		resourceParserEntry.getFieldMap().put("usr-tb-chid",
				new FieldAccessor() {
					@Override
					public String getValue(ParserRegistry parserRegistry) {
						return ((PurchaseInfo) parserRegistry).channelId;
					}

					@Override
					public void setValue(ParserRegistry parserRegistry, String value) {
						((PurchaseInfo) parserRegistry).channelId = value;
					}
				});

		resourceParserEntry.getFieldMap().put("usr-tb-cpid",
				new FieldAccessor() {
					@Override
					public String getValue(ParserRegistry parserRegistry) {
						return ((PurchaseInfo) parserRegistry).cpId;
					}

					@Override
					public void setValue(ParserRegistry parserRegistry, String value) {
						((PurchaseInfo) parserRegistry).cpId = value;
					}
				});

		return resourceParserEntry;
	}

	/**
	 * Each of pi, cmccAccount and smsCode is added only when it is non-empty.
	 */
	public static void submitPurchase(final String url, String pi,
			String cmccAccount, String smsCode, final SuccessCallback callback) {
		RequestParams params = new RequestParams();
		if (!TextUtils.isEmpty(pi))
			params.put("Pi", pi);
		if (!TextUtils.isEmpty(cmccAccount))
			params.put("uAccount", cmccAccount);
		if (!TextUtils.isEmpty(smsCode))
			params.put("VERICODE", smsCode);
		// isP "0" and the device id are sent unless an account is given without a verification
		// code: no account adds them, an account plus a code adds them, and an account alone
		// leaves them out.
		if (TextUtils.isEmpty(cmccAccount)
				|| (!TextUtils.isEmpty(cmccAccount) && !TextUtils
						.isEmpty(smsCode))) {
			params.put("isP", "0");
			params.put("dID", BillingSdk.getDeviceId(false));
		}
		new BaseRequest(params) {

			@Override
			public String getRequestMethod() {
				return "GET";
			}

			@Override
			public String getPath() {
				return url;
			}

			// The response body is ignored; any success counts as a completed purchase.
			@Override
			public void onSuccess(Object result) {
				if (callback != null) {
					callback.onSuccess();
				} else {
					SdkUtils.showToast(BillingSdk.getContext(),
							ResourceLookup.getText("gc_billing_ok"));
				}
			}

			// The server message is dropped and replaced by the "gc_billing_fail" resource text,
			// both for the callback's onError and for the toast.
			@Override
			public void onFailure(String msg) {
				if (callback != null) {
					callback.onError(ResourceLookup.getString("gc_billing_fail"));
				} else {
					SdkUtils.showToast(BillingSdk.getContext(),
							ResourceLookup.getText("gc_billing_fail"));
				}

			}

		}.send();
	}

	/**
	 * A null or empty pi selects type "1" and sends no pi; otherwise the type is "2" and pi is
	 * added, so pi "p9" sends type "2" and pi "p9" along with the device id and the three ids.
	 */
	public void sendChargingCode(final String pi) {
		RequestParams params = new RequestParams();
		boolean isNormal = TextUtils.isEmpty(pi);
		params.put("type", isNormal ? "1" : "2");
		params.put("dId", BillingSdk.getDeviceId(false));
		params.put("cpId", cpId);
		params.put("contentId", this.contentId);
		params.put("channelId", this.channelId);

		if (!isNormal) {
			params.put("pi", pi);
		}

		new BaseRequest(params) {

			@Override
			public String getBaseUrl() {
				return "http://charging.example/egsb/SMSCharging/sendChargingCode";
			}

			@Override
			public String getRequestMethod() {
				return "GET";
			}

			// The full address comes from getBaseUrl, so the path is left empty.
			@Override
			public String getPath() {
				return "";
			}

			@Override
			public void onSuccess(Object result) {
				// Only a ChargeCodeResponse result is cached; any other result is skipped and
				// nothing is stored.
				if (result != null && result instanceof ChargeCodeResponse) {
					BillingSdk.putExtra(
							PurchaseInfo.this.buildKey(pi),
							((ChargeCodeResponse) result)
									.getChargeCode());
				}
			}

			@Override
			public void onFailure(String msg) {
				// Failures are only logged under the tag "GameBilling"; no cache entry is written
				// and the caller is not told.
				SdkUtils.log("GameBilling", msg, true);
			}

		}.send();
	}

	/**
	 * 构建缓存商品的key值
	 */
	public String buildKey(String pi) {
		// String.valueOf and append both turn null into the text "null", so missing ids never
		// throw; cpId "10", contentId "20", channelId "30" and pi "p9" give "10_20_30_p9", and a
		// null pi gives "10_20_30_null".
		return new StringBuilder(String.valueOf(cpId)).append("_").append(contentId).append("_")
				.append(channelId).append("_").append(pi).toString();
	}

}
