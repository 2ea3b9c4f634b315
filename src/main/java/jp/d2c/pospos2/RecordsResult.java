/*
 * Outcomes of a touch; RECORDS_NONE means no button fired.
 */
package jp.d2c.pospos2;

enum RecordsResult {
	RECORDS_TO_MENU,
	RECORDS_POSPOS_SCORE,
	RECORDS_TIMEATTACK_SCORE,
	RECORDS_RECORD,
	RECORDS_BAR_GRAPH,
	RECORDS_LIST,
	RECORDS_LINE_GRAPH,
	RECORDS_EDIT,
	RECORDS_NONE
}
