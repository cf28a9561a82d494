/*
 * Callback receiving the GameDetail that GameDetail.getGameInfo fetches for one game.
 */
package cn.cmgame.billing.game;

import cn.cmgame.sdk.callback.BaseCallback;

public abstract class GameInfoCallback extends BaseCallback {
    public abstract void onGameInfo(GameDetail gameDetail);
}
