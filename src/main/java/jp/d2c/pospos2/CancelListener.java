/*
 * Dialog button handler whose click does nothing, so the dialog is simply closed.
 */
package jp.d2c.pospos2;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {

	final ScrollView owner;

	CancelListener(ScrollView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 何もしない
	}

}
