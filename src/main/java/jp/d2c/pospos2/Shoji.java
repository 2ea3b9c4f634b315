/*
 * Models one paper cell of the board: its rectangle, whether it is marked this round, and its hit
 * state. judgeHit turns a tap inside the rectangle into GOOD or MISS once per round, playing a
 * sound and, on GOOD, starting a glow; resetState returns it to NONE. The draw methods choose the
 * image from state, image tag and random variant. The guide methods fade a guide over marked,
 * untouched cells, timed from the value given to setStartTime.
 */
package jp.d2c.pospos2;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Shoji {
	public HitState state;
	public SceneType mode;
	/**
	 * Only setRenderer assigns this, so it must be called before any draw method.
	 */
	private SpriteRenderer renderer;
	private float x, y;
	private float width, height;
	private boolean marked;
	private Random random = new Random();
	/**
	 * Picked as 0..3 on each hit; image names use variant+1, giving suffixes 01 to 04.
	 */
	private int variant;
	private ParticleSystem glow;
	private float hitTime;
	/**
	 * setMarked stores the previous round's marked flag here, so a cell marked last round gets no
	 * fading guide and, in endless mode, a steady guide in drawState.
	 */
	private boolean guideOff;
	private float startTime;
	private String imageTag;
	
	public Shoji(SpriteRenderer r, float x0, float y0, float w, float h) {
		x = x0;
		y = y0;
		width = w;
		height = h;
		marked = false;
		state = HitState.NONE;
		variant = 0;
		glow = new ParticleSystem(r, x, y);
		guideOff = false;
		imageTag = AchievementController.getInstance().getShojiKami();
	}
	
	public HitState judgeHit(float px, float py, float t) {
		// Bounds are open, so a tap exactly on an edge counts as outside.
		if (x - width * 0.5 < px && px < x + width * 0.5 && y - height * 0.5 < py && py < y + height * 0.5) {
			// Once a cell is GOOD or MISS, further taps return NONE until resetState.
			if (state == HitState.NONE) {
				variant = random.nextInt(4);
				if (marked) {
					state = HitState.GOOD;

					glow.start(t);
					hitTime = t;
					SoundManager.getInstance().playScore(mode);
				} else {
					state = HitState.MISS;
					SoundManager.getInstance().playMiss();
				}
				return state;
			}
		}
		return HitState.NONE;
	}
	
	public void resetState() {
		state = HitState.NONE;
	}

	public void setStartTime(float start) {
		startTime = start;
	}

	public void setImageTag(String tag) {
		imageTag = tag;
	}
	
	public void drawIdle(GL10 gl) {
		String name = "sj" + imageTag + "_kami.png";
		drawImage(gl, name);
	}
	
	public void drawImage(GL10 gl, String name) {
		renderer.draw(gl, name, x, y, width, height);
	}

	public void drawImageTinted(GL10 gl, String name, float r, float g, float b, float a) {
		renderer.drawTinted(gl, name, x, y, width, height, r, g, b, a);
	}
	
	public void drawState(GL10 gl, int scount, float stime) {
		if (state == HitState.GOOD) {
			// The first 0.1 after a hit shows the shared 01a hole, up to 0.2 the variant's b
			// image, then the variant's final image.
			if (stime - hitTime < 0.1f) {
				drawImage(gl, "sj" + imageTag + "_ana_01a.png");
			} else if (stime - hitTime < 0.2f) {
				drawImage(gl, "sj" + imageTag + "_ana_0" + (variant + 1) + "b.png");
			} else {
				drawImage(gl, "sj" + imageTag + "_ana_0" + (variant + 1) + ".png");
			}
		} else if (state == HitState.MISS) {
			drawImage(gl, "sj" + imageTag + "_miss_0" + (variant + 1) + ".png");
		} else {
			drawImage(gl, "sj" + imageTag + "_kami.png");
			
			if (guideOff && mode == SceneType.GAME_ENDLESS) {
				drawImageTinted(gl, "sj_mark_guide.png", 255, 255, 255, 255);
			}
		}
		
		// The glow is updated and drawn only for GOOD cells.
		if (state == HitState.GOOD) {
			glow.update(stime);
			glow.draw(gl, stime);
		}
	}
	
	public void setRenderer(SpriteRenderer r) {
		renderer = r;
	}
	
	public void setMarked(boolean m) {
		// The old marked value must be read before it is overwritten.
		guideOff = marked;
		marked = m;
	}
	
	public HitState getState() {
		return state;
	}

	/**
	 * Alpha is scaled by score/100 and fades in over 0.5s, holds for getAlphaTime seconds, then
	 * fades out over 0.5s. E.g. alpha 0.8 with a 1s hold gives 0.4 at t 0.25 and at t 1.75.
	 */
	public void drawGuideFade(GL10 gl, int scount, float stime) {
		if (guideOff == false) {
			if (marked && state == HitState.NONE) {
				float t = stime - startTime; // from 0
				float life = 0.5f;  // should be .5s
				
				float alpha = 1.0f;
                final AchievementController controller = AchievementController.getInstance();
                float densityAlpha = controller.interpolateScore(controller.score);
                densityAlpha /= 100.0f;
                alpha *= densityAlpha;

				float fadeInAlpha = alpha * t / life;
				float holdTime = controller.getAlphaTime();

				if (t < life) { // fade in
					if (fadeInAlpha > alpha) {
						alpha = alpha;
					} else {
						alpha = fadeInAlpha;
					}
				} else if (t < life + holdTime) { // stay
					alpha = alpha;
				} else if (t < (2 * life + holdTime)) { // fade out
					alpha = -(alpha/life) * t + alpha/life * (2 * life + holdTime);
					if (alpha < 0) {
						alpha = 0;
					}
				} else {
					// Past the fade-out nothing is drawn and blending is left untouched.
					return;
				}
				
				// Blending switches to straight alpha so the tint alpha fades the guide, then is
				// set back to ONE, ONE_MINUS_SRC_ALPHA for later drawing.
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				String name = "sj_mark_guide.png";
				drawImageTinted(gl, name, 1f, 1f, 1f, alpha);
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
		}
	}
	
	public void setGuideOff(boolean off) {
		guideOff = off;
	}
	
	public void drawGuideEarly(GL10 gl, int scount, float stime) {
		if (guideOff == false) {
			// Shown only on the first board (scount below 1) and only while the cell is untouched.
			if (marked && scount < 1) {
				if (state != HitState.NONE) 
					return;
				float t = stime - startTime; // from 0
				float life = 0.5f;  // should be .5s

				// Linear fade-in capped at 1; t 0.25 gives 0.5, t 0.6 gives 1.
				float alpha = t / life;
				if (alpha > 1.0f) {
					alpha = 1.0f;
				}
				
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				String name = "sj_mark_guide.png";
				drawImageTinted(gl, name, 1f, 1f, 1f, alpha);
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
		}
	}
}
