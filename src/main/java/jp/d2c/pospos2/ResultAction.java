/*
 * Result-board touch outcomes; RESULT_NONE means no button was released.
 */
package jp.d2c.pospos2;

enum ResultAction {
	RESULT_TO_TWITTER,
	RESULT_TO_MENU,
	RESULT_TO_KIROKU_END,
	RESULT_TO_KIROKU_TIME,
	RESULT_TO_RETRY,
	RESULT_NONE
}
