/*
 * Keeps play history in a process-wide singleton. Daily and total counts for the two modes go in
 * SharedPreferences, time-attack records go in RecordDatabase, and each play's time or score is
 * also added to GraphDatabase. A cached list of up to 100 stored times is used to rank a new time.
 * load must run first, because it sets the context, preferences and lastDate that the counting and
 * saving methods read. A new calendar day resets both of today's counters in whichever method
 * first notices it.
 */
package jp.d2c.pospos2;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.d2c.db.GraphDatabase;
import jp.d2c.log.Logger;

public class HistoryController {
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private Context context;
	private int endlessTodayCount;
	private Date lastDate;
	public int bgmVolume;
	public int seVolume;
	private int endlessTotalCount;
	private int lastScore;
	private int timeAttackTodayCount;
	private int timeAttackTotalCount;
	private long timeStamp;
	private ArrayList rankingTimes = new ArrayList();
	private int rank = 999;
	private float bestTime = 99.999f;
	private static HistoryController instance = new HistoryController();

	private HistoryController() {
		Logger.logInfo("HistoryController", "create HistoryController");
		// The instance is built when the class is first used, so the activity may not be set yet;
		// load reassigns context for that reason.
		context = AppGlobals.activity;
	}

	public static HistoryController getInstance() {
		return instance;
	}

	private boolean isSameDay(Date d1, Date d2) {
		// Compares formatted yyyy/MM/dd strings in the default time zone, so any two times on the
		// same calendar day match regardless of hour.
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy/MM/dd");
		return dayFormat.format(d1).equalsIgnoreCase(dayFormat.format(d2));
	}

	/**
	 * lastDate is shared with addEndlessScore, so whichever method first sees a new day resets
	 * both of today's counters.
	 */
	private void updateDailyCounts() {
		Date nowDate = new Date();

		if (isSameDay(nowDate, lastDate) == false) {
			timeAttackTodayCount = 0;
			endlessTodayCount = 0;
			lastDate = nowDate;
		}

		// Only the time-attack counters advance here; the endless counters grow in
		// addEndlessScore.
		++timeAttackTodayCount;
		++timeAttackTotalCount;
		saveCounts();
	}

	private void loadRankingTimes() {
		RecordDatabase scoreDB = new RecordDatabase(context);
		// Refills rankingTimes in the order queryScores returns for the "time" argument.
		// computeRank stops at the first time greater than the new one, so it counts correctly
		// only when this list is ascending.
		Cursor cursor = scoreDB.queryScores(null, null, null, "time", "100");
		rankingTimes.clear();

		if (cursor.moveToFirst()) {
			int j = 0;

			do {
				if (j > 100) {
					break;
				}

				float time = cursor.getFloat(cursor.getColumnIndex("time"));
				rankingTimes.add((float)time);
				++j;
			} while (cursor.moveToNext());
		}

		cursor.close();
		scoreDB.close();
	}

	/**
	 * Returns the number of stored times at or below newTime, so ties rank after existing equal
	 * times. Returns -1 when the 100 ranked times are all faster than newTime, so it is not among
	 * them.
	 */
	public int computeRank(float newTime) {
		int rankPos = 0;
		float time = 0;
		int count = rankingTimes.size();

		for (int i = 0; i < count; ++i) {
			time = (Float)rankingTimes.get(i);

			// With stored times 1.0, 2.0, 2.0, 3.0 and newTime 2.0, three entries are at or below
			// it, so the loop returns 3 on reaching 3.0.
			if (time > newTime) {
				return rankPos;
			} else {
				++rankPos;
			}
		}

		// After a full pass, rankPos equals the list size. A full list of 100 still returns 100
		// when its last time equals newTime.
		if (rankPos < 100 || time == newTime) {
			return rankPos;
		} else {
			return -1;
		}
	}

	public void saveScore(float time, String playerName) {
		// The play is counted and saved to preferences before any database write.
		updateDailyCounts();
		Date saveDate = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		RecordDatabase scoreDB = new RecordDatabase(context);
		ContentValues dbValues = new ContentValues();
		dbValues.put("player_name", playerName);
		dbValues.put("time", time);
		dbValues.put("date_time", simpleDateFormat.format(saveDate));
		Logger.logInfo("HistoryController", "scoreDB: date : " + saveDate.toString());
		Long dbCount = scoreDB.insertScore(dbValues);
		scoreDB.close();
		GraphDatabase graphDB = new GraphDatabase(context);
		// Rounds to three decimals through text, e.g. 12.34567 becomes 12.346. Locale.US fixes the
		// decimal point so Float.valueOf can parse the string.
		float numTime = Float.valueOf(String.format(Locale.US, "%.3f", time)).floatValue();
		graphDB.addRecord(numTime, GraphDatabase.formatDate(saveDate));
		graphDB.close();
		Logger.logInfo("HistoryController", "scoreDB: id : " + dbCount);
		// The list is reloaded after the insert, so when the new time is among those returned it
		// counts itself. rank then reads as a 1-based place, e.g. a new fastest time with no ties
		// gets 1.
		loadRankingTimes();
		Logger.logInfo("HistoryController", "End setRankingArray().");
		// bestTime holds this run's time whether or not it beats earlier records.
		bestTime = time;
		Logger.logInfo("HistoryController", "-- 1.");
		rank = computeRank(time);
		Logger.logInfo("HistoryController", "-- 2.");
	}

	public void addEndlessScore(int score) {
		Date nowDate = new Date();
		if (isSameDay(nowDate, lastDate) == false) {
			endlessTodayCount = 0;
			timeAttackTodayCount = 0;
			lastDate = nowDate;
		}

		lastScore = score;
		// Adds the score itself, not 1, so the endless counters total points rather than plays.
		endlessTodayCount += score;
		endlessTotalCount += score;
		GraphDatabase graphDB = new GraphDatabase(context);
		graphDB.addRecord(lastScore, GraphDatabase.formatDate(nowDate));
		graphDB.close();
		saveCounts();
	}

	public void load(Context ctx) {
		context = AppGlobals.activity;
		if (preferences == null) {
			preferences = context.getSharedPreferences("PosPosShoji", Context.MODE_PRIVATE);
		}

		timeStamp = preferences.getLong("TimeStamp", 10000000L);
		endlessTotalCount = preferences.getInt("EndlessTotalCount", 0);
		endlessTodayCount = preferences.getInt("EndlessTodayCount", 0);
		timeAttackTotalCount = preferences.getInt("TimeAttackTotalCount", 0);
		timeAttackTodayCount = preferences.getInt("TimeAttackTodayCount", 0);
		lastDate = new Date(timeStamp);
		Logger.logInfo("HistoryController", "timeStamp:" + lastDate);
		lastScore = 0;
		getEndlessTodayCount();
		// Volume levels are stored as integers and scaled by 0.2, so the default 3 becomes 0.6.
		bgmVolume = preferences.getInt("BGMVolume", 3);
		seVolume = preferences.getInt("SEVolume", 3);
		SoundManager.getInstance().setBgmVolume((float)bgmVolume * 0.2f);
		SoundManager.getInstance().setSeVolume((float)seVolume * 0.2f);
		loadRankingTimes();
		Date nowDate = new Date();

		// On a new day, today's counts are recounted from the two databases rather than taken from
		// preferences, and then lastDate moves to now.
		if (isSameDay(nowDate, lastDate) == false) {
			RecordDatabase scoreDB = new RecordDatabase(context);
			timeAttackTodayCount = scoreDB.countToday();
			scoreDB.close();
			GraphDatabase graphDB = new GraphDatabase(context);
			endlessTodayCount = graphDB.getTodayCount();
			graphDB.close();
			lastDate = nowDate;
			if (preferencesEditor == null) {
				preferencesEditor = preferences.edit();
			}

			// This is only staged on the shared editor. It reaches storage when saveCounts or
			// saveVolumes next commits.
			preferencesEditor.putLong("TimeStamp", lastDate.getTime());
		}
	}

	public void saveVolumes() {
		if (preferences == null) {
			preferences = context.getSharedPreferences("PosPosShoji", Context.MODE_PRIVATE);
		}

		// One editor is created and reused, so anything staged earlier, such as the TimeStamp from
		// load, is committed along with the volumes.
		if (preferencesEditor == null) {
			preferencesEditor = preferences.edit();
		}

		preferencesEditor.putInt("BGMVolume", bgmVolume);
		preferencesEditor.putInt("SEVolume", seVolume);
		preferencesEditor.commit();
	}

	public void saveCounts() {
		if (preferences == null) {
			preferences = context.getSharedPreferences("PosPosShoji", Context.MODE_PRIVATE);
		}

		if (preferencesEditor == null) {
			preferencesEditor = preferences.edit();
		}

		// lastDate must already be set, by load or by a day change, before this runs.
		preferencesEditor.putLong("TimeStamp", lastDate.getTime());
		preferencesEditor.putInt("EndlessTotalCount", endlessTotalCount);
		preferencesEditor.putInt("EndlessTodayCount", endlessTodayCount);
		preferencesEditor.putInt("TimeAttackTotalCount", timeAttackTotalCount);
		preferencesEditor.putInt("TimeAttackTodayCount", timeAttackTodayCount);
		preferencesEditor.commit();
	}

	public int getEndlessTodayCount() {
		return endlessTodayCount;
	}

	public int getTodayEndlessCount() {
		return endlessTodayCount;
	}

	public int getEndlessTotalCount() {
		return endlessTotalCount;
	}

	public int getLastScore() {
		return lastScore;
	}

	public float getBestTime() {
		return bestTime;
	}

	public int getTimeAttackTotalCount() {
		return timeAttackTotalCount;
	}

	public int getTimeAttackTodayCount() {
		return timeAttackTodayCount;
	}

	public int getRank() {
		return rank;
	}

	/**
	 * Formats up to 100 stored records as rank, time to three decimals and the stored date_time,
	 * e.g. "  1 : 12.346 s   " followed by the date text.
	 */
	public String[] getRankingStrings() {
		List rankingList = new ArrayList();
		RecordDatabase scoreDB = new RecordDatabase(context);
		Cursor cursor = scoreDB.queryScores(null, null, null, "time", "100");
		int count = 0;

		if (cursor.moveToFirst()) {
			int j = 0;

			do {
				if (j > 100) {
					break;
				}

				float time = cursor.getFloat(cursor.getColumnIndex("time"));
				String dateTime = cursor.getString(cursor.getColumnIndex("date_time"));
				rankingList.add(String.format("%3d : %.3f s   %s ", ++count, time, dateTime));
				++j;
			} while (cursor.moveToNext());
		}

		cursor.close();
		scoreDB.close();
		// Every slot starts as a bare numbered label such as "  7 :", so the array always has 100
		// entries and unused places show only their number.
		String[] rankingArray = new String[100];

		for (count = 0; count < 100; ++count) {
			rankingArray[count] = new String(String.format("%3d :", count + 1));
		}

		count = Math.min(rankingList.size(), 100);

		for (int i = 0; i < count; ++i) {
			rankingArray[i] = (String)rankingList.get(i);
		}

		return rankingArray;
	}
}
