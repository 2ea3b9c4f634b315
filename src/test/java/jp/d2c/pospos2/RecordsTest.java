/*
 * Drives the records screen with taps and drags on the running activity. It reads private state by
 * reflection: RecordsBoard from the renderer, ScrollView from the board, and the GraphState
 * statics for the graphs. activity, controller and history come from FromTheTitle. The endless
 * page's numbers are read by swapping in SpriteRenderers that note every sprite drawn, then
 * picking out the digit sprites on one row.
 */
package jp.d2c.pospos2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

import jp.d2c.db.GraphDrawer;
import jp.d2c.db.GraphState;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;

/** The records screen, opened from the title's "kiroku" button after plays were saved. */
public class RecordsTest extends FromTheTitle {

	// Layout rects {left, top, width, height} of TitleMenu and RecordsBoard.
	private static final float[] KIROKU = { 20, 219, 127, 53 }, MENU = { 34, 380, 252, 54 },
			POSUPOSU_TAB = { 31, 72, 125, 31 }, TIMEATTACK_TAB = { 161, 72, 125, 31 },
			BAR_GRAPH = { 94, 107, 62, 30 }, LINE_GRAPH = { 222, 107, 64, 30 }, EDIT = { 31, 331, 80, 32 };
	// The list's middle x and top y, and its row height, in game units (ScrollView).
	private static final float LIST_X = -0.0125f, LIST_TOP = 0.64375f, ROW = 0.11875f;


	/**
	 * The board, its list and the list's scroll offset are private, so they are read by field
	 * name; a renamed field fails here.
	 */
	private RecordsBoard board() {
		return ReflectionHelpers.getField(PosPosShoji.renderer, "recordsView");
	}

	private ScrollView list() {
		return ReflectionHelpers.getField(board(), "listView");
	}

	private float listPos() {
		return ReflectionHelpers.getField(list(), "scrollPos");
	}

	private void tap(float[] rect) {
		StartApp.tapLayout(activity, rect);
		// Two frames let the GL thread draw what the tap changed before the caller asserts on it.
		StartApp.awaitFrames(2);
	}

	/** Opens the records from the title, as the "kiroku" button does. */
	private void openRecords() {
		tap(KIROKU);
		// The records open on the time-attack list.
		assertEquals(SceneType.SCOREBOARD_TIME, PosPosShoji.renderer.scene);
	}

	@Test
	public void rankingListHoldsTimesInOrderDragsWithinBoundsAndFlings() {
		// The plays are saved out of order; the ranking still puts 10.25 first.
		history.saveScore(12.5f, "");
		history.saveScore(10.25f, "");
		openRecords();

		String[] lines = list().lines;
		assertArrayEquals(history.getRankingStrings(), lines);
		assertTrue(lines[0], lines[0].startsWith("  1 : 10.250 s"));
		assertTrue(lines[1], lines[1].startsWith("  2 : 12.500 s"));

		StartApp.drag(activity, LIST_X, 0.3f, LIST_X, 0.0f, 3);
		// A finger moving down, from y 0.3 to 0.0, cannot scroll above the first row.
		assertEquals("a drag down at the top stays at the first row", 0f, listPos(), 0f);
		// Fifty frames let anything the first drag set going settle before the next reading.
		StartApp.awaitFrames(50);
		StartApp.drag(activity, LIST_X, -0.4f, LIST_X, 0.4f, 8);
		float released = listPos();
		// The finger travels from -0.4 to 0.4, which is 0.8 units, and the list moves 0.08.
		assertEquals("the list moves a tenth of the finger's way", 0.08f, released, 1e-4f);
		// After the release, 300 ms of clock with frames drawn let the fling carry on.
		StartApp.advance(300);
		StartApp.awaitFrames(2);
		assertTrue("a fling keeps it moving", listPos() > released);
		StartApp.awaitFrames(50);
		float slowed = listPos();
		// One more second must not move it: the fling has already stopped.
		StartApp.advance(1000);
		StartApp.awaitFrames(2);
		assertEquals("and slows to a stop", slowed, listPos(), 0f);
		StartApp.tap(activity, LIST_X, 0f);
		StartApp.awaitFrames(2);
		assertEquals("a tap after a drag leaves it where it is", slowed, listPos(), 0f);
		// Twelve full-height drags, each followed by its fling, go past the end, so the scroll
		// ends clamped at 0.88.
		for (int i = 0; i < 12; i++) {
			StartApp.drag(activity, LIST_X, -0.5f, LIST_X, 0.5f, 4);
		}
		assertEquals("the last row is the bottom bound", 0.88f, listPos(), 0f);
	}

	/** A tap on row n (1-based) of the list at its current scroll, and the dialog it opens. */
	private AlertDialog tapRow(int n) {
		// The middle of row n lies (n - 0.5) rows below LIST_TOP, counted from the list's top edge
		// on screen; for row 2 that is 0.64375 - 1.5 × 0.11875 = 0.465625.
		StartApp.tap(activity, LIST_X, LIST_TOP - (n - 0.5f) * ROW);
		// Robolectric's latest shown AlertDialog is the one this tap opened.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void editThenTapRowDeletesThatPlayFromListAndLineGraphOnYesOnly() throws Exception {
		// Ranked this gives 11.0, 12.0, 13.0, so row 2 is the 12.0 play.
		StartApp.savePlays(11.0f, 13.0f, 12.0f);
		openRecords();
		// After EDIT, a tap on a row asks whether to delete it.
		tap(EDIT);

		AlertDialog dialog = tapRow(2);
		assertEquals("2位のデータを削除しますか？", shadowOf(dialog).getMessage().toString());
		// No only closes the dialog: nothing is deleted, so 13.0 stays third.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StartApp.awaitFrames(2);
		assertTrue("No keeps all", history.getRankingStrings()[2].startsWith("  3 : 13.000 s"));

		// Yes removes the 12.0 play.
		tapRow(2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.awaitFrames(2);
		String[] lines = list().lines;
		assertArrayEquals("the list is rebuilt", history.getRankingStrings(), lines);
		assertTrue(lines[0], lines[0].startsWith("  1 : 11.000 s"));
		assertTrue(lines[1], lines[1].startsWith("  2 : 13.000 s"));
		assertEquals("  3 :", lines[2]);

		// A second EDIT tap ends editing; a 0.4 drag then moves the list a tenth of that, 0.04.
		tap(EDIT);
		StartApp.drag(activity, LIST_X, -0.4f, LIST_X, 0.0f, 4);
		assertEquals("done: the list scrolls again", 0.04f, listPos(), 1e-4f);
		tap(LINE_GRAPH);
		// The line graph holds the remaining plays in save order.
		assertArrayEquals("the line graph lost it too", new float[] { 11f, 13f }, GraphState.values, 0f);
	}

	/** Puts a renderer in place of owner's that notes each sprite it draws: {name, x, y}. */
	private static void record(Object owner, String name, List<Object[]> drawn) {
		SpriteRenderer from = ReflectionHelpers.getField(owner, name);
		// The subclass notes each plain and tinted draw, then draws as before; frames is copied so
		// it uses the same sprite frames.
		SpriteRenderer noting = new SpriteRenderer(from.textureId) {
			@Override
			public void draw(GL10 gl, String image, float x, float y, float w, float h) {
				drawn.add(new Object[] { image, x, y });
				super.draw(gl, image, x, y, w, h);
			}

			@Override
			public void drawTinted(GL10 gl, String image, float x, float y, float w, float h, float r, float g,
					float b, float a) {
				drawn.add(new Object[] { image, x, y });
				super.drawTinted(gl, image, x, y, w, h, r, g, b, a);
			}
		};
		noting.frames = from.frames;
		// Replacing the field sends every later draw of the owner through the noting renderer.
		ReflectionHelpers.setField(owner, name, noting);
	}

	/** The number drawn with digit sprites in the row of a layout rect, read left to right. */
	private static String number(List<Object[]> drawn, float[] rect) {
		// This is the rect's y on screen; a digit belongs to this row only if it was drawn at
		// exactly this y.
		float y = GlUtil.toScreenCoords(rect)[1];
		// Keying by x sorts the digits left to right. A digit drawn again at the same x in a later
		// frame overwrites itself, so two frames showing "7" still give "7".
		TreeMap<Float, String> digits = new TreeMap<Float, String>();
		for (Object[] d : drawn) {
			if ((Float) d[2] == y && ((String) d[0]).startsWith("console_time_")) {
				// "console_time_" is 13 characters long, so index 13 is the digit that follows it.
				digits.put((Float) d[1], ((String) d[0]).substring(13, 14));
			}
		}
		return String.join("", digits.values());
	}

	@Test
	public void endlessRecordPageShowsTodayTotalLeftToNextTitleAndBanner() {
		history.addEndlessScore(4);
		history.addEndlessScore(3);
		openRecords();
		// Sprites are added as frames are drawn while the test reads the list, so a copy-on-write
		// list lets both happen at once.
		List<Object[]> drawn = new CopyOnWriteArrayList<Object[]>();
		record(board(), "digitsRenderer", drawn);
		// AchievementController draws the level banner, so its sprites are noted too.
		record(AchievementController.getInstance(), "spriteDrawer", drawn);

		tap(POSUPOSU_TAB);
		assertEquals(RecordsTab.ENDLESS, board().tab);
		assertEquals(RecordsView.RECORD, board().view);
		// Only sprites from frames after the tab switch are counted.
		drawn.clear();
		StartApp.awaitFrames(2);
		// Endless plays of 4 and 3 give 7 both today and in total; with the next title at 10, 3
		// are left.
		assertEquals("today", "7", number(drawn, new float[] { 117, 203, 134, 21 }));
		assertEquals("total", "7", number(drawn, new float[] { 117, 250, 134, 21 }));
		assertEquals("left to the next title (10)", "3", number(drawn, new float[] { 117, 297, 134, 21 }));
		assertTrue("the level banner", drawn.stream().anyMatch(d -> d[0].equals("level_01.png")));
	}

	@Test
	public void graphsAreBuiltFromTheDatabasesWhenChosenAndDragWithinTheirBounds() {
		// Twelve plays of 10 to 21 seconds, in that order.
		for (int i = 0; i < 12; i++) {
			history.saveScore(10f + i, "");
		}
		history.addEndlessScore(5);
		history.addEndlessScore(4);
		openRecords();

		tap(LINE_GRAPH);
		assertEquals("one point per play", 12, GraphState.pointCount);
		assertEquals(10f, GraphState.values[0], 0f);
		assertEquals(21f, GraphState.values[11], 0f);
		// The line graph opens scrolled to maxScroll; a rightward drag takes it to minScroll and a
		// leftward one back, never past either bound.
		assertEquals(GraphDrawer.maxScroll(), GraphState.scrollOffset, 0f);
		StartApp.drag(activity, -0.5f, 0f, 0.5f, 0f, 4);
		StartApp.awaitFrames(2);
		assertEquals(GraphState.minScroll, GraphState.scrollOffset, 0f);
		StartApp.drag(activity, 0.5f, 0f, -0.5f, 0f, 4);
		StartApp.awaitFrames(2);
		assertEquals(GraphDrawer.maxScroll(), GraphState.scrollOffset, 0f);

		tap(POSUPOSU_TAB);
		tap(BAR_GRAPH);
		assertEquals(RecordsView.BAR_GRAPH, board().view);
		// Both endless plays were today, so they make one bar of 5 + 4 = 9, labelled with today's
		// MM/dd.
		assertEquals("one bar per day", 1, GraphState.pointCount);
		assertEquals(9f, GraphState.values[0], 0f);
		assertEquals(new SimpleDateFormat("MM/dd").format(new Date()), GraphState.labels[0]);
		assertEquals("scrolled to the newest day", GraphDrawer.maxScroll(), GraphState.scrollOffset, 0f);
	}

	@Test
	public void tabsSwitchPagesAndMenuReturnsToTheTitle() {
		openRecords();
		// The records always open on the time-attack list, and each tab brings its own page.
		assertEquals(RecordsTab.TIMEATTACK, board().tab);
		assertEquals(RecordsView.LIST, board().view);
		tap(POSUPOSU_TAB);
		assertEquals(RecordsTab.ENDLESS, board().tab);
		assertEquals(RecordsView.RECORD, board().view);
		tap(TIMEATTACK_TAB);
		assertEquals(RecordsTab.TIMEATTACK, board().tab);
		assertEquals(RecordsView.LIST, board().view);
		tap(MENU);
		assertEquals(SceneType.TITLE_MENU, PosPosShoji.renderer.scene);
	}
}
