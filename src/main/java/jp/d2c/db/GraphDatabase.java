/*
 * Stores the graph's data in SQLite: each time-attack play becomes a row of its own, and each
 * endless score is added to a running total for its day. queryRecords reads either table back as
 * at most 100 labelled points for the graph. Every method uses the one connection opened in the
 * constructor. Rows are matched by the formatDate string and by the time in whole milliseconds, so
 * a line split by parseRecord can be passed to deleteRecord to remove that same play.
 */
package jp.d2c.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Graph data. timeattack keeps one row per play, keyed by the same date_time string that
 * HistoryController.saveScore writes into the score table, so a ranking line matches exactly one
 * play in both databases. endless keeps one row per day holding the sum of that day's scores.
 * Owns one writable connection from construction until close().
 */
public class GraphDatabase extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "GraphDB";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Same pattern and default locale as the date_time of saveScore and the prefix of
	 * RecordDatabase.countToday, so the strings compare equal. The first 10 characters are the day.
	 */
	private static final String DATE_PATTERN = "yyyy/MM/dd HH:mm:ss";
	private static final int DAY_LENGTH = 10;

	/**
	 * The graph shows at most this many points (GraphDrawer.maxPoints); queryRecords returns the
	 * newest ones, oldest first.
	 */
	private static final int MAX_POINTS = 100;

	/**
	 * Opened once in the constructor and used by every query; SQLiteOpenHelper's close() releases
	 * it.
	 */
	private SQLiteDatabase database;

	public GraphDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Opening here runs onCreate the first time, while the database file does not exist yet,
		// so both tables exist before any other method runs.
		database = getWritableDatabase();
	}

	// テーブルがない場合作成処理
	@Override
	public void onCreate(SQLiteDatabase db) {
		// time_ms: time in milliseconds, so a time parsed back from its "%.3f" text compares equal
		db.execSQL("create table timeattack ("
				+ "_id integer primary key autoincrement, "
				+ "day text not null, "
				+ "date_time text not null, "
				+ "time_ms integer not null)");
		db.execSQL("create table endless ("
				+ "_id integer primary key autoincrement, "
				+ "day text not null unique, "
				+ "total integer not null)");
	}

	// テーブル更新時に実行 (version 1 only, nothing to migrate)
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * "yyyy/MM/dd HH:mm:ss" in the default time zone and locale.
	 */
	public static String formatDate(Date date) {
		// A new formatter on each call, because SimpleDateFormat is not thread-safe and so is
		// never shared.
		return new SimpleDateFormat(DATE_PATTERN).format(date);
	}

	private static String dayOf(String dateTime) {
		// Strings of 10 characters or fewer come back whole, so a bare day passes through
		// unchanged.
		return dateTime.length() > DAY_LENGTH ? dateTime.substring(0, DAY_LENGTH) : dateTime;
	}

	private static long toMillis(float time) {
		// Rounds instead of truncating: 9.5f gives 9500 and 11.25f gives 11250, and a float a hair
		// under its printed value still reaches the same millisecond.
		return Math.round(time * 1000f);
	}

	/**
	 * タイムアタック1回分。dateTime is formatDate of the play, the date_time saveScore stored.
	 */
	public void addRecord(float time, String dateTime) {
		database.execSQL("insert into timeattack (day, date_time, time_ms) values (?, ?, ?)",
				new Object[] { dayOf(dateTime), dateTime, toMillis(time) });
	}

	/**
	 * ポスポスのスコアをその日の合計に足す。Only the day part of dateTime is used.
	 */
	public void addRecord(int score, String dateTime) {
		String day = dayOf(dateTime);
		// The insert and the update commit together, so a day's row is never left at 0 with its
		// score missing.
		database.beginTransaction();
		try {
			// The unique day column makes this do nothing when the day already has a row;
			// otherwise the row starts at 0. Scores of 12 and then 5 on one day leave a total of
			// 17.
			database.execSQL("insert or ignore into endless (day, total) values (?, 0)",
					new Object[] { day });
			database.execSQL("update endless set total = total + ? where day = ?",
					new Object[] { score, day });
			database.setTransactionSuccessful();
		} finally {
			// Runs in every case; when setTransactionSuccessful was not reached, as when execSQL
			// throws, both statements are rolled back.
			database.endTransaction();
		}
	}

	/**
	 * Columns: 0 _id, 1 label "MM/dd", 2 value. type 0: time-attack seconds, one row per play in
	 * play order; type 1: endless total per day, by day. The caller closes the cursor.
	 */
	public Cursor queryRecords(int type) {
		String sql;
		if (type == 1) {
			// The inner select takes the newest 100 days and the outer one puts them back in
			// ascending order; substr from position 6 of "yyyy/MM/dd" gives "MM/dd".
			sql = "select _id, substr(day, 6), total from"
					+ " (select _id, day, total from endless order by day desc limit " + MAX_POINTS + ")"
					+ " order by day";
		} else {
			// Takes the newest 100 plays by _id, which grows with each insert, and returns them
			// oldest first; dividing by 1000.0 turns 9500 ms back into the real value 9.5 seconds.
			sql = "select _id, substr(day, 6), time_ms / 1000.0 from"
					+ " (select _id, day, time_ms from timeattack order by _id desc limit " + MAX_POINTS + ")"
					+ " order by _id";
		}
		return database.rawQuery(sql, null);
	}

	/**
	 * 本日のポスポス合計
	 */
	public int getTodayCount() {
		int count = 0;
		Cursor c = database.rawQuery("select total from endless where day = ?",
				new String[] { dayOf(formatDate(new Date())) });
		// With no row for today, count stays 0.
		if (c.moveToFirst()) {
			count = c.getInt(0);
		}
		c.close();
		return count;
	}

	/**
	 * Deletes the play with this date_time and time, as parseRecord gives them.
	 */
	public void deleteRecord(String dateTime, float time) {
		// Matches both columns, so plays in the same second are told apart by their time; plays
		// equal in both are all deleted.
		database.execSQL("delete from timeattack where date_time = ? and time_ms = ?",
				new Object[] { dateTime, toMillis(time) });
	}

	/**
	 * Splits a line of HistoryController.getRankingStrings, "%3d : %.3f s   %s ", into
	 * {date_time as formatDate gives it, the same date_time for RecordDatabase, time}.
	 * A line without a record ("%3d :") gives {"", "", "0"}, which matches no row.
	 */
	public static String[] parseRecord(String line) {
		int timeStart = line.indexOf(" : ");
		int timeEnd = line.indexOf(" s ");
		// This also covers a line without " s ", where timeEnd is -1.
		if (timeStart < 0 || timeEnd < timeStart) {
			return new String[] { "", "", "0" };
		}
		// For "  1 : 9.500 s   <date_time> ", timeStart is 3, so the time text begins 3 characters
		// later, at "9.500".
		String time = line.substring(timeStart + 3, timeEnd).trim();
		String dateTime = line.substring(timeEnd + 3).trim();
		return new String[] { dateTime, dateTime, time };
	}
}
