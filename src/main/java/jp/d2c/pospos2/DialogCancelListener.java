/*
 * Click handler that does nothing, so the button just closes the dialog.
 */
package jp.d2c.pospos2;

import android.content.DialogInterface;

final class DialogCancelListener implements
		android.content.DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
