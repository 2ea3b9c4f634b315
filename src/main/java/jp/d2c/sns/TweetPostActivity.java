/*
 * Screen where the player edits and posts a tweet about the finished game. onCreate first checks
 * login. If loginOAuth yields no client, it launches TweetActivity to sign in and still builds the
 * form underneath, and TweetPostResultListener closes the screen if sign-in fails. It then fills
 * the text box from the game state in PosPosGameApplication and wires the post, cancel and logout
 * buttons to listeners that use its package-private fields.
 */
package jp.d2c.sns;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.d2c.pospos2.AppGlobals;
import jp.d2c.pospos2.R;
import jp.d2c.pospos2.SceneType;
import jp.d2c.log.CompatHelper;
import jp.d2c.log.Logger;

import twitter4j.Twitter;

/**
 * ゲーム結果をツイートする Activity.
 */
public class TweetPostActivity extends ResultActivity {

    EditText tweetTextBox;

    TextView statusView;

    GameState gameState;

    /**
     * Set to this activity in onCreate; PostButtonListener passes it to PostTweetTask, which
     * closes it after a successful post.
     */
    Activity hostActivity;

    /**
     * ログアウト確認ダイアログを表示する.
     */
    public void showAlertDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new LogoutConfirmListener(this))
                .setNegativeButton("Cancel", new CancelDialogListener(this))
                .create()
                .show();
    }
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) CompatHelper.apply();
		AppGlobals.log("TweetPostActivity", "onCreate  -- ");

        hostActivity = this;
        
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tweet_view);

        Twitter twitter = null;

		if (!twitter_main.isLoggedIn()) {
            try {
                twitter_main.init(this);
                twitter = twitter_main.loginOAuth();
            } catch (Exception e) {
                Logger.logException("TweetPostActivity", "loginOAuth", e);
            }
			// Reached both when loginOAuth returned null and when it threw, since twitter stays
			// null in either case.
			if (twitter == null) {
				Intent intent = new Intent(this, TweetActivity.class);
                // Authorize URL parameters.
                String callbackUrlStr = String.format("%s://%s",
                        getString(R.string.callback_scheme),
                        getString(R.string.callback_host));

                intent.putExtra("CALLBACK_URL", callbackUrlStr);

                // Passed as finishClass so that the browser sign-in flow can reopen this screen
                // when it finishes.
                intent.putExtra("finishClass", this.getClass().getName());
                startActivityWithCallback(intent, new TweetPostResultListener(this));
			}
		}
		
        // app global.
        PosPosGameApplication app = (PosPosGameApplication) AppGlobals.activity.getApplication();

        // Must have been set with setGameState beforehand, because the mode checks below
        // dereference it directly.
        gameState = app.getGameState();
        
        statusView = (TextView) findViewById(R.id.textView1);
        tweetTextBox = (EditText) findViewById(R.id.tweetTextBox);
        tweetTextBox.addTextChangedListener(new TweetTextWatcher(this));
        
        // ゲームモードに応じた初期テキスト.
        Context activity = AppGlobals.activity;
        if (gameState.mode == SceneType.GAME_ENDLESS) {
        	String tweetText = "";
            // R.bool.amazon_f picks an alternate message format; both formats take score, level
            // and the hash tag, in that order.
            if (activity.getResources().getBoolean(R.bool.amazon_f)) {
            	tweetText = activity.getString( R.string.tweet_game_endless_amazon,
						gameState.getScore(),
						gameState.getLevel(),
            			activity.getString(R.string.tweet_endless_hash_tag));
                   	
            } else {
            	tweetText = activity.getString( R.string.tweet_game_endless,
						gameState.getScore(),
						gameState.getLevel(),
                		activity.getString(R.string.tweet_endless_hash_tag));
            }
               	
        	tweetTextBox.setText(tweetText);        	
        } else if (gameState.mode == SceneType.GAME_TIMEATTACK) {
        	String tweetText = "";
        	// Time-attack messages take the time and the hash tag; any other mode leaves the box
        	// with whatever text the layout gives it.
        	if (activity.getResources().getBoolean(R.bool.amazon_f)) {
            	tweetText = getString(R.string.tweet_game_timeattack_amazon, 
            			gameState.getTimeAttackTime(),
                		getString(R.string.tweet_timeattack_hash_tag));
            } else {
            	tweetText = getString(R.string.tweet_game_timeattack,
            			gameState.getTimeAttackTime(),
                    	getString(R.string.tweet_timeattack_hash_tag));
            }
        	tweetTextBox.setText(tweetText);
        }
        
        AppGlobals.log("TweetPostActivity", "twitter text -> "
                + tweetTextBox.getText().toString());
        Editable edit = tweetTextBox.getText();
        // curser posision for end.
        tweetTextBox.setSelection(edit.length());

        Button postTweetButton = (Button) findViewById(R.id.postTweetButton);
        postTweetButton.setOnClickListener(new PostButtonListener(this));

        // 投稿ボタンにフォーカスを当てる.
        {
            postTweetButton.setFocusable(true);
            postTweetButton.setFocusableInTouchMode(true);
            // When requestFocus reports failure, requestFocusFromTouch is tried as a second
            // attempt.
            if (!postTweetButton.requestFocus()) {
                postTweetButton.requestFocusFromTouch();
            }
        }

        // cancel button.
        Button backButton = (Button) findViewById(R.id.navigationBarCancel);
        backButton.setOnClickListener(new CancelButtonListener(this));

        Button logoutButton = (Button) findViewById(R.id.navigationBarLogout);
        logoutButton.setOnClickListener(new LogoutButtonListener(this));
    }
}
