/*
 * Draws the time-attack header: a banner, the elapsed time through a clock display, and the score
 * as a row of chips. drawNumber is a static helper that renders an integer with one digit image
 * per place.
 */
package jp.d2c.pospos2;

import javax.microedition.khronos.opengles.GL10;

public class TimeAttackHud {
	private SpriteRenderer renderer;
	
	private ChipRow counter;
	private ClockDisplay clock;
	
	private float iconX, iconY, iconW, iconH;
	
	private static final float[] timerPos = {-0.5f, 1.22f, 0.1f, 0.15f};
	/**
	 * Shared scratch buffer, so drawNumber holds at most ten digits per call.
	 */
	private static int[] digits = new int[10];

	public static void drawNumber(GL10 gl, int value, int maxLen, SpriteRenderer renderer, float left, float top, float w, float h, float r, float g, float b, float a) {
		int pos = 0;
		
		if (value == 0) {
			digits[0] = 0;
			pos = 1;
		}
		// count
		while (value != 0) {
			digits[pos] = value % 10;
			value /= 10;
			pos++;
		}
		
		for (int i = 0; i < pos; ++i) {
			// Each further digit sits w/1.1 further left, so left is the last digit's position;
			// 305 draws 5, 0, 3 from right to left.
			renderer.drawTinted(gl, String.format("console_time_%d.png", digits[i]), left - w/1.1f * i, top, w, h, r, g, b, a);
		}
	}
	
	public static void drawNumber(GL10 gl, int value, int maxLen, SpriteRenderer renderer, float left, float top, float w, float h) {
		drawNumber(gl, value, maxLen, renderer, left, top, w, h, 1, 1, 1, 1);
	}
	
	public TimeAttackHud(SpriteRenderer renderer) {
		this.renderer = renderer;
		
		iconX = 0;
		iconY = 1.2921875f;
		iconW = 2;
		iconH = 0.415625f;
		
		counter = new ChipRow(renderer, 0, 0, 21/160f, 21/160f); 
		clock = new ClockDisplay(renderer);
	}

	public void draw(GL10 gl, long timeUsed, int score) {
		renderer.draw(gl, "console_timeattack.png", iconX, iconY, iconW, iconH);
		clock.draw(gl, timeUsed, 0, timerPos[0], timerPos[1], timerPos[2], timerPos[3]);
		counter.drawChips(gl, score);
	}
}
