/*
 * Animation callback that, when the animation ends, calls removeTopView on the PosPosShoji it was
 * built with; start and repeat do nothing.
 */
package jp.d2c.pospos2;

import android.view.animation.Animation;

class SplashAnimationListener implements Animation.AnimationListener {

	final PosPosShoji shoji;

	SplashAnimationListener(PosPosShoji shoji) {
		this.shoji = shoji;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		shoji.removeTopView();

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
}
