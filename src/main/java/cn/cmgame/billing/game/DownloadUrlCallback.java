/*
 * Callback through which GameDetail.getDownloadUrl hands over the fetched download URL.
 */
package cn.cmgame.billing.game;

import cn.cmgame.sdk.callback.BaseCallback;

public abstract class DownloadUrlCallback extends BaseCallback {

	public abstract void onDownloadUrl(String url);
}
