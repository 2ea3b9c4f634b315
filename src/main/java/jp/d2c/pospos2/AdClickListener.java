/*
 * On a click on the ad view, logs the url and hands it to the system as an ACTION_VIEW intent, so
 * whichever app handles that url opens it.
 */
package jp.d2c.pospos2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the house ad's url with ACTION_VIEW when the ad view is clicked.
 */
final class AdClickListener implements View.OnClickListener {

	final Activity activity;
	final String url;

	AdClickListener(final Activity activity, final String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		AppGlobals.log("AdClickListener", "ad clicked : " + url);
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
