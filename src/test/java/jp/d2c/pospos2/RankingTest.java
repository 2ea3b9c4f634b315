/*
 * Checks HistoryController's time-attack ranking and the removal of a single play. Each test
 * launches PosPosShoji through StartApp and saves plays through the HistoryController singleton.
 * It then reads back the ranking strings. The deletion test also queries GraphDatabase directly,
 * to see that the same play is gone there too.
 */
package jp.d2c.pospos2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import jp.d2c.db.GraphDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The time-attack ranking over RecordDatabase, and deleting one play from both databases. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {

	private ActivityController<PosPosShoji> controller;
	/**
	 * HistoryController is a singleton, so this is the same object the app uses; StartApp.launch
	 * clears its cached preferences on every launch.
	 */
	private final HistoryController history = HistoryController.getInstance();

	@Before
	public void start() {
		controller = StartApp.launch();
	}

	@After
	public void end() {
		StartApp.close(controller);
	}

	@Test
	public void newTimeRanksAmongStoredOnesTiesAfterEquals() throws Exception {
		StartApp.savePlays(10.0f, 12.5f);
		// getRank gives the place of the play saved last: with 10.0 and 12.5 stored, 12.5 comes
		// second.
		assertEquals(2, history.getRank());
		// computeRank counts the stored times a new time would come after: none for 9.0, and one
		// for 10.0, because an equal stored time stays ahead.
		assertEquals(0, history.computeRank(9.0f));
		assertEquals(1, history.computeRank(10.0f));
		history.saveScore(10.0f, "");
		// The new 10.0 goes behind the old one, so the play just saved is second.
		assertEquals("a tie ranks after the equal time", 2, history.getRank());

		String[] lines = history.getRankingStrings();
		// The ranking here is 100 lines long; a rank with no play is only its number and colon, as
		// "  4 :" shows.
		assertEquals(100, lines.length);
		assertTrue(lines[0], lines[0].startsWith("  1 : 10.000 s"));
		assertTrue(lines[1], lines[1].startsWith("  2 : 10.000 s"));
		assertTrue(lines[2], lines[2].startsWith("  3 : 12.500 s"));
		assertEquals("  4 :", lines[3]);
	}

	@Test
	public void deleteRemovesExactlyThatPlayFromBothDatabases() throws Exception {
		// Two plays share 11.0 s; savePlays spaces them over a second apart, so each has its own
		// date_time and the two rows differ.
		StartApp.savePlays(11.0f, 13.0f, 11.0f);
		ScrollView list = new ScrollView(controller.get());
		list.lines = history.getRankingStrings();
		// Row 1 is the first 11.0 s play; the later one is rank 2, and that is the one deleted.
		String kept = list.lines[0];

		// The listener for row 2 is called directly, with no dialog.
		new DeleteListener(list, 2).onClick(null, 0);

		assertTrue(list.changed);
		String[] after = history.getRankingStrings();
		assertEquals("the other 11.000 s play stays", kept, after[0]);
		assertTrue(after[1], after[1].startsWith("  2 : 13.000 s"));
		assertEquals("  3 :", after[2]);
		// GraphDatabase keeps the remaining plays in the order they were saved: 11.0, then 13.0.
		assertEquals(List.of(11.0f, 13.0f), graphTimes());
	}

	private List<Float> graphTimes() {
		GraphDatabase graph = new GraphDatabase(controller.get());
		// Column 2 of each row from queryRecords(0) holds the play's time; the cursor is closed
		// before the database.
		Cursor cursor = graph.queryRecords(0);
		List<Float> times = new ArrayList<Float>();
		while (cursor.moveToNext()) {
			times.add(cursor.getFloat(2));
		}
		cursor.close();
		graph.close();
		return times;
	}
}
