/*
 * Setting-board touch outcomes; SETTING_NONE means nothing was released.
 */
package jp.d2c.pospos2;

enum SettingAction {
	SETTING_TO_MENU,
	SETTING_VOLUMEUP,
	SETTING_SE_VOLUMEUP,
	SETTING_NONE
}
