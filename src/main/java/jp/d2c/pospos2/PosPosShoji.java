/*
 * Runs the game's single screen. onCreate builds a full-screen window with an ad strip, a GL
 * surface driven by PosPosRenderer, and a splash view shown until textures are loaded. Touches and
 * the Back key are then passed to the renderer. The view and renderer are static and
 * AppGlobals.activity is set in onCreate, so the static dialog and ad helpers work only after
 * onCreate has run. Lifecycle callbacks save the endless score and volumes, pause and resume the
 * GL thread and sound, and reload history on resume.
 */
package jp.d2c.pospos2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.d2c.log.Logger;
import jp.d2c.sns.PosPosGameApplication;
import jp.d2c.sns.TweetImage;
import jp.d2c.sns.TweetPostActivity;

public class PosPosShoji extends Activity {
	
	//////////////////////////////////////////
	//-- メンバ変数群
	//////////////////////////////////////////
	private String logTag = "PosPosShoji";
	/**
	 * Set in onCreate from the device model; when true, touches take the single-pointer path in
	 * handleSingleTouch.
	 */
	private boolean isSo01b = false;
	
	private static FrameLayout adLayout;

	private static GameSurfaceView glView;
	static PosPosRenderer renderer;		// 描画処理の主体
	private LinearLayout glSurfaceLayout;
	private final GestureDetector.SimpleOnGestureListener gestureListener = new SplashGestureListener(this);
	private GestureDetector gestureDetector;

	// Spalsh関連
	private View splashView;
	private LayoutInflater inflater;
	private Animation appearAnimation;
	private Animation disappearAnimation;
	private ViewGroup componentLayout;
	
	public static void showDialog(String title, String message){
		// The dialog is built on AppGlobals.activity, so this works only after onCreate has set
		// that field.
		new AlertDialog.Builder(AppGlobals.activity)
    		.setTitle(title)
    		.setMessage(message)
	        .setPositiveButton("OK", new DialogOkListener())
	        .create()
	        .show();
	}
	
	public static void showDialogWithUrl(String title, String message, String url){
		// OK hands the url to DialogUrlOkListener and Cancel goes to DialogCancelListener; the
		// dialog is also built on AppGlobals.activity.
		new AlertDialog.Builder(AppGlobals.activity)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton("OK", new DialogUrlOkListener(url))
	        .setNegativeButton("Cancel", new DialogCancelListener())
	        .create()
	        .show();
	}
	
	public static void showCampaign(){
		showDialogWithUrl("キャンペーン", AppGlobals.activity.getString(R.string.text_canpaign), AppGlobals.activity.getString(R.string.url_canpaign));
    }
    public static void showRecommend(){
    	showDialogWithUrl("おすすめアプリ", AppGlobals.activity.getString(R.string.text_recommend), AppGlobals.activity.getString(R.string.url_recommend));
    }
        
    //広告の表示領域を上側に配置
    public static void alignAdTop(){
		// Any exception, such as adLayout still being null before onCreate, is dropped and the ad
		// keeps its old position.
		try{
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
			adLayout.setLayoutParams(layoutParams);
		}catch(Exception e){
			
		}
	}
	
    //広告の表示領域を下側に配置
    public static void alignAdBottom(){
		// Works like alignAdTop but anchors the ad to the parent's bottom edge; failures are
		// dropped the same way.
		try{
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
			adLayout.setLayoutParams(layoutParams);
		}catch(Exception e){
			
		}
	}

	final void removeTopView(){
		// Removes the child at index 0 of componentLayout, the same slot setCustumContentView
		// replaces.
		componentLayout.removeViewAt(0);
	}

	private void loadAnimations() {
		appearAnimation = AnimationUtils.loadAnimation(this, R.anim.appear);
		disappearAnimation = AnimationUtils.loadAnimation(this, R.anim.disappear);
		// Only the disappear animation has a listener, which receives this activity.
		disappearAnimation.setAnimationListener(new SplashAnimationListener(this));
	}

	//スプラッシュをフェードアウト
	public void hideSplash(){
		// The title BGM starts when the fade-out begins, not when it ends.
		splashView.startAnimation(disappearAnimation);
		SoundManager.getInstance().playBgm(); //タイトルのBGMを再生
	}

	/**
	 * Twitterへの投稿
	 * @param bitmap
	 */
	public void postTwitter(Bitmap bitmap){ 
		AppGlobals.log(logTag, "postTwitter(Bitmap bitmap) -- ");
		if(bitmap == null){
			AppGlobals.log(logTag, "postTwitter --- BITMAP IS NULL");
		}
		
		Intent intent = new Intent(this, TweetPostActivity.class);
		TweetImage image = new TweetImage(bitmap);
		
		// Endless mode sends the total and today's counts with a fixed time of 99.999. Time attack
		// sends the best time with zero counts. Any other scene leaves the result info unset.
		if(renderer.scene == SceneType.GAME_ENDLESS)
			image.setResultInfo(bitmap, HistoryController.getInstance().getEndlessTotalCount(), HistoryController.getInstance().getEndlessTodayCount(), 99.999f, renderer.scene);
		else if(renderer.scene == SceneType.GAME_TIMEATTACK)
			image.setResultInfo(bitmap, 0, 0, HistoryController.getInstance().getBestTime(), renderer.scene);
			
		((PosPosGameApplication) AppGlobals.activity.getApplication()).setGameState(image);
		// The image is stored on the application object before the start, since the intent carries
		// no extras.
		startActivity(intent);
	}
	
	public boolean handleSingleTouch(MotionEvent event) {
		// Only the first pointer's ACTION_DOWN reaches the renderer here. The event still goes to
		// the default handler, whose result is returned.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			renderer.onTouchAt(event.getX(), event.getY());
			break;
		}
		// MEMO ACTION_UPやACTION_MOVEに処理が必要な場合、追加すること。
		}
		return super.onTouchEvent(event);
	}

	public void onIdle(){
	}
		
	// 広告を表示する
	public void showAd(){
		// 広告ビューを読み込む
		LayoutInflater  adInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// adLayout is passed only for layout params; the view is attached by addView below, so
		// each call adds one more ad view.
		View adsView = adInflater.inflate(R.layout.ad, adLayout, false);
		String url = getResources().getString(R.string.ads_url);
		adsView.setOnClickListener(new AdClickListener(this,url)); //広告クリック時の処理を設定
		adLayout.addView(adsView); //表示
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		AppGlobals.log(logTag,"onActivityResult -- resultCode : " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	//////////////////////////////////////////
	//-- Activityのライフサイクル
	//////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppGlobals.log(logTag, "PosPosShoji Activity -- onCreate");
		//---------------------------------
		// 画面キャプションを取り払う
		//---------------------------------
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//---------------------------------
		// ActionBarを取り払う
		//---------------------------------
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//---------------------------------
		// デバイスの解像度をセットする
		//---------------------------------
		WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
		AppGlobals.readDisplayMetrics(manager.getDefaultDisplay());
		
		Logger.logInfo(logTag, "BRAND:" + Build.BRAND);
		Logger.logInfo(logTag, "MODEL:" + Build.MODEL);
		Logger.logInfo(logTag, "VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
				
		//SO-01B向けの処理
		if(Build.MODEL.equals("SO-01B")){
			AppGlobals.log(logTag, "SO-01B -- ");
			isSo01b = true;
		}else{
			isSo01b = false;
		}
		
		// setContentView comes after requestWindowFeature, which Android requires to be called
		// before content is added.
		setContentView(R.layout.main);
		
		gestureDetector = new GestureDetector(this, gestureListener);

		//------------------------------------
		// 広告関連の処理
		//------------------------------------
		AppGlobals.activity = this;
		SoundManager.getInstance().load(); // SoundManager reads AppGlobals.activity once, here
		// adLayout must be found before showAd, which inflates into it and adds to it.
		adLayout = (FrameLayout) findViewById(R.id.AdViewLayout);
		showAd();
		
		//------------------------------------
		// GLサーフェース
		//------------------------------------
		glView = new GameSurfaceView(this);
		renderer = new PosPosRenderer(this, this);
		glView.setRenderer(renderer);
		glSurfaceLayout = (LinearLayout) findViewById(R.id.glSurfaceViewLayout);
		glSurfaceLayout.addView(glView); //glViewを表示させる

		//------------------------------------
		// スプラッシュ関連の処理
		//------------------------------------
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		splashView = inflater.inflate(R.layout.splash, null);
		loadAnimations(); //アニメーションをロード
		componentLayout = (ViewGroup) findViewById(R.id.componentLayout);
		// The splash is shown only while renderer.texturesLoaded is false; onTouchEvent ignores
		// touches until then as well.
		if(!renderer.texturesLoaded) 
			componentLayout.addView(splashView); //スプラッシュをビューにセット

		//------------------------------------
		// サウンド関連
		//------------------------------------
		setVolumeControlStream(AudioManager.STREAM_MUSIC); //音量を適切に調整する


		AppGlobals.debugLog("/startUp");
	}

	@Override
	protected void onDestroy() {
		// onKeyDown also calls this directly before killing the process, so the volumes are saved
		// on that exit path too.
		AppGlobals.log(logTag, "onDestroy -- ");
		HistoryController.getInstance().saveVolumes();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (renderer.scene == SceneType.TITLE_MENU) { // アプリを終了
				// On the title screen Back ends the app. onDestroy is called by hand because the
				// process is killed right after and gets no further callbacks.
				onDestroy();
				android.os.Process.killProcess(android.os.Process.myPid()); //アプリを終了する			
				return false;
			} else {
				//バックキーでタイトルに戻る
				renderer.saveEndlessScore();
				// On any other screen, Back saves the endless score, returns to the title,
				// switches the BGM, moves the ad down and consumes the key.
				renderer.scene = SceneType.TITLE_MENU;
				SoundManager.getInstance().playBgm(); //BGMを切り替え
				alignAdBottom(); //広告バーを下側に
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppGlobals.log(logTag, "onPause --");
		// The score and volumes are saved on every pause, before the GL thread and sound are
		// paused.
		renderer.saveEndlessScore();
		HistoryController.getInstance().saveVolumes();
		glView.onPause();
		SoundManager.getInstance().pause();
	}

	@Override
	protected void onRestart() {
		AppGlobals.log(logTag, "onRestart -- ");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppGlobals.log(logTag, "onResume --");
		glView.onResume();
		SoundManager.getInstance().resume();
		// History is reloaded on each resume through AppGlobals.activity, which onCreate set to
		// this activity.
		HistoryController.getInstance().load(AppGlobals.activity);
	}

	@Override
	protected void onStart() {
		AppGlobals.log(logTag, "onStart -- ");
		super.onStart();
	}

	@Override
	protected void onStop() {
		AppGlobals.log(logTag, "onStop -- ");
		super.onStop();
	}

	//------------------------------------------------
	// イベントハンドラ
	//------------------------------------------------
	/**
	 * タッチ時のイベント捕捉
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;

		// Until textures are loaded, every touch is dropped and false is returned.
		if(renderer.texturesLoaded){
			if(renderer.pendingTitleTransition){
				// While a title transition is pending, the gesture detector also sees the event
				// through SplashGestureListener.
				gestureDetector.onTouchEvent(event);
			}
			
			renderer.onTouch(event); //タッチ座標・タッチアクションをGL側に受け渡す
				
			if (isSo01b) {
				// SO-01B用のイベントの受け渡し方を呼び出す
				consumed = handleSingleTouch(event);
			} else {
				// Every pointer's down is forwarded with that pointer's coordinates, so each new
				// finger counts as a separate touch. Other actions reach only renderer.onTouch.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
				// ポインタ番号付きのDOWNアクション
				case MotionEvent.ACTION_POINTER_2_DOWN:
				case MotionEvent.ACTION_POINTER_3_DOWN:
				case 773:
				case 1029:
					//SDKバージョンをBuild.VERSIONより自動判定
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
						// Only the pointer that went down is reported; earlier fingers were sent
						// at their own down.
						int i = event.getActionIndex();
						renderer.onTouchAt(event.getX(i), event.getY(i));
					} else {
						// On older SDKs the first pointer's position is used.
						renderer.onTouchAt(event.getX(), event.getY());
					}
					break;
				}
				// 既定のイベント処理を呼び出す
				consumed = super.onTouchEvent(event);
			}
		}
		// False unless the default handler reports the event as consumed.
		return consumed;
	}

	public void setCustumContentView(View view){
		// Needs a child already at index 0; the new view takes that slot and fades in with
		// appearAnimation.
		componentLayout.removeViewAt(0);
		componentLayout.addView(view, 0);
		view.startAnimation(appearAnimation);
	}
}
