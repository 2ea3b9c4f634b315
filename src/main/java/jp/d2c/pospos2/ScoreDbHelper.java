/*
 * Creates and versions the ScoreDB SQLite file holding one score table; SQLiteOpenHelper calls
 * onCreate on first open and onUpgrade when the stored version is older than the one passed in the
 * constructor.
 */
package jp.d2c.pospos2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.d2c.log.Logger;

class ScoreDbHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "ScoreDB";

	static final String TABLE_NAME = "score";


	// データベースのバージョン
	private static final int DATABASE_VERSION = 3;

	// データ行のカラム名
	static final String _ID = "_id";
	static final String COUNT = "_count";
	static final String TIME = "time";
	static final String PLAYER = "player_name";
	static final String DATETIME = "date_time";

	// データベース作成Instance
	ScoreDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// テーブルがない場合作成処理
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql;

		// time and date_time are not null, so an insert without either fails; _id autoincrements.
		sql = "create table " + TABLE_NAME
				+ " (" 
				+ _ID + " integer primary key autoincrement, "
				+ COUNT + " integer,"
				+ PLAYER + " text,"
				+ TIME + " integer not null,"
				+ DATETIME + " text not null"
				+ ");";
		db.execSQL(sql);
	}

	// テーブル更新時に実行
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.logInfo("Content provider database",
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");

		// The upgrade has no migration: the table is dropped and rebuilt empty, so every stored
		// score is lost.
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}
}
