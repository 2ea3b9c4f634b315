/*
 * Posts the tweet text with the game's image to Twitter off the UI thread. onPreExecute shows a
 * progress dialog, and doInBackground writes the image to a file and uploads it through twitter4j.
 * onPostExecute then dismisses the dialog and either closes the activity or shows a failure alert.
 * Credentials are copied from twitter_main when the task is constructed, so a login must already
 * have set its access token.
 */
package jp.d2c.sns;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import jp.d2c.pospos2.AppGlobals;
import jp.d2c.log.Logger;

import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

public class PostTweetTask extends AsyncTask{
	private final String TAG = "PostTweetTask";
	private Activity activity = null;
	private ProgressDialog progressDialog;
	
	private String consumerKey;
	private String consumerSecret;
	private String accessToken;
	private String accessTokenSecret;
	private String tweetText;
	private GameState gameState;
	
	public PostTweetTask(Activity activity, String tweetText, GameState gameState) {
		this.activity = activity;
		this.tweetText = tweetText;
		this.gameState = gameState;
		this.consumerKey = twitter_main.consumerKey;
		this.consumerSecret = twitter_main.consumerSecret;
		this.accessToken = twitter_main.accessToken.getToken();
		this.accessTokenSecret = twitter_main.accessToken.getTokenSecret();
	}
	
	
	/**
	 * 画像付きでツイートを投稿する.
	 */
	public String uploadTweet(String tweet, byte[] imageData) {
		// instantiate ImageUpload.
		Configuration configuration = 
			new ConfigurationBuilder()
			.setOAuthConsumerKey(consumerKey)
			.setOAuthConsumerSecret(consumerSecret)
			.setOAuthAccessToken(accessToken)
			.setOAuthAccessTokenSecret(accessTokenSecret)
			.build();
		ImageUploadFactory factory = new ImageUploadFactory(configuration);
		ImageUpload upload = factory.getInstance(MediaProvider.TWITTER);
		 
		String result = null;
		try {
			
			
			// Filename is always [dst.txt]
			String dstPath = "/data/data/" + this.activity.getPackageName() + "/dst.txt";
			Logger.logInfo(TAG, "dst = " + dstPath); 
			File file = new File(dstPath);
			file.createNewFile();
			
			// Opening without append truncates the file, so each post replaces the image written
			// by the one before.
			FileOutputStream fout = new FileOutputStream(file);
			try {
				fout.write(imageData);
			} finally {
				fout.close();
			}
			
			upload.upload(file, tweet);
			result = "Succeeded tweet.";
			
		} catch (Exception e) {
			// Any exception, from the file write or from the upload, ends here with a null result,
			// which showResult turns into the failure alert.
			AppGlobals.log(TAG, "TwitterException " + e.getMessage());
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	// postTweet run in background. 
	protected String postTweet(String... params) {
		// Runs on the background thread; a null image array makes the write throw, and the post
		// then fails with null.
		return uploadTweet(this.tweetText, this.gameState.getImageData());
	}
	
	protected void showResult(String result) {
		super.onPostExecute(result);
		AppGlobals.log(TAG,"onPostExecute --");
		// The dialog is always set by this point, because onPreExecute runs before doInBackground.
		this.progressDialog.dismiss();
		if(result != null){
			AppGlobals.log(TAG,"onPostExecute -- " + result);
			// On success the posting activity closes; on failure it stays open, so the user can
			// try again.
			activity.finish();
		} else {
			AlertDialog dialog = new AlertDialog.Builder(this.activity)
			.setMessage("\u6295\u7a3f\u5931\u6557\u3057\u307e\u3057\u305f\u3002")
			.setPositiveButton("OK", new ErrorDialogOkListener(this))
			.create();
			dialog.show();
		}
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return this.postTweet((String[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		this.showResult((String) result);
	}
	
	@Override
	protected void onPreExecute() {
		AppGlobals.log(TAG,"onPreExecute --");
		super.onPreExecute();
		this.progressDialog = new ProgressDialog(this.activity);
		this.progressDialog.setMessage("Please wait...");
		this.progressDialog.show();
	}
}
