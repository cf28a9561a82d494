// Stand-in for the billing SDK's recommended-games callback: plain (the list never arrives offline).
package cn.cmgame.billing.api;

import cn.cmgame.billing.game.GameListCallback;

import java.util.List;

class GameDetailCallback extends GameListCallback {

	GameDetailCallback(BillingSdk sdk) {
	}

	public void onGameList(List gameList) {
	}
}
