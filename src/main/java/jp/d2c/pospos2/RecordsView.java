/*
 * Content panes: RECORD and BAR_GRAPH under ENDLESS, LIST and LINE_GRAPH under TIMEATTACK.
 */
package jp.d2c.pospos2;

enum RecordsView {
	RECORD,
	BAR_GRAPH,
	LIST,
	LINE_GRAPH
}
