/*
 * Shares the setup of the play tests: before each test the app is launched and run until its title
 * menu shows, and after each it is closed. Subclasses use the controller, its activity and the
 * HistoryController singleton.
 */
package jp.d2c.pospos2;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Tests that start the app as StartApp does and begin at its title menu; the app ends after each. */
@RunWith(RobolectricTestRunner.class)
public abstract class FromTheTitle {

	protected ActivityController<PosPosShoji> controller;
	protected PosPosShoji activity;
	protected final HistoryController history = HistoryController.getInstance();

	@Before
	public void startToTheTitleMenu() {
		controller = StartApp.launch();
		activity = controller.get();
		StartApp.untilTitleMenu();
	}

	@After
	public void end() {
		StartApp.close(controller);
	}
}
