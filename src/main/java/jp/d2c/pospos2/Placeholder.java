/*
 * Declares an empty package-private class with no members or behavior.
 */
package jp.d2c.pospos2;

class Placeholder {
}
