/*
 * Reads the shipped level list and checks how totals map to levels and how counts toward the next
 * level are reported. Each test launches the app so its assets and HistoryController are in place,
 * and closes it afterwards.
 */
package jp.d2c.pospos2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Levels of the shipped achievement.plist: level from a total, required count, left to next. */
@RunWith(RobolectricTestRunner.class)
public class AchievementControllerTest {

	private ActivityController<PosPosShoji> controller;
	private final AchievementController achievements = AchievementController.getInstance();

	@Before
	public void start() throws Exception {
		controller = StartApp.launch();
		achievements.parseLevels(controller.get().getAssets().open("resource/achievement.plist"));
	}

	@After
	public void end() {
		StartApp.close(controller);
	}

	private int times(int level) {
		return ((AchievementLevel) achievements.levels.get(level)).times;
	}

	@Test
	public void levelIndexFromTotal() {
		int last = achievements.levels.size() - 1;
		assertTrue("three title bands need at least 21 levels", last >= 20);
		for (int i = 1; i <= last; i++) {
			assertTrue("thresholds ascend", times(i) > times(i - 1));
		}
		assertEquals(0, achievements.findLevelIndex(0));
		// One short of the first threshold is still level 0; reaching it exactly gives level 1.
		assertEquals(0, achievements.findLevelIndex(times(0) - 1));
		assertEquals(1, achievements.findLevelIndex(times(0)));
		// Totals past the last threshold stay at the last level.
		assertEquals(last, achievements.findLevelIndex(times(last) + 1000));
	}

	@Test
	public void requiredCountAndLeftToNext() {
		int total = HistoryController.getInstance().getEndlessTotalCount();
		// Chosen so that the stored total plus the bonus lands 2 past times(0), inside level 1.
		int bonus = times(0) + 2 - total;
		achievements.updateParticles(0.0f, bonus);

		int required = achievements.getRequiredCount();
		assertEquals(times(1) - times(0), required);
		// What the records page and the result board show: left to the next title.
		assertEquals(times(1) - times(0) - 2, required - achievements.remainingToNext(bonus));
		assertEquals("mes_h_count_k.png", achievements.getIconName());
	}
}
