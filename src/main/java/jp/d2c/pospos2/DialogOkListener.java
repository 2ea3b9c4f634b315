/*
 * Button handler that logs, switches the shared renderer to the TITLE_MENU scene and starts
 * background music through SoundManager, which plays only if its sounds are loaded.
 */
package jp.d2c.pospos2;

import android.content.DialogInterface;

final class DialogOkListener implements
		android.content.DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppGlobals.log("showTimeOutDialog", "showTimeOutDialog is OK.");
		PosPosShoji.renderer.scene = SceneType.TITLE_MENU;
		SoundManager.getInstance().playBgm();
	}
}
