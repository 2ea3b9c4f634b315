/*
 * Starts a background post with the text now in the box and the game state's image; the task runs
 * against hostActivity and closes it on success.
 */
package jp.d2c.sns;

import android.view.View;

import jp.d2c.pospos2.AppGlobals;

class PostButtonListener implements View.OnClickListener {
	final TweetPostActivity activity;
	PostButtonListener(TweetPostActivity a) { activity = a; }
	@Override
	public void onClick(View v) {
		AppGlobals.log("TweetPostActivity", "Post tweet !");
		new PostTweetTask(activity.hostActivity,
				activity.tweetTextBox.getText().toString(),
				activity.gameState).execute(new String[]{""});
	}
	
}
