/*
 * Plays the OK sound when OK is tapped in the alert shown after a failed post, and leaves the post
 * screen open.
 */
package jp.d2c.sns;

import android.content.DialogInterface;

import jp.d2c.pospos2.SoundManager;

class ErrorDialogOkListener implements DialogInterface.OnClickListener {
	final PostTweetTask task;
		ErrorDialogOkListener(PostTweetTask t) { task = t; }
		@Override
		public void onClick(DialogInterface dialog, int which) {
			SoundManager.getInstance().playOk();
		}
	}
