/*
 * Moves one koi sprite right as x = speed * t + offset, wrapping from the right edge to the left
 * at a new random depth, and cycles swim frames at a rate tied to its speed. Until respawn, speed
 * is 0, so the fish stays at x = -1 with a fixed frame.
 */
package jp.d2c.pospos2;

import javax.microedition.khronos.opengles.GL10;

/**
 * 鯉
 */
public class KoiFish {

    private SpriteRenderer renderer;

    private float x;

    private float y;

    private float speed;

    private float offset;

    private float lastTime;

    private float frame;

    private String textureName;

    public KoiFish(SpriteRenderer renderer) {
        this.renderer = renderer;
        this.speed = 0;
        this.offset = -1;
        this.y = -0.6f;
    }

    public void respawn(float time) {
        // 現在位置からランダムな速さで泳ぎ直す
        this.speed = ((float)Math.random() * 0.3f + 0.1f);
        // offset keeps x unchanged at time: x 0.2, speed 0.3, time 10 gives offset -2.8; speed is
        // in [0.1, 0.4).
        this.offset = x - (speed * time);
    }

    public void draw(GL10 gl, float t) {
        if (t - lastTime < 0) {
            lastTime = t;
        }
        this.x = speed * t + offset;
        if (this.x >= 1.1609375f) {
            this.x = -1.1609375f;
            // The fish swims on from the left edge at the same speed.
            this.offset = this.x - (speed * t);
            this.y = -((float) Math.random() * 0.17f + 0.55f);
        }

        // Frames advance every 0.02 / speed: 0.2 at speed 0.1, 0.05 at 0.4.
        if (t - lastTime > (0.02f / speed)) {
            lastTime = t;
            frame = (frame + 1) % 4;
        }

        // 描画するフレーム
        if (this.frame == 0) {
            textureName = "BG_eff_koiA.png";
        } else if (this.frame == 1) {
            textureName = "BG_eff_koiB.png";
        } else if (this.frame == 2) {
            textureName = "BG_eff_koiA.png";
        } else if (this.frame == 3) {
            textureName = "BG_eff_koiC.png";
        }

        gl.glPushMatrix();
        {
            gl.glTranslatef(this.x, this.y, 0.0f);
            renderer.draw(gl, this.textureName, 0.0f, 0.0f, 0.321875f, 0.11875f);
        }
        gl.glPopMatrix();
    }
}
