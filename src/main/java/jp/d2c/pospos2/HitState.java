/*
 * Tap result of one cell: untouched, correct hit, or wrong hit.
 */
package jp.d2c.pospos2;

enum HitState {
	NONE,
	GOOD,
	MISS
}
