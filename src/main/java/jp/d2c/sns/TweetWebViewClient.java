/*
 * Watches the sign-in WebView for two kinds of URL. For one starting with TweetActivity's
 * callbackUrl, it passes the oauth_verifier to onOAuthVerifier. For one ending in authorize, in
 * the PIN flow, it injects JavaScript that hands the page HTML to viewSource.
 */
package jp.d2c.sns;

import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.d2c.log.Logger;

	/**
	 * 認証ページを表示する WebView の client.
	 */
	class TweetWebViewClient extends WebViewClient {
		
		final TweetActivity activity;
		
		TweetWebViewClient(TweetActivity a) {
			super();
			activity = a;
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = false;
			Logger.logInfo("TweetActivity", "shouldOverrideUrlLoading::url=" + url);
			if (url != null && activity.callbackUrl != null && url.startsWith(activity.callbackUrl)) {
				// Callback URL から verifier を取り出す.
				Uri uri = Uri.parse(url);
				String oauth_verifier = uri.getQueryParameter("oauth_verifier");
				activity.onOAuthVerifier(oauth_verifier);

				// Returning true keeps the WebView from loading the callback URL itself.
				result = true;
			} else if (url != null && url.endsWith("authorize")) {
				if (twitter_main.oAuthAuthorization == null) {
					// window.activity is the name TweetActivity registers with
					// addJavascriptInterface, which it does only on API 17 and up.
					String jscript = "javascript:window.activity.viewSource(document.documentElement.outerHTML);";
					view.loadUrl(jscript);
				}
				result = true;
			} else {
				result = super.shouldOverrideUrlLoading(view, url);
			}
			return result;
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			Logger.logInfo("TweetActivity", "onReceivedSslError " + error);
			// Any SSL error cancels the page load, so nothing continues past a certificate
			// problem.
			handler.cancel();
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.logInfo("TweetActivity", "onPageFinished::url=" + url);
			// Repeats the checks for pages that finish loading without passing through
			// shouldOverrideUrlLoading, such as the first URL given to loadUrl.
			if (url != null && activity.callbackUrl != null && url.startsWith(activity.callbackUrl)) {
				Uri uri = Uri.parse(url);
				String oauth_verifier = uri.getQueryParameter("oauth_verifier");
				activity.onOAuthVerifier(oauth_verifier);
			} else if (url != null && url.endsWith("authorize")) {

				if (twitter_main.oAuthAuthorization == null) {
					// ページの HTML を JavaScript interface に渡す
					String jscript = "javascript:window.activity.viewSource(document.documentElement.outerHTML);";
					view.loadUrl(jscript);
				}
				
			}
			super.onPageFinished(view, url);
		}
		
	}
