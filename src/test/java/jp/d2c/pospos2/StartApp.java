package jp.d2c.pospos2;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.io.File;
import java.util.concurrent.TimeUnit;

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

import standin.TwitterStandIn;

/**
 * Starts the app under Robolectric as a phone starts it, and prints what it shows. Only the host's
 * part is done here; the app's own classes do the rest. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	public static final int WIDTH = 480, HEIGHT = 800;

	/** Creates, starts, resumes and shows PosPosShoji, with a surface and the window focus. */
	public static ActivityController<PosPosShoji> launch() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		TwitterStandIn.start();
		ActivityController<PosPosShoji> controller = Robolectric.buildActivity(PosPosShoji.class);
		new File("/data/data/" + controller.get().getPackageName()).mkdirs();
		controller.create().start().resume().visible();
		ViewGroup glLayout = controller.get().findViewById(R.id.glSurfaceViewLayout);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((GameSurfaceView) glLayout.getChildAt(0)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		}
		controller.windowFocusChanged(true);
		return controller;
	}

	/** Ends the activity as the system does; its GL thread ends when the view is detached. */
	public static void close(ActivityController<PosPosShoji> controller) {
		controller.pause().stop().destroy();
	}

	/** Lets the GL thread draw while the clock advances by ms, idling the main looper. */
	public static void advance(long ms) {
		for (long t = 0; t < ms; t += 50) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	/** The screen pixel of a point in the game's units, as GlUtil maps touches back. */
	public static float[] toPixels(float x, float y) {
		return new float[] { (x + 1) / 2 * GlUtil.normalizeScaleX,
				(GlUtil.unitScale - y) / (2 * GlUtil.unitScale) * GlUtil.normalizeScaleY };
	}

	/** A finger down and up at a point in the game's units, through PosPosShoji.onTouchEvent. */
	public static void tap(PosPosShoji activity, float x, float y) {
		float[] p = toPixels(x, y);
		long down = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		advance(50);
		activity.onTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
		advance(50);
	}

	/** Taps the middle of a rect {left, top, width, height} of the 320x480 layout the boards use. */
	public static void tapLayout(PosPosShoji activity, float[] rect) {
		float[] centre = GlUtil.toScreenCoords(rect);
		tap(activity, centre[0], centre[1]);
	}

	/** Frames the device has shown: the swap count of the GPU stand-in that EGL was given. */
	public static int framesDrawn() throws Exception {
		return (Integer) Class.forName("standin.GpuStandIn", true, EGLContext.class.getClassLoader())
				.getMethod("swaps").invoke(null);
	}

	@Test
	public void start() throws Exception {
		PosPosShoji activity = launch().get();
		advance(10000);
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
