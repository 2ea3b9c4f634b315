/*
 * Declares an empty package-private class with no members.
 */
package jp.d2c.pospos2;

class EmptyHolder {
}
