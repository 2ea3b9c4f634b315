/*
 * Outcome of a back-button touch: ON after a completed press, otherwise NONE.
 */
package jp.d2c.pospos2;

/**
 * 戻るボタンがどのような状態か？
 */
enum BackButtonState {

    BACKBUTTON_ON,

    BACKBUTTON_NONE,
}
