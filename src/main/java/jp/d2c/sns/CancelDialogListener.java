/*
 * Cancel in the logout dialog does nothing, so the user stays logged in on the post screen.
 */
package jp.d2c.sns;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final TweetPostActivity activity;
	CancelDialogListener(TweetPostActivity a) { activity = a; }
	@Override
	public void onClick(DialogInterface dialog, int which) { }
}
