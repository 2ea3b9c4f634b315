/*
 * Exercises the title menu's buttons, the settings board, the house ad, the back key and
 * pause/resume on a launched app. It checks both the scene and what lands in the "PosPosShoji"
 * SharedPreferences. Dialogs come from ShadowAlertDialog, and opened browsers from the activity
 * shadow's next started Intent. Some tests close and relaunch, or pause and resume, controller to
 * see what survives.
 */
package jp.d2c.pospos2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/** Settings, the title's dialogs and house ad, the back key, and pause/resume, from the title menu. */
public class TitleAndLifecycleTest extends FromTheTitle {

	// Buttons in the 320x480 layout: title, settings, endless result.
	private static final float[] SETTEI = { 20, 297, 127, 53 }, CAMPAIGN = { 29, 26, 139, 40 },
			RECOMMEND = { 1, 382, 320, 25 }, BGM = { 34, 100, 266, 90 },
			SE = { 34, 240, 266, 90 }, SETTING_MENU = { 34, 380, 252, 54 },
			RESULT_MENU = { 161, 367, 125, 54 };


	private boolean back() {
		// This returns onKeyDown's result: true where the app handles back itself, false where it
		// lets the app end.
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private SharedPreferences preferences() {
		return activity.getSharedPreferences("PosPosShoji", Context.MODE_PRIVATE);
	}

	/** Starts an endless game and hits the marks of its first round; gives the hits. */
	private int startEndlessAndHitTheMarks() {
		// Hits are counted only for the first round's marks.
		StartApp.tapLayout(activity, StartApp.POSUPOSU);
		StartApp.untilPlaying();
		return StartApp.tapMarkedCells(activity);
	}

	/** Taps a title button that opens a dialog, and presses that dialog's button. */
	private AlertDialog answer(float[] button, int which) {
		StartApp.tapLayout(activity, button);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		// 50 ms lets the click's effect run on the main looper.
		StartApp.advance(50);
		return dialog;
	}

	private static float seVolume() {
		return ReflectionHelpers.getField(SoundManager.getInstance(), "seVolume");
	}

	/**
	 * Each opened link is an ACTION_VIEW intent whose data is that string resource's URL.
	 */
	private void assertBrowserOpened(int url) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(activity.getString(url), intent.getDataString());
	}

	@Test
	public void settingStepsWrapApplyAndComeBackOnTheNextStart() {
		StartApp.tapLayout(activity, SETTEI);
		assertEquals(SceneType.SETTING_VIEW, PosPosShoji.renderer.scene);
		// From the starting step, BGM taps go 4, 5, then wrap to 0. The player's left volume is
		// 0.2 per step, so step 4 gives 0.8.
		for (int step : new int[] { 4, 5, 0 }) {
			StartApp.tapLayout(activity, BGM);
			assertEquals(step, history.bgmVolume);
			assertEquals(0.2f * step, shadowOf(StartApp.bgm()).getLeftVolume(), 1e-6);
		}
		StartApp.tapLayout(activity, SE);
		assertEquals(4, history.seVolume);
		// The SE step sets SoundManager's volume the same way: step 4 gives 0.8.
		assertEquals(0.8f, seVolume(), 1e-6);
		StartApp.tapLayout(activity, SETTING_MENU);
		assertEquals(SceneType.TITLE_MENU, PosPosShoji.renderer.scene);

		// A new launch must bring 0 and 4 back from storage, since launch clears
		// HistoryController's cached preferences.
		StartApp.close(controller);
		controller = StartApp.launch();
		assertEquals(0, history.bgmVolume);
		assertEquals(4, history.seVolume);
		assertEquals(0f, shadowOf(StartApp.bgm()).getLeftVolume(), 1e-6);
		assertEquals(0.8f, seVolume(), 1e-6);
	}

	@Test
	public void campaignAndRecommendOpenTheirUrlOnOkAndCancelOnlyCloses() {
		// Each row holds the button (0 for campaign, 1 for recommend), its message and its URL.
		int[][] dialogs = { { 0, R.string.text_canpaign, R.string.url_canpaign },
				{ 1, R.string.text_recommend, R.string.url_recommend } };
		for (int[] dialog : dialogs) {
			AlertDialog shown = answer(dialog[0] == 0 ? CAMPAIGN : RECOMMEND, DialogInterface.BUTTON_POSITIVE);
			assertEquals(activity.getString(dialog[1]), shadowOf(shown).getMessage().toString());
			assertBrowserOpened(dialog[2]);
		}
		// Cancel only closes the dialog and starts no activity.
		AlertDialog cancelled = answer(RECOMMEND, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(cancelled.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A store build hides the recommend button: a tap where it would be takes nothing.
		ReflectionHelpers.setField(ReflectionHelpers.getField(PosPosShoji.renderer, "titleMenuView"), "hideRecommend", true);
		StartApp.tapLayout(activity, RECOMMEND);
		// No new dialog was shown.
		assertSame(cancelled, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void houseAdOpensItsUrlAndRisesForTheResultBoard() {
		View ad = ((ViewGroup) activity.findViewById(R.id.AdViewLayout)).getChildAt(0);
		ad.performClick();
		assertBrowserOpened(R.string.ads_url);

		StartApp.tapLayout(activity, StartApp.POSUPOSU);
		StartApp.untilPlaying();
		StartApp.tapLayout(activity, StartApp.BACK);
		// The ad's bar sits at the top while the endless result board shows, and at the bottom
		// again on the title.
		RelativeLayout.LayoutParams bar = (RelativeLayout.LayoutParams) ((View) ad.getParent()).getLayoutParams();
		assertTrue(bar.getRule(RelativeLayout.ALIGN_PARENT_TOP) != 0);
		StartApp.tapLayout(activity, RESULT_MENU);
		assertEquals(SceneType.TITLE_MENU, PosPosShoji.renderer.scene);
		bar = (RelativeLayout.LayoutParams) ((View) ad.getParent()).getLayoutParams();
		assertTrue(bar.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM) != 0);
	}

	@Test
	public void backFromABoardReachesTheTitleAndOnTheTitleSavesTheVolumesAndEnds() {
		StartApp.tapLayout(activity, SETTEI);
		StartApp.tapLayout(activity, BGM);
		// On a board, back is handled: it returns to the title and the process lives.
		assertTrue(back());
		assertEquals(SceneType.TITLE_MENU, PosPosShoji.renderer.scene);
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

		// On the title, back is not handled and the process is killed; BGM step 4, set above, was
		// saved before that.
		assertFalse(back());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals(4, preferences().getInt("BGMVolume", -1));
	}

	@Test
	public void backInAnEndlessGameReturnsToTheTitleBgmSavingTheScoreOnce() {
		int total = history.getEndlessTotalCount();
		int hits = startEndlessAndHitTheMarks();
		assertFalse(StartApp.bgm().isPlaying());

		assertTrue(back());
		assertEquals(SceneType.TITLE_MENU, PosPosShoji.renderer.scene);
		assertTrue(StartApp.bgm().isPlaying());
		// Pausing saves the scores again; the total rising by the hits only once shows that back's
		// save is not added a second time.
		controller.pause().resume();
		assertEquals(total + hits, history.getEndlessTotalCount());
	}

	@Test
	public void pauseSavesAndStopsDrawingResumeDrawsAndRebuildsTodayOnANewDay() throws Exception {
		int hits = startEndlessAndHitTheMarks();
		// Pausing saves the endless count for today and the BGM volume.
		controller.pause();
		assertEquals("endless score saved", hits, preferences().getInt("EndlessTodayCount", 0));
		assertEquals(history.bgmVolume, preferences().getInt("BGMVolume", -1));
		StartApp.advance(200);
		// 200 ms lets the pause take hold; no frame is drawn in the following 500 ms.
		int frames = StartApp.framesDrawn();
		StartApp.advance(500);
		assertEquals(frames, StartApp.framesDrawn());

		// Yesterday's counts, as the app left them the day before.
		preferences().edit().putLong("TimeStamp", System.currentTimeMillis() - 86400000L)
				.putInt("EndlessTodayCount", 50).putInt("TimeAttackTodayCount", 50).commit();
		// Stored data a day old, 86400000 ms being 24 hours, is not taken over on resume: endless
		// today is this session's hits, and time attack is 0.
		controller.resume();
		StartApp.advance(500);
		assertTrue(StartApp.framesDrawn() > frames);
		assertEquals(hits, history.getEndlessTodayCount());
		assertEquals(0, history.getTimeAttackTodayCount());
	}

	@Test
	public void resumeRestartsTheBgmOnlyIfThePauseStoppedIt() {
		// A pause stops the title BGM, and a resume starts it again.
		controller.pause();
		assertFalse(StartApp.bgm().isPlaying());
		controller.resume();
		assertTrue(StartApp.bgm().isPlaying());

		StartApp.tapLayout(activity, StartApp.POSUPOSU);
		// In a game the BGM is already stopped, so a resume leaves it stopped.
		controller.pause().resume();
		assertFalse(StartApp.bgm().isPlaying());
	}
}
