/*
 * Holds one Twitter session in static fields shared across the app, using twitter4j with OAuth.
 * init must run first, because it stores the Activity used for file access and reads the consumer
 * key and secret from resources. loginOAuth rebuilds a client from a token serialized in
 * app-private storage. verifyOAuthVerifier trades the request token and a verifier for an access
 * token, builds the client and writes the token to that file. logout deletes the file and clears
 * the session.
 */
package jp.d2c.sns;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import jp.d2c.log.Logger;
import jp.d2c.pospos2.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class twitter_main {

	public static Twitter twitter = null;
	public static AccessToken accessToken = null;
	public static RequestToken requestToken = null;
	public static String consumerKey = null;
	public static String consumerSecret = null;
	public static String twitpicApiKey = null;
	/**
	 * Set to 1 after a successful loginOAuth or verifyOAuthVerifier, and to 0 after logout or when
	 * no saved token is found; isLoggedIn reads only this value.
	 */
	public static int loginState = 0;

	public static int statusCode = 0;
	public static OAuthAuthorization oAuthAuthorization = null;
	public static String callbackUrlCache = null;
	public static String finishClassCache = null;
	private static Activity activity = null;
	public static String screenName = null;
	private static String logTag = "twitter_main";
	
	/**
	 * File in the app's internal storage that holds the serialized AccessToken; loading, storing
	 * and logout all use this name.
	 */
	private static String tokenFileName = "ttest.dat";
	
	//認証済みかどうか
	public static Twitter loginOAuth() throws TwitterException{
		Logger.logInfo(logTag, "loginOAuth");
		AccessToken ac = loadAccessToken();
		
		// With no saved token, the session is reset to logged out and null is returned instead of
		// throwing.
		if( ac == null){
			twitter = null;
			loginState = 0;
			Logger.logInfo(logTag, "m_accessToken = null");
			return null;
		}
		
		ConfigurationBuilder conf = new ConfigurationBuilder();
		conf.setOAuthAccessToken(ac.getToken())
		.setOAuthAccessTokenSecret(ac.getTokenSecret())
		.setOAuthConsumerKey(consumerKey)
		.setOAuthConsumerSecret(consumerSecret);
		
		twitter = new TwitterFactory(conf.build()).getInstance();
		
		// getScreenName may throw TwitterException, which reaches the caller; twitter is then
		// already replaced, but loginState and accessToken keep their earlier values.
		twitter_main.screenName = twitter.getScreenName();
		loginState = 1;
		accessToken = ac;
		return twitter;
	}
	
	public static void init(Activity activity){
		twitter_main.activity = activity;
		consumerKey = twitter_main.activity.getString(R.string.consumar_key);
		consumerSecret = twitter_main.activity.getString(R.string.consumar_secret);
		twitpicApiKey = twitter_main.activity.getString(R.string.twitpic_api_key);
	}
	
	//verifierからアクセストークんを取得する
	public static boolean verifyOAuthVerifier(String verifier){
		try{
			// When oAuthAuthorization is null, the exchange goes through twitter, so requestToken
			// must already have been obtained with that instance.
			if(oAuthAuthorization == null)
			accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
			else
				accessToken = oAuthAuthorization.getOAuthAccessToken(requestToken, verifier);
			
			ConfigurationBuilder conf = new ConfigurationBuilder();
			conf.setOAuthAccessToken(accessToken.getToken())
			.setOAuthAccessTokenSecret(accessToken.getTokenSecret())
			.setOAuthConsumerKey(consumerKey)
			.setOAuthConsumerSecret(consumerSecret);
			
			twitter = new TwitterFactory(conf.build()).getInstance();
			screenName = twitter.getScreenName();
			
			// Reached only after the screen name was fetched; any earlier exception returns false
			// and leaves loginState unchanged.
			twitter_main.loginState = 1;
			
			//ファイルにOAuthアクセストークンを格納
			storeAccessToken();
			return true;
		}catch(Exception ex){
			Logger.logException(logTag, "twitterVeriffer", ex);
			return false;
		}
	}
	
	public static AccessToken loadAccessToken(){
		Logger.logInfo(logTag, "loadAccessToken");
	     // Activity#getFileStreamPath() で内部ディレクトリ内のファイルオブジェクトが取得できる
	     File accessTokenFile = activity.getFileStreamPath(tokenFileName);

	     // A missing file returns null, which loginOAuth treats as logged out.
	     if( ! accessTokenFile.exists() ) return null;

	     // アクセストークンの読み込み
	     FileInputStream in = null;
	     ObjectInputStream objIn = null;
	     AccessToken accessToken = null;
	     try {
	        in = activity.openFileInput(tokenFileName);
	        objIn = new ObjectInputStream(in);
	        // Any read or cast failure is logged and leaves accessToken null, the same result as a
	        // missing file.
	        accessToken = (AccessToken)objIn.readObject();
	        Logger.logInfo(logTag, "loadAccessToken ok");
	     } catch (FileNotFoundException e) {
	        Log.e(logTag, "openFileInput ", e);
	     } catch (IOException e) {
	        Log.e(logTag, "loadAccessToken ", e);
	     }catch (Exception e) {
		        Log.e(logTag, "loadAccessToken", e);
		}finally {
	        // Closing the object stream also closes the file stream under it, so the file stream
	        // is closed on its own only when the object stream was never created.
	        if( objIn != null ) try { objIn.close(); } catch (IOException e) {}
	        else if( in != null ) try { in.close(); } catch (IOException e) {}
	     }

	     return accessToken;
		
	}
	
	public static void storeAccessToken(){
		Logger.logInfo(logTag, "storeAccessToken");
		FileOutputStream out = null;
	      try {
	         // Mode 0 is Context.MODE_PRIVATE, which overwrites any earlier token file.
	         out = activity.openFileOutput(tokenFileName, 0);
	      } catch (FileNotFoundException e) {
	         Log.e(logTag, "FileNotFoundException", e);
	      }

	      ObjectOutputStream objOut = null;
	      try {
	         objOut = new ObjectOutputStream(out);
	         // Writes the static accessToken, so callers must set it first, as verifyOAuthVerifier
	         // does.
	         objOut.writeObject(accessToken);
	         Logger.logInfo(logTag, "storeAccessToken ok");
	       } catch (IOException e) {
	         Log.e(logTag, "IOException", e);
	      } finally {
	         if( objOut != null ) try { objOut.close(); } catch (IOException e) {}
	      }
		
	}
	
	public static void logout(){
	      activity.deleteFile(tokenFileName);
	      twitter = null;
	      accessToken = null;
	      requestToken = null;
	      
	      loginState = 0;
	      // A prompt string is stored instead of null, so any display of screenName shows a login
	      // hint after logout.
	      screenName = "please login";
	   }
	
	public static boolean isLoggedIn(){
		if( loginState == 1)
			return true;
		else
			return false;
	}
	
}
