/*
 * Callback receiving the raw list of push messages from MessageInfo.loadMessages.
 */
package cn.cmgame.billing.game;

import cn.cmgame.sdk.callback.BaseCallback;

import java.util.List;

public abstract class MessagesCallback extends BaseCallback {
	public abstract void onMessages(List pushMessages);
}
