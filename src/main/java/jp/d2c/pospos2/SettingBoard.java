/*
 * Shows the settings screen: a background image, three buttons, and the current BGM and SE volume
 * levels as number images. The constructor converts the button rects and number rects to screen
 * coordinates once. Touch handling mirrors the result board: ACTION_DOWN marks the buttons under
 * the finger, ACTION_MOVE clears any the finger leaves, and ACTION_UP returns the first one still
 * marked as a SettingAction. This class only reports the action; it does not change any volume
 * itself.
 */
package jp.d2c.pospos2;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public class SettingBoard {
	private SpriteRenderer imageDrawer, numberDrawer;
	private TexturedButton[] buttons;
	private float[] backgroundRect = { 10, 10, 239, 61 }, bgmNumberRect = {
			222, 118, 68, 53 }, seNumberRect = { 222, 258, 68, 53 };

	/**
	 * Row order fixes the action: 0 is BGM volume up, 1 is SE volume up, and 2 returns to the
	 * menu.
	 */
	private float buttonRects[][] = { { 34, 100, 266, 90 }, { 34, 240, 266, 90 }, { 34, 380, 252, 54 } };
	private String buttonTextures[][] = { { "setting_bgm.png", "setting_bgm_prs.png" },
			{ "settei_SE.png", "settei_SE_prs.png" }, { "button_menu_l.png", "button_menu_l_prs.png" } };

	public SettingBoard(SpriteRenderer imageDrawer, SpriteRenderer numberDrawer) {
		this.imageDrawer = imageDrawer;
		this.numberDrawer = numberDrawer;

		buttons = new TexturedButton[3];

		for (int i = 0; i < 3; i++) {
			// パラメータ座標変換
			buttonRects[i] = GlUtil.toScreenCoords(buttonRects[i]);

			// ボタン生成
			buttons[i] = new TexturedButton(numberDrawer,
					buttonTextures[i][1],
					buttonTextures[i][0],
					buttonRects[i][0],
					buttonRects[i][1],
					buttonRects[i][2],
					buttonRects[i][3]);
		}

		bgmNumberRect = GlUtil.toScreenCoords(bgmNumberRect);
		seNumberRect = GlUtil.toScreenCoords(seNumberRect);
		backgroundRect = GlUtil.toScreenCoords(backgroundRect);
	}

	/**
	 * The lowest-index button still marked wins, and only that button's flag is cleared.
	 */
	public SettingAction getPressedAction(float x, float y) {
		for (int i = 0; i < 3; i++) {
			if (buttons[i].pressed) {
				buttons[i].pressed = false;

				if (i == 0)
					return SettingAction.SETTING_VOLUMEUP;
				else if (i == 1)
					return SettingAction.SETTING_SE_VOLUMEUP;
				else if (i == 2)
					return SettingAction.SETTING_TO_MENU;
			}
		}
		return SettingAction.SETTING_NONE;

	}

	public SettingAction onTouch(MotionEvent event) {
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

		return SettingAction.SETTING_NONE;
	}

	public void draw(GL10 gl) {
		imageDrawer.draw(gl, "setting_image.png", backgroundRect);
		for (int i = 0; i < 3; i++)
			buttons[i].draw(gl);

		// The image name is built from the volume value, so a volume of 3 needs
		// settei_number_3.png.
		numberDrawer.draw(gl, "settei_number_"
				+ HistoryController.getInstance().bgmVolume + ".png",
				bgmNumberRect);

		numberDrawer.draw(gl, "settei_number_"
				+ HistoryController.getInstance().seVolume + ".png",
				seNumberRect);
	}

	/**
	 * Reads the converted buttonRects directly, as centre plus size. Edges are exclusive, and
	 * every flag is rewritten.
	 */
	public void pressButtons(float x, float y) {
		for (int i = 0; i < 3; i++) {
			float left = buttonRects[i][0] - buttonRects[i][2] / 2f;
			float right = left + buttonRects[i][2];
			float top = buttonRects[i][1] - buttonRects[i][3] / 2f;
			float bottom = top + buttonRects[i][3];

			if (left < x && x < right && top < y && y < bottom) {
				buttons[i].pressed = true;
			} else {
				buttons[i].pressed = false;
			}
		}
	}

	/**
	 * Only clears flags, so sliding onto a button never presses it.
	 */
	public void cancelPress(float x, float y) {
		for (int i = 0; i < 3; i++) {
			float left = buttonRects[i][0] - buttonRects[i][2] / 2f;
			float right = left + buttonRects[i][2];
			float top = buttonRects[i][1] - buttonRects[i][3] / 2f;
			float bottom = top + buttonRects[i][3];

			if (buttons[i].pressed) {
				if (!(left < x && x < right && top < y && y < bottom)) {
					buttons[i].pressed = false;
				}
			}
		}
	}
}
