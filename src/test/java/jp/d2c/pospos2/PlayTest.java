/*
 * Plays through the app from its title menu with simulated taps and time, and checks what each
 * game leaves behind: the round state, the good count, level-ups, saved scores in
 * HistoryController and GraphDatabase, the result board's rank, and the buttons that lead away
 * from it. Private fields of the renderer and its views are read by reflection. Button rectangles
 * are given in the 320x480 layout as left, top, width and height.
 */
package jp.d2c.pospos2;

import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;
import static jp.d2c.pospos2.StartApp.roundState;
import static jp.d2c.pospos2.StartApp.tapLayout;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.SoundPool;

import java.util.concurrent.TimeUnit;

import jp.d2c.db.GraphDatabase;
import jp.d2c.sns.PosPosGameApplication;
import jp.d2c.sns.TweetPostActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Endless and time-attack games and the result screen, played from the app's start. */
public class PlayTest extends FromTheTitle {

	// Rects of the 320x480 layout: result buttons.
	static final float[] ENDLESS_TWITTER = { 34, 367, 125, 54 },
			ENDLESS_MENU = { 161, 367, 125, 54 }, ENDLESS_RECORDS = { 18, 48, 282, 191 },
			RETRY = { 34, 422, 252, 54 }, TIME_RECORDS = { 34, 367, 252, 54 };


	private static ShojiGroup field() {
		// The ShojiGroup in play is held in a static field of PosPosRenderer.
		return getStaticField(PosPosRenderer.class, "shojiAnim");
	}

	private void playRound() {
		StartApp.untilPlaying();
		// Tapping every marked cell clears the round, so each call plays one full round.
		StartApp.tapMarkedCells(activity);
	}

	@Test
	public void endlessCountsHitsMissesLevelsUpAndEndsWithTheBackButton() {
		int total = history.getEndlessTotalCount();
		tapLayout(activity, StartApp.POSUPOSU);
		assertEquals(SceneType.GAME_ENDLESS, PosPosShoji.renderer.scene);
		assertEquals(GameState.BEFORE_GAME, roundState());

		StartApp.untilPlaying();
		int hits = StartApp.tapMarkedCells(activity);
		assertEquals(hits, field().getGoodCount());
		// Clearing a round's marks starts the slide to the next round at once.
		assertTrue("the next round slides in", field().isSliding());

		StartApp.untilPlaying();
		MarkSet marks = getField(field(), "marks");
		Shoji[] cells = getField(field(), "shojis");
		int unmarked = 0;
		// Stops at the first index whose cell is not marked.
		while (marks.isMarked(unmarked)) {
			unmarked++;
		}
		StartApp.tap(activity, getField(cells[unmarked], "x"), getField(cells[unmarked], "y"));
		assertEquals(GameState.MISS_GAME, roundState());
		StartApp.tapMarkedCells(activity);
		assertEquals("taps ignored while the miss mark shows", hits, field().getGoodCount());
		// After 1000 ms the miss mark is gone and play goes on, so in endless a miss ends only the
		// round.
		StartApp.advance(1000);
		assertEquals(GameState.PLAYING_GAME, roundState());

		AchievementController achievements = AchievementController.getInstance();
		int level = achievements.findLevelIndex(total);
		// Rounds are played until a level-up turns on the fireworks. The limit of 50 rounds makes
		// a missing level-up fail instead of looping forever.
		for (int round = 0; !achievements.active; round++) {
			assertTrue("level reached", round < 50);
			playRound();
		}
		assertEquals(GameState.STOPPING_GAME, roundState());
		// This game's good count, added to the stored total, reaches exactly the next level.
		assertEquals(level + 1, achievements.findLevelIndex(total + field().getGoodCount()));
		StartApp.until("fireworks over", () -> !achievements.active);
		// A short wait after the fireworks lets the renderer resume play.
		StartApp.advance(100);
		assertEquals("play resumes after the fireworks", GameState.PLAYING_GAME, roundState());

		hits = field().getGoodCount();
		// Back during play ends the game and shows the result, saving the good count as the last
		// score.
		tapLayout(activity, StartApp.BACK);
		assertEquals(GameState.RESULT_GAME, roundState());
		assertEquals(hits, history.getLastScore());
		// Pausing and resuming must not save the game a second time; the stored total grows by
		// hits only once.
		controller.pause().resume();
		assertEquals("saved once", total + hits, history.getEndlessTotalCount());
		GraphDatabase graph = new GraphDatabase(activity);
		// Both stores receive the same endless scores, so their totals for today agree.
		assertEquals(history.getEndlessTodayCount(), graph.getTodayCount());
		graph.close();
		assertTrue("rank message", ReflectionHelpers.<Integer>getField(getField(PosPosShoji.renderer, "resultView"), "rankIndex") >= 1);
	}

	@Test
	public void timeAttackOfTwentyRoundsIsSavedRankedAndShown() {
		StartApp.playToResult(activity, SceneType.GAME_TIMEATTACK);
		assertEquals(SceneType.GAME_TIMEATTACK, PosPosShoji.renderer.scene);
		// A time-attack game ends after chipCount slides, one per round.
		assertEquals(AppGlobals.chipCount, field().getSlideCount());
		float time = getField(PosPosShoji.renderer, "resultTime");
		// The only play so far is both the best time and rank 1.
		assertEquals(time, history.getBestTime(), 0.0f);
		assertEquals(1, history.getRank());
		// The first ranking line starts with the "%3d : %.3f s" text that
		// GraphDatabase.parseRecord splits.
		assertTrue(history.getRankingStrings()[0].startsWith(String.format("  1 : %.3f s", time)));
		GraphDatabase graph = new GraphDatabase(activity);
		Cursor plays = graph.queryRecords(0);
		// The play is also in the graph database, as its single time-attack point.
		assertEquals(1, plays.getCount());
		plays.close();
		graph.close();
		SoundPool sounds = getField(SoundManager.getInstance(), "soundPool");
		assertTrue("rank sound", shadowOf(sounds).wasResourcePlayed(R.raw.s13_ranktop));
		ResultBoard board = getField(PosPosShoji.renderer, "resultView");
		assertTrue("rank message", (int) getField(board, "rankIndex") >= 1);

		// TIME_RECORDS has the same top-left as ENDLESS_TWITTER; on the time-attack result it
		// opens the ranking list.
		tapLayout(activity, TIME_RECORDS);
		assertEquals(SceneType.SCOREBOARD_TIME, PosPosShoji.renderer.scene);
		RecordsBoard records = getField(PosPosShoji.renderer, "recordsView");
		assertEquals(RecordsView.LIST, records.view);
	}

	@Test
	public void timeOutDialogOkReturnsToTheTitle() {
		tapLayout(activity, StartApp.TIME_ATTACK);
		StartApp.untilPlaying();
		// 100 s of simulated main-thread time runs the game out of time.
		ShadowLooper.idleMainLooper(100, TimeUnit.SECONDS);
		StartApp.until("time-out dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("タイムアウトしました。", shadowOf(dialog).getMessage().toString());
		// OK on the dialog returns to the title menu, whose music plays again.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(SceneType.TITLE_MENU, PosPosShoji.renderer.scene);
		assertTrue("title BGM", StartApp.bgm().isPlaying());
	}

	@Test
	public void resultButtonsLeadToTwitterRecordsMenuAndRetry() {
		StartApp.playToResult(activity, SceneType.GAME_ENDLESS);

		tapLayout(activity, ENDLESS_TWITTER);
		// The tweet screen is started through the looper, so the loop waits for the started
		// intent.
		StartApp.until("tweet screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent tweet = shadowOf(activity).getNextStartedActivity();
		assertEquals(TweetPostActivity.class.getName(), tweet.getComponent().getClassName());
		// The fully qualified name tells the tweet screen's GameState apart from this package's
		// round-state GameState.
		jp.d2c.sns.GameState state = ((PosPosGameApplication) activity.getApplication()).getGameState();
		assertEquals(SceneType.GAME_ENDLESS, state.mode);
		// The image data begins with the PNG signature bytes, so the result capture reached
		// TweetImage as a PNG.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, java.util.Arrays.copyOf(state.getImageData(), 4));

		tapLayout(activity, RETRY);
		// Retry starts a new game of the same mode at BEFORE_GAME, with its good count reset to 0.
		assertEquals(GameState.BEFORE_GAME, roundState());
		assertEquals(0, field().getGoodCount());
		StartApp.untilPlaying();
		tapLayout(activity, StartApp.BACK);
		// Back ends the retried game on its result screen, where ENDLESS_MENU returns to the
		// title.
		tapLayout(activity, ENDLESS_MENU);
		assertEquals(SceneType.TITLE_MENU, PosPosShoji.renderer.scene);

		StartApp.playToResult(activity, SceneType.GAME_ENDLESS);
		// ENDLESS_RECORDS covers most of the upper result board; it opens the endless records page
		// in its RECORD view.
		tapLayout(activity, ENDLESS_RECORDS);
		assertEquals(SceneType.SCOREBOARD_END, PosPosShoji.renderer.scene);
		assertEquals(RecordsView.RECORD, ReflectionHelpers.<RecordsBoard>getField(PosPosShoji.renderer, "recordsView").view);
	}
}
