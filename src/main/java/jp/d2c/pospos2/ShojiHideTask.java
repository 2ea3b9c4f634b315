/*
 * Posted when the opening title animation ends; tells the view it is idle.
 */
package jp.d2c.pospos2;

class ShojiHideTask implements Runnable {
	
	final PosPosRenderer renderer;
	
	ShojiHideTask(PosPosRenderer renderer) {
		this.renderer = renderer;
	}
	
	@Override
	public void run() {
		renderer.shoji.onIdle();
	}
}
