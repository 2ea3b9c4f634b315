/*
 * Title menu destinations; index matches the TitleMenu button slot, and 6 means none.
 */
package jp.d2c.pospos2;

enum TitleChoice {
	TITLE_TO_CAPAIGN(0),
	TITLE_TO_POSPOS(1),
	TITLE_TO_TIMEATTACK(2),
	TITLE_TO_RANKING(3),
	TITLE_TO_SETTING(4),
	TITLE_TO_RECOMMEND(5),
	TITLE_NONE(6);
	
	final int index;
	TitleChoice(int idx) {
		index = idx;
	}
}
