/*
 * Holds state shared by the whole app: a table of activity-result callbacks keyed by request code,
 * the OpenGL texture ids loaded for each scene, and the game state handed to the tweet screen.
 * ResultActivity calls getCallbackCount and then addCallback before it starts an activity, and
 * calls takeCallback when the result arrives. Until a texture loader has run, its getter returns
 * 0.
 */
package jp.d2c.sns;

import android.app.Application;
import android.content.res.Resources;
import android.util.SparseArray;

import javax.microedition.khronos.opengles.GL10;

import jp.d2c.pospos2.AppGlobals;
import jp.d2c.pospos2.GlUtil;
import jp.d2c.pospos2.R;

/*
 * アプリケーション内ディスパッチテーブル
 *
 * ActivityResultListenerを使うことで
 * 各画面間の繋がりを切り離す
 * 
 */
public class PosPosGameApplication extends Application {
	
	// アプリ全体で共有する
	private static SparseArray<ActivityResultListener> callbacks
			= new SparseArray<ActivityResultListener>();
	
	public void addCallback(int key, ActivityResultListener l) {
		callbacks.put(key, l);
	}
	
	/**
	 * 次の key を返す. 登録中の最大の key + 1 (key は昇順に並ぶ) なので、登録中の key と重ならない.
	 */
	public int getCallbackCount() {
		// Example: with keys 0 and 3 registered, size is 2 and keyAt(1) is 3, so 4 is returned; an
		// empty table gives 0.
		return callbacks.size() == 0 ? 0 : callbacks.keyAt(callbacks.size() - 1) + 1;
	}
	
	/**
	 * Callback を取得し、テーブルから削除する
	 */
	public ActivityResultListener takeCallback(int key) {
		ActivityResultListener listener = null;
		// Checking the key first makes a missing or already-taken key return null, so each
		// callback fires at most once.
		if (callbacks.indexOfKey(key) >= 0) {
			listener = callbacks.get(key);
			callbacks.remove(key);
		}
		return listener;
	}
	
	private int textureId;
	
	private int stageTextureId;
	
	private int posposTextureId;
	
	private int kamiTextureId;
	
	private int titleMenuTextureId;
	
	public int getTextureId() {
		return this.textureId;
	}
	
	public int getStageTextureId() {
		return this.stageTextureId;
	}
	
	public int getPosposTextureId() {
		return this.posposTextureId;
	}
	
	public int getKamiTextureId() {
		return this.kamiTextureId;
	}
	
	public int getTitleMenuTextureId() {
		return this.titleMenuTextureId;
	}
	
	public void loadTexture(GL10 gl, Resources resources, int id) {
		this.textureId = GlUtil.loadTextureResource(gl, resources, id);
	}
	
	// 以下のメソッドは id を使わず固定のリソースを読み込む
	public void loadStageTexture(GL10 gl, Resources resources, int id) {
		this.stageTextureId = GlUtil.loadTextureResource(gl,
				resources, R.drawable.stage_texture);
	}
	
	public void loadPosposTexture(GL10 gl, Resources resources, int id) {
		this.posposTextureId = GlUtil.loadTextureResource(gl,
				resources, R.drawable.pospos_texture);
	}
	
	public void loadKamiTexture(GL10 gl, Resources resources, int id) {
		this.kamiTextureId = GlUtil.loadTextureResource(gl,
				resources, R.drawable.kami_texture);
	}
	
	public void loadTitleMenuTexture(GL10 gl, Resources resources, int id) {
		this.titleMenuTextureId = GlUtil.loadTextureResource(gl,
				resources, R.drawable.title_menu);
	}
	
	// Tweet画面へ渡すゲーム状態
	private GameState gameState;

	public GameState getGameState() {
		return gameState;
	}

	/**
	 * TweetPostActivity reads this object in onCreate to build its message, and PostTweetTask
	 * later reads its image data.
	 */
	public void setGameState(GameState state) {
		this.gameState = state;
	}
	
	@Override
	public void onCreate() {
		AppGlobals.log("PosPosGameApplication", "onCreate() -- ");
		super.onCreate();
	}
	
	@Override
	public void onLowMemory() {
		AppGlobals.log("PosPosGameApplication", "onLowMemory() -- ");
		super.onLowMemory();
	}
	
	@Override
	public void onTerminate() {
		AppGlobals.log("PosPosGameApplication", "onTerminate() -- ");
		super.onTerminate();
	}
	
}
