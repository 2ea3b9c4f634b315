package jp.d2c.pospos2;

enum RecordsTab { //タブ
	COMMON(0), //常に表示
	ENDLESS(1), //ポスポス戦績モード
	TIMEATTACK(2); //タイムアタックモード
	
	/**
	 * Selects the outer row of buttonRects, buttons and imageNames.
	 */
	public final int index;
	RecordsTab(int ind) {
		index = ind;
	}
}
