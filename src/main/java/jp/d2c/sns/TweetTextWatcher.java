/*
 * Updates the remaining-character view after every edit of the tweet text.
 */
package jp.d2c.sns;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 残り文字数 (140 文字まで) を statusView に表示する.
 */
class TweetTextWatcher implements TextWatcher {
	final TweetPostActivity activity;
	TweetTextWatcher(TweetPostActivity a) { activity = a; }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Counts UTF-16 characters: 150 characters show -10, so over-long text gives a negative
		// count. The view is the activity's statusView field.
		activity.statusView.setText(String.valueOf(140 - s.length()));
	}
}
