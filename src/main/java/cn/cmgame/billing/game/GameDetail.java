/*
 * Models one recommended game and fetches recommendation data over HTTP. Each static request
 * method fills RequestParams and sends a GET with an empty body through an anonymous BaseRequest.
 * It then casts the response and hands it to a typed callback; when that callback is null,
 * failures fall back to BaseRequest's own onFailure. buildSchema registers accessors that map
 * lowercase reply keys onto the protected fields, so the parser can fill GameDetail objects.
 * imageData is never parsed: only loadLogo fills it, by downloading the logo URL through loadImage
 * after logo has been set.
 */
package cn.cmgame.billing.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.cmgame.billing.request.BaseRequest;
import cn.cmgame.billing.request.ImageRequest;
import cn.cmgame.billing.request.RequestParams;
import cn.cmgame.billing.response.GameDownloadResponse;
import cn.cmgame.billing.response.RecommendGameInfoResponse;
import cn.cmgame.billing.response.RecommendGameListResponse;
import cn.cmgame.billing.util.ImageCache;
import cn.cmgame.sdk.accessor.ListAccessor;
import cn.cmgame.sdk.accessor.LongAccessor;
import cn.cmgame.sdk.accessor.StringAccessor;
import cn.cmgame.sdk.callback.ResultCallback;
import cn.cmgame.sdk.parser.ParserRegistry;
import cn.cmgame.sdk.parser.ParserSchema;
import cn.cmgame.sdk.util.ResourceLookup;
import cn.cmgame.sdk.util.SdkUtils;

import java.util.List;

public class GameDetail extends ParserRegistry {
	/**
	 * 推荐游戏ID
	 */
	protected String gameId;

	/**
	 * 游戏名称
	 */
	protected String name;

	/**
	 * 游戏logo地址
	 */
	protected String logo;

	/**
	 * Downloads the logo asynchronously and stores it as bytes in imageData. Nothing happens when
	 * logo is null or empty, because loadImage then sends no request. A failed download leaves
	 * imageData unchanged, since onFailure here does nothing.
	 */
	public static void loadLogo(Context context, ImageCache imageCache,
			final GameDetail gameDetail) {
		loadImage(gameDetail.getLogo(), new ResultCallback() {
			@Override
			public void onResult(Object data) {
				Bitmap bitmap = (Bitmap) data;
				// The bitmap is converted to bytes before it is recycled, because a recycled
				// Bitmap's pixels can no longer be read; the stored bytes outlive the Bitmap.
				gameDetail.setImageData(SdkUtils.bitmapToBytes(bitmap));
				// The null and isRecycled checks keep recycle from being called on a missing
				// bitmap or on one already recycled.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}

			@Override
			public void onFailure(String rawResponse) {
			}
		});
	}

	/**
	 * 游戏大小
	 */
	protected String fileSize;

	/**
	 * 游戏描述
	 */
	protected String description;

	/**
	 * Filled from the cpname key in buildSchema.
	 */
	protected String cpName;

	/**
	 * 下载次数
	 */
	protected String downloadTimes;

	/**
	 * 游戏类型
	 */
	protected String category;

	/**
	 * 推荐排序
	 */
	protected long rank;

	/**
	 * 游戏价格
	 */
	protected String price;

	/**
	 * Logo bytes written only by loadLogo or setImageData; no schema key targets this field, so a
	 * freshly parsed instance holds null here.
	 */
	private byte[] imageData;

	/**
	 * Raw list set by the parser through setScreenshots; buildSchema declares ImageInfo as its
	 * element type.
	 */
	private List screenshots;

	/**
	 * Sends fixed ua, platform and channel values, so the caller cannot filter the list; on
	 * success the list reaches callback.onGameList.
	 */
	public static void getRecommendedGames(final GameListCallback callback) {

		RequestParams params = new RequestParams();

		params.put("ua", "HTC_Desire");
		params.put("clientPlatform", "03");
		params.put("channelId", "GH_DEFAULT");

		new BaseRequest(params) {

			@Override
			public String getUrl() {
				return "http://billing-api.example/egsb/recommendGame/gameList";
			}

			@Override
			public String getBody() {
				return "";
			}

			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public void onFailure(String rawResponse) {
				// With no callback, the failure goes to BaseRequest's default onFailure instead of
				// being dropped.
				if (callback != null) {
					callback.onFailure(rawResponse);
				} else {
					super.onFailure(rawResponse);
				}
			}

			@Override
			public void onSuccess(Object response) {
				// A null callback turns even a success into a failure carrying the localized
				// unexpected-format message, which then takes the super branch of onFailure above.
				if (callback == null) {
					onFailure(ResourceLookup.getString("gc_unexpected_response_format"));
					return;
				}
				// The cast relies on the request having parsed the reply as a
				// RecommendGameListResponse.
				RecommendGameListResponse resp = (RecommendGameListResponse) response;

				callback.onGameList(resp.getGameList());
			}
		}.execute();
	}

	/**
	 * Fetches a bitmap through ImageRequest and passes it to callback.onResult. For a null or
	 * empty url no request is made and neither callback method is ever called, so a caller waiting
	 * on it gets no signal.
	 */
	public static void loadImage(final String url,
			final ResultCallback callback) {
		if (!TextUtils.isEmpty(url)) {
			new ImageRequest() {

				@Override
				public String getUrl() {
					return url;
				}

				@Override
				public String getBody() {
					return "";
				}

				@Override
				public void onFailure(String rawResponse) {
					if (callback != null) {
						callback.onFailure(rawResponse);
					}
				}

				@Override
				public void onImageLoaded(Bitmap bitmap) {
					if (callback != null) {
						callback.onResult(bitmap);
					}
				}
			}.execute();
		}
	}

	/**
	 * Follows the same pattern as getRecommendedGames, but gameId, channelId and clientPlatform
	 * come from the caller while ua stays fixed; the URL from the reply reaches onDownloadUrl.
	 */
	public static void getDownloadUrl(String gameId, String channelId,
			String clientPlatform, final DownloadUrlCallback callback) {

		RequestParams params = new RequestParams();

		params.put("gameId", gameId);
		params.put("channelId", channelId);
		params.put("ua", "HTC_Desire");
		params.put("clientPlatform", clientPlatform);

		new BaseRequest(params) {

			@Override
			public String getUrl() {
				return "http://billing-api.example/egsb/recommendGame/getDownloadUrl";
			}

			@Override
			public String getBody() {
				return "";
			}

			@Override
			public String getMethod() {
				return "GET";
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
				// As in the other requests, a missing callback turns success into the failure
				// path.
				if (callback == null) {
					onFailure(ResourceLookup.getString("gc_unexpected_response_format"));
					return;
				}
				GameDownloadResponse resp = (GameDownloadResponse) response;
				callback.onDownloadUrl(resp.getDownloadUrl());
			}
		}.execute();
	}

	/**
	 * Fetches details for one game; the GameDetail carried by the RecommendGameInfoResponse is
	 * delivered to onGameInfo.
	 */
	public static void getGameInfo(String gameId, String channelId,
			String clientPlatform, final GameInfoCallback callback) {

		RequestParams params = new RequestParams();

		params.put("gameId", gameId);
		params.put("channelId", channelId);
		params.put("ua", "HTC_Desire");
		params.put("clientPlatform", clientPlatform);

		new BaseRequest(params) {

			@Override
			public String getUrl() {
				return "http://billing-api.example/egsb/recommendGame/gameInfo";
			}

			@Override
			public String getBody() {
				return "";
			}

			@Override
			public String getMethod() {
				return "GET";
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
				if (callback == null) {
					onFailure(ResourceLookup.getString("gc_unexpected_response_format"));
					return;
				}
				RecommendGameInfoResponse resp = (RecommendGameInfoResponse) response;
				callback.onGameInfo(resp.getGameDetail());
			}
		}.execute();
	}

	/**
	 * Builds the parser description for the gamedetail tag. createInstance supplies empty objects,
	 * and each fields entry pairs a lowercase reply key with an accessor that reads or writes one
	 * field. A reply key with no entry here has no accessor to write it.
	 */
	public static ParserSchema buildSchema() {

		ParserSchema schema = new ParserSchema(GameDetail.class, "gamedetail") {
			@Override
			public ParserRegistry createInstance() {
				return new GameDetail();
			}
		};

		// Direct field writes compile because these anonymous accessors are nested inside
		// GameDetail and the fields are protected.
		schema.getFields().put("gameid", new StringAccessor() {

			@Override
			public void setString(ParserRegistry instance,
					String s) {
				((GameDetail) instance).gameId = s; 

			}

			@Override
			public String getString(
					ParserRegistry instance) {
				return ((GameDetail) instance).gameId;

			}
		});
		schema.getFields().put("name", new StringAccessor() {

			@Override
			public void setString(ParserRegistry instance,
					String s) {
				((GameDetail) instance).name = s; 

			}

			@Override
			public String getString(
					ParserRegistry instance) {
				return ((GameDetail) instance).name;

			}
		});
		schema.getFields().put("logo", new StringAccessor() {

			@Override
			public void setString(ParserRegistry instance,
					String s) {
				((GameDetail) instance).logo = s; 

			}

			@Override
			public String getString(
					ParserRegistry instance) {
				return ((GameDetail) instance).logo;

			}
		});
		schema.getFields().put("filesize", new StringAccessor() {

			@Override
			public void setString(ParserRegistry instance,
					String s) {
				((GameDetail) instance).fileSize = s; 

			}

			@Override
			public String getString(
					ParserRegistry instance) {
				return ((GameDetail) instance).fileSize;

			}
		});
		schema.getFields().put("description", new StringAccessor() {

			@Override
			public void setString(ParserRegistry instance,
					String s) {
				((GameDetail) instance).description = s; 

			}

			@Override
			public String getString(
					ParserRegistry instance) {
				return ((GameDetail) instance).description;

			}
		});
		schema.getFields().put("cpname", new StringAccessor() {

			@Override
			public void setString(ParserRegistry instance,
					String s) {
				((GameDetail) instance).cpName = s; 

			}

			@Override
			public String getString(
					ParserRegistry instance) {
				return ((GameDetail) instance).cpName;

			}
		});
		schema.getFields().put("downloadtimes", new StringAccessor() {

			@Override
			public void setString(ParserRegistry instance,
					String s) {
				((GameDetail) instance).downloadTimes = s; 

			}

			@Override
			public String getString(
					ParserRegistry instance) {
				return ((GameDetail) instance).downloadTimes;

			}
		});
		schema.getFields().put("category", new StringAccessor() {

			@Override
			public void setString(ParserRegistry instance,
					String s) {
				((GameDetail) instance).category = s; 

			}

			@Override
			public String getString(
					ParserRegistry instance) {
				return ((GameDetail) instance).category;

			}
		});
		// rank is the only numeric field and uses LongAccessor, so it is set and read as a long
		// rather than a string.
		schema.getFields().put("rank", new LongAccessor() {

			@Override
			public void setLong(ParserRegistry instance, long s) {
				((GameDetail) instance).rank = s; 

			}

			@Override
			public long getLong(ParserRegistry instance) {
				return ((GameDetail) instance).rank;

			}
		});
		schema.getFields().put("price", new StringAccessor() {

			@Override
			public void setString(ParserRegistry instance,
					String s) {
				((GameDetail) instance).price = s; 

			}

			@Override
			public String getString(
					ParserRegistry instance) {
				return ((GameDetail) instance).price;

			}
		});

		// The list accessor is given ImageInfo.class as its element type and, unlike the other
		// entries, goes through setScreenshots and getScreenshots.
		schema.getFields().put("screenshots", new ListAccessor(ImageInfo.class) {

			@Override
			public void setList(ParserRegistry instance, List list) {
				((GameDetail) instance).setScreenshots(list);
			}

			@Override
			public List getList(
					ParserRegistry instance) {
				return ((GameDetail) instance).getScreenshots();
			}
		});

		return schema;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setCpName(String cpName) {
		this.cpName = cpName;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public void setDownloadTimes(String downloadTimes) {
		this.downloadTimes = downloadTimes;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setRank(long rank) {
		this.rank = rank;
	}

	public String getPrice() {
		return price;
	}

	public String getGameId() {
		return gameId;
	}

	public String getLogo() {
		return logo;
	}

	public String getCpName() {
		return cpName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public String getDownloadTimes() {
		return downloadTimes;
	}

	public String getCategory() {
		return category;
	}

	public long getRank() {
		return rank;
	}

	public byte[] getImageData() {
		return imageData;
	}

	public List getScreenshots() {
		return screenshots;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	public void setScreenshots(List screenshots) {
		this.screenshots = screenshots;
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setName(String name) {
		this.name = name;
	}
}
