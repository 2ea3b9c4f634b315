/*
 * Animates twenty petal sprites drifting out from an origin point. setStartTime sets the start
 * time and draws new velocities and rotations. Each later draw call then places every petal at its
 * velocity times the elapsed time, so positions come from the clock alone. Rotation, in contrast,
 * grows by 5 degrees per draw call. Petals show only while the elapsed time lies strictly between
 * 1 and duration.
 */
package jp.d2c.pospos2;

import javax.microedition.khronos.opengles.GL10;

public class SakuraEffect {
	/**
	 * The loops use a literal 20, so they must match this array's length.
	 */
	private Particle[] particles = new Particle[20];
	private float startTime;

	public float originX, originY;
	private float duration;

	private SpriteRenderer textureDrawer;

	public SakuraEffect(
			SpriteRenderer textureDrawer,
			float originX,
			float originY,
			float duration) {
		this.textureDrawer = textureDrawer;
		this.originX = originX;
		this.originY = originY;
		this.duration = duration;

		for (int i = 0; i < 20; i++) {
			particles[i] = new Particle();
			resetParticle(i);
		}
	}

	private void resetParticle(int i) {
		// Ranges: vx from -0.2 to 0.5, vy from -0.4 to -0.1, vz from 4 to 7, and each angle from 0
		// to 180 degrees.
		particles[i].vx = (float) Math.random() * 0.7f - 0.2f;
		particles[i].vy = (float) Math.random() * 0.3f - 0.4f;
		particles[i].vz = (float) Math.random() * 3 + 4;

		particles[i].rotX = (float) Math.random() * 180;
		particles[i].rotY = (float) Math.random() * 180;
		particles[i].rotZ = (float) Math.random() * 180;
	}

	private void updateParticles(float time) {
		for (int i = 0; i < 20; i++) {
			// Position is recomputed from startTime, not accumulated, so skipped frames do not
			// change where a petal is.
			particles[i].x = particles[i].vx * (time - startTime);
			particles[i].y = particles[i].vy * (time - startTime);
			particles[i].z = particles[i].vz * (time - startTime);

			particles[i].rotX += 5f;
			particles[i].rotY += 5f;
			particles[i].rotZ += 5f;

			// Any angle that passes 360 restarts at 0.
			if (particles[i].rotX > 360)
				particles[i].rotX = 0;
			if (particles[i].rotY > 360)
				particles[i].rotY = 0;
			if (particles[i].rotZ > 360)
				particles[i].rotZ = 0;

			if (particles[i].z < 0) {
				resetParticle(i);
			}
		}
	}

	public void setStartTime(float time) {
		startTime = time;
		// reset particles
		for (int i = 0; i < 20; i++) {
			resetParticle(i);
		}
	}

	public void draw(GL10 gl, float time) {
		// For example, with startTime 10 and duration 5, petals draw only for times between 11 and
		// 15. At the first visible frame they are already about one second of travel from the
		// origin.
		if (time - startTime < duration && time - startTime > 1.0f) {
			updateParticles(time);

			gl.glPushMatrix();
			gl.glTranslatef(originX, originY, 0);

			for (int i = 0; i < 20; i++) {
				gl.glPushMatrix();
				gl.glTranslatef(particles[i].x, particles[i].y, 0);
				gl.glRotatef(particles[i].rotX, 1, 0, 0);
				gl.glRotatef(particles[i].rotY, 0, 1, 0);
				gl.glRotatef(particles[i].rotZ, 0, 0, 1);

				textureDrawer.drawTinted(gl, "BG_eff_sakura.png", 0, 0, 95 * 0.000625f,
						155 * 0.000625f, 1.0f, 1.0f, 1.0f, 1.0f);

				gl.glPopMatrix();
			}

			gl.glPopMatrix();
		}
	}

}
