// Stand-in for the billing SDK's subscription-check callback: plain (the answer never arrives offline).
package cn.cmgame.billing.api;

import cn.cmgame.billing.game.PackageCallback;

import java.util.List;

class OrderInfoCallback extends PackageCallback {

	OrderInfoCallback(BillingSdk sdk) {
	}

	public void onResult(List subscribePkgs, List subscribablePkgs) {
	}
}
