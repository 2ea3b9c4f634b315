/*
 * Turns touch events into one back-button press: ACTION_DOWN inside the button's rectangle arms
 * it, a move outside disarms it, and ACTION_UP reports BACKBUTTON_ON once if it is still armed.
 * The armed flag is the pressed field of the TexturedButton, which also draws the button.
 */
package jp.d2c.pospos2;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * 戻るボタン
 */
public class BackButton {

    /**
     * Read as centre x, centre y, width, height by the hit tests; the constructor replaces it with
     * the GlUtil.toScreenCoords result before building the button.
     */
    private float[] rect = new float[] {272, -12, 60, 60};

    private String[] imageNames = {"back_button_alpha.png", "back_button.png"};

    private TexturedButton button;

    public BackButton(SpriteRenderer renderer) {
        rect = GlUtil.toScreenCoords(rect);
        this.button = new TexturedButton(renderer, this.imageNames[1], imageNames[0], rect[0], rect[1], rect[2], rect[3]);
    }

    /**
     * The coordinates are not checked; clearing pressed makes each press report ON only once.
     */
    public BackButtonState consumePress(float x, float y) {
        BackButtonState result = BackButtonState.BACKBUTTON_NONE;
        if (button.pressed) {
            result = BackButtonState.BACKBUTTON_ON;
            button.pressed = false;
        }
        return result;
    }

    public BackButtonState onTouch(MotionEvent event) {
        float x = GlUtil.toNormalizedX(event.getX());
        float y = GlUtil.toNormalizedY(event.getY());
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            pressAt(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            cancelIfOutside(x, y);
            break;
        case MotionEvent.ACTION_UP:
            return consumePress(x, y);
        }
        return BackButtonState.BACKBUTTON_NONE;
    }

    /**
     * 描画
     */
    public void draw(GL10 gl) {
        button.draw(gl);
    }

    /**
     * 指定位置を押す
     */
    public void pressAt(float x, float y) {
        float left = rect[0] - (rect[2] / 2);
        float right = left + rect[2];
        float top = rect[1] - (rect[3] / 2);
        float bottom = top + rect[3];
        // Edges count as misses: with centre 0 and width 0.2, left is -0.1 and right 0.1, so x =
        // 0.1 does not hit.
        if (left < x && x < right && top < y && y < bottom) {
            // ヒットした
            button.pressed = true;
        } else {
            button.pressed = false;
        }
    }

    /**
     * 指定位置がボタンの外なら押下を取り消す
     */
    public void cancelIfOutside(float x, float y) {
        float left = rect[0] - (rect[2] / 2);
        float right = left + rect[2];
        float top = rect[1] - (rect[3] / 2);
        float bottom = top + rect[3];
        // Leaving and moving back inside does not re-arm, since this only keeps a press that is
        // already set.
        if (button.pressed && left < x && x < right && top < y && y < bottom) {
            // ヒットしたので何もしない
        } else {
            // ヒットしなかった
            button.pressed = false;
        }
    }
}
