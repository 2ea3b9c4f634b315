/*
 * Base activity that sends each activity result to the listener registered when that activity was
 * started, using PosPosGameApplication's table keyed by request code.
 */
package jp.d2c.sns;

import android.app.Activity;
import android.content.Intent;

/**
 * ActivityResultListener で結果を受け取る Activity の基底クラス.
 */
public abstract class ResultActivity extends Activity {

    /**
     * Callback を登録して activity を開始する.
     * 
     * 登録中でない番号 (getCallbackCount) を request code として使う.
     * @param intent 開始する Intent
     */
	public void startActivityWithCallback(Intent intent, ActivityResultListener l) {
		PosPosGameApplication app = (PosPosGameApplication) getApplication();
		
        // The next unused key doubles as the request code, so activities launched at the same time
        // get distinct codes.
        int count = app.getCallbackCount();
        app.addCallback(count, l);
        
		this.startActivityForResult(intent, count);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PosPosGameApplication app = (PosPosGameApplication) getApplication();
        ActivityResultListener l = app.takeCallback(requestCode);
        
		if (l != null) {
			l.onResult(resultCode, data);
		} else {
			// Request codes with no registered listener fall through to normal Activity handling.
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	}
	
}
