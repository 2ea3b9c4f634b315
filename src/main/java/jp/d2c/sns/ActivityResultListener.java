/*
 * Callback that receives the result code and data of a finished activity.
 */
package jp.d2c.sns;

import android.content.Intent;

public interface ActivityResultListener {

	public void onResult(int resultCode, Intent data);
	
}
