/*
 * Draws a horizontal bar filled to a fraction of its width and anchored at its left edge. It
 * switches to the red texture once the fraction reaches 0.75.
 */
package jp.d2c.pospos2;

import javax.microedition.khronos.opengles.GL10;

public class GaugeBar {
	private float barHeight;
	private float barWidth;
	private float barX;
	private float barY;
	private SpriteRenderer renderer;

	public GaugeBar(SpriteRenderer r, float x, float y, float width, float height) {
		renderer = r;
		barX = x;
		barY = y;
		barWidth = width;
		barHeight = height;
	}

	public void draw(GL10 gl, float fraction) {
		gl.glPushMatrix();

		if (fraction >= 0.75f) {
			// Center = left edge plus half the filled width, so fraction 0.5 gives a half-width
			// bar centered at barX - barWidth / 4.
			renderer.draw(gl, "console_posuposu_bar_red.png", barX - barWidth * 0.5f + barWidth * 0.5f * fraction, barY, barWidth * fraction, barHeight);
		} else {
			renderer.draw(gl, "console_posuposu_bar_green.png", barX - barWidth * 0.5f + barWidth * 0.5f * fraction, barY, barWidth * fraction, barHeight);
		}

		gl.glPopMatrix();
	}
}
