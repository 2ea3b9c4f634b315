/*
 * Plays a short hit or miss effect at a fixed spot. hold(time) records the start, picks a random
 * spin speed and burst texture and sets active; drawHit or drawFail is then called each frame with
 * the current time and draws from the elapsed delta, turning active off once delta leaves the (0,
 * lifetime) window. Both draw methods read the same holdStart, rotation and active fields.
 */
package jp.d2c.pospos2;

import javax.microedition.khronos.opengles.GL10;

/**
 * ヒットエフェクト
 */
public class HitEffect {

    private float holdStart;

    private boolean active = false;

    /** 描画用のオブジェクト */
    SpriteRenderer renderer;

    private float x;

    private float y;

    private float width;

    private float height;

    private float timeScale;

    private float scaleRate;

    private float alphaRate;

    private float lifetime;

    private float failScaleRate;

    private float failAlphaRate;

    private float rotation;

    private int textureIndex;

    /**
     * コンストラクタ
     */
    public HitEffect(SpriteRenderer renderer, float x, float y, float width, float height) {
        this.renderer = renderer;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.timeScale = 0.1f;
        // With timeScale 0.1: scaleRate 25, alphaRate 10, lifetime 0.3, failScaleRate 4,
        // failAlphaRate about 3.333.
        this.scaleRate = 2.5f / timeScale;
        this.alphaRate = 1.0f / timeScale;
        this.lifetime = timeScale * 3f;
        this.failScaleRate = 1.2f / lifetime;
        this.failAlphaRate = 1.0f / lifetime;
        // Degrees per time unit, used as a spin speed by drawHit and as a fixed angle by drawFail;
        // 1000 until the first hold.
        this.rotation = 100.0f / this.timeScale;
        this.textureIndex = 0;
    }

    /**
     * リセット
     */
    public void reset() {
        this.holdStart = 0;
    }

    /**
     * 時間を記憶します。
     */
    public void hold(float time) {
        this.holdStart = time;
        // Spin speed between 300 and 1000; the texture index is 0, 1 or 2, since Math.random() is
        // below 1.
        this.rotation = (float) (30.0f + Math.random() * 70.0f) / this.timeScale;
        this.textureIndex = (int) (Math.random() * 3.0);
        this.active = true;
        AppGlobals.log("Kami", "hold " + time);
    }

    /**
     * 描画
     */
    public void drawHit(GL10 gl, float time) {
        if (active) {
            float delta = time - holdStart;
            // Any delta outside the open window, including a time before holdStart, clears active,
            // so nothing draws again until the next hold.
            if (0 < delta && delta < lifetime) {
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                {

                    gl.glPushMatrix();
                    {
                        gl.glTranslatef(x, y, 0.0f);
                        // The ring starts at scale 0.5 and reaches 3.0 at delta 0.1, where its
                        // alpha 1 - 10 * delta reaches 0, a third of lifetime.
                        gl.glScalef(scaleRate * delta + 0.5f, scaleRate * delta + 0.5f, 0.0f);
                        renderer.drawTinted(gl, "hit_A.png", 0.0f, 0.0f, width, height, 1.0f, 1.0f, 1.0f, 1.0f - (alphaRate * delta));
                    }
                    gl.glPopMatrix();

                    gl.glPushMatrix();
                    {
                        gl.glTranslatef(x, y, 0.0f);
                        gl.glScalef(scaleRate * delta, scaleRate * delta, 0.0f);
                        // The burst grows from 0 and turns rotation * delta degrees, e.g. 50
                        // degrees at delta 0.1 when rotation is 500.
                        gl.glRotatef(rotation * delta, 0.0f, 0.0f, 1.0f);
                        renderer.drawTinted(gl, String.format("hit_B%d.png", textureIndex), 0.0f, 0.0f, width, height, 1.0f, 1.0f, 1.0f, 1.0f - (alphaRate * delta));
                    }
                    gl.glPopMatrix();
                }
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            } else {
                active = false;
            }
        }
    }

    /**
     * 失敗描画
     */
    public void drawFail(GL10 gl, float time) {
        if (active) {
            float delta = time - holdStart;
            if (0 < delta && delta < lifetime) {
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                {
                    gl.glPushMatrix();
                    {
                        gl.glTranslatef(x, y, 0.0f);
                        gl.glRotatef(rotation, 0.0f, 0.0f, 1.0f);
                        // Scale runs from 0.8 to 2.0 over lifetime while alpha falls from 1 to 0,
                        // e.g. 1.2 and about 0.67 at delta 0.1.
                        gl.glScalef(failScaleRate * delta + 0.8f, failScaleRate * delta + 0.8f, 0.0f);
                        renderer.drawTinted(gl, "hit_fail.png", 0.0f, 0.0f, width, height, 1.0f, 1.0f, 1.0f, 1.0f - (delta * failAlphaRate));
                    }
                    gl.glPopMatrix();
                }
                gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
            } else {
                active = false;
            }
        }
    }
}
