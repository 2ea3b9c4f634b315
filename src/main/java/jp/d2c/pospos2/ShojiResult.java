/*
 * Outcomes of a board tap as reported by ShojiGroup.judgeTap.
 */
package jp.d2c.pospos2;

enum ShojiResult { // judgement
	SHOJI_NEXT_TO,
	SHOJI_MISS,
	SHOJI_OTHER,
	SHOJI_NONE;
}
