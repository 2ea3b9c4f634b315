/*
 * Declares four package-private enum constants with no fields or methods.
 */
package jp.d2c.pospos2;

enum AppearanceState {
    DISAPPER,
    APPERING,
    SWITCH_HEAD,
    I_CAN_FLY;
}
