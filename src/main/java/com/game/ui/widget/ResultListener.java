/*
 * Callback that receives a panel's id and the chosen result code.
 */
package com.game.ui.widget;

public interface ResultListener {
	void onResult(int panelId, int result);
}
