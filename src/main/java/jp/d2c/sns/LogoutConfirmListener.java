/*
 * OK in the logout dialog signs out of Twitter through twitter_main, then closes the post screen.
 */
package jp.d2c.sns;

import android.content.DialogInterface;

class LogoutConfirmListener implements DialogInterface.OnClickListener {
	final TweetPostActivity activity;
	LogoutConfirmListener(TweetPostActivity a) { activity = a; }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		twitter_main.logout();
		activity.finish();
	}
}
