/*
 * Run on the renderer's handler: it blocks that thread for one second, then hides the view's
 * splash.
 */
package jp.d2c.pospos2;

import android.os.SystemClock;

class ShojiDelayTask implements Runnable {
	
	final PosPosRenderer renderer;
	
	ShojiDelayTask(PosPosRenderer renderer) {
		this.renderer = renderer;
	}
	
	@Override
	public void run() {
		SystemClock.sleep(1000);
		renderer.shoji.hideSplash();
	}
}
