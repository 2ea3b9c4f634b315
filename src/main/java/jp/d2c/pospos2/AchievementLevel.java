/*
 * Holds one level's values as plain fields, filled in by the plist parser and read by the game.
 */
package jp.d2c.pospos2;

/**
 * One level (title) read from achievement.plist by AchievementController.parseLevels.
 */
class AchievementLevel {
	String fileName;	// レベルのバナー画像
	String name;		// 称号
	String shojiKami;	// sj<tag>_kami.png のタグ
	float slideTime;	// 障子がスライドする秒数
	int alphaLower;		// ガイドのアルファ(%)
	float alphaTime;
	int alphaUpper;
	int max;			// 印の付く枚数の上限
	int min;			// 印の付く枚数の下限
	/**
	 * Grows from level to level; a total equal to it already counts as the next level.
	 */
	int times;			// このレベルを終える累計枚数

	AchievementLevel(AchievementController owner) {
	}
}
