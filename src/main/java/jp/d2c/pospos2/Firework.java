/*
 * Draws one firework burst for a time since its start: three sprite layers named by id grow from
 * zero size around (x, y), and nothing is drawn once time reaches the 0.6 duration. The blend
 * function is set to ONE, ONE_MINUS_SRC_ALPHA on the way out.
 */
package jp.d2c.pospos2;

import javax.microedition.khronos.opengles.GL10;

/**
 * 花火
 */
public class Firework {

    private float progress;

    /** 描画用のオブジェクト */
    private SpriteRenderer renderer;

    private float x;

    private float y;

    private float width;

    private float height;

    private float duration;

    private float scaleRate;

    private float alphaRate;

    private int id;

    /**
     * コンストラクタ
     */
    public Firework(SpriteRenderer renderer, int id, float x, float y, float width, float height) {
        this.renderer = renderer;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.duration = 0.6f;
        // scaleRate is 5 and alphaRate about 1.667, so over the duration the scale reaches 3 and
        // alpha sweeps 1 to 0; at time 0.3 the scale is 1.5 and the a layer's alpha 0.5.
        this.scaleRate = 3.0f / duration;
        this.alphaRate = 1.0f / duration;
        this.id = id;
    }

    /**
     * 進捗を設定
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void draw(GL10 gl, float time) {
        if (time < duration) {
            // SRC_ALPHA, ONE adds each layer's colour weighted by its alpha, so overlaps brighten.
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
            {
                gl.glPushMatrix();
                {
                    gl.glTranslatef(x, y, 0.0f);
                    gl.glScalef(scaleRate * time, scaleRate * time, 0.0f);
                    renderer.drawTinted(gl, String.format("hanabi%d_a.png", id), 0.0f, 0.0f, width, height, 1.0f, 1.0f, 1.0f, 1.0f - (alphaRate * time));
                    // The b layer stays fully opaque while a fades out and c fades in.
                    renderer.drawTinted(gl, String.format("hanabi%d_b.png", id), 0.0f, 0.0f, width, height, 1.0f, 1.0f, 1.0f, 1.0f);
                }
                gl.glPopMatrix();
                gl.glPushMatrix();
                {
                    gl.glTranslatef(x, y, 0.0f);
                    gl.glScalef(scaleRate * time, scaleRate * time, 0.0f);
                    // The c frame is chosen by phase: c0 before 0.1, c1 before 0.4, c2 after; as
                    // this only runs below 0.6 the last test always passes.
                    if (time < 0.1f) {
                        renderer.drawTinted(gl, String.format("hanabi%d_c0.png", id), 0.0f, 0.0f, width, height, 1.0f, 1.0f, 1.0f, (alphaRate * time));
                    } else if (time < 0.4f) {
                        renderer.drawTinted(gl, String.format("hanabi%d_c1.png", id), 0.0f, 0.0f, width, height, 1.0f, 1.0f, 1.0f, (alphaRate * time));
                    } else if (time < 0.6f) {
                        renderer.drawTinted(gl, String.format("hanabi%d_c2.png", id), 0.0f, 0.0f, width, height, 1.0f, 1.0f, 1.0f, (alphaRate * time));
                    }
                }
                gl.glPopMatrix();
            }
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
    }
}
