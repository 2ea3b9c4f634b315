/*
 * Wraps the score table: the constructor opens a writable database through ScoreDbHelper and keeps
 * it for every later call, and close() ends it for all methods here.
 */
package jp.d2c.pospos2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordDatabase {
	// データベース関連
	private ScoreDbHelper dbHelper;
	private SQLiteDatabase database;

	/**
	 * コンストラクタ
	 */
	public RecordDatabase(Context context) {
		dbHelper = new ScoreDbHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Counts rows whose date_time text starts with today's date as yyyy/MM/dd; the trailing % lets
	 * any time part after the date match, and no rows give 0.
	 */
	public int countToday() {
		int count = 0;

		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String strDate = sdf.format(date);
		String sql = "select _id  from score" + " where date_time"
				+ " like \"" + strDate + "%\" ";

		Cursor c = database.rawQuery(sql, null);
		count = c.getCount();
		
		c.close();
		return count;
	}

	public int deleteByDateTime(String dateTime) {
		// Removes rows whose date_time equals the argument exactly and returns how many went, 0
		// when none match.
		return database.delete(ScoreDbHelper.TABLE_NAME, ScoreDbHelper.DATETIME + " = ?",
				new String[] { dateTime });
	}

	/**
	 * insert
	 */
	public long insertScore(ContentValues initialValues) {
		long rowId = database.insert(ScoreDbHelper.TABLE_NAME, "", initialValues);
		// SQLiteDatabase.insert returns -1 on failure, so any non-positive row ID becomes an
		// exception.
		if (rowId <= 0) {
			throw new SQLException("Failed to insert row");
		}
		return rowId;
	}

	/**
	 * query
	 */
	public Cursor queryScores(String[] projection, String selection,
			String[] selectionArgs, String sortOrder, String limit) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		queryBuilder.setTables(ScoreDbHelper.TABLE_NAME);

		// A null or empty sort order falls back to sorting by time.
		if (sortOrder == null || sortOrder.equals("")) {
			sortOrder = "time";
		}

		Cursor c = queryBuilder.query(database, projection, selection,
				selectionArgs, null, null, sortOrder, limit);

		return c;
	}

	public void close() {
		database.close();
	}

}
