package cn.cmgame.billing.response;

import cn.cmgame.sdk.callback.BaseCallback;

/**
 * 获取新版本下载地址的回调。
 * */
public abstract class UpdateUrlCallback extends BaseCallback{
	
	/**
	 * @param result
	 */
	public abstract void onUrlResult(String result);

}
