/*
 * Checks the app's first moments: reaching the title menu with its atlases, achievement levels and
 * BGM; a KoiFish wrapping past the right edge; and a held touch ending the title animation. JUnit
 * makes a new instance for each test, so the field launches a fresh activity every time, and end
 * closes it.
 */
package jp.d2c.pospos2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import jp.d2c.sns.PosPosGameApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The app's start, as StartApp launches it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final ActivityController<PosPosShoji> controller = StartApp.launch();

	@After
	public void end() {
		StartApp.close(controller);
	}

	@Test
	public void startReachesTheTitleMenu() throws Exception {
		// Nine seconds of clock cover loading and the title animation.
		StartApp.advance(9000);

		assertEquals(SceneType.TITLE_MENU, PosPosShoji.renderer.scene);
		assertFalse("title animation over", PosPosShoji.renderer.pendingTitleTransition);
		ViewGroup components = controller.get().findViewById(R.id.componentLayout);
		assertEquals("splash removed", 0, components.getChildCount());
		PosPosGameApplication app = (PosPosGameApplication) controller.get().getApplication();
		// 0 is never a GL texture name, so each nonzero id means that atlas was uploaded.
		for (int id : new int[] { app.getPosposTextureId(), app.getKamiTextureId(), app.getStageTextureId(),
				app.getTitleMenuTextureId(), app.getTextureId() }) {
			assertNotEquals("atlas loaded", 0, id);
		}
		// At least 21 achievement levels must be loaded.
		assertTrue(AchievementController.getInstance().levels.size() >= 21);
		assertTrue(StartApp.framesDrawn() > 0);
		assertTrue("title BGM", StartApp.bgm().isPlaying());
	}

	@Test
	public void koiFishPastTheRightEdgeSwimsOnFromTheLeft() {
		StartApp.untilTitleMenu();
		GL10 gl = ReflectionHelpers.callStaticMethod(EGLContext.class.getClassLoader(), "standin.GpuStandIn", "gl");
		// A new fish is built from the renderer's textures, apart from any fish the title draws
		// itself.
		KoiFish fish = new KoiFish(ReflectionHelpers.getField(PosPosShoji.renderer, "posposTextures"));
		fish.respawn(0);
		float speed = ReflectionHelpers.getField(fish, "speed");
		// This is the time at which x, moving at speed, has covered 1.1609375; the extra 0.01 puts
		// it past that.
		float pastTheEdge = 1.1609375f / speed + 0.01f;
		fish.draw(gl, pastTheEdge);
		float y = ReflectionHelpers.getField(fish, "y");

		fish.draw(gl, pastTheEdge + 0.5f);

		// After wrapping, x starts from -1.1609375 and moves on by speed × 0.5 in the extra half.
		assertEquals(-1.1609375f + speed * 0.5f, ReflectionHelpers.<Float>getField(fish, "x"), 1e-4f);
		assertEquals("the same depth", y, ReflectionHelpers.<Float>getField(fish, "y"), 0f);
	}

	@Test
	public void longPressEndsTheTitleAnimationAtOnce() {
		// The test waits for the textures, then one more second into the title animation.
		while (!PosPosShoji.renderer.texturesLoaded) {
			StartApp.advance(50);
		}
		StartApp.advance(1000);
		assertTrue(PosPosShoji.renderer.pendingTitleTransition);

		long down = SystemClock.uptimeMillis();
		// A DOWN in the middle of the 480x800 surface, with no UP, ends the animation within the
		// next second.
		controller.get().onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 240, 400, 0));
		StartApp.advance(1000);

		assertFalse(PosPosShoji.renderer.pendingTitleTransition);
		assertEquals(SceneType.TITLE_MENU, PosPosShoji.renderer.scene);
	}
}
