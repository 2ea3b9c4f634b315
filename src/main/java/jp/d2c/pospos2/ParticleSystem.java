/*
 * Animates a short burst of five fragment sprites around a fixed origin. start() records the start
 * time and picks each fragment's texture variant. update() moves and spins the fragments, and
 * draw() renders them fading out for duration seconds. All three read the same clock, and
 * positions are measured from startTime.
 */
package jp.d2c.pospos2;

import javax.microedition.khronos.opengles.GL10;

public class ParticleSystem {
    private Particle[] particles;
    private float duration;
    private float lastTime;
    private float startTime;
    private boolean active;

    private SpriteRenderer renderer;

    private float originX, originY;

    public ParticleSystem(SpriteRenderer renderer, float x, float y) {
        particles = new Particle[5];
        this.renderer = renderer;
        originX = x;
        originY = y;

        for (int i = 0; i < 5; i++) {
            particles[i] = new Particle();
            resetParticle(i);
        }

        lastTime = 0.0f;
        duration = 0.5f;
        active = false;
    }

    /**
     * Puts the fragment back at the origin with vx in [-1, 1), vy in [-1, 0), vz in [4, 7) and
     * random angles; its variant is kept as start() chose it.
     */
    private void resetParticle(int pi) {
        particles[pi].x = 0;
        particles[pi].y = 0;
        particles[pi].z = 0;
        particles[pi].vx = (float) Math.random() * 2 - 1;
        particles[pi].vy = (float) Math.random() - 1;
        particles[pi].vz = (float) Math.random() * 3 + 4;
        particles[pi].angleX = (float) Math.random() * 360.0f;
        particles[pi].angleY = (float) Math.random() * 360.0f;
        particles[pi].angleZ = (float) Math.random() * 360.0f;
    }

    public void update(float time) {
        float dt = time - lastTime;
        lastTime = time;

        for (int i = 0; i < 5; i++) {
            // vz drops by 10 per second. Once it goes negative, z = vz * elapsed does too, and
            // that sends the fragment back through resetParticle.
            particles[i].vz -= 10.0f * dt;
            particles[i].x = particles[i].vx * (time - startTime);
            particles[i].y = particles[i].vy * (time - startTime);
            particles[i].z = (particles[i].vz) * (time - startTime);
            // Spin is a fixed 10 degrees per call whatever dt is; an angle past 360 snaps to 0.
            particles[i].angleX += 10.0f;
            particles[i].angleY += 10.0f;
            particles[i].angleZ += 10.0f;
            if (particles[i].angleX > 360)
                particles[i].angleX = 0;

            if (particles[i].angleY > 360)
                particles[i].angleY = 0;

            if (particles[i].angleZ > 360)
                particles[i].angleZ = 0;

            if  (particles[i].z < 0) {
                resetParticle(i);
            }
        }
    }

    public void draw(GL10 gl, float time) {
        // From startTime + duration onward nothing is drawn and active is cleared.
        if (time < this.startTime + duration) {
            gl.glPushMatrix();
            {
            	gl.glTranslatef(originX, originY, 0.0f);
            	for (int i = 0; i < 5; i++) {
            		gl.glPushMatrix();
            		{
            			// Only x and y place the sprite; z serves just to trigger the reset.
            			gl.glTranslatef(particles[i].x, particles[i].y, 0.0f);
            			gl.glRotatef(particles[i].angleX, 1.0f, 0.0f, 0.0f);
            			gl.glRotatef(particles[i].angleY, 0.0f, 1.0f, 0.0f);
            			gl.glRotatef(particles[i].angleZ, 0.0f, 0.0f, 1.0f);

            			// Alpha falls linearly: 0.25 s into the 0.5 s burst it is 1 - 0.25/0.5 =
            			// 0.5. The blend is set back to GL_ONE/GL_ONE_MINUS_SRC_ALPHA afterwards,
            			// so later drawing sees that mode.
            			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            			renderer.drawTinted(gl, String.format("hahen_%d.png", particles[i].variant), 0f, 0f, 0.2f, 0.2f, 1.0f, 1.0f, 1.0f, 1.0f-(time-startTime)/duration);
            			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
            		}
            		gl.glPopMatrix();
            	}
            }
            gl.glPopMatrix();
        } else {
            active = false;
        }
    }

    public void start(float time) {
        startTime = time;
        active = true;
        for (int i = 0; i < 5; i++) {
            // Truncating Math.random()*3 gives 0, 1 or 2, which picks the texture name in draw.
            particles[i].variant = (int) (Math.random()*3.0f);
        }
    }
}
