/*
 * Draws the end-of-game result panel for endless or time-attack play and turns touches on it into
 * ResultAction values. The constructor converts every layout rect to screen coordinates once and
 * builds five buttons. setupResult must then run for the finished scene: it moves the buttons to
 * that scene's layout and fills rankIndex, score and rankText, which drawBoard reads for image
 * names and digits. A press takes three steps: ACTION_DOWN marks the buttons under the finger,
 * ACTION_MOVE clears any the finger leaves, and ACTION_UP reports the first one still marked and
 * clears it.
 */
package jp.d2c.pospos2;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public class ResultBoard {

	private SpriteRenderer dialogDrawer, messageDrawer, numberDrawer;
	private ClockDisplay timeDisplay;

	private TexturedButton[] buttons;

	/**
	 * Four numbers per rect, replaced in initRects by their GlUtil.toScreenCoords result; several
	 * give only anchor positions for digits and the level display.
	 */
	private float[] dialogRect = { 37, 235, 246, 128 }, timeAttackRect = { 18,
			48, 282, 155 }, dialogRect2 = { 37, 198, 246, 105 },
			rankRect = { 32, 70, 254, 56 }, timeRect = { 44, 129, 179, 47 },
			endlessScoreRect = { 157, 70, 120, 64 },
			endlessValueRect1 = { 120, 127, 158, 36 },
			endlessValueRect2 = { 120, 171, 158, 36 }, titleRect = { 43, 205,
					236, 33.5f }, titleRect2 = { 43, 237, 236, 48 },
			titleRect3 = { 43, 240, 236, 33.5f }, messageRect = { 43, 265, 236,
					48 }, messageRect2 = { 43, 320, 236, 21 };
	/**
	 * endlessParams are ascending score thresholds: a score of 250 is first below 300 at i = 2,
	 * giving rankIndex 3.
	 */
	private int rankIndex = 0, endlessParams[] = { 50, 100, 300, 500, 800,
			1000, 2000 };
	/**
	 * Descending time thresholds: a time of 12 first exceeds 11 at i = 3, giving rankIndex 4.
	 */
	private float timeParams[] = { 20, 15, 13, 11, 10 };
	private String rankText = "";

	/**
	 * Time-attack layout. Row order fixes the action: 0 Twitter, 1 menu, 2 KIROKU_TIME, 3 retry, 4
	 * KIROKU_END. Row 4 sits at y 10000, far from the other rows.
	 */
	private float buttonRects[][] = { { 34, 311, 125, 54 },
			{ 161, 311, 125, 54 }, { 34, 367, 252, 54 }, { 34, 422, 252, 54 },
			{ 18, 10000, 282, 191 } };
	private String buttonTextures[][] = { { "result_twitter.png",
			"result_twitter_prs.png" }, { "result_menu_s.png",
			"result_menu_s_prs.png" }, { "result_kiroku.png",
			"result_kiroku_prs.png" }, { "result_mouichido.png",
			"result_mouichido_prs.png" }, { "result_posuposu.png",
			"result_posuposu.png" }, };
	/**
	 * Endless layout, same row order; here row 2 is the one at y 10000, and row 4 moves to y 48.
	 */
	private float endlessButtonRects[][] = { { 34, 367, 125, 54 },
			{ 161, 367, 125, 54 }, { 34, 10000, 252, 54 },
			{ 34, 422, 252, 54 }, { 18, 48, 282, 191 } };

	private int score;

	/**
	 * One loop indexes buttonRects, endlessButtonRects and buttonTextures by buttonRects.length,
	 * so all three need the same row count.
	 */
	public ResultBoard(SpriteRenderer dialogDrawer, SpriteRenderer numberDrawer, SpriteRenderer messageDrawer) {
		this.dialogDrawer = dialogDrawer;
		this.messageDrawer = messageDrawer;
		this.numberDrawer = numberDrawer;

		timeDisplay = new ClockDisplay(numberDrawer);

		initRects();

		int len = buttonRects.length;

		buttons = new TexturedButton[len];

		for (int i = 0; i < len; i++) {
			// Both layouts are converted once, here, so setupResult can swap bounds directly;
			// converting again would transform values that are already screen coordinates.
			endlessButtonRects[i] = GlUtil.toScreenCoords(endlessButtonRects[i]);
			buttonRects[i] = GlUtil.toScreenCoords(buttonRects[i]);

			buttons[i] = new TexturedButton(this.messageDrawer,
					buttonTextures[i][1],
					buttonTextures[i][0],
					buttonRects[i][0],
					buttonRects[i][1],
					buttonRects[i][2],
					buttonRects[i][3]);
		}
	}

	private void initRects() {
		dialogRect = GlUtil.toScreenCoords(dialogRect);
		timeAttackRect = GlUtil.toScreenCoords(timeAttackRect);
		dialogRect2 = GlUtil.toScreenCoords(dialogRect2);
		rankRect = GlUtil.toScreenCoords(rankRect);
		timeRect = GlUtil.toScreenCoords(timeRect);
		endlessScoreRect = GlUtil.toScreenCoords(endlessScoreRect);
		endlessValueRect1 = GlUtil.toScreenCoords(endlessValueRect1);
		endlessValueRect2 = GlUtil.toScreenCoords(endlessValueRect2);
		titleRect = GlUtil.toScreenCoords(titleRect);
		titleRect2 = GlUtil.toScreenCoords(titleRect2);
		titleRect3 = GlUtil.toScreenCoords(titleRect3);
		messageRect = GlUtil.toScreenCoords(messageRect);
		messageRect2 = GlUtil.toScreenCoords(messageRect2);

	}

	/**
	 * Masked actions other than down, up and move, such as a second pointer, give RESULT_NONE.
	 */
	public ResultAction onTouch(MotionEvent event) {
		float x = GlUtil.toNormalizedX(event.getX());
		float y = GlUtil.toNormalizedY(event.getY());

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			pressButtons(x, y);
			break;

		case MotionEvent.ACTION_UP:
			return getPressedAction(x, y);

		case MotionEvent.ACTION_MOVE:
			cancelPress(x, y);
			break;
		}

		return ResultAction.RESULT_NONE;
	}

	public void draw(GL10 gl, SceneType type) {
		drawBoard(gl, type, 0.9f, 0.9f, 0.9f, 0.9f);
	}

	/**
	 * Only GAME_ENDLESS and GAME_TIMEATTACK draw; any other SceneType draws nothing.
	 */
	public void drawBoard(GL10 gl, SceneType type, float red, float green,
			float blue, float alpha) {
		if (type == SceneType.GAME_ENDLESS) {
			dialogDrawer.drawTinted(gl, "dialog_window2.png",
					dialogRect, red, green, blue, alpha);

			messageDrawer.drawTinted(gl, "mes_title.png",
					titleRect3, red, green, blue, alpha);
			messageDrawer.drawTinted(gl, "mes_h_" + rankIndex + ".png", messageRect, red, green, blue, alpha);
			messageDrawer.drawTinted(gl, rankText, messageRect2, red, green, blue, alpha);

			// Green and blue are passed as 0, so the score digits keep only the red part of the
			// tint.
			HudRenderer.drawDigitsTinted(gl, score, 0, numberDrawer,
					0.28f, -0.565f, 0.04f, 0.07f,
					red, 0, 0, alpha);

			int len = buttonRects.length;

			for (int i = 0; i < len; i++) {
				buttons[i].drawTinted(gl, red, green, blue, alpha);
			}

			AchievementController.getInstance().drawLevelFull(gl,
					endlessScoreRect[0], endlessScoreRect[1], endlessScoreRect[2], endlessScoreRect[3],
					red, green, blue, alpha);

			HudRenderer.drawDigitsTinted(gl,
					HistoryController.getInstance().getEndlessTotalCount(), 0, numberDrawer,
					endlessValueRect1[0], endlessValueRect1[1], 0.12f, 0.165f,
					red, green, blue, alpha);
			HudRenderer.drawDigitsTinted(gl,
					HistoryController.getInstance().getTodayEndlessCount(), 0, numberDrawer,
					endlessValueRect2[0], endlessValueRect2[1], 0.12f, 0.165f,
					red, green, blue, alpha);

		} else if (type == SceneType.GAME_TIMEATTACK) {
			// Rank -1 and rank 1 get their own panels with no number; every other rank gets the
			// generic panel plus its digits.
			int rank = HistoryController.getInstance().getRank();
			if (rank == -1)
				dialogDrawer.drawTinted(gl, "result_timeattack_except.png",
						timeAttackRect, red, green, blue, alpha);
			else if (rank == 1)
				dialogDrawer.drawTinted(gl, "result_timeattack_top.png",
						timeAttackRect, red, green, blue, alpha);
			else {
				dialogDrawer.drawTinted(gl, "result_timeattack_top100.png",
						timeAttackRect, red, green, blue, alpha);
				// Ranks below 10 give rank / 10 == 0; for example 7 is drawn at rankRect's x,
				// while 42 gives 4 and is drawn 0.07 further right.
				if(rank/10 < 1)
					HudRenderer.drawDigitsTinted(gl,
							rank, 0, numberDrawer,
							rankRect[0], rankRect[1], 0.12f, 0.165f,
							red, green, blue, alpha);
				else
					HudRenderer.drawDigitsTinted(gl,
							rank, 0, numberDrawer,
							rankRect[0] + 0.07f, rankRect[1], 0.12f, 0.165f,
							red, green, blue, alpha);
			}

			// Seconds are truncated to whole milliseconds, so 12.3456 becomes 12345.
			timeDisplay.draw(gl, (long) (HistoryController.getInstance().getBestTime() * 1000), 0,
					timeRect[0] + 0.29999998f, timeRect[1], 0.12f, 0.165f, red,
							green, blue, alpha);

			dialogDrawer.drawTinted(gl, "dialog_window1.png",
					dialogRect2, red, green, blue, alpha);

			messageDrawer.drawTinted(gl, "mes_title.png", titleRect, red, green, blue, alpha);
			messageDrawer.drawTinted(gl, "mes_t_" + rankIndex + ".png", titleRect2, red, green, blue, alpha);
			int len = buttonRects.length;
			for (int i = 0; i < len; i++) {
				buttons[i].drawTinted(gl, red, green, blue, alpha);
			}

		}
	}

	/**
	 * time is read only for time attack. Any other scene type changes nothing here.
	 */
	public void setupResult(SceneType type, float time) {
		if (type == SceneType.GAME_ENDLESS) {
			int len = buttonRects.length;
			for (int i = 0; i < len; i++) {
				buttons[i].setBounds(endlessButtonRects[i]);
			}

			// setup rank
			rankIndex = endlessParams.length + 1;
			// If the score is at or above every threshold, rankIndex stays at length + 1 = 8.
			// Otherwise it is the 1-based position of the first threshold above the score, so it
			// ranges from 1 to 8.
			int len2 = endlessParams.length;
			int endlessScore = HistoryController.getInstance().getLastScore();
			for (int i = 0; i < len2; i++) {
				if (endlessScore < endlessParams[i]) {
					rankIndex = i + 1;
					AppGlobals.log("MyResultBoard",
							"type : " + rankIndex + " endlessParams : "
									+ endlessParams[i] + " this time : " + endlessScore);

					break;
				}
			}

			// Shown value: the count left to the next title, as RecordsBoard shows it.
			score = AchievementController.getInstance().getRequiredCount() - AchievementController.getInstance().remainingToNext(0);
			rankText = AchievementController.getInstance().getIconName();

			SoundManager.getInstance().playRankIn();

		} else if (type == SceneType.GAME_TIMEATTACK) {
			int len = buttonRects.length;
			for (int i = 0; i < len; i++) {
				buttons[i].setBounds(buttonRects[i]);
			}

			// setup rank
			int len2 = timeParams.length;
			// With five thresholds, a time of 10 or less exceeds none and stays at 6. A time above
			// 20 gives 1.
			rankIndex = timeParams.length + 1;
			for (int i = 0; i < len2; i++) {
				if (time > timeParams[i]) {

					rankIndex = i + 1;
					AppGlobals.log("MyResultBoard",
							"type : " + rankIndex + " timeParams : "
									+ timeParams[i] + " this time : " + time);
					break;
				}
			}
		}
	}

	/**
	 * The lowest-index button still marked wins, and only its flag is cleared. The release point
	 * plays no part, because cancelPress has already dropped any button the finger slid off.
	 */
	public ResultAction getPressedAction(float x, float y) {
		int len = buttonRects.length;
		for (int i = 0; i < len; i++) {
			if (buttons[i].pressed) {
				buttons[i].pressed = false;

				if (i == 0)
					return ResultAction.RESULT_TO_TWITTER;
				else if (i == 1)
					return ResultAction.RESULT_TO_MENU;
				else if (i == 2)
					return ResultAction.RESULT_TO_KIROKU_TIME;
				else if (i == 3)
					return ResultAction.RESULT_TO_RETRY;
				else if (i == 4)
					return ResultAction.RESULT_TO_KIROKU_END;
			}
		}
		return ResultAction.RESULT_NONE;

	}

	/**
	 * Hit-tests against each button's current bounds, so the area follows the layout set in
	 * setupResult. Edges are exclusive, and every flag is rewritten, which clears presses from an
	 * earlier touch.
	 */
	public void pressButtons(float x, float y) {
		int len = buttonRects.length;
		for (int i = 0; i < len; i++) {
			float left = buttons[i].getX() - buttons[i].getWidth() / 2f;
			float right = left + buttons[i].getWidth();
			float top = buttons[i].getY() - buttons[i].getHeight() / 2f;
			float bottom = top + buttons[i].getHeight();

			if (left < x && x < right && top < y && y < bottom) {
				buttons[i].pressed = true;
			} else {
				buttons[i].pressed = false;
			}
		}
	}

	/**
	 * Only clears flags. Sliding onto a button after ACTION_DOWN never marks it.
	 */
	public void cancelPress(float x, float y) {
		int len = buttonRects.length;
		for (int i = 0; i < len; i++) {
			float left = buttons[i].getX() - buttons[i].getWidth() / 2f;
			float right = left + buttons[i].getWidth();
			float top = buttons[i].getY() - buttons[i].getHeight() / 2f;
			float bottom = top + buttons[i].getHeight();

			if (buttons[i].pressed) {
				if (!(left < x && x < right && top < y && y < bottom)) {
					buttons[i].pressed = false;
				}
			}
		}
	}
}
