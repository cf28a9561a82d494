/*
 * Represents a version-check reply with an int update flag, the current version code and a
 * download URL, and sends the two GET requests that fetch it. checkVersion and requestUpdateUrl
 * each fill a RequestParams with the content and channel ids, package details and a fixed client
 * type. Each wraps the params in an anonymous BaseRequest that fixes the URL, the method and an
 * empty body, then calls execute. A reply reaches onSuccess as a VersionUpdate and is passed to
 * the caller's callback; a failure goes to onError. createSchema maps the lowercase reply keys
 * onto the three fields.
 */
package cn.cmgame.billing.response;

import android.content.Context;
import android.content.pm.PackageInfo;
import cn.cmgame.billing.request.BaseRequest;
import cn.cmgame.billing.request.RequestParams;
import cn.cmgame.sdk.field.IntField;
import cn.cmgame.sdk.field.StringField;
import cn.cmgame.sdk.model.BaseResp;
import cn.cmgame.sdk.schema.Entity;
import cn.cmgame.sdk.schema.Schema;
import cn.cmgame.sdk.util.SdkUtils;

/**
 * 检查更新的响应。
 */
public class VersionUpdate extends BaseResp{
	
	/**
	 * 更新标志
	 * */
	int updateFlag;
	/**
	 * 当前版本号
	 * */
	String currentVersionCode;
	/**
	 * 新版本的下载地址
	 * */
	String updateUrl;
	
	
	/**
	 * 获取版本更新信息
	 * @param context
	 * @param contentId
	 * @param channelId
	 * @param callback
	 */
	public static void checkVersion(final Context context,String contentId, String channelId,
			final VersionUpdateCallback callback) {
		RequestParams params = new RequestParams();
		params.put("contentId", contentId);
		params.put("channelId", channelId);
		// Package details come from the app that owns the given Context, and its versionName is
		// sent under the key versionCode.
		PackageInfo pi = SdkUtils.getPackageInfo(context);
		params.put("versionCode", pi.versionName);
		params.put("packageName", pi.packageName);
		// ua and clientType are the same fixed values on every call, whatever the device.
		params.put("ua", "HTC_Desire");
		params.put("clientType", "2");
		BaseRequest baseRequest = new BaseRequest(params) {
			@Override
			public String getUrl() {
				return "http://billing.example/egsb/verification/checkVersion";
			}

			@Override
			public String getHttpMethod() {
				return "GET";
			}

			@Override
			public String getBody() {
				return "";
			}

			@Override
			public void onSuccess(Object resp) {
				// A null callback is allowed: the request is still sent, and its result or error
				// is dropped.
				if(callback!=null)
				{
					// The cast assumes the request layer hands onSuccess a VersionUpdate; any
					// other type throws ClassCastException here.
					VersionUpdate versionUpdate = (VersionUpdate) resp;
					callback.onVersionResult(versionUpdate);
				}
			}

			@Override
			public void onFailure(String msg) {
				if(callback!=null)
				{
					callback.onError(msg);
				}
			}
		};
		baseRequest.execute();
	}

	/**
	 * 获取新版本的下载地址
	 * */
	public static void requestUpdateUrl(final Context context,String contentId,String channelId, String currentVersionCode, 
			final UpdateUrlCallback callback) {
		RequestParams params = new RequestParams();
		params.put("contentId", contentId);
		params.put("channelId", channelId);
		PackageInfo pi = SdkUtils.getPackageInfo(context);
		// Unlike checkVersion, this request sends the caller's currentVersionCode argument instead
		// of the package version, and adds no ua.
		params.put("currentVersionCode", currentVersionCode);
		params.put("packageName", pi.packageName);
		params.put("clientType", "2");
		BaseRequest baseRequest = new BaseRequest(params) {
			@Override
			public String getUrl() {
				return "http://billing.example/egsb/verification/getUpdateUrl";
			}

			@Override
			public String getHttpMethod() {
				return "GET";
			}

			@Override
			public String getBody() {
				return "";
			}

			@Override
			public void onSuccess(Object resp) {
				if(callback!=null)
				{
					VersionUpdate version = (VersionUpdate)resp;
					// Only the URL is passed on; the flag and version code in the same reply are
					// discarded.
					callback.onUrlResult(version.getUpdateUrl());
				}
			}

			@Override
			public void onFailure(String msg) {
				if(callback!=null)
				{
					callback.onError(msg);
				}
			}
		};
		baseRequest.execute();
	}

	public static Schema createSchema() {
		Schema schema = new Schema(VersionUpdate.class,
				"updateversionresponse") {
			@Override
			public Entity newInstance() {
				return new VersionUpdate();
			}
		};
		
		// updateflag is read through an IntField, while the other two keys are strings.
		schema.getFields().put("updateflag", new IntField() {
			
			@Override
			public void setInt(Entity target,int value) {
				((VersionUpdate)target).updateFlag = value;
			}
			
			@Override
			public int getInt(Entity target) {
				return ((VersionUpdate)target).updateFlag;
			}
		});
		schema.getFields().put("currentversioncode", new StringField() {
			
			@Override
			public void setString(Entity target, String value) {
				((VersionUpdate)target).currentVersionCode = value;
				
			}
			
			@Override
			public String getString(Entity target) {
				return ((VersionUpdate)target).currentVersionCode;
			}
		});
		schema.getFields().put("updateurl", new StringField() {
			
			@Override
			public void setString(Entity target, String value) {
				((VersionUpdate)target).updateUrl = value;
				
			}
			
			@Override
			public String getString(Entity target) {
				return ((VersionUpdate)target).updateUrl;
			}
		});
		return schema;
	}

	public void setCurrentVersionCode(String currentVersionCode) {
		this.currentVersionCode = currentVersionCode;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public int getUpdateFlag() {
		return updateFlag;
	}

	public String getCurrentVersionCode() {
		return currentVersionCode;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateFlag(int updateFlag) {
		this.updateFlag = updateFlag;
	}

}
