/*
 * Five game phases, from before play through miss to result.
 */
package jp.d2c.pospos2;

enum GameState {

	BEFORE_GAME,

	PLAYING_GAME,

	STOPPING_GAME,

	MISS_GAME,

	RESULT_GAME,
}
