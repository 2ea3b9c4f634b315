/*
 * Opens the logout confirmation dialog when the logout button is tapped; nothing is logged out
 * until OK.
 */
package jp.d2c.sns;

import android.view.View;

class LogoutButtonListener implements View.OnClickListener {
	final TweetPostActivity activity;
	LogoutButtonListener(TweetPostActivity a) { activity = a; }
	@Override
	public void onClick(View v) {
		activity.showAlertDialog("Logout", "Do you want to logout from Twitter?");
	}
}
