/*
 * Draws the animated background for each frame from one time value. The order is base image, koi,
 * sasa sprite, overlay image, two sakura layers, then birds, so later items appear on top.
 * Restarts and respawns depend on the whole-second part of the time, so they repeat on every frame
 * while that second lasts.
 */
package jp.d2c.pospos2;

import javax.microedition.khronos.opengles.GL10;

public class BackgroundLayer {
	private boolean flag1 = false;
	private boolean flag2 = false;
	private boolean flag3 = false;
	private SakuraEffect farLayer;
	private SakuraEffect nearLayer;
	private KoiFish koiLayer;
	private SasaEffect sasaLayer;
	private BirdAnimation birdLayer;
	private float lastTime;
	private SpriteRenderer renderer;
	private float rectX;
	private float rectY;
	private float rectWidth;
	private float rectHeight;

	public BackgroundLayer(SpriteRenderer r, float x, float y, float width, float height) {
		renderer = r;
		rectX = x;
		rectY = y;
		rectWidth = width;
		rectHeight = height;
		farLayer = new SakuraEffect(r, -0.7f, 1.0f, 8.0f);
		nearLayer = new SakuraEffect(r, -0.4f, 1.0f, 8.0f);
		koiLayer = new KoiFish(r);
		sasaLayer = new SasaEffect(r);
		birdLayer = new BirdAnimation(r);
	}

	public void reset() {
		farLayer.originX = -0.7f;
		farLayer.originY = 1.5f;
		nearLayer.originX = -0.4f;
		nearLayer.originY = 1.5f;
	}

	public void drawLayers(GL10 gl, float time) {
		float period = 8.0f;
		int count = (int)time;

		// During each second whose whole part is a multiple of 8 (e.g. 16.0 to 16.99), the far
		// layer is restarted every frame and not drawn. The near layer does the same on multiples
		// of 16.
		if (count % (int)period == 0) {
			farLayer.setStartTime(time);
		} else {
			farLayer.draw(gl, time);
		}

		period = 16.0f;
		count = (int)time;
		if (count % (int)period == 0) {
			nearLayer.setStartTime(time);
		} else {
			nearLayer.draw(gl, time);
		}
	}

	public void draw(GL10 gl, float time, float alpha) {
		renderer.drawTinted(gl, "BG.jpg", rectX, rectY, rectWidth, rectHeight, 1.0f, 1.0f, 1.0f, alpha);

		// Respawns the koi at most once a second. It also respawns when time goes backward, e.g.
		// after the clock restarts.
		if (time - lastTime >= 1.0f || time - lastTime < 0.0f) {
			lastTime = time;
			koiLayer.respawn(time);
		}

		koiLayer.draw(gl, time);
		// The x position sweeps from -1 to 1 over an 18-second cycle: time 9.0 gives 9000 % 18000
		// = 9000, and 9.0 * 0.1111 - 1 ≈ 0.
		sasaLayer.draw(gl, time, 0.11111111f * (((float)((int)(time * 1000.0f) % 18000)) / 1000.0f) - 1.0f, -0.47f);
		renderer.drawTinted(gl, "BG.png", rectX, rectY, rectWidth, rectHeight, 1.0f, 1.0f, 1.0f, alpha);
		drawLayers(gl, time);
		int count = (int)time;
		// start is called on every frame during seconds divisible by 15, e.g. 30.0 to 30.99.
		if (count % 15 == 0) {
			birdLayer.start(time);
		}
		birdLayer.draw(gl, time);
	}
}
