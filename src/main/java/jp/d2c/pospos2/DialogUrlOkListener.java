/*
 * Button handler that opens the URL given at construction as an ACTION_VIEW intent, launched from
 * the global activity with request code 0.
 */
package jp.d2c.pospos2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class DialogUrlOkListener implements
		android.content.DialogInterface.OnClickListener {

	final String url;

	DialogUrlOkListener(final String url) {
		this.url = url;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppGlobals.log("AlertDialog", "showAlertDialog is OK.");

		AppGlobals.activity.startActivityForResult(new Intent(
				Intent.ACTION_VIEW, Uri.parse(url)), 0);
	}
}
