package cn.cmgame.billing.response;

import cn.cmgame.sdk.callback.BaseCallback;

/**
 * 检查版本更新的回调。
 * */
public abstract class VersionUpdateCallback extends BaseCallback{

	/**
	 * @param version
	 */
	public abstract void onVersionResult(VersionUpdate version);

}
