/*
 * Callback receiving the subscribed and the subscribable package lists from one authorization
 * query.
 */
package cn.cmgame.billing.game;

import cn.cmgame.sdk.callback.BaseCallback;
import java.util.List;

public abstract class PackageCallback extends BaseCallback {

	public abstract void onResult(List subscribePkgs, List subscribablePkgs);
}
