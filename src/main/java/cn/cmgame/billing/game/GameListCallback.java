/*
 * Callback receiving the raw recommended-game list from GameDetail.getRecommendedGames.
 */
package cn.cmgame.billing.game;

import cn.cmgame.sdk.callback.BaseCallback;

import java.util.List;

public abstract class GameListCallback extends BaseCallback {
	public abstract void onGameList(List gameList);
}
