/*
 * Draws the in-game heads-up display: a panel, the score and level threshold from
 * AchievementController as digit tiles, a gauge of remaining over required count with its frame,
 * and a scrolling level display. Digit drawing splits a non-negative number into decimal digits
 * and draws one texture per digit, rightmost first. The static helpers and drawNumberTiles share
 * one digit buffer.
 */
package jp.d2c.pospos2;

import javax.microedition.khronos.opengles.GL10;

public class HudRenderer {
	private GaugeBar gauge;
	private SpriteRenderer renderer;
	/**
	 * These static finals read AppGlobals.scaleX and scaleY only once, when the class initializes.
	 * With the default scale, barX = -1 + 349 * 0.003125 = 0.090625.
	 */
	private final static float barX = -1 + 349 * AppGlobals.scaleX;
	private final static float barY = 1.5f - 69 * AppGlobals.scaleY;
	private final static float frameWidth = 458 * AppGlobals.scaleX;
	private final static float frameHeight = 58 * AppGlobals.scaleY;
	/**
	 * Shared by all instances and by every digit method. Ten slots cover every digit of any int.
	 */
	private static int[] digits = new int[10];
	private float posX = 0.0f;
	private float posY = 1.2921875f;
	private float gaugeWidth = 2.0f;
	private float gaugeHeight = 0.415625f;

	public HudRenderer(SpriteRenderer r) {
		renderer = r;
		float y = 1.5f - 73 * AppGlobals.scaleY;
		gauge = new GaugeBar(r, barX, y, frameWidth, frameHeight);
	}

	public void drawHud(GL10 gl, int count, float time) {
		renderer.draw(gl, "console_mugen.png", posX, posY, gaugeWidth, gaugeHeight);
		float posuposuLeft = AchievementController.getInstance().remainingToNext(count);
		float maxPosuposu = AchievementController.getInstance().getRequiredCount();
		drawNumberTiles(gl, AchievementController.getInstance().score, 0, 0, -0.1f, 1.43f, 0.08f, 0.11f);
		drawNumberTiles(gl, AchievementController.getInstance().getLevelThreshold(), 0, 0, 0.35f, 1.43f, 0.06f, 0.09f);
		// The fraction is remaining / required, so the bar turns red once at least 75% of the
		// requirement remains.
		gauge.draw(gl, posuposuLeft / maxPosuposu);
		renderer.draw(gl, "console_posuposu_bar_frame.png", barX, barY, frameWidth, frameHeight);
		AchievementController.getInstance().drawLevelWithScroll(gl, time, count, -0.77f, 1.23f, 0.4f, 0.2f);
	}

	public static void drawDigits(GL10 gl, int count, int digitsOffset, SpriteRenderer renderer, float x, float y, float width, float height) {
		drawDigitsTinted(gl, count, digitsOffset, renderer, x, y, width, height, 1.0f, 1.0f, 1.0f, 1.0f);
	}

	public static void drawDigitsTinted(GL10 gl, int count, int digitsOffset, SpriteRenderer renderer, float x, float y, float width, float height, float r, float g, float b, float a) {
		int remaining = count;
		int digitCount = 0;

		// Zero would otherwise yield no digits, so a single 0 is stored explicitly.
		if (count == 0) {
			digits[digitCount++] = 0;
		}

		// Digits are stored least significant first and drawn right to left.
		while (remaining != 0) {
			digits[digitCount++] = remaining % 10;
			remaining /= 10;
		}

		for (int i = 0; i < digitCount; ++i) {
			// x is the center of the rightmost digit, and each further digit moves left by width /
			// 1.1, so tiles overlap slightly. For example, 305 draws 5 at x, 0 at x - w / 1.1 and
			// 3 at x - 2w / 1.1.
			renderer.drawTinted(gl, String.format("console_time_%d.png", digits[i]), x - width / 1.1f * i, y, width, height, r, g, b, a);
		}
	}

	public void drawNumberTiles(GL10 gl, int count, int param1, int param2, float x, float y, float width, float height) {
		int remaining = count;
		int digitCount = 0;

		if (count == 0) {
			digits[digitCount++] = 0;
		}

		while (remaining != 0) {
			digits[digitCount++] = remaining % 10;
			remaining /= 10;
		}

		for (int i = 0; i < digitCount; ++i) {
			renderer.draw(gl, String.format("console_time_%d.png", digits[i]), x - width / 1.1f * i, y, width, height);
		}
	}
}
