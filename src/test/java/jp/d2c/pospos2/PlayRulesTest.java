/*
 * Exercises ShojiGroup and ResultBoard directly, without going through the screens: they are built
 * with SpriteRenderer(0), and their private marks, cells and rank index are read by reflection.
 * The level list is parsed first because the endless slide time comes from the current level.
 */
package jp.d2c.pospos2;

import static org.robolectric.util.ReflectionHelpers.getField;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The rules the games rest on: judging taps, slide timing and the result's rank index. */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {

	private ActivityController<PosPosShoji> controller;
	private ShojiGroup group;

	@Before
	public void start() throws Exception {
		controller = StartApp.launch();
		AchievementController.getInstance().parseLevels(controller.get().getAssets().open("resource/achievement.plist"));
		group = new ShojiGroup(new SpriteRenderer(0), new SpriteRenderer(0), 0, 0, 0, 0);
	}

	@After
	public void end() {
		StartApp.close(controller);
	}

	/** Cells marked (true) or not (false) in this round, by index. */
	private List<Shoji> cells(boolean marked) {
		// Reads the group's private mark set and cell array by reflection; a cell's index in the
		// array is its mark index.
		MarkSet marks = getField(group, "marks");
		Shoji[] shojis = getField(group, "shojis");
		List<Shoji> cells = new ArrayList<Shoji>();
		for (int i = 0; i < shojis.length; i++) {
			if (marks.isMarked(i) == marked) {
				cells.add(shojis[i]);
			}
		}
		return cells;
	}

	private ShojiResult tap(Shoji cell) {
		// Taps at the cell's own x and y, so the tap lands on that cell.
		return group.judgeTap(getField(cell, "x"), getField(cell, "y"), 0);
	}

	@Test
	public void judgeTapHitsMissesAndAllMatched() {
		group.setMode(SceneType.GAME_TIMEATTACK);
		group.updateMarks();
		List<Shoji> marked = cells(true);
		assertEquals(3, marked.size());
		assertEquals("a miss in time attack plays on", ShojiResult.SHOJI_NONE, tap(cells(false).get(0)));
		assertEquals(ShojiResult.SHOJI_NONE, tap(marked.get(0)));
		// A second tap on the same cell is ignored, so after three different cells the good count
		// is 3, not 4.
		assertEquals("a cell counts once", ShojiResult.SHOJI_NONE, tap(marked.get(0)));
		assertEquals(ShojiResult.SHOJI_NONE, tap(marked.get(1)));
		// The third marked cell completes the round; it returns SHOJI_NEXT_TO and starts one
		// slide.
		assertEquals(ShojiResult.SHOJI_NEXT_TO, tap(marked.get(2)));
		assertEquals(3, group.getGoodCount());
		assertEquals(1, group.getSlideCount());

		group.setMode(SceneType.GAME_ENDLESS);
		// reset keeps the good count: it is still 3 after the miss below.
		group.reset();
		group.updateMarks();
		assertEquals("a miss in endless ends the round", ShojiResult.SHOJI_MISS, tap(cells(false).get(0)));
		assertEquals(3, group.getGoodCount());
	}

	@Test
	public void slideTimeBounds() {
		group.setMode(SceneType.GAME_TIMEATTACK);
		group.startSlide(0);
		assertEquals("time attack keeps its slide", 0.5f, group.getSlideWidth(), 0.0f);
		group.updateSlide(0.6f);
		// 0.6 s of play halves to a 0.3 s slide. A slide is never shorter than 0.099 s, and 1.0 s
		// gives 0.5 s.
		assertEquals("a quick round shortens the slide", 0.3f, group.getSlideWidth(), 1e-6f);
		group.updateSlide(0.0f);
		assertEquals("never under 0.099 s", 0.099f, group.getSlideWidth(), 1e-6f);
		group.updateSlide(1.0f);
		assertEquals("a slow round: (1 - 0.03 per round) / 2", 0.5f, group.getSlideWidth(), 1e-6f);

		group.setMode(SceneType.GAME_ENDLESS);
		group.startSlide(0);
		float levelSlide = AchievementController.getInstance().getSlideTime();
		// Maps the level's slide time from the range 0.7 to 1.5 onto 0.05 to 0.5: a level time of
		// 1.5 gives 0.5, and 0.7 gives 0.05.
		assertEquals(0.05f + 0.45f * (levelSlide - 0.7f) / 0.8f, group.getSlideWidth(), 1e-6f);
	}

	private int rank(SceneType type, float time) {
		ResultBoard board = new ResultBoard(new SpriteRenderer(0), new SpriteRenderer(0), new SpriteRenderer(0));
		// Builds a new result board for each call and reads the rank index that setupResult leaves
		// in its private field.
		board.setupResult(type, time);
		return getField(board, "rankIndex");
	}

	@Test
	public void rankIndexThresholds() {
		assertEquals(1, rank(SceneType.GAME_TIMEATTACK, 20.001f));
		// The 20 s boundary is inclusive: 20.001 falls to rank 1 and 20.0 reaches 2. Likewise 10.0
		// reaches 6 while 10.5 stays at 5.
		assertEquals(2, rank(SceneType.GAME_TIMEATTACK, 20.0f));
		assertEquals(5, rank(SceneType.GAME_TIMEATTACK, 10.5f));
		assertEquals(6, rank(SceneType.GAME_TIMEATTACK, 10.0f));

		HistoryController.getInstance().addEndlessScore(49);
		// The endless rank changes with the scores added to HistoryController while the time
		// passed in stays 99.999, so it comes from those scores.
		assertEquals(1, rank(SceneType.GAME_ENDLESS, 99.999f));
		HistoryController.getInstance().addEndlessScore(50);
		assertEquals(2, rank(SceneType.GAME_ENDLESS, 99.999f));
		HistoryController.getInstance().addEndlessScore(2000);
		assertEquals(8, rank(SceneType.GAME_ENDLESS, 99.999f));
	}
}
