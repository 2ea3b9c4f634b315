/*
 * Carries one game's result to the tweet screen. mode is set directly; score, level, time and
 * image are protected, set by subclasses such as TweetImage and read through the getters.
 */
package jp.d2c.sns;

import jp.d2c.pospos2.SceneType;

/**
 * ツイート画面へ渡すゲーム状態.
 */
public class GameState {

	public SceneType mode;

	protected int score;

	protected int level;

	protected float timeAttackTime;

	// 結果画面の PNG.
	protected byte[] imageData;

	public int getScore() {
		return score;
	}

	public int getLevel() {
		return level;
	}

	public float getTimeAttackTime() {
		return timeAttackTime;
	}

	public byte[] getImageData() {
		return imageData;
	}
}
