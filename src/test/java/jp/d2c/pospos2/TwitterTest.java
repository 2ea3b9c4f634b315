package jp.d2c.pospos2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import jp.d2c.sns.TweetActivity;
import jp.d2c.sns.TweetPostActivity;
import jp.d2c.sns.twitter_main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.TwitterStandIn;

/** Twitter from the result screen's button: tweet screen, sign-in, post and logout (stand-in API). */
public class TwitterTest extends FromTheTitle {

	private final TwitterStandIn twitter = TwitterStandIn.start();

	@Before
	public void signedOut() {
		// A sign-in left by an earlier test in this sandbox is undone the app's own way.
		twitter_main.init(activity);
		twitter_main.logout();
	}

	@After
	public void callbacksAllowedAgain() {
		twitter.callbacksAllowed = true;
	}

	/** The result board's Twitter button: the next result frame captures and opens the tweet screen. */
	private ActivityController<TweetPostActivity> tapTwitterButton() {
		shadowOf(activity).clearNextStartedActivities();
		StartApp.tapLayout(activity, new float[] { 34, PosPosShoji.renderer.scene == SceneType.GAME_ENDLESS ? 367 : 311, 125, 54 });
		StartApp.until("tweet screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(TweetPostActivity.class, intent).setup();
	}

	/** TweetActivity as the tweet screen starts it for its result. */
	private ActivityController<TweetActivity> signInScreen(TweetPostActivity post) {
		return Robolectric.buildActivity(TweetActivity.class,
				shadowOf(post).peekNextStartedActivityForResult().intent).setup();
	}

	/** The TweetActivity's result handed back to the tweet screen, as the system does. */
	private static void returnResult(TweetPostActivity post, TweetActivity signIn) {
		shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent,
				shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
	}

	private static WebView webView(TweetActivity signIn) {
		return (WebView) shadowOf(signIn).getContentView();
	}

	/** The browser's part: opens a stand-in page (posting form data if given), without following a redirect. */
	private static HttpURLConnection browse(String url, String form) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		http.setInstanceFollowRedirects(false);
		if (form != null) {
			http.setDoOutput(true);
			try (OutputStream out = http.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		http.getResponseCode();
		return http;
	}

	/** Signs in on the WebView: the authorize page redirects to the callback, handed to the client. */
	private TweetActivity signInOnWebView(TweetPostActivity post, String verifier) throws Exception {
		TweetActivity signIn = signInScreen(post).get();
		WebView web = webView(signIn);
		String callback = browse(shadowOf(web).getLastLoadedUrl(), null).getHeaderField("Location");
		if (verifier != null) {
			callback = callback.replaceAll("oauth_verifier=\\w+", "oauth_verifier=" + verifier);
		}
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
		returnResult(post, signIn);
		return signIn;
	}

	private File tokenFile() {
		return activity.getFileStreamPath("ttest.dat");
	}

	@Test
	public void tweetScreenHoldsTheEndlessTextCountsLeftAndCancels() {
		StartApp.playToResult(activity, SceneType.GAME_ENDLESS);
		TweetPostActivity post = tapTwitterButton().get();

		EditText box = post.findViewById(R.id.tweetTextBox);
		TextView status = post.findViewById(R.id.textView1);
		HistoryController history = HistoryController.getInstance();
		String text = box.getText().toString();
		assertTrue(text, text.contains("合計" + history.getEndlessTotalCount() + "枚、今日"
				+ history.getEndlessTodayCount() + "枚"));
		assertTrue(text, text.endsWith(" #posposendless"));
		assertEquals(String.valueOf(140 - text.length()), status.getText().toString());
		box.append("!!");
		assertEquals(String.valueOf(138 - text.length()), status.getText().toString());

		post.findViewById(R.id.navigationBarCancel).performClick();
		assertTrue(post.isFinishing());
	}

	@Test
	public void timeAttackTextHoldsTheBestTimeWithThreeDecimals() {
		StartApp.playToResult(activity, SceneType.GAME_TIMEATTACK);
		TweetPostActivity post = tapTwitterButton().get();

		String text = ((EditText) post.findViewById(R.id.tweetTextBox)).getText().toString();
		float best = HistoryController.getInstance().getBestTime();
		assertTrue("a time was played", best < 99.0f);
		assertTrue(text, text.contains(String.format("%.3f秒", best)));
		assertTrue(text, text.endsWith(" #pospostimeattack"));
	}

	@Test
	public void signInOnTheWebViewStoresTheTokenAndTheNextVisitNeedsNoSignIn() throws Exception {
		StartApp.playToResult(activity, SceneType.GAME_ENDLESS);
		ActivityController<TweetPostActivity> first = tapTwitterButton();
		assertFalse(tokenFile().exists());

		TweetActivity signIn = signInOnWebView(first.get(), null);

		assertEquals(1, shadowOf(signIn).getResultIntent().getIntExtra("State", -1));
		assertTrue(signIn.isFinishing());
		assertFalse("the tweet screen stays open", first.get().isFinishing());
		assertTrue(tokenFile().exists());
		assertEquals(twitter.user, twitter_main.screenName);

		first.get().findViewById(R.id.navigationBarCancel).performClick();
		TweetPostActivity next = tapTwitterButton().get();
		assertNull("no sign-in screen", shadowOf(next).getNextStartedActivity());
		assertEquals(twitter_main.accessToken.getToken(), twitter_main.loadAccessToken().getToken());
	}

	@Test
	public void refusedVerifierGivesStateZeroAndClosesTheTweetScreen() throws Exception {
		StartApp.playToResult(activity, SceneType.GAME_ENDLESS);
		TweetPostActivity post = tapTwitterButton().get();

		TweetActivity signIn = signInOnWebView(post, "wrong");

		assertEquals(0, shadowOf(signIn).getResultIntent().getIntExtra("State", -1));
		assertTrue(post.isFinishing());
		assertFalse(tokenFile().exists());
		assertFalse(twitter_main.isLoggedIn());
	}

	@Test
	public void browserPathSignsInThroughOnNewIntent() throws Exception {
		ShadowBuild.setBrand("MOTO");
		ShadowBuild.setModel("MZ604");
		StartApp.playToResult(activity, SceneType.GAME_ENDLESS);
		TweetPostActivity post = tapTwitterButton().get();
		ActivityController<TweetActivity> signIn = signInScreen(post);

		Intent browser = shadowOf(signIn.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		String callback = browse(browser.getDataString(), null).getHeaderField("Location");
		signIn.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));

		assertTrue(twitter_main.isLoggedIn());
		assertTrue(tokenFile().exists());
		assertEquals(TweetPostActivity.class.getName(),
				shadowOf(signIn.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pinPagePathSignsInThroughViewSource() throws Exception {
		twitter.callbacksAllowed = false;
		StartApp.playToResult(activity, SceneType.GAME_ENDLESS);
		TweetPostActivity post = tapTwitterButton().get();
		TweetActivity signIn = signInScreen(post).get();
		WebView web = webView(signIn);

		// The browser: the authorize page's button posts the token; the answer is the PIN page.
		String authorize = shadowOf(web).getLastLoadedUrl();
		String pinPage = authorize.substring(0, authorize.indexOf('?'));
		HttpURLConnection page = browse(pinPage,
				"oauth_token=" + Uri.parse(authorize).getQueryParameter("oauth_token"));
		String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		shadowOf(web).getWebViewClient().onPageFinished(web, pinPage);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("window.activity.viewSource("));
		signIn.viewSource(html); // what that JavaScript calls
		returnResult(post, signIn);

		assertEquals(1, shadowOf(signIn).getResultIntent().getIntExtra("State", -1));
		assertTrue(tokenFile().exists());
		assertFalse(post.isFinishing());
	}

	@Test
	public void signInScreenTakesAConfigurationChangeAndARecreation() throws Exception {
		StartApp.playToResult(activity, SceneType.GAME_ENDLESS);
		TweetPostActivity post = tapTwitterButton().get();
		ActivityController<TweetActivity> signIn = signInScreen(post);
		String callback = browse(shadowOf(webView(signIn.get())).getLastLoadedUrl(), null).getHeaderField("Location");

		// The platform clears mCalled before onConfigurationChanged and fails the app if it stays clear.
		signIn.saveInstanceState(new Bundle());
		ReflectionHelpers.setField(Activity.class, signIn.get(), "mCalled", false);
		signIn.configurationChange(new Configuration(signIn.get().getResources().getConfiguration()));
		assertTrue("super.onConfigurationChanged", ReflectionHelpers.<Boolean>getField(signIn.get(), "mCalled"));

		signIn.recreate();
		signIn.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
		assertTrue("signed in", twitter_main.isLoggedIn());
		assertEquals(1, shadowOf(signIn.get()).getResultIntent().getIntExtra("State", -1));
		assertTrue(tokenFile().exists());
	}

	private static AlertDialog postAndWait(TweetPostActivity post) {
		post.findViewById(R.id.postTweetButton).performClick();
		StartApp.until("post answered", () -> post.isFinishing() || !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void postSendsTheTextAndThePngOfTheResultAndCloses() throws Exception {
		StartApp.playToResult(activity, SceneType.GAME_ENDLESS);
		TweetPostActivity post = tapTwitterButton().get();
		signInOnWebView(post, null);
		String text = ((EditText) post.findViewById(R.id.tweetTextBox)).getText().toString();
		int posted = twitter.statuses.size();

		postAndWait(post);

		assertTrue(post.isFinishing());
		assertEquals(posted + 1, twitter.statuses.size());
		TwitterStandIn.Status status = twitter.statuses.get(posted);
		assertEquals(text, status.text);
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(status.image, 4));
	}

	@Test
	public void refusedPostShowsTheFailureDialog() throws Exception {
		StartApp.playToResult(activity, SceneType.GAME_ENDLESS);
		TweetPostActivity post = tapTwitterButton().get();
		signInOnWebView(post, null);
		((EditText) post.findViewById(R.id.tweetTextBox)).setText("ぽ".repeat(141));

		AlertDialog dialog = postAndWait(post);

		assertFalse(post.isFinishing());
		assertEquals("投稿失敗しました。", shadowOf(dialog).getMessage().toString());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	private static void tapDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void logoutCancelKeepsTheTokenOkDeletesItAndCloses() throws Exception {
		StartApp.playToResult(activity, SceneType.GAME_ENDLESS);
		TweetPostActivity post = tapTwitterButton().get();
		signInOnWebView(post, null);

		post.findViewById(R.id.navigationBarLogout).performClick();
		tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(tokenFile().exists());
		assertFalse(post.isFinishing());

		post.findViewById(R.id.navigationBarLogout).performClick();
		tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(tokenFile().exists());
		assertFalse(twitter_main.isLoggedIn());
		assertTrue(post.isFinishing());
	}
}
