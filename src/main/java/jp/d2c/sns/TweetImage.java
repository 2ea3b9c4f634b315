/*
 * Turns a captured result image into PNG bytes straight away and stores them together with the
 * game's figures for the tweet screen.
 */
package jp.d2c.sns;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import jp.d2c.pospos2.SceneType;

/**
 * 結果画面のキャプチャとゲーム結果.
 * 呼び出し側は直後に Bitmap を recycle するので、画像はすぐに PNG のバイト列にしておく.
 */
public class TweetImage extends GameState {

	public TweetImage(Bitmap bitmap) {
		// Sets only the image; score, level and time stay 0 and mode stays null until
		// setResultInfo is called.
		imageData = toPng(bitmap);
	}

	public void setResultInfo(Bitmap bitmap, int score, int level, float timeAttackTime, SceneType mode) {
		this.imageData = toPng(bitmap);
		this.score = score;
		this.level = level;
		this.timeAttackTime = timeAttackTime;
		this.mode = mode;
	}

	private static byte[] toPng(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect. A null bitmap gives null image
		// data instead.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
