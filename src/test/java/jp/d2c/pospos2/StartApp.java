/*
 * Helpers every test uses to run PosPosShoji under Robolectric and act on it as a user would.
 * launch builds and shows the activity and gives its GameSurfaceView a 480x800 surface. advance
 * moves the clock while the GL thread draws, and tap, drag and tapLayout turn points in the game's
 * units into MotionEvents. until, awaitFrames, untilTitleMenu and untilPlaying wait on the
 * renderer's state or on the frame count, so a test acts only once the screen is ready.
 */
package jp.d2c.pospos2;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.egl.EGLContext;

import jp.d2c.sns.PosPosGameApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import standin.TwitterStandIn;

/**
 * Starts the app under Robolectric as a phone starts it, and prints what it shows. Only the host's
 * part is done here; the app's own classes do the rest. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/**
	 * The surface size given to surfaceChanged; touch pixels are mapped back through GlUtil's
	 * scales.
	 */
	public static final int WIDTH = 480, HEIGHT = 800;

	/** Rects of the 320x480 layout: the title's game buttons and a game's back button. */
	public static final float[] POSUPOSU = { 20, 63, 127, 53 }, TIME_ATTACK = { 20, 141, 127, 53 },
			BACK = { 272, -12, 60, 60 };

	/** Creates, starts, resumes and shows PosPosShoji, with a surface and the window focus. */
	public static ActivityController<PosPosShoji> launch() {
		// Robolectric's MediaPlayer needs media info for a source before it can prepare it; every
		// source gets a 1000 ms length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		TwitterStandIn.start();
		ActivityController<PosPosShoji> controller = Robolectric.buildActivity(PosPosShoji.class);
		// The directory is created before create, so the app's data directory already exists when
		// it first writes there.
		new File("/data/data/" + controller.get().getPackageName()).mkdirs();
		controller.create();
		// Each test's Application is a new process: HistoryController must not keep the last one's preferences.
		ReflectionHelpers.setField(HistoryController.getInstance(), "preferences", null);
		ReflectionHelpers.setField(HistoryController.getInstance(), "preferencesEditor", null);
		controller.start().resume().visible();
		ViewGroup glLayout = controller.get().findViewById(R.id.glSurfaceViewLayout);
		// The fake holder does not call its callbacks by itself. Each one gets surfaceCreated and
		// then surfaceChanged, in the order a real surface gives them.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((GameSurfaceView) glLayout.getChildAt(0)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		}
		// The window gains focus, as a shown window does.
		controller.windowFocusChanged(true);
		return controller;
	}

	/** Ends the activity as the system does; its GL thread ends when the view is detached. */
	public static void close(ActivityController<PosPosShoji> controller) {
		// The same order in which the system shuts an activity down.
		controller.pause().stop().destroy();
	}

	/** Lets the GL thread draw while the clock advances by ms, idling the main looper. */
	public static void advance(long ms) {
		// Each step is 50 ms of clock and 10 ms of real sleep in which the GL thread can draw.
		// advance(120) takes steps at 0, 50 and 100, so 150 ms of clock; advance(0) does nothing.
		for (long t = 0; t < ms; t += 50) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// The interrupt flag is set again so the interruption is not lost; the loop goes
				// on.
				Thread.currentThread().interrupt();
			}
			// The paused main looper runs the tasks due within 50 ms and moves SystemClock on by
			// that much.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	/** The screen pixel of a point in the game's units, as GlUtil maps touches back. */
	public static float[] toPixels(float x, float y) {
		// x from -1 to 1 maps to 0 to normalizeScaleX; y from unitScale at the top down to
		// -unitScale maps to 0 to normalizeScaleY, so (0, 0) is the middle.
		return new float[] { (x + 1) / 2 * GlUtil.normalizeScaleX,
				(GlUtil.unitScale - y) / (2 * GlUtil.unitScale) * GlUtil.normalizeScaleY };
	}

	/** A finger down and up at a point in the game's units, through PosPosShoji.onTouchEvent. */
	public static void tap(PosPosShoji activity, float x, float y) {
		float[] p = toPixels(x, y);
		long down = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		advance(50);
		// The up event keeps the down time; its event time is 50 ms later, matching the clock
		// advanced in between.
		activity.onTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
		advance(50);
	}

	/** A finger down at (x0, y0), moved to (x1, y1) in steps of 50 ms and lifted there at once, in game units. */
	public static void drag(PosPosShoji activity, float x0, float y0, float x1, float y1, int steps) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= steps + 1; i++) {
			// With steps = 3 this sends DOWN at the start, MOVEs at 1/3, 2/3 and the whole of the
			// way, then UP at the end point.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float f = Math.min(i, steps) / (float) steps;
			float[] p = toPixels(x0 + (x1 - x0) * f, y0 + (y1 - y0) * f);
			activity.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p[0], p[1], 0));
			// There is no wait after the last MOVE, so UP follows at once and the finger's speed
			// at release is kept; a 3-step drag takes 150 ms.
			if (i < steps) {
				advance(50);
			}
		}
	}

	/** Taps the middle of a rect {left, top, width, height} of the 320x480 layout the boards use. */
	public static void tapLayout(PosPosShoji activity, float[] rect) {
		// toScreenCoords gives the rect's centre in game units.
		float[] centre = GlUtil.toScreenCoords(rect);
		tap(activity, centre[0], centre[1]);
	}

	/** The round's state of the game on screen (BEFORE_GAME, PLAYING_GAME, MISS_GAME, ...). */
	public static GameState roundState() {
		return ReflectionHelpers.getField(PosPosShoji.renderer, "gameState");
	}

	/** Lets the clock run, 50 ms a step, until the condition holds; fails after two minutes. */
	public static void until(String what, BooleanSupplier condition) {
		for (int step = 0; !condition.getAsBoolean(); step++) {
			// 2400 steps of 50 ms make two minutes; the condition is checked before each step, so
			// one already true costs no time.
			if (step == 2400) {
				throw new AssertionError("never came: " + what);
			}
			advance(50);
		}
	}

	/** Lets the clock run until the title animation has ended and the menu shows. */
	public static void untilTitleMenu() {
		until("title menu", () -> PosPosShoji.renderer.texturesLoaded && !PosPosShoji.renderer.pendingTitleTransition);
	}

	/** Lets the clock run until the game takes taps: round slid in and in play. */
	public static void untilPlaying() {
		ShojiGroup group = ReflectionHelpers.getStaticField(PosPosRenderer.class, "shojiAnim");
		// At rest means the shoji set is not sliding and the round is being played.
		BooleanSupplier atRest = () -> !group.isSliding() && roundState() == GameState.PLAYING_GAME;
		do {
			// Still at rest after two more frames: the set has slid in, not yet started to.
			awaitFrames(2);
			until("round in play", atRest);
			// The loop waits two more frames after rest; if a slide began meanwhile, it waits
			// again.
			awaitFrames(2);
		} while (!atRest.getAsBoolean());
	}

	/** Taps every cell marked in this round, as a player reads the marks; gives how many. */
	public static int tapMarkedCells(PosPosShoji activity) {
		ShojiGroup group = ReflectionHelpers.getStaticField(PosPosRenderer.class, "shojiAnim");
		MarkSet marks = ReflectionHelpers.getField(group, "marks");
		Shoji[] shojis = ReflectionHelpers.getField(group, "shojis");
		// The marks are copied before any tap, because a tap may change them; the cells tapped are
		// the ones marked when the round began.
		boolean[] marked = new boolean[shojis.length];
		for (int i = 0; i < shojis.length; i++) {
			marked[i] = marks.isMarked(i);
		}
		int count = 0;
		for (int i = 0; i < shojis.length; i++) {
			if (marked[i]) {
				// Each shoji's x and y are in game units, so it is tapped where it is drawn.
				tap(activity, ReflectionHelpers.<Float>getField(shojis[i], "x"), ReflectionHelpers.<Float>getField(shojis[i], "y"));
				count++;
			}
		}
		return count;
	}

	/** SoundManager's BGM player. */
	public static MediaPlayer bgm() {
		return ReflectionHelpers.getField(SoundManager.getInstance(), "bgmPlayer");
	}

	/** From the title menu, plays a game to its result board: endless ends by its back button, time attack by its rounds. */
	public static void playToResult(PosPosShoji activity, SceneType mode) {
		tapLayout(activity, mode == SceneType.GAME_ENDLESS ? POSUPOSU : TIME_ATTACK);
		untilPlaying();
		if (mode == SceneType.GAME_ENDLESS) {
			// In endless, the back button ends the game as soon as it is in play.
			tapLayout(activity, BACK);
		}
		// Time attack plays each round by tapping its marks until the result shows; 2 × chipCount
		// rounds with no result fail.
		for (int round = 0; roundState() != GameState.RESULT_GAME; round++) {
			if (round == 2 * AppGlobals.chipCount) {
				throw new AssertionError("time attack never ended");
			}
			untilPlaying();
			tapMarkedCells(activity);
		}
	}

	/** Time-attack plays saved through HistoryController a second apart, so each has its own date_time as on a phone. */
	public static void savePlays(float... times) throws InterruptedException {
		for (float time : times) {
			HistoryController.getInstance().saveScore(time, "");
			// 1100 ms is over a second, so no two plays share a date_time.
			Thread.sleep(1100);
		}
	}

	/** Frames the device has shown: the swap count of the GPU stand-in that EGL was given. */
	public static int framesDrawn() {
		// The swap count is read by class name, through the class loader of EGLContext.
		return ReflectionHelpers.callStaticMethod(EGLContext.class.getClassLoader(), "standin.GpuStandIn", "swaps");
	}

	/** Runs what the main looper holds, then advances the clock until the GL thread has shown n more frames. */
	public static void awaitFrames(int n) {
		// This first runs the work queued on the main looper, so the target counts from after it.
		advance(50);
		int target = framesDrawn() + n;
		until(n + " frames", () -> framesDrawn() >= target);
	}

	@Test
	public void start() throws Exception {
		// The test only prints what the launch reached; it asserts nothing.
		PosPosShoji activity = launch().get();
		untilTitleMenu();
		PosPosGameApplication app = (PosPosGameApplication) activity.getApplication();
		ViewGroup components = activity.findViewById(R.id.componentLayout);
		System.out.println("scene: " + PosPosShoji.renderer.scene
				+ (PosPosShoji.renderer.pendingTitleTransition ? " (title animation)" : " (menu shown)"));
		System.out.println("splash removed: " + (components.getChildCount() == 0));
		System.out.println("frames drawn: " + framesDrawn());
		System.out.println("atlases (texture ids): pospos " + app.getPosposTextureId() + ", kami "
				+ app.getKamiTextureId() + ", stage " + app.getStageTextureId() + ", title_menu "
				+ app.getTitleMenuTextureId() + ", button " + app.getTextureId());
		System.out.println("achievement levels: " + AchievementController.getInstance().levels.size());
		System.out.println("twitter4j API: " + System.getProperty("twitter4j.restBaseURL"));
	}
}
