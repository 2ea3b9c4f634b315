/*
 * Draws a millisecond count as seconds with three decimals, 12345 as 12.345. Digits are stored
 * least significant first, with 10 for the dot, and slot i is drawn w / 1.1 * i left of x.
 */
package jp.d2c.pospos2;

import javax.microedition.khronos.opengles.GL10;

public class ClockDisplay {

    private SpriteRenderer renderer;

    private String textureName;

    private int[] digits = new int[10];

    private int digitIndex;

    private int digitCount = 0;

    public ClockDisplay(SpriteRenderer renderer) {
        this.renderer = renderer;
    }

    public void draw(GL10 gl, long time, int startIndex, float x, float y, float w, float h) {
        draw(gl, time, startIndex, x, y, w, h, 1.0f, 1.0f, 1.0f, 1.0f);
    }

    public void draw(GL10 gl, long time, int startIndex, float x, float y, float w, float h
        , float r, float g, float b, float a) {
        // The digits array is not cleared between calls; only the count resets, and slots 1 to 4
        // are preset below for short times.
        digitCount = 0;

        // 0だったら
        if (time == 0) {
            digits[digitCount++] = 0;
            digits[digitCount++] = 0;
            digits[digitCount++] = 0;
            digits[digitCount++] = 10;
        }

        // 1秒未満なら秒の桁を0にする. Below 100 ms the loop stops early, so the digits above it
        // and the dot are set here too, e.g. 5 is drawn as 0.005.
        if (time < 1000) {
            digits[1] = 0;
            digits[2] = 0;
            digits[3] = 10;
            digits[4] = 0;
        }

        while (time != 0) {
            int mod = (int) time % 10;
            digits[digitCount++] = mod;
            if (digitCount == 3) {
                // The dot goes in slot 3, after the three fraction digits.
                digits[digitCount++] = 10;
            }
            time /= 10l;
        }

        // At least five slots keep the leading 0 and dot: 250 leaves the count at 4, and the
        // preset digits[4] of 0 gives 0.250.
        if (digitCount < 5) {
            digitCount = 5;
        }
        // Slots below startIndex are skipped without shifting the rest, since the x offset still
        // uses the slot index.
        for (digitIndex = startIndex; digitIndex < digitCount; digitIndex++) {
            if (digits[digitIndex] == 10) {
                textureName = "console_time_dot.png";
            } else {
                textureName = "console_time_" + digits[digitIndex] + ".png";
            }
            renderer.drawTinted(gl, textureName, x - (w / 1.1f * digitIndex), y, w, h, r, g, b, a);
        }
    }
}
