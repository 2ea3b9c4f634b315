/*
 * Draws one fixed-size sprite at the given point and restores the GL matrix afterwards, so the
 * caller's transform is unchanged.
 */
package jp.d2c.pospos2;

import javax.microedition.khronos.opengles.GL10;

public class SasaEffect {
	private SpriteRenderer textureDrawer;

	public SasaEffect(SpriteRenderer textureDrawer) {
		this.textureDrawer = textureDrawer;
	}

	public void draw(GL10 gl, float time, float x, float y) {

		gl.glPushMatrix();
		gl.glTranslatef(x, y, 0);

		textureDrawer.draw(gl, "BG_eff_sasa.png",
				0, 0, 270 * 0.000625f, 95 * 0.000625f);

		gl.glPopMatrix();

	}

}
