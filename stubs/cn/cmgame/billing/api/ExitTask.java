// Stand-in for the billing SDK's exit task: a confirmation dialog whose OK calls onConfirmExit and Cancel onCancelExit.
package cn.cmgame.billing.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

class ExitTask implements Runnable {

	private final Context context;
	private final GameInterface.GameExitCallback callback;

	ExitTask(Context context, GameInterface.GameExitCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void run() {
		new AlertDialog.Builder(context)
				.setMessage("Exit the game?")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirmExit();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancelExit();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						callback.onCancelExit();
					}
				})
				.show();
	}
}
