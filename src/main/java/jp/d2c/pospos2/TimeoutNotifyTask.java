/*
 * Posted from the renderer when a time attack runs out of time; shows a fixed timeout message on
 * the handler's thread.
 */
package jp.d2c.pospos2;

class TimeoutNotifyTask implements Runnable {
	
	final PosPosRenderer renderer;
	
	TimeoutNotifyTask(PosPosRenderer renderer) {
		this.renderer = renderer;
	}
	
	@Override
	public void run() {
    	PosPosShoji.showDialog("", "\u30bf\u30a4\u30e0\u30a2\u30a6\u30c8\u3057\u307e\u3057\u305f\u3002");
	}
}
