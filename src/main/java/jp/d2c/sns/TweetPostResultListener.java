/*
 * Closes the post screen when sign-in reports State 0. A cancelled sign-in with no data also
 * counts as 0, and any nonzero State keeps the screen open.
 */
package jp.d2c.sns;

import android.content.Intent;

import jp.d2c.log.Logger;

class TweetPostResultListener implements ActivityResultListener {
	final TweetPostActivity activity;
	
	TweetPostResultListener(TweetPostActivity a) {
		activity = a;
	}
	
	@Override
	public void onResult(int resultCode, Intent data) {
		int state = 0;
		if (data != null) {
			state = data.getIntExtra("State", 0);
		}
		Logger.logInfo("TweetPostActivity", "state=" + state);
		// 認証失敗時は投稿画面を閉じる
		if (state == 0) {
			activity.finish();
		}
	}
}
