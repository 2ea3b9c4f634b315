/*
 * Places chip slots in two rows, indices 0 to 9 on the upper row and the rest on the lower one. It
 * draws the first count of them with a single texture.
 */
package jp.d2c.pospos2;

import javax.microedition.khronos.opengles.GL10;

public class ChipRow {
	private ChipSlot[] chips;
	private SpriteRenderer renderer;

	public ChipRow(SpriteRenderer r, float x, float y, float width, float height) {
		chips = new ChipSlot[AppGlobals.chipCount];
		renderer = r;

		for (int i = 0; i < AppGlobals.chipCount; ++i) {
			chips[i] = new ChipSlot(this);
			if (i >= 10) {
				// Positions are centers spaced 0.09375 apart. x adds half the width to the row's
				// left edge and y subtracts half the height, e.g. i = 12 gives x = -0.034375 +
				// 0.1875 + width / 2.
				chips[i].x = -0.034375012f + width * 0.5f + (i - 10) * 0.09375f;
				chips[i].y = 1.29375f - height * 0.5f;
				chips[i].width = width;
				chips[i].height = height;
			} else {
				chips[i].x = -0.553125f + width * 0.5f + i * 0.09375f;
				chips[i].y = 1.440625f - height * 0.5f;
				chips[i].width = width;
				chips[i].height = height;
			}
		}
	}

	public void drawChips(GL10 gl, int count) {
		// Clamps count to the slot count; zero or a negative count draws nothing.
		if (AppGlobals.chipCount < count) {
			count = AppGlobals.chipCount;
		}

		for (int i = 0; i < count; ++i) {
			renderer.draw(gl, "console_timeattack_chip.png", chips[i].x, chips[i].y, chips[i].width, chips[i].height);
		}
	}
}
