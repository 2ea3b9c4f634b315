/*
 * Runs the Twitter OAuth sign-in and reports the outcome as an Intent extra State: 1 on success, 0
 * on failure. onCreate either handles a callback it was launched with or calls startOAuth.
 * startOAuth gets a request token, with the callback URL if it can and without it otherwise, and
 * opens the authorize page in a WebView or an external browser. The verifier returns through the
 * callback URI, seen by TweetWebViewClient or onNewIntent, or as a PIN read from the page by
 * viewSource, and onOAuthVerifier exchanges it.
 */
package jp.d2c.sns;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.d2c.log.CompatHelper;
import jp.d2c.log.Logger;

import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.conf.ConfigurationContext;

/**
 * Twitter の OAuth 認証を行う Activity.
 */
public class TweetActivity extends Activity {
	
	/**
	 * True only for the single brand and model checked in onCreate, and it matters only when the
	 * callback-based request token succeeded.
	 */
	private boolean useBrowser = false;
	
	String callbackUrl = null;
	private Class finishClass = null;

	private WebView webView = null;
	boolean useWebView = true;
	
	private Bundle savedWebState = null;
	
	/* Webview */
	private WebViewClient webViewClient = new TweetWebViewClient(this);

	/**
	 * Request token を取得し、認証ページを WebView またはブラウザで開く.
	 */
	private void startOAuth() {
		try {
			if (callbackUrl != null) {
				Configuration configuration = ConfigurationContext.getInstance();
				twitter_main.oAuthAuthorization = new OAuthAuthorization(configuration);
				twitter_main.oAuthAuthorization.setOAuthConsumer(
						twitter_main.consumerKey, twitter_main.consumerSecret);
				
				try {
					twitter_main.requestToken = twitter_main.oAuthAuthorization.getOAuthRequestToken(callbackUrl);
				} catch (Exception e) {
					// Clearing both makes the block below fetch a token without a callback, and
					// leaves oAuthAuthorization null, which TweetWebViewClient reads as the PIN
					// flow.
					twitter_main.oAuthAuthorization = null;
					twitter_main.requestToken = null;
				}
			}
			
			// When callbackUrl is null, a request token already held in twitter_main is reused
			// rather than fetched again.
			if (twitter_main.requestToken == null) {
				// Callback URL なしで request token を取得する.
				ConfigurationBuilder cb = new ConfigurationBuilder();
				cb.setOAuthConsumerKey(twitter_main.consumerKey).setOAuthConsumerSecret(twitter_main.consumerSecret);
				
				twitter_main.twitter = new TwitterFactory(cb.build()).getInstance();
				twitter_main.requestToken = twitter_main.twitter.getOAuthRequestToken();
			}
			
			String url = twitter_main.requestToken.getAuthorizationURL();
			Logger.logInfo("TweetActivity", "mRequestToken -  " + url);

			// 特定端末では外部ブラウザで認証する.
			if (useBrowser) {
				// The browser is used only when the callback-based request succeeded; the PIN
				// fallback always stays in the WebView, where viewSource can read the page.
				if (twitter_main.oAuthAuthorization != null) {
					useWebView = false;
				}
			}
			
			if (useWebView) {
				
				// WebView initialize.
				webView = new WebView(this);
				
				// settings
				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setBuiltInZoomControls(true);
				
				// JavaScript interface: only from API 17 on, where the page reaches just the
				// @JavascriptInterface methods and not the whole activity.
				webView.setWebViewClient(webViewClient);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					webView.addJavascriptInterface(this, "activity");
				}

				// View settings.
				setContentView(webView);
				
				webView.loadUrl(url);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, 
						Uri.parse(url));
				startActivity(intent);
			}
		} catch (TwitterException te) {
			Logger.logException("TweetActivity", "OAuth - TwitterException -- ", te);
			Intent intent = new Intent();
			// A failed token request reports State 0, which TweetPostResultListener answers by
			// closing the post screen.
			intent.putExtra("State", 0);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	 
	/**
	 * PIN ページの HTML (TweetWebViewClient が JavaScript で渡す) から PIN を読み取る.
	 */
	@JavascriptInterface
	public void viewSource(String html) {
		// Example: a page containing <code> 1234567 </code> yields 1234567; with no match nothing
		// happens and the activity stays open.
		Matcher pin = Pattern.compile("<code>\\s*(\\d+)\\s*</code>").matcher(html);
		if (pin.find()) {
			onOAuthVerifier(pin.group(1));
		}
	}

	/**
	 * Authorize callback.
	 * @param oauth_verifier 認証ページから受け取った verifier
	 */
	public void onOAuthVerifier(final String oauth_verifier) {
		
		Intent intent = new Intent();

		// Verifier exchange.
		if (twitter_main.verifyOAuthVerifier(oauth_verifier)) {
			intent.putExtra("State", 1);
		} else {
			intent.putExtra("State", 0);
			
		}
		
		// In the browser flow with a known finish class, that class is started directly and the
		// State intent is never set as this activity's result.
		if (twitter_main.oAuthAuthorization != null && useBrowser
				&& finishClass != null) {
			startActivity(new Intent(this, finishClass));
		} else {
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	// 保存済みの WebView 状態があれば作り直す
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		// savedWebState is set only by onSaveInstanceState, and only while a WebView existed, so
		// the rebuild happens only after such a save.
		if (savedWebState != null) {
			super.onConfigurationChanged(newConfig);
			webView = new WebView(TweetActivity.this);
			webView.restoreState(savedWebState);
			setContentView(webView);
	    } else {
	        super.onConfigurationChanged(newConfig);
	    }
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.logInfo("TweetActivity", "onCreate  -- ");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) CompatHelper.apply();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		
		if ("MOTO".equals(Build.BRAND) && "MZ604".equals(Build.MODEL)) {
			useBrowser = true;
		}

		
		// On re-creation the WebView is restored from the bundle and startOAuth is not called, so
		// the request token already in twitter_main stays in use.
		if (savedInstanceState != null) {
			// The callback URL of this sign-in, stored when it started.
			callbackUrl = twitter_main.callbackUrlCache;
			webView = new WebView(this);
			webView.restoreState(savedInstanceState);
			setContentView(webView);
			return;
		}
		
		// Intent の値がなければ前回の値を使い、あれば保存する.
		Intent intent = getIntent();
		Uri uri = intent.getData();
		
		callbackUrl = intent.getStringExtra("CALLBACK_URL");
		if (callbackUrl == null) {
			callbackUrl = twitter_main.callbackUrlCache;
		} else {
			twitter_main.callbackUrlCache = callbackUrl;
		}
		
		String finishClassStr = intent.getStringExtra("finishClass");
		if (finishClassStr == null) {
			finishClassStr = twitter_main.finishClassCache;
		} else {
			twitter_main.finishClassCache = finishClassStr;
		}
		
		if (finishClassStr != null) {
			try {
				finishClass = Class.forName(finishClassStr);
			} catch (ClassNotFoundException nfe) {
				finishClass = null;
			}
		}
		// Any data URI that starts with callbackUrl is taken as the sign-in redirect, and its
		// oauth_verifier query value is exchanged; a missing value is passed on as null.
		if (uri != null && callbackUrl != null && uri.toString().startsWith(callbackUrl)) {
			String oauth_verifier = uri.getQueryParameter("oauth_verifier");
			onOAuthVerifier(oauth_verifier);
		} else {
			startOAuth();
		}
		
	}
	
	// WebView の状態を保存する.
	@Override
    protected void onSaveInstanceState(Bundle saveState) {
		if (webView != null) {
	        webView.saveState(saveState);
	        savedWebState = saveState;
		}
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.logInfo("TweetActivity", "onDestroy -- ");
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        // Handles a redirect delivered to this existing instance; URIs that do not start with the
        // callback URL are ignored.
        if (uri != null && callbackUrl != null && uri.toString().startsWith(callbackUrl)) {
			String oauth_verifier = uri.getQueryParameter("oauth_verifier");
			onOAuthVerifier(oauth_verifier);
        }
    }
    	
}
