package jp.d2c.pospos2;

import android.content.DialogInterface;

import java.util.Arrays;

import jp.d2c.db.GraphDatabase;
import jp.d2c.log.Logger;

/**
 * Handler for "Yes". It removes the chosen ranking row from both databases and then sets
 * owner.changed.
 */
class DeleteListener implements DialogInterface.OnClickListener {

	final int index;
	final ScrollView owner;

	DeleteListener(ScrollView owner, int index) {
		this.index = index;
		this.owner = owner;
	}

	/**
	 * Yesボタンが押された後に実行される
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// データベース削除
		GraphDatabase graphDb = new GraphDatabase(owner.context);

		// index is 1-based, hence index - 1.
		Logger.logInfo("MyScrollView", owner.lines[index - 1]);

		// Field 0 is the play day, field 1 the stored date_time and field 2 the play time. Field 2 must
		// parse as a float or Float.valueOf throws.
		String[] dataString = GraphDatabase.parseRecord(owner.lines[index - 1]);
		String playDay = dataString[0];
		float playTime = Float.valueOf(dataString[2]);

		Logger.logInfo("MyScrollView", Arrays.toString(dataString));

		graphDb.deleteRecord(playDay, playTime);
		graphDb.close();

		RecordDatabase recordDb = new RecordDatabase(owner.context);
		String dateTime = dataString[1];
		Logger.logInfo("MyScrollView", dateTime);
		Logger.logInfo("MyScrollView", recordDb.deleteByDateTime(dateTime) + " ");
		// changed is set after both deletions and closes.
		recordDb.close();
		// 削除終わり

		owner.changed = true;
	}

}
