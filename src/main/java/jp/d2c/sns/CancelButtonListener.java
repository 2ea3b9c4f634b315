/*
 * Closes the tweet post screen without posting when its cancel button is tapped, logging the
 * cancel first.
 */
package jp.d2c.sns;

import android.view.View;

import jp.d2c.pospos2.AppGlobals;

class CancelButtonListener implements View.OnClickListener {
	final TweetPostActivity activity;
	CancelButtonListener(TweetPostActivity a) { activity = a; }
	@Override
	public void onClick(View v) {
		AppGlobals.log("TweetPostActivity", "Canceled tweet.");
		activity.finish();
	}
}
