/*
 * Represents one pushed message and fetches the messages for the current user. loadMessages sends
 * a POST with user values taken from the BillingSdk singleton, and the reply's push messages reach
 * MessagesCallback.onMessages. buildSchema maps the id, title, imgurl, content and link keys onto
 * the private fields through the setters. imageData lies outside the schema and changes only
 * through setImageData.
 */
package cn.cmgame.billing.game;

import cn.cmgame.billing.request.BaseRequest;
import cn.cmgame.billing.request.RequestParams;
import cn.cmgame.billing.api.BillingSdk;
import cn.cmgame.billing.response.MessageResponse;
import cn.cmgame.sdk.accessor.StringAccessor;
import cn.cmgame.sdk.parser.ParserRegistry;
import cn.cmgame.sdk.parser.ParserSchema;
import cn.cmgame.sdk.util.ResourceLookup;

public class MessageInfo extends ParserRegistry {

	/**
	 * No schema key targets this field, so parsing leaves it null.
	 */
	private byte[] imageData;

	private String id;
	private String title;
	private String imgUrl;
	private String content;

	/**
	 * When BillingSdk has no instance, nothing is sent and neither callback method is ever called.
	 */
	public static void loadMessages(String channelId,
			final MessagesCallback callback) {

		RequestParams params = new RequestParams();

		if (BillingSdk.getInstance() != null) {
			// Without a known user the request is sent with empty credentials
			if (BillingSdk.getInstance().getSdkDelegate() == null
					|| BillingSdk.getInstance().getSdkDelegate().getCurrentUser() == null) {

				params.put("uid", "");
				params.put("ub", "");

			} else {
				// The current user is checked on the delegate, but the id and bind values are read
				// from getDelegateInfo rather than from that user object.
				UserInfo delegateInfo = BillingSdk.getInstance()
						.getDelegateInfo();
				params.put("uid", delegateInfo.getUserId());
				params.put("ub", delegateInfo.getUserBind());
			}
			// clientType and channelId are sent whichever branch ran.
			params.put("clientType", "2");

			params.put("channelId", channelId);

			new BaseRequest(params) {

				@Override
				public String getUrl() {
					return "http://billing-api.example/egsb/message/queryPushMessages";
				}

				@Override
				public String getBody() {
					return "";
				}

				@Override
				public String getMethod() {
					return "POST";
				}

				@Override
				public void onFailure(String rawResponse) {

					if (callback != null) {
						callback.onFailure(rawResponse);

					} else {
						super.onFailure(rawResponse);
					}

				}

				@Override
				public void onSuccess(Object response) {

					// Unlike the GameDetail requests, a null callback here silently drops a
					// successful reply instead of reporting a failure.
					if (callback != null) {

						// The try covers both the cast and onMessages itself. An exception thrown
						// inside the caller's handler is therefore also printed and reported as
						// the unexpected-format failure through deliverFailure.
						try {
							MessageResponse resp = (MessageResponse) response;
							callback.onMessages(resp.getPushMessages());
						} catch (Exception e) {
							e.printStackTrace();
							deliverFailure(ResourceLookup
									.lookup("gc_unexpected_response_format"));

						}

					}
				}
			}.execute();
		}
	}

	/**
	 * Registered under the messageinfo tag; each key is a lowercase field name, with imgurl for
	 * imgUrl, and every accessor calls the matching setter or getter.
	 */
	public static ParserSchema buildSchema() {

		ParserSchema schema = new ParserSchema(MessageInfo.class, "messageinfo") {
			@Override
			public ParserRegistry createInstance() {
				return new MessageInfo();
			}
		};

		schema.getFields().put("id", new StringAccessor() {

			@Override
			public void setString(ParserRegistry instance,
					String s) {
				((MessageInfo) instance).setId(s); 

			}

			@Override
			public String getString(
					ParserRegistry instance) {
				return ((MessageInfo) instance).getId();

			}
		});

		schema.getFields().put("title", new StringAccessor() {

			@Override
			public void setString(ParserRegistry instance,
					String s) {
				((MessageInfo) instance).setTitle(s); 

			}

			@Override
			public String getString(
					ParserRegistry instance) {
				return ((MessageInfo) instance).getTitle();

			}
		});

		schema.getFields().put("imgurl", new StringAccessor() {

			@Override
			public void setString(ParserRegistry instance,
					String s) {
				((MessageInfo) instance).setImgUrl(s); 

			}

			@Override
			public String getString(
					ParserRegistry instance) {
				return ((MessageInfo) instance).getImgUrl();

			}
		});

		schema.getFields().put("content", new StringAccessor() {

			@Override
			public void setString(ParserRegistry instance,
					String s) {
				((MessageInfo) instance).setContent(s); 
			}

			@Override
			public String getString(
					ParserRegistry instance) {
				return ((MessageInfo) instance).getContent();

			}
		});
		schema.getFields().put("link", new StringAccessor() {

			@Override
			public void setString(ParserRegistry instance,
					String s) {
				((MessageInfo) instance).setLink(s); 

			}

			@Override
			public String getString(
					ParserRegistry instance) {
				return ((MessageInfo) instance).getLink();

			}
		});
		return schema;
	}

	private String link;

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public byte[] getImageData() {
		return imageData;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getLink() {
		return link;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
