/*
 * Enumerates ten constants, one per scene or game mode, used to tell screens apart.
 */
package jp.d2c.pospos2;

public enum SceneType {
	GAME_TIMEATTACK, 
	GAME_ENDLESS,
	GAME_SURVIVAL,
	GAME_OTHER,
	TITLE_MENU, 
	BACKGROUND, 
	SETTING_VIEW, 
	SCOREBOARD_TIME, 
	SCOREBOARD_END, 
	RESULTBOARD;
}
