/*
 * Logs double-tap, long-press and show-press gestures under the tag Gesture, writing to the static
 * renderer held by PosPosShoji rather than through the stored shoji instance.
 */
package jp.d2c.pospos2;

import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.d2c.log.Logger;

/**
 * Each of these gestures clears the renderer's pendingTitleTransition flag, then falls through to the
 * default handling.
 */
class SplashGestureListener extends GestureDetector.SimpleOnGestureListener {

	final PosPosShoji shoji;

	SplashGestureListener(PosPosShoji shoji) {
		this.shoji = shoji;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		Logger.logInfo("Gesture", "onDoubleTap ===");
		PosPosShoji.renderer.pendingTitleTransition = false;
		// SimpleOnGestureListener returns false here, so the double-tap event is reported as not
		// consumed.
		return super.onDoubleTapEvent(e);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Logger.logInfo("Gesture", "onLongPress ===");
		PosPosShoji.renderer.pendingTitleTransition = false;
		super.onLongPress(e);
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Logger.logInfo("Gesture", "onShowPress ===");
		// Show-press fires early in a touch, before it resolves to a tap or long press, so merely
		// holding a finger down clears the flag.
		PosPosShoji.renderer.pendingTitleTransition = false;
		super.onShowPress(e);
	}

}
