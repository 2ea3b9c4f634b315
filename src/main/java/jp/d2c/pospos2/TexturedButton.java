/*
 * Draws a button image in a centered rectangle, choosing the pressed or normal texture from the
 * public pressed flag, with an optional color tint. Bounds are set in the constructor or replaced
 * through setBounds, and the getters expose them.
 */
package jp.d2c.pospos2;

import javax.microedition.khronos.opengles.GL10;

public class TexturedButton {
	public String normalTexture;
	public String pressedTexture;
	private float width;
	private float x;
	private float height;
	private float y;
	public boolean pressed = false;
	private SpriteRenderer renderer;

	/**
	 * The pressed image comes before the normal image in the argument list.
	 */
	public TexturedButton(SpriteRenderer r, String pressedImg, String normalImg, float centerX, float centerY, float imageWidth, float imageHeight) {
		renderer = r;
		pressedTexture = pressedImg;
		normalTexture = normalImg;
		pressed = false;
		x = centerX;
		y = centerY;
		width = imageWidth;
		height = imageHeight;
	}

	public float getX() {
		return x;
	}

	public void draw(GL10 gl) {
		// An opaque white tint leaves the texture's colors unchanged.
		if (pressed) {
			renderer.drawTinted(gl, pressedTexture, x, y, width, height, 1.0f, 1.0f, 1.0f, 1.0f);
		} else {
			renderer.drawTinted(gl, normalTexture, x, y, width, height, 1.0f, 1.0f, 1.0f, 1.0f);
		}
	}

	public void drawTinted(GL10 gl, float red, float green, float blue, float alpha) {
		if (pressed) {
			renderer.drawTinted(gl, pressedTexture, x, y, width, height, red, green, blue, alpha);
		} else {
			renderer.drawTinted(gl, normalTexture, x, y, width, height, red, green, blue, alpha);
		}
	}

	/**
	 * Expects {centerX, centerY, width, height}, the layout GlUtil.toScreenCoords returns.
	 */
	public void setBounds(float[] r) {
		x = r[0];
		y = r[1];
		width = r[2];
		height = r[3];
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
